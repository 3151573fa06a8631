/*
 * Switches the teacher's own video to full screen. For head-image courses it creates an image
 * camera provider and a render on first use, wires them together and relocates the render.
 * Otherwise it creates a 480P camera player on first use and relocates that player. Both paths
 * then pick the mirror state from the camera position, hide the drawing controls, may move the
 * student list, and increment the course's mFastPushCourseInfo counter.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.draws.SCPageControlLayout
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.panels.fullscreenvideo.SCFullScreenVideoLayout
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import com.dalvator.teacher.modules.live.userlist.SCUserHeadImageRender
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraPlayer
import com.dalvator.teacher.modules.live.videoprocess.SCCameraSizeType
import com.dalvator.teacher.modules.live.videoprocess.SCVideoProcessIndexType
import com.dalvator.teacher.modules.live.videoprocess.SCVideoProcessOption
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.live.videoprocess.preview.SCPreviewScaleType

internal class TeacherFullScreenVideoRunnable(
    val owner: SCBroadCastPopoverInterface,
    val activity: SCLiveBroadCastActivity,
    val teacherView: SCSingleUserLayout?
) : Runnable {
    override fun run() {
        // This stays 0 when the head-image provider already exists, so in that case the mirror is
        // always shown.
        var currCameraPosition: Int? = 0
        val mOngoingCourse = SCDataModelBean.mOngoingCourse
        if (mOngoingCourse?.isUserHeadImageCourse() == true) {
            // Setup runs only while the provider is null. Later runs reuse the provider and also
            // skip enabling audio and video and starting the image flow.
            if (owner.mImageCameraProvider == null) {
                owner.mImageCameraProvider = SCCameraImageProvider().apply {
                    this.setMode(1)
                }
                // The render is created before the subscriber is added and the flow is started,
                // because the subscriber's bitmap path dereferences it with !!.
                owner.mFullScreenImageRender =
                    SCUserHeadImageRender(DalvaTorApplication.appContext)

                owner.mImageCameraProvider!!.addCameraImageSubscriber(
                    TeacherFullScreenImageSubscriber(
                        this,
                        1
                    )
                )
                owner.mFullScreenImageRender!!.setNoDoubleClickCallback(
                   TeacherRenderClickListener(this)
                )
                activity.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout)
                    .relocatedCameraImagePlayer(
                        true,
                        owner.mFullScreenImageRender!!,
                        teacherView,
                        true,
                        null
                    )
                owner.enableLocalAudioAndVideo()
                owner.mImageCameraProvider!!.startImageFlow()
                currCameraPosition = owner.mImageCameraProvider!!.getCurrCameraPosition()
            }
        } else {
            if (owner.mFullScreenCameraPlayer == null) {
                // Reuses the camera position reported by the existing camera view, falling back to
                // 0 when that position is null.
                val alreadyOption =
                    owner.mPropertyService.mCameraView.getVideoCameraPostion()
                val videoProcessOption = SCVideoProcessOption(
                    alreadyOption ?: 0,
                    SCCameraSizeType.SCCameraSizeType480P
                )
                owner.mFullScreenCameraPlayer =
                    SCCameraPlayer(
                        activity,
                        videoProcessOption,
                        SCVideoProcessIndexType.SCVideoProcessIndexTypeFullScreen
                    )
                owner.mFullScreenCameraPlayer!!.mVideoProcess.setCameraOprHandler(
                    owner
                )

                owner.mFullScreenCameraPlayer?.mRealTimeManager = owner.mPropertyService.mRealTimeManager


                owner.mFullScreenCameraPlayer?.switchFilter(SCCustomFilterDefine.SCCustomFilterDefineTypeNormal)
                owner.mFullScreenCameraPlayer?.switchScaleType(SCPreviewScaleType.SCPreviewScaleTypeCenterInside)

                owner.mFullScreenCameraPlayer?.startPreview()
                owner.mFullScreenCameraPlayer?.refreshCameraMirror()

                owner.mFullScreenCameraPlayer!!.setNoDoubleClickCallback(
                    TeacherPlayerClickListener(this)
                )
            }
            // This runs on every call, not just when the player is created. It forwards the camera
            // view's draw-complete listeners to the full-screen player, except entries whose get()
            // is an SCCameraPlayer.
            owner.mPropertyService.mCameraView.getOnDrawCompleteListeners()?.forEach {
                if (it.get() !is SCCameraPlayer) {
                    owner.mFullScreenCameraPlayer?.getOnDrawCompleteListener()?.addListener(it)
                }
            }
           // Unlike in the head-image branch, audio and video are enabled and the encoder is
           // configured on every run.
           owner.enableLocalAudioAndVideo()

            owner.mPropertyService.mRealTimeManager.setVideoEncoderConfiguration(1)

            activity.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout)
                .relocatedCameraPlayer(
                    true,
                    owner.mFullScreenCameraPlayer!!,
                    teacherView,
                    true,
                    null
                )
            // A null position, like any non-zero position, hides the mirror below.
            currCameraPosition = owner.mFullScreenCameraPlayer?.cameraPostion()
        }


        // Position 0 shows the mirrored preview, anything else hides it
        if (currCameraPosition != null && currCameraPosition == 0) {
            activity.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).showMirror()
        } else {
            activity.findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).hideMirror()
        }
        // Hides the shape layout, the page controls and the menu list while the video is full
        // screen.
        owner.mPropertyService.mShapeLayout?.beGone()
        activity.findViewById<SCPageControlLayout>(R.id.pageControlLayout).beGone()
        owner.mPropertyService.mAnimationManager.hideMenuList()

        val userListLayout = activity.findViewById<SCUserListLayout>(R.id.userListLayout)
        // The student list moves to the desktop only when it is not minimized and the course is
        // not a record course.
        if (!userListLayout.mIsMinimize && !SCDataModelBean.isRecordCourse()) {
            activity.mUserListInterface.moveStudentListToDesktop()
        }

        // An ongoing course must be set at this point. The camera-player branch is also taken when
        // mOngoingCourse is null, and in that case the !! throws.
        val ongoingCourse = SCDataModelBean.mOngoingCourse!!
        // Counts each full-screen switch; for example, 2 becomes 3.
        ongoingCourse.mFastPushCourseInfo = ongoingCourse.mFastPushCourseInfo + 1

        // Tells the record layout that the teacher video is on, then asks it to recalculate with
        // needCalcRect(2).
        activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).updateTeacherVideoState(true)

        activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).needCalcRect(2)
    }
}
