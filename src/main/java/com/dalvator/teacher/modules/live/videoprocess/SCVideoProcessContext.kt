/*
 * Keeps one lazily started HandlerThread per video-processing lane and sends Runnables to the lane
 * chosen by an SCVideoProcessIndexType. Each lane has a synchronized initializer that starts its
 * thread and builds a Handler on its looper the first time it is needed, plus a post helper that
 * calls that initializer before dispatching. postInVideoProcessHandler runs a task at once when
 * the caller is already on the target lane's thread and queues it otherwise. The delayed variant
 * always queues, and videoProcessHandler(index) returns the Handler itself. All state lives in
 * this singleton, and nothing here stops a thread or clears a field, so a lane's thread stays
 * alive once started.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.os.Handler
import android.os.HandlerThread

object SCVideoProcessContext {

    /**
     * Thread and Handler fields come in pairs, one pair per lane. The Handler is assigned right
     * after its thread starts, inside the same synchronized initializer, so a caller that has run
     * the initializer sees both fields set.
     */
    private var mVideoProcessHandler: Handler? = null
    private  var mVideoProcessHandlerThread:HandlerThread? = null
    private var mSubPreviewProcessHandlerThread:HandlerThread? = null
    private  var mSubPreviewProcessHandler:Handler? = null
    private  var mThirdPreviewProcessHandlerThread:HandlerThread? = null
    private  var mThirdPreviewProcessHandler:Handler? = null
    private var mFullScreenPreviewProcessHandlerThread:HandlerThread? = null
    private var mFullScreenPreviewProcessHandler:Handler? = null
    private var mFullScreenPixelBufferProcessHandlerThread:HandlerThread? = null
    private var mFullScreenPixelBufferProcessHandler:Handler? = null
    private var mVideoPlayerPixelBufferProcessHandlerThread:HandlerThread? = null
    private var mVideoPlayerPixelBufferProcessHandler:Handler? = null
    private var mVideoPlayerPreviewProcessHandlerThread:HandlerThread? = null
    private var mVideoPlayerPreviewProcessHandler:Handler? = null

    /**
     * Creates the thread at most once, even for concurrent callers. Later calls return early and keep
     * the existing thread and handler.
     */
    @Synchronized
    private fun initVideoProcessThread(){
        mVideoProcessHandlerThread?.let {
            return
        }
        mVideoProcessHandlerThread = HandlerThread("com.dalvator.videoprocess")
        mVideoProcessHandlerThread?.start()
        mVideoProcessHandler = Handler(mVideoProcessHandlerThread?.looper)
    }


    /**
     * Returns the pixel-buffer lane's Handler, starting that lane's thread first if it has not
     * been started yet.
     */
    private fun videoProcessHandler(): Handler? {
        initVideoProcessThread()
        return  mVideoProcessHandler
    }


    /**
     * Uses the same create-once pattern as initVideoProcessThread, for the lane used by
     * SCVideoProcessIndexTypeHeadPhoto. The null check and the creation both happen under the
     * object's lock, so two racing callers cannot start two threads for this lane.
     */
    @Synchronized
    private fun subVideoProcessHandler(){
        val handerThread = mSubPreviewProcessHandlerThread
        handerThread?.let {
            return
        }
        mSubPreviewProcessHandlerThread = HandlerThread("com.dalvator.videoprocess.sub1")
        mSubPreviewProcessHandlerThread?.start()
        mSubPreviewProcessHandler = Handler(mSubPreviewProcessHandlerThread?.looper)
    }


    /**
     * HandlerThread is a Thread, so comparing it with the current thread tells whether the caller
     * is already on this lane. If it is, the task runs synchronously, ahead of anything still
     * queued; otherwise it is appended to the lane's queue. For example, a call from the main
     * thread posts, while a call made from inside a task already running on this lane runs
     * immediately.
     */
    private fun postInSubVideoProcess(runnable: Runnable) {
        subVideoProcessHandler()
        Thread.currentThread()?.let {
            if (it == mSubPreviewProcessHandlerThread) {
                runnable.run()
            } else {
                mSubPreviewProcessHandler?.post(runnable)
            }
        }
    }

    /**
     * Applies the same run-inline-or-post rule as postInSubVideoProcess, for the pixel-buffer
     * lane.
     */
    private fun postInVideoProcess(runnable: Runnable) {
        initVideoProcessThread()
        Thread.currentThread()?.let {
            if (it == mVideoProcessHandlerThread) {
                runnable.run()
            } else {
                mVideoProcessHandler?.post(runnable)
            }
        }
    }

    /**
     * Initializer for the lane used by SCVideoProcessIndexTypePopOverHeadPhoto, guarded by the
     * same lock as the other initializers.
     */
    @Synchronized
    private fun thirdVideoProcessHandler(){
        mThirdPreviewProcessHandlerThread?.let {
            return
        }
        mThirdPreviewProcessHandlerThread = HandlerThread("com.dalvator.videoprocess.sub1")
        mThirdPreviewProcessHandlerThread?.start()
        mThirdPreviewProcessHandler = Handler(mThirdPreviewProcessHandlerThread?.looper)
    }

    /**
     * Public, so callers can reach this lane directly as well as through
     * postInVideoProcessHandler.
     */
    fun postInThirdVideoProcess(runnable: Runnable){
        thirdVideoProcessHandler()
        Thread.currentThread()?.let {
            if(it == mThirdPreviewProcessHandlerThread){
                runnable.run()
            }else{
                mThirdPreviewProcessHandler?.post(runnable)
            }
        }
    }

    /**
     * Initializer for the full-screen preview lane, selected by SCVideoProcessIndexTypeFullScreen.
     */
    @Synchronized
    private fun fullScreenVideoProcessHandler(){
        mFullScreenPreviewProcessHandlerThread?.let {
            return
        }
        mFullScreenPreviewProcessHandlerThread = HandlerThread("com.dalvator.videoprocess.fullscreen")
        mFullScreenPreviewProcessHandlerThread?.start()
        mFullScreenPreviewProcessHandler = Handler(mFullScreenPreviewProcessHandlerThread?.looper)
    }

    /**
     * Public entry to the full-screen preview lane; it runs the task inline when already on that
     * thread and posts it otherwise.
     */
    fun postInFullScreenVideoProcess(runnable: Runnable){
        fullScreenVideoProcessHandler()
        Thread.currentThread()?.let {
            if(it == mFullScreenPreviewProcessHandlerThread){
                runnable.run()
            }else{
                mFullScreenPreviewProcessHandler?.post(runnable)
            }
        }
    }


    /**
     * Initializer for the lane selected by SCVideoProcessIndexTypeFullScreenPixelBuffer.
     */
    @Synchronized
    private fun fullScreenPixelBufferProcessHandler(){
        mFullScreenPixelBufferProcessHandlerThread?.let {
            return
        }
        mFullScreenPixelBufferProcessHandlerThread = HandlerThread("com.dalvator.videoprocess.fullscreenpixelbuffer")
        mFullScreenPixelBufferProcessHandlerThread?.start()
        mFullScreenPixelBufferProcessHandler = Handler(mFullScreenPixelBufferProcessHandlerThread?.looper)
    }

    fun postInFullScreenPixelBufferProcess(runnable: Runnable){
        fullScreenPixelBufferProcessHandler()
        Thread.currentThread()?.let {
            if(it == mFullScreenPixelBufferProcessHandlerThread){
                runnable.run()
            }else{
                mFullScreenPixelBufferProcessHandler?.post(runnable)
            }
        }
    }

    /**
     * Initializer for the lane selected by SCVideoProcessIndexTypeVideoPlayerPixelBuffer.
     */
    @Synchronized
    private fun videoPlayerPixelBufferProcessHandler(){
        mVideoPlayerPixelBufferProcessHandlerThread?.let {
            return
        }
        mVideoPlayerPixelBufferProcessHandlerThread = HandlerThread("com.dalvator.videoprocess.videoplayerpixelbuffer")
        mVideoPlayerPixelBufferProcessHandlerThread?.start()
        mVideoPlayerPixelBufferProcessHandler = Handler(mVideoPlayerPixelBufferProcessHandlerThread?.looper)
    }

    private fun postInVideoPlayerPixelBufferProcess(runnable: Runnable){
        videoPlayerPixelBufferProcessHandler()
        Thread.currentThread()?.let {
            if (it == mVideoPlayerPixelBufferProcessHandlerThread) {
                runnable.run()
            } else {
                mVideoPlayerPixelBufferProcessHandler?.post(runnable)
            }
        }
    }

    /**
     * Initializer for the lane selected by SCVideoProcessIndexTypeVideoPlayerPreview.
     */
    @Synchronized
    private fun videoPlayerPreviewProcessHandler(){
        mVideoPlayerPreviewProcessHandlerThread?.let {
            return
        }
        mVideoPlayerPreviewProcessHandlerThread = HandlerThread("com.dalvator.videoprocess.videoplayerpreview")
        mVideoPlayerPreviewProcessHandlerThread?.start()
        mVideoPlayerPreviewProcessHandler = Handler(mVideoPlayerPreviewProcessHandlerThread?.looper)
    }

    private fun postInVideoPlayerPreviewProcess(runnable: Runnable){
        videoPlayerPreviewProcessHandler()
        Thread.currentThread()?.let {
            if (it == mVideoPlayerPreviewProcessHandlerThread) {
                runnable.run()
            } else {
                mVideoPlayerPreviewProcessHandler?.post(runnable)
            }
        }

    }

    /**
     * Maps each enum value to its lane's post helper. Queued tasks for one lane run one at a time
     * in post order, while different lanes run in parallel. An index with no matching branch falls
     * through and its runnable is silently dropped; every current enum value has a branch.
     */
    fun postInVideoProcessHandler(index: SCVideoProcessIndexType, runnable: Runnable) {
        if (index == SCVideoProcessIndexType.SCVideoProcessIndexTypePixelBuffer) {
            postInVideoProcess(runnable)
        } else if (index == SCVideoProcessIndexType.SCVideoProcessIndexTypeHeadPhoto) {
            postInSubVideoProcess(runnable)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypePopOverHeadPhoto){
            postInThirdVideoProcess(runnable)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreen){
            postInFullScreenVideoProcess(runnable)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreenPixelBuffer){
            postInFullScreenPixelBufferProcess(runnable)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeVideoPlayerPixelBuffer){
            postInVideoPlayerPixelBufferProcess(runnable)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeVideoPlayerPreview){
            postInVideoPlayerPreviewProcess(runnable)
        }
    }

    /**
     * 延迟一定时间后抛到线程中
     */
    fun postInVideoProcessHandlerDelay(index: SCVideoProcessIndexType, runnable: Runnable,delayed: Long) {
        // Unlike postInVideoProcessHandler, this always posts, even when called from the lane's
        // own thread. The delay is in milliseconds, as Handler.postDelayed expects; for example, a
        // delay of 500 queues the task to run no sooner than half a second later on that lane.
        if (index == SCVideoProcessIndexType.SCVideoProcessIndexTypePixelBuffer) {
            initVideoProcessThread()
            mVideoProcessHandler?.postDelayed(runnable,delayed)
        } else if (index == SCVideoProcessIndexType.SCVideoProcessIndexTypeHeadPhoto) {
            subVideoProcessHandler()
            mSubPreviewProcessHandler?.postDelayed(runnable,delayed)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypePopOverHeadPhoto){
            thirdVideoProcessHandler()
            mThirdPreviewProcessHandler?.postDelayed(runnable,delayed)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreen){
            fullScreenVideoProcessHandler()
            mFullScreenPreviewProcessHandler?.postDelayed(runnable,delayed)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreenPixelBuffer){
            fullScreenPixelBufferProcessHandler()
            mFullScreenPixelBufferProcessHandler?.postDelayed(runnable,delayed)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeVideoPlayerPixelBuffer){
            videoPlayerPixelBufferProcessHandler()
            mVideoPlayerPixelBufferProcessHandler?.postDelayed(runnable,delayed)
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeVideoPlayerPreview){
            videoPlayerPreviewProcessHandler()
            mVideoPlayerPreviewProcessHandler?.postDelayed(runnable,delayed)
        }
    }

    /**
     * Starts the lane if needed and returns its Handler, so callers can post, remove or check
     * callbacks on it themselves.
     */
    fun videoProcessHandler(index: SCVideoProcessIndexType):Handler?{
        if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypePixelBuffer){
            initVideoProcessThread()
            return mVideoProcessHandler
        }else  if (index == SCVideoProcessIndexType.SCVideoProcessIndexTypeHeadPhoto) {
            subVideoProcessHandler()
            return mSubPreviewProcessHandler
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypePopOverHeadPhoto){
            thirdVideoProcessHandler()
            return mThirdPreviewProcessHandler
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreen){
            fullScreenVideoProcessHandler()
            return mFullScreenPreviewProcessHandler
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreenPixelBuffer){
            fullScreenPixelBufferProcessHandler()
            return mFullScreenPixelBufferProcessHandler
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeVideoPlayerPreview){
            videoPlayerPreviewProcessHandler()
            return mVideoPlayerPreviewProcessHandler
        }else if(index == SCVideoProcessIndexType.SCVideoProcessIndexTypeVideoPlayerPixelBuffer){
            videoPlayerPixelBufferProcessHandler()
            return mVideoPlayerPixelBufferProcessHandler
        }
        // Every current enum value has a branch above, so this null is reached only if a constant
        // is added without one.
        return null
    }

}
