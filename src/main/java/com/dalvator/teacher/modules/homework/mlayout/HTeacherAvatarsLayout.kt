/*
 * Shows the teacher's camera preview or a chosen avatar image, in either a small window or a
 * full-screen window. It forwards every button and content tap to the IOperationAction given
 * through initWithInterface. That method must be called before any tap, or the lateinit property
 * throws. The mode flag, selected position, filter and file path stay in fields so callers can
 * read back the current choice.
 */
package com.dalvator.teacher.modules.homework.mlayout

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getDrawableExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.GLTextureView
import kotlinx.android.synthetic.main.view_correct_homework_video_layout.view.*

class HTeacherAvatarsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    // Holds the same view as gpuCameraPreviewRender, so resizing it resizes the preview itself.
    private lateinit var mVideoView:View
    var mSelectFilter:SCCustomFilterDefine? = null
    var mSelectPosition:Int=0//0-视频，1-男头像，2-女头像，3-自定义头像
    var mFilePath:String?=null
    private lateinit var mVideoActionInterface:IOperationAction
    var mIsSmallVideo: Boolean = true

    init {
        LayoutInflater.from(context).inflate(R.layout.view_correct_homework_video_layout,this,true)
        mIsSmallVideo = true
        mVideoView = gpuCameraPreviewRender
        initListener()
        // Starts in camera mode with no filter and position 0.
        showVideoView()
    }

    fun initWithInterface(videoInterface:IOperationAction){
        // Every click listener set up in initListener reads this field when tapped, not when
        // registered, so it can be set after init.
        mVideoActionInterface = videoInterface
    }

    // The small-window and full-screen bars each have their own rotate and close buttons, but both
    // call the same actions.
    private fun initListener(){
        //小窗口全屏按钮
        fullscreenButton.setNoDoubleClickCallback {
            mVideoActionInterface.toggleVideoFullScreen()
        }

        //前后置摄像头切换按钮（小窗口模式下）
        rotatingCameraButton.setNoDoubleClickCallback {
            mVideoActionInterface.rotateCamera()
        }
        //关闭按钮（小窗口模式下）
        closeButton.setNoDoubleClickCallback {
            mVideoActionInterface.closeTeacherAvatars()
        }

        //前后置摄像头按钮（全屏窗口模式下）
        rotatingCameraOnScreenButton.setNoDoubleClickCallback {
            mVideoActionInterface.rotateCamera()
        }
        //全屏退出全屏按钮
        exitFullScreenVideoButton.setNoDoubleClickCallback {
            mVideoActionInterface.toggleVideoFullScreen()
        }
        //全屏关闭按钮
        closeCameraOnFullScreenButton.setNoDoubleClickCallback {
            mVideoActionInterface.closeTeacherAvatars()
        }

        //点击视频画面或头像
        gpuCameraPreviewRender.setNoDoubleClickCallback {
            mVideoActionInterface.teacherAvatarsClicked()
        }
        teacherAvatar.setNoDoubleClickCallback {
            mVideoActionInterface.teacherAvatarsClicked()
        }
    }

    // With isResetSize false, only the button bars switch, and the size and background from before
    // stay as they were.
    fun showSmallVideo(isResetSize: Boolean = true) {
        mIsSmallVideo = true
        if (isResetSize) {
            // The outer frame is 156 by 180 dp, while the video area is 150 by 150 dp.
            layoutParams = RelativeLayout.LayoutParams(DisplayUtils.dp2px(context, 156f), DisplayUtils.dp2px(context, 180f))
            background = context.getDrawableExt(R.drawable.bg_video_view)
            videoContainer.adjustSize(DisplayUtils.dp2px(context, 150f), DisplayUtils.dp2px(context, 150f))
            mVideoView.adjustSize(DisplayUtils.dp2px(context, 150f), DisplayUtils.dp2px(context, 150f))
        }

        //下方条显示状态
        closeButton.beVisible()
        rotatingCameraButton.beVisible()
        fullscreenButton.beVisible()

        //全屏条显示状态
        rotatingCameraOnScreenButton.beGone()
        exitFullScreenVideoButton.beGone()
        closeCameraOnFullScreenButton.beGone()
    }

    fun showBigVideo(size: Size){
        mIsSmallVideo = false
        // The whole layout takes the given pixel size, and the container and video fill it.
        adjustSize(size.width, size.height)
        videoContainer.adjustSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mVideoView.adjustSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // This replaces the small-window background drawable; only showSmallVideo with isResetSize
        // true puts it back.
        setBackgroundColor(context.getColorExt(R.color.transparent))

        //全屏条显示状态
        rotatingCameraOnScreenButton.beVisible()
        exitFullScreenVideoButton.beVisible()
        closeCameraOnFullScreenButton.beVisible()

        //小窗口状态
        closeButton.beGone()
        rotatingCameraButton.beGone()
        fullscreenButton.beGone()
    }

    // Applies the size for the current mode from mIsSmallVideo, 150 dp square or match parent, to
    // the video view alone, without touching the outer layout.
    fun adjustVideoSize() {
        if (mIsSmallVideo) {
            val params = RelativeLayout.LayoutParams(DisplayUtils.dp2px(context, 150f), DisplayUtils.dp2px(context, 150f))
            mVideoView.layoutParams = params
        } else {
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mVideoView.layoutParams = params
        }
    }

    fun updateRotatingCameraButtonText(isBackCamera: Boolean) {
        // The label names the camera a tap would switch to: on the back camera, it offers the
        // front one.
        if (isBackCamera) {
            rotatingCameraButton.text = "前置摄像"
            rotatingCameraOnScreenButton.text = "前置摄像"
        } else {
            rotatingCameraButton.text = "后置摄像"
            rotatingCameraOnScreenButton.text = "后置摄像"
        }
    }

    fun getVideoView():GLTextureView = gpuCameraPreviewRender

    // Switching back to video always resets the position to 0 and replaces the stored filter, even
    // with null.
    fun showVideoView(mFilter:SCCustomFilterDefine?=null){
        mSelectFilter = mFilter
        mSelectPosition = 0
        gpuCameraPreviewRender.beVisible()
        teacherAvatar.beGone()
    }

    // Values other than 1, 2 or 3 still hide the preview and store the position and path, but load
    // nothing, so the avatar keeps its previous image.
    fun showImageView(position:Int,fileLocalPath:String?) {
        gpuCameraPreviewRender.beGone()
        teacherAvatar.beVisible()
        mSelectPosition = position
        mFilePath = fileLocalPath
        when(position){
            1->{
                teacherAvatar.loadFromUrl(R.drawable.icon_men)
            }
            2->{
                teacherAvatar.loadFromUrl(R.drawable.icon_women)
            }
            3->{
                // For example, position 3 with a null or empty path falls back to the women icon.
                if (fileLocalPath.isNullOrEmpty()) {
                    teacherAvatar.loadFromUrl(R.drawable.icon_women)
                } else {
                    teacherAvatar.loadFromUrl(fileLocalPath)
                }
            }
        }
    }

    // Only visibility changes, so the mode, position and sizes are kept for the next show.
    fun show(){
        this.beVisible()
    }

    fun hide(){
        this.beGone()
    }
}
