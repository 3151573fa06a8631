/*
 * Forwards preview, filter, camera-switch and listener calls to a camera player held through a
 * weak reference and to a strongly held image camera provider. Both are injected through
 * setVideoCamera and setImageCameraProvider. Until then, or once the player is collected, most
 * calls do nothing. Start and restart drive both sources and pause stops both, while stop reaches
 * only the player.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.videoprocess.SCCameraByteDataListener
import com.dalvator.teacher.modules.live.videoprocess.SCCameraPlayer
import com.dalvator.teacher.modules.live.videoprocess.SCPixelBufferListener
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine

import java.lang.ref.WeakReference
import java.util.ArrayList

import javax.microedition.khronos.egl.EGLContext

/**
 * 老师直播的互动CameraProvider 实现
 */
class SCBroadCastCameraProvider {

    /**
     * Held weakly, so this provider does not keep the player alive, and every use reads get()
     * again.
     */
    private var videoCamera: WeakReference<SCCameraPlayer>? = null

    private var mImageCameraProvider: SCCameraImageProvider? = null


    companion object {
        const val TAG = "SCBroadCastCameraProvider"
    }

    fun restartPreview() {
        videoCamera?.get()?.restartPreview()
        mImageCameraProvider?.startImageFlow()
    }

    fun pausePreview() {
        videoCamera?.get()?.pausePreview()
        mImageCameraProvider?.stopImageFlow()
    }

    fun stopPreview() {
        // Only the player's preview is stopped, and the image flow keeps running.
        videoCamera?.get()?.stopPreview()
    }

    fun switchFilter(cusType: SCCustomFilterDefine) {
        videoCamera?.get()?.switchFilter(cusType)
    }

    /**
     * Sets the remote-push flag on both sources so that they agree.
     */
    fun setIsNeedPushToAgora(isNeedPushToRemote: Boolean) {
        mImageCameraProvider?.setIsSendToRemote(isNeedPushToRemote)
        videoCamera?.get()?.mIsNeedPushToAgora = isNeedPushToRemote
    }

    fun getVideoCamera(): WeakReference<SCCameraPlayer>? {
        return videoCamera
    }

    fun addVideoListener(listener: WeakReference<SCCameraByteDataListener>) {
        // Adds to the player's video-processing bitmap listener, not to the draw-complete listener
        // that addOnDrawCompleteListener uses.
        videoCamera?.get()?.mVideoProcess?.getBitmapListener()?.addListener(listener)
    }

    fun switchCamera() {
        videoCamera?.get()?.switchCamera()
    }

    fun switchCamera(position: Int) {
        videoCamera?.get()?.switchCamera(position)
    }

    fun getVideoShareContext(): EGLContext {
        // Unlike the other calls, this throws NullPointerException when the player is gone or when
        // its preview view or share context is null.
        return videoCamera?.get()?.getPreviewView()!!.getShareContext()!!
    }

    fun getVideoOnDrawCompleteListener(): SCPixelBufferListener {
        // Throws NullPointerException when no player is held or the player returns no listener.
        return videoCamera?.get()?.getOnDrawCompleteListener()!!
    }

    /**
     * Null when no player is held.
     */
    fun getVideoCameraPostion(): Int? {
        return videoCamera?.get()?.cameraPostion()
    }

    fun getOnDrawCompleteListeners():ArrayList<WeakReference<SCCameraByteDataListener>>?{
        // Returns whatever list the player's draw-complete listener gives, or null when there is
        // no player or no listener.
        return videoCamera?.get()?.getOnDrawCompleteListener()?.getListeners()
    }

    fun addOnDrawCompleteListener(listener: WeakReference<SCCameraByteDataListener>) {
        videoCamera?.get()?.getOnDrawCompleteListener()?.addListener(listener)
    }

    fun setNeedPreview(isNeedPreview: Boolean) {
        videoCamera?.get()?.needPreview(isNeedPreview)
    }

    fun removeOnDrawCompleteListener(weakReference: WeakReference<SCCameraByteDataListener>) {
        videoCamera?.get()?.getOnDrawCompleteListener()?.removeListener(weakReference)
    }

    fun setVideoCamera(videoCamer: WeakReference<SCCameraPlayer>){
        this.videoCamera = videoCamer
    }

    fun addCameraSubscriber(subscribe: SCCameraImageProvider.CameraImageSubscribeInterface) {
        mImageCameraProvider?.addCameraImageSubscriber(subscribe)
    }

    fun removeCameraSubscriber(subscribe: SCCameraImageProvider.CameraImageSubscribeInterface) {
    }

    fun setImageCameraProvider(scCameraImageProvider: SCCameraImageProvider) {
        mImageCameraProvider = scCameraImageProvider
    }

    fun startPreview() {
        videoCamera?.get()?.startPreview()
        mImageCameraProvider?.startImageFlow()
    }

    fun switchImageCamera() {
        mImageCameraProvider?.switchCamera()
    }

    fun getImageCamera(): SCCameraImageProvider?{
        return mImageCameraProvider
    }

}
