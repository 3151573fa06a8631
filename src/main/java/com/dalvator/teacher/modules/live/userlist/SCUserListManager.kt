/*
 * Keeps the teacher's tile and a grid of student video tiles inside a scrolling user list during a
 * live class, and keeps the RTC renderers and remote-video mutes in step with what is on screen.
 * `init` must run first, because it fills the lateinit views and the size values that every layout
 * step uses. Students enter through `addRemoteAgoraUser` and leave through
 * `removeRemoteAgoraUser`, and each change ends in `resortStudentVideo`, which ranks the tiles and
 * places them on a grid of 0 to 3 columns. Width changes reach the same layout code through
 * `updateStudentVideoSessionWithZoomUserList`. A periodic caller drives `pacedCheckUser`, which
 * updates the recording mark, the scroll-based mutes and the network labels. Two lists run in
 * parallel: each student tile and its placeholder background are kept at the same index. The
 * per-student flags live on the participants of `SCDataModelBean.mOngoingCourse`.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView

import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.RtcType
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.statistics.SCAudioVolumeInfo
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.videoprocess.SCCameraPlayer

import io.agora.rtc.mediaio.MediaIO

import kotlin.math.ceil

class SCUserListManager {

    companion object {
        /**
         * Width in dp, converted with `dp2px`. A list narrower than this collapses to zero
         * columns, where student video is hidden and muted.
         */
        const val MINIMUM_USERLIST_WIDTH_COLUMN_0 = 40f

        const val USER_HAND_SHOW_LIMIT = 10_000L

        /**
         * Values for `mStudentNetworkLostStatus` chosen in `pacedCheckUser`. None hides the label,
         * warning marks lost writing data, and recovered marks a short time after the data came
         * back.
         */
        const val STUDENT_NETWORK_LABEL_NONE = 0
        const val STUDENT_NETWORK_LABEL_WARNING = 1
        const val STUDENT_NETWORK_LABEL_RECOVERED = 2

        /**
         * Message code and repeat interval for `RecordMarkHandler`, which re-posts itself once a
         * second while recording is marked.
         */
        const val MSG_RECORD_MARK = 0
        const val MSG_RECORD_MARK_DELAY = 1000L
    }

    // UI constants
    private var mMaxSingleVideoViewWidth = SCDrawingDefines.userListWidth          // Maximum width for the videoview
    /**
     * Placeholder until `init` recomputes it as the list width minus 30 dp. It is the smallest
     * tile width the column thresholds allow before the grid drops a column.
     */
    private var mMinSingleVideoViewWidth = SCDrawingDefines.userListWidth - 35     // Minimal width for the video view
    private var mMargin = 10                           // Margin between videos

    /**
     * Widest list that still gets a layout: three full tiles plus two margins. `init` recomputes
     * it after converting the margin to pixels.
     */
    private var mMaxVideoWidth = mMaxSingleVideoViewWidth * 3 + mMargin * 2        // Maximum value for display width

    /**
     * Set when something changes which tiles are visible or on stage. The next paced check
     * consumes it and rescans the mutes even if the list has not scrolled.
     */
    private var mRescanViewsForRemoteMute = false

    /**
     * Student tiles in display order once they have been sorted. `mArrayOfRemoteOnstageBgViews`
     * holds the placeholder backgrounds, keyed by user ID, at the same indices. Code such as
     * `removeOnStageStudentViewFromRoll` reads the two lists by a shared index, so they must stay
     * aligned.
     */
    private var mArrayOfRemoteVideoViews = arrayListOf<SCSingleUserLayout>()
    private var mArrayOfRemoteOnstageBgViews = arrayListOf<Pair<Long, View>>()
    private lateinit var mLayoutScroll: RelativeLayout

    var recordHandler: RecordMarkHandler? = null

    /**
     * Scroll tracking used by `pacedCheckVideoMuteInScroll`. It holds the scrollY seen on the last
     * check and whether the list moved between checks.
     */
    private var mIsScrolling = false
    private var mScrollPositionTopY = 0
    lateinit var mStudentContainerLayout: SCStudentContainerLayout
    lateinit var mPublicMessageLayout: SCPublicMessageLayout

    var mTeacherView: SCSingleUserLayout? = null
    var mTeacherOnStageBg: ImageView? = null

    private lateinit var mContext: Context
    private lateinit var mUserListInterface: SCUserListInterface
    var mTeacherCameraPreviewView: SCCameraPlayer? = null     // Renderer view for teacher local screen

    /**
     * Last width given to the user list. `updateStudentVideo` passes it to `resortStudentVideo` so
     * a resort reuses the current width.
     */
    private var mCurUserListWidth = 100

    private lateinit var mScrollView: NestedScrollView
    /**
     * Number of grid columns in use: 0 when the list is collapsed, otherwise 1 to 3. Every layout
     * formula divides by it, so any code that divides guards against 0.
     */
    var mCurColumnCount = 1
    fun init(teacherView: SCSingleUserLayout,
             teacherBg: ImageView,
             scrollView: NestedScrollView,
             layoutScroll: RelativeLayout,
             userListInterface: SCUserListInterface,
             studentContainerLayout: SCStudentContainerLayout,
             publicMessageLayout: SCPublicMessageLayout,
             context: Context) {
        // Stores the views and the callback interface that later methods rely on, and wires the
        // teacher tile's taps to that interface.
        mTeacherView = teacherView

        mScrollView = scrollView
        mLayoutScroll = layoutScroll
        mUserListInterface = userListInterface
        mTeacherOnStageBg = teacherBg
        mIsScrolling = false
        mScrollPositionTopY = 0

        mContext = context
        mStudentContainerLayout = studentContainerLayout
        mPublicMessageLayout = publicMessageLayout
        mTeacherView!!.setNoDoubleClickCallback {
            mUserListInterface.teacherIconClicked(it)
        }
        mTeacherView?.setUserOffStageListener {
            mUserListInterface.teacherDownStageCliked()
        }
        mTeacherView?.setBystanderListener {
            mUserListInterface.bystanderIconClicked(it)
        }

        // Recomputes the size values with the screen density now that a context is present; the
        // field initialisers above do not convert from dp.
        mMaxSingleVideoViewWidth = SCDrawingDefines.userListWidth
        mMinSingleVideoViewWidth = SCDrawingDefines.userListWidth - DisplayUtils.dp2px(mContext, 30f)
        mMargin = DisplayUtils.dp2px(mContext, 5f)
        mMaxVideoWidth = mMaxSingleVideoViewWidth * 3 + mMargin * 2

        mCurUserListWidth = mScrollView.width
        // With no student tiles yet, the scroll content is hidden and the container shows its
        // empty view instead.
        if (mLayoutScroll.childCount == 0){
            mStudentContainerLayout.isShowEmptyView(true)
            mLayoutScroll.beGone()
        }
    }

    /**
     * Inserts the camera preview into the teacher tile at child index 1 and routes its rotate and
     * full-screen buttons to this manager and to the interface.
     */
    fun setTeacherCameraPreviewView(view: SCCameraPlayer) {
        mTeacherCameraPreviewView = view
        mTeacherView?.addView(mTeacherCameraPreviewView,1)
        mTeacherView?.setRotateCameraListener {
            switchCamera()
        }
        mTeacherView?.setFullScreenCameraListener {
            mUserListInterface.teacherFullScreenCameraClicked()
        }
    }

    /**
     * Other teacher camera path, through an image provider. The rotate button switches the
     * provider's camera only when the course exists and teacher video is not muted, because `==
     * false` also rejects a null course.
     */
    fun setTeachImageCamera(cameraProvider: SCCameraImageProvider) {
        mTeacherView?.setRotateCameraListener {
                if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == false){
                    cameraProvider.switchCamera()
                }

        }
        mTeacherView?.setFullScreenCameraListener {
            mUserListInterface.teacherFullScreenCameraClicked()
        }
    }

    fun switchCamera() {
        // Comparing with `false` skips the switch both when video is muted and when there is no
        // ongoing course.
        if (SCDataModelBean.mOngoingCourse?.mTeacherVideoMuted == false) {
            mTeacherCameraPreviewView?.switchCamera()
        }
    }

    // Add a local agora view on the teacher side
    fun setupLocalAgoraVideo(realTimeManager:SCRealTimeManager) {
        if (mTeacherView == null) {
            return
        }

        // Only the renderer view that matches the active RTC type is initialised. It is then
        // hidden, so the local camera shows through the preview player added by
        // `setTeacherCameraPreviewView`.
        when (SCDataModelBean.mRtcType) {
            RtcType.AgoraRtcType -> {
                mTeacherView!!.mVideoView.init(null, mTeacherView!!.mUserID, mTeacherView!!.mIsTeacher)
                mTeacherView!!.mVideoView.beGone()
            }
            RtcType.WujiRtcType -> {
                mTeacherView!!.mWujiVideoView.init(null, mTeacherView!!.mUserID, mTeacherView!!.mIsTeacher)
                mTeacherView!!.mWujiVideoView.beGone()
            }
        }
        mTeacherView!!.setBackgroundColor(Color.BLUE)
        mTeacherView!!.updateViewStatus(true, -1L, false, false, 3, false, null, true, true, true)
        Logger.d("LiveBroadcast:SCAgoraTextureView setupLocalAgoraVideo()")
    }


    // Add video view to the interactive area
    fun addRemoteAgoraUserVideo(realTimeManager: SCRealTimeManager, userId: Long, userName: String) {
        addRemoteAgoraUser(realTimeManager, userId, userName)
    }


    // display student on the interactive view
    private fun addRemoteAgoraUser(realTimeManager: SCRealTimeManager, userId: Long, userName: String) {
        // first see if this user is already on the view
        var uservideo: SCSingleUserLayout? = null
        // Linear search by user ID. A user who already has a tile is not added again, so repeated
        // join events cannot create duplicate tiles.
        for (user in mArrayOfRemoteVideoViews) {
            if (user.mUserID == userId) {
                uservideo = user
                break
            }
        }

        if (uservideo != null) {
            // we have this user in the set mArrayOfRemoteVideoViews
            Logger.d("LiveBroadcast: video view $userId already added")
            return
        }

        mUserListInterface.requestPermission (userId)
        Logger.d("LiveBroadcast: add userName=$userName userId=$userId to interactive area")

        mStudentContainerLayout.isShowEmptyView(false)
        mLayoutScroll.beVisible()
        // Tile width for the current column count. Example: a 300 px list with 2 columns and a 10
        // px margin gives (300 - 10) / 2 = 145. With 0 columns the width is 0, so the tile takes
        // no space until the list expands.
        var itemWidth = mScrollView.width
        val itemCount = mArrayOfRemoteVideoViews.size
        when (mCurColumnCount) {
            0 -> itemWidth = 0
            1 -> {
            }
            2 -> itemWidth = (itemWidth - mMargin) / 2
            3 -> itemWidth = (itemWidth - mMargin * 2) / 3
        }
        val defaultBg = LayoutInflater.from(mContext).inflate(R.layout.view_student_on_stage_default_view, null)    //临时默认背景
        val paramsBg = RelativeLayout.LayoutParams(itemWidth, itemWidth)
        // The new tile goes into the next grid slot, and `max(…, 1)` avoids division by zero when
        // collapsed. Example: with 3 existing tiles and 2 columns the slot is row 3 / 2 = 1,
        // column 3 % 2 = 1. The resort at the end of this method may move it.
        paramsBg.topMargin = (itemWidth + SCDrawingDefines.remoteRemoteGap) * (itemCount / Math.max(mCurColumnCount, 1))
        paramsBg.leftMargin = (itemWidth + SCDrawingDefines.remoteRemoteGap) * (itemCount % Math.max(mCurColumnCount, 1))
        defaultBg.layoutParams = paramsBg
        uservideo = SCSingleUserLayout(mContext)
        val params = RelativeLayout.LayoutParams(itemWidth, itemWidth)
        params.topMargin = (itemWidth + SCDrawingDefines.remoteRemoteGap) * (itemCount / Math.max(mCurColumnCount, 1))
        params.leftMargin = (itemWidth + SCDrawingDefines.remoteRemoteGap) * (itemCount % Math.max(mCurColumnCount, 1))
        uservideo.layoutParams = params
        uservideo.mCurColumn = itemCount % Math.max(mCurColumnCount, 1) + 1
        uservideo.init(userId, userName, false)
        // The placeholder is added before the tile. A RelativeLayout draws later children on top,
        // so the video covers the placeholder until the tile is taken on stage.
        mLayoutScroll.addView(defaultBg)
        mLayoutScroll.addView(uservideo)
        // Both lists are appended together so the tile and its placeholder share an index.
        mArrayOfRemoteVideoViews.add(uservideo)
        mArrayOfRemoteOnstageBgViews.add(Pair(userId,defaultBg))
        // The new renderer is set to receive I420 frames in byte buffers, using the MediaIO
        // classes of whichever RTC library is active.
        when(SCDataModelBean.mRtcType){
            RtcType.AgoraRtcType -> {
                uservideo.mVideoView.init(null, uservideo.mUserID, uservideo.mIsTeacher)
                uservideo.mVideoView.setBufferType(MediaIO.BufferType.BYTE_BUFFER)
                uservideo.mVideoView.setPixelFormat(MediaIO.PixelFormat.I420)
            }
            RtcType.WujiRtcType -> {
                uservideo.mWujiVideoView.init(null, uservideo.mUserID, uservideo.mIsTeacher)
                uservideo.mWujiVideoView.setBufferType(co.wuji.rtc.mediaio.MediaIO.BufferType.BYTE_BUFFER)
                uservideo.mWujiVideoView.setPixelFormat(co.wuji.rtc.mediaio.MediaIO.PixelFormat.I420)
            }
        }

        uservideo.setNoDoubleClickCallback {
            mUserListInterface.studentIconClicked(it,userId)
        }
        // Binds the tile to the student's remote stream and unmutes it. This must come after the
        // tile is added to `mArrayOfRemoteVideoViews`, because `setupRemoteRender` looks the tile
        // up there.
        setupRemoteRender(uservideo.mUserID, realTimeManager, true)
        val room = SCDataModelBean.mOngoingCourse!!

        // Marks the participant as in the video room and records the entry time.
        // `listOfVideoViewsOlderthan` and `IDofOldestVideoView` rank students by this time.
        room.findParticipant(userId)?.apply {
            this.mSelectedToVideoRoom = true
            this.mVideoRoomEntryTimeStamp = System.currentTimeMillis()
        }
        updateStudentVideoSession(true)
    }

    fun removeRemoteAgoraUserVideo(realTimeManager: SCRealTimeManager, userId: Long): Boolean {
        return removeRemoteAgoraUser(realTimeManager, userId)
    }

    // Remove a user from the interactive area
    // Returns false if the user view can't be found or is on stage
    private fun removeRemoteAgoraUser(realTimeManager: SCRealTimeManager, userId: Long): Boolean {
        // first try to find this user first
        var uservideo: SCSingleUserLayout? = null
        for (user in mArrayOfRemoteVideoViews) {
            if (userId == user.mUserID) {
                uservideo = user
                break
            }
        }

        if (uservideo == null) {
            Logger.d("LiveBroadcast: can not find student view with ID $userId")
            return false
        }

        // A student who is on stage keeps their tile. The caller gets false and may try again once
        // the student leaves the stage.
        if (uservideo.mIsOnStage) {
            Logger.d("LiveBroadcast:  student view with ID $userId is onstage, not removed this round")
            return false
        }
        Logger.d("LiveBroadcast: remove  userId=$userId from interactive area")
        // The renderer is detached while the tile can still be found in the list, since
        // `setupRemoteRender` searches `mArrayOfRemoteVideoViews`.
        setupRemoteRender(userId, realTimeManager, false)

        // Removes the matching placeholder. The loop breaks right after `remove`, so the list is
        // never iterated again after it changes.
        for (item in mArrayOfRemoteOnstageBgViews) {
            if (item.first == userId){
                mArrayOfRemoteOnstageBgViews.remove(item)
                mLayoutScroll.removeView(item.second)
                break
            }
        }
        mArrayOfRemoteVideoViews.remove(uservideo)
        mLayoutScroll.removeView(uservideo)
        val room = SCDataModelBean.mOngoingCourse!!

        room.findParticipant(userId)?.apply {
            this.mSelectedToVideoRoom = false
        }
        updateStudentVideoSession(true)

        // When the last tile is gone, the scroll content is hidden and the empty view is shown
        // again, as in `init`.
        if (mLayoutScroll.childCount == 0){
            mLayoutScroll.beGone()
            mStudentContainerLayout.isShowEmptyView(true)
        }
        return true
    }


    // return all user IDs in the user(video) list
    fun listOfVideoViewsInUserList(): ArrayList<Long> {
        // Views whose participant can no longer be found in the course are left out, so the result
        // can be shorter than the number of tiles.
        val videoViews = ArrayList<Long>()
        for (user in mArrayOfRemoteVideoViews) {
            val room = SCDataModelBean.mOngoingCourse!!
            val student = room.findParticipant(user.mUserID)
            if (student != null) {
                videoViews.add(user.mUserID)
            }
        }
        return videoViews
    }

    /**
     * Lists students whose time in the video room has reached the given duration. Example: with 60
     * 000 ms, a student who entered 70 s ago is included and one who entered 30 s ago is not. A
     * participant whose entry time is still 0 always qualifies.
     */
    fun listOfVideoViewsOlderthan(durationInMilli: Long): ArrayList<Long> {
        val videoViews = ArrayList<Long>()
        val currentMillis = System.currentTimeMillis()
        for (user in mArrayOfRemoteVideoViews) {
            val room = SCDataModelBean.mOngoingCourse!!
            val slot = room.findParticipant(user.mUserID)
            if (slot != null) {
                if (currentMillis - slot.mVideoRoomEntryTimeStamp >= durationInMilli) {
                    videoViews.add(user.mUserID)
                }
            }
        }
        return videoViews
    }

    // Used to find the streamer to purge. Students picked for talk are skipped
    fun IDofOldestVideoView(): Long {
        if (mArrayOfRemoteVideoViews.size == 0)
            return -1

        // Starting at Long.MAX_VALUE lets the first eligible student win the comparison, and the
        // ID stays -1 if no student is eligible.
        var targetStudentID: Long = -1
        var oldestEntryTimeSeconds: Long = Long.MAX_VALUE
        for (user in mArrayOfRemoteVideoViews) {
            val room = SCDataModelBean.mOngoingCourse!!
            val student = room.findParticipant(user.mUserID)
            if (student != null) {

                // This keeps the student with the smallest mVideoRoomEntryTimeStamp who is not
                // picked for talk. It returns -1 when the list is empty, every student is picked
                // for talk, or no participant is found. Timestamps of 0 or less are never chosen.
                if (student.mVideoRoomEntryTimeStamp > 0 && student.mVideoRoomEntryTimeStamp < oldestEntryTimeSeconds && !student.mPickedForTalk) {
                    targetStudentID = (user.mUserID)
                    oldestEntryTimeSeconds = student.mVideoRoomEntryTimeStamp
                }
            }
        }

        return targetStudentID
    }

    // Try to find a student that has already left the live room
    fun matchNeedLeaveLiveRoomStudent(): Long? {
        // Returns the first tile, in current display order, whose participant is still in the
        // course but is not joined on the data channel. Returns null when no tile matches.
        if (mArrayOfRemoteVideoViews.size == 0) {
            return null
        }


        var targetStudentID: Long? = null
        for (user in mArrayOfRemoteVideoViews) {
            val room = SCDataModelBean.mOngoingCourse!!
            val student = room.findParticipant(user.mUserID)
            if (student != null && !student.mClassJoinedInData) {
                targetStudentID = user.mUserID
                break
            }
        }

        return targetStudentID
    }


    fun numOfInVideoRoomStudents(): Int {
        return mArrayOfRemoteVideoViews.size
    }

    /**
     * Counts placeholder backgrounds rather than tiles. The two counts match while every tile has
     * its placeholder.
     */
    fun numOfInUserListStudents(): Int {
        return mArrayOfRemoteOnstageBgViews.size
    }

    fun mStudentIsInVidowRoom(studentID: Long): Boolean {
        for (student in mArrayOfRemoteVideoViews) {
            if (student.mUserID == studentID) {
                return true
            }
        }
        return false
    }

    // set or clear the remote renderer for a student view
    fun setupRemoteRender(userID: Long, realTimeManager: SCRealTimeManager, isOnline: Boolean) {
        var uservideo: SCSingleUserLayout? = null
        for (user in mArrayOfRemoteVideoViews) {
            if (userID == user.mUserID) {
                uservideo = user
                break
            }
        }

        if (uservideo == null) {
            return
        }

        val room = SCDataModelBean.mOngoingCourse!!

        val student = room.findParticipant(userID) ?: return

        // Going online binds the tile as the renderer and unmutes the stream, then clears the
        // receiver-mute flag so the scans see the stream as flowing. Going offline only detaches
        // the renderer and leaves the mute flag as it was.
        if (isOnline) {
            when (SCDataModelBean.mRtcType) {
                RtcType.AgoraRtcType -> {
                    realTimeManager.setRemoteVideoRenderer(userID.toInt(), uservideo.mVideoView, null)
                }
                RtcType.WujiRtcType -> {
                    realTimeManager.setRemoteVideoRenderer(userID.toInt(), null, uservideo.mWujiVideoView)
                }
            }
            uservideo.mHasSetupRemoteRenderView = true
            realTimeManager.muteRemoteVideo(userID.toInt(), false)
            student.mRemoteVideoMutedByReceiver  = false
        } else {
            uservideo.mHasSetupRemoteRenderView  = false
            realTimeManager.setRemoteVideoRenderer(userID.toInt(), null)
        }
    }


    fun shouldRescanViewsForRemoteMute() {
        mRescanViewsForRemoteMute = true
    }

    /**
     * Runs once per paced tick. While scrollY differs from the last tick the list counts as
     * scrolling, and nothing is scanned. The first tick that sees scrollY unchanged after movement
     * scans the mutes once.
     */
    private fun pacedCheckVideoMuteInScroll(realTimeManager: SCRealTimeManager) {
        var checkNow = false
        if (mScrollView.scrollY != mScrollPositionTopY) {
            // the scroll area is in motion, don't do anything.
            mIsScrolling = true
            mScrollPositionTopY = mScrollView.scrollY
        } else {
            if (mIsScrolling) {
                mIsScrolling = false
                checkNow = true
                scanVideoViewsForLocalMute(realTimeManager)
            }
        }

        // A pending rescan request is cleared only on ticks that did not already scan. If a
        // settle-scan ran on this tick, the flag stays set and the next tick scans again.
        if (!checkNow && mRescanViewsForRemoteMute) {
            mRescanViewsForRemoteMute = false
            scanVideoViewsForLocalMute(realTimeManager)
        }
    }

    /**
     * Mutes remote video for tiles the teacher cannot see and unmutes the rest.
     * `mRemoteVideoMutedByReceiver` makes each mute or unmute call happen only when the state
     * actually changes.
     */
    private fun scanVideoViewsForLocalMute(realTimeManager: SCRealTimeManager) {
        for (i in mArrayOfRemoteVideoViews.indices) {
            val user = mArrayOfRemoteVideoViews[i]
            val room = SCDataModelBean.mOngoingCourse!!
            val student = room.findParticipant(user.mUserID)
            if (student == null) {
                continue
            }
            // When the list is collapsed, every student who is not on stage is muted whatever
            // their position in the scroll view.
            if (mCurColumnCount == 0 && !user.mIsOnStage) {
                if (!student.mRemoteVideoMutedByReceiver) {
                    realTimeManager.muteRemoteVideo(user.mUserID.toInt(), true)
                    student.mRemoteVideoMutedByReceiver  = true
                }
                continue
            }

            // A student on stage is shown elsewhere, so their stream is always unmuted, whatever
            // the scroll position.
            if (user.mIsOnStage) {
                if (student.mRemoteVideoMutedByReceiver) {
                    realTimeManager.muteRemoteVideo(user.mUserID.toInt(), false)
                    student.mRemoteVideoMutedByReceiver  = false
                }
                continue
            }

            // decide if this view is at least partly shown in the scroll area
            val bottomPtPx = user.top + user.height
            var fullyVisible = true
            if (bottomPtPx < mScrollView.scrollY || user.top > mScrollView.scrollY + mScrollView.height) {
                fullyVisible = false
            }

            // Students picked for talk or picked at random for discussion stay unmuted even when
            // scrolled out of view.
            if (!fullyVisible && (!student.mPickedForTalk) && (!student.mRandomlyPickedForDiscussion)) {
                if (!student.mRemoteVideoMutedByReceiver) {
                    realTimeManager.muteRemoteVideo(user.mUserID.toInt(), true)
                    student.mRemoteVideoMutedByReceiver  = true
                }
            } else {
                if (student.mRemoteVideoMutedByReceiver) {
                    realTimeManager.muteRemoteVideo(user.mUserID.toInt(), false)
                    student.mRemoteVideoMutedByReceiver  = false
                }
            }
        }
    }


    /**
     * While the list is collapsed, the teacher's placeholder background is hidden when the teacher
     * goes on stage. The camera preview is turned on in every case.
     */
    fun teacherHasOnStage() {
        mTeacherCameraPreviewView?.needPreview(true)
        if (mCurColumnCount == 0){
            mTeacherOnStageBg?.beInvisible()
        }
    }

    /**
     * The teacher tile and preview are hidden only in the collapsed list. With columns showing,
     * the tile stays visible.
     */
    fun teacherHasOffStage() {
        if (mCurColumnCount == 0){
            mTeacherCameraPreviewView?.needPreview(false)
            mTeacherView?.beInvisible()
        }
    }

    /**
     * Chooses the column count from the new width. Example: with a minimum tile of 200 px and a 10
     * px margin, 40 dp to 410 px gives 1 column, 411 to 620 px gives 2, and anything above that up
     * to `mMaxVideoWidth` gives 3. Below 40 dp the list collapses. A width above `mMaxVideoWidth`
     * matches no branch, and the layout is left as it was.
     */
    fun updateStudentVideoSessionWithZoomUserList(realTimeManager: SCRealTimeManager,
                                                  width: Int,
                                                  minimize: Boolean = false, ) {
        mCurUserListWidth = width
        mStudentContainerLayout.adjustTheViewShows(width)
        if (width < DisplayUtils.dp2px(mContext, MINIMUM_USERLIST_WIDTH_COLUMN_0 )) {
            adjustNonVideoInUserList(realTimeManager)
        } else if ( width>= DisplayUtils.dp2px(mContext, MINIMUM_USERLIST_WIDTH_COLUMN_0 )
            && width <= mMinSingleVideoViewWidth * 2 + mMargin) {
            adjustColumnItemsWidth(1, width)
        } else if (width > mMinSingleVideoViewWidth * 2 + mMargin && width <= mMinSingleVideoViewWidth * 3 + mMargin * 2) {
            adjustColumnItemsWidth(2, width)
        } else if (width <= mMaxVideoWidth) {
            adjustColumnItemsWidth(3, width)
        }
        // The minimize step runs after the layout step, so its mutes and hidden teacher tile are
        // applied last.
        if (minimize) {
            userListDidMinimize(realTimeManager)
        }
    }

    /**
     * Restores the teacher tile and preview after a collapse and asks for a mute rescan. Does
     * nothing while the list has zero columns.
     */
    fun showAllVideoIfNeeded() {
        if (mCurColumnCount != 0) {
            mTeacherView?.beVisible()
            mTeacherCameraPreviewView?.needPreview(true)
            shouldRescanViewsForRemoteMute()
        }
    }

    fun userListDidMinimize(realTimeManager:SCRealTimeManager?) {
        val room = SCDataModelBean.mOngoingCourse!!

        // The teacher tile stays visible while the teacher is picked for talk. Otherwise it and
        // the preview are hidden.
        if (!room.mTeacherPickedForTalk) {
            mTeacherView?.beInvisible()
            mTeacherCameraPreviewView?.needPreview(false)
        }
        //隐藏头像背景
        mTeacherOnStageBg?.beInvisible()
        //关闭未上台学生的视频
        for (user in mArrayOfRemoteVideoViews) {
            val student = room.findParticipant(user.mUserID)
            if (student == null) {
                continue
            }

            // Every student who is not on stage is muted. The mute flag is set at the same time,
            // so later scans can unmute them.
            if (!user.mIsOnStage) {
                if (!student.mRemoteVideoMutedByReceiver) {
                    realTimeManager?.muteRemoteVideo(user.mUserID.toInt(), true)
                    student.mRemoteVideoMutedByReceiver  = true
                }
            }

        }
    }

    fun canExpand(curWidth: Int): Boolean {
        return curWidth <= mMaxVideoWidth
    }

    /**
     * Zooming out is possible only while the scroll view has a width greater than 0.
     */
    fun canZoomOut(): Boolean {
        return mScrollView.width != 0
    }

    private fun adjustNonVideoInUserList(realTimeManager: SCRealTimeManager) {
        // The early return makes the collapse happen once per move to zero columns, rather than on
        // every width update below the limit.
        if (mCurColumnCount == 0) {
            return
        }

        mScrollView.beInvisible()
        mCurColumnCount = 0
        userListDidMinimize(realTimeManager)
    }

    private fun adjustColumnItemsWidth(newColumnCount: Int, width: Int) {
        // Coming out of the collapsed state restarts the teacher preview that
        // `userListDidMinimize` may have stopped.
        if (mCurColumnCount == 0) {
            mTeacherCameraPreviewView?.needPreview(true)
        }

        // Example: a 300 px list with 2 columns and a 10 px margin gives tiles of (300 - 20) / 2 =
        // 140 px.
        val itemWidth = (width - mMargin*newColumnCount)/newColumnCount
        // With the column count unchanged, tiles keep their order and only their size and position
        // change. Tiles on stage keep their layout params but still take up a slot index.
        if (mCurColumnCount == newColumnCount) {            // We are having the same number of columns, only adjust item width
            var index = 0
            val removeList = arrayListOf<Pair<Long, View>>()
            mArrayOfRemoteVideoViews.forEach {
                if (!it.mIsOnStage) {
                    val params = RelativeLayout.LayoutParams(itemWidth, itemWidth)
                    params.topMargin = (itemWidth + SCDrawingDefines.remoteRemoteGap) * (index / newColumnCount)
                    params.leftMargin = (itemWidth + mMargin) * (index % newColumnCount)
                    it.layoutParams = params
                }
                index++

                mArrayOfRemoteOnstageBgViews.forEach { item ->
                    if (item.first == it.mUserID) {
                        removeList.add(item)
                    }
                }
            }
            //调整背景
            var indexBg = 0
            mArrayOfRemoteOnstageBgViews.forEach {
                val params = RelativeLayout.LayoutParams(itemWidth, itemWidth)
                params.topMargin = (itemWidth + SCDrawingDefines.remoteRemoteGap) * (indexBg / newColumnCount)
                params.leftMargin = (itemWidth + mMargin) * (indexBg % newColumnCount)
                it.second.layoutParams = params
                indexBg++
            }
            mArrayOfRemoteOnstageBgViews = removeList
            // Content height is a whole number of rows. Example: 5 tiles in 2 columns give
            // ceil(2.5) = 3 rows.
            val rows = ceil(1.0 * mArrayOfRemoteVideoViews.size / newColumnCount )
            mLayoutScroll.adjustSize(width, (itemWidth + SCDrawingDefines.remoteRemoteGap) * rows.toInt())
        } else {                                            // This is a column switch, need to resort videos
            //先显示相关界面
            mTeacherView?.beVisibleIf(true)
            mTeacherOnStageBg?.beVisibleIf(true)
            mScrollView.beVisibleIf(true)
            mCurColumnCount = newColumnCount
            resortStudentVideo(newColumnCount, width)
        }
    }

    fun resortStudentVideo(newColumnCount: Int, userListWidth: Int) {
        // Any resort changes which tiles are in view, so a mute rescan is requested even when the
        // list is collapsed and the method returns early.
        mRescanViewsForRemoteMute = true
        if (newColumnCount == 0) {
            return
        }

        // Example: a 320 px list with 3 columns and a 10 px margin gives (320 - 30) / 3 = 96 px
        // tiles. Any other column count uses the full width.
        val itemWidth = when (newColumnCount) {
            1 -> userListWidth - mMargin
            2 -> (userListWidth - mMargin * 2)/2
            3 -> (userListWidth - mMargin * 3)/3
            else -> userListWidth
        }
        val nowMillis = System.currentTimeMillis()
        mArrayOfRemoteVideoViews.forEach {
            // 1000000: joined Agora;
            // 100000: writing enabled;
            // 10000: picked for talk
            // 1000: video state 2;
            // 100: has raised hand in the past 10 seconds;
            // 10: send message in the past 10 seconds

            // Views with a lower sort index come first

            it.mSortingIndex = 10000000L
            val room = SCDataModelBean.mOngoingCourse!!
            val student = room.findParticipant(it.mUserID)
            if (student != null) {
                if (student.mClassJoinedInMedia) {
                    it.mSortingIndex = it.mSortingIndex - 1000000
                }

                if (student.mWritingEnabled) {
                    it.mSortingIndex = it.mSortingIndex - 100000
                }

                if (student.mPickedForTalk) {
                    it.mSortingIndex = it.mSortingIndex - 10000
                }

                if (student.mVideoState == 2) {
                    it.mSortingIndex = it.mSortingIndex - 1000
                }



                if ((nowMillis - student.mTimeStampHandRaised) < 10 * 1000L) {   // Student recently (in 10 seconds) raised hand
                    it.mSortingIndex = it.mSortingIndex - 100
                }

                if ((nowMillis - student.mTimeStampOfLastStudentMessage) < 10 * 1000L) {   // Student recently (in 10 seconds) sent a public message
                    it.mSortingIndex = it.mSortingIndex - 10
                }
            }
        }

        // Ties on the sorting index are broken by user ID, so equal students keep a stable order
        // from one resort to the next.
        mArrayOfRemoteVideoViews.sortWith(compareBy ({it.mSortingIndex},{it.mUserID} ) )

        var index = 0
        val removeList = arrayListOf<Pair<Long, View>>()
        mArrayOfRemoteVideoViews.forEach {
            if (!it.mIsOnStage) {
                val params = RelativeLayout.LayoutParams(itemWidth, itemWidth)
                params.topMargin = (itemWidth + SCDrawingDefines.remoteRemoteGap) * (index / newColumnCount)
                params.leftMargin = (itemWidth + mMargin) * (index % newColumnCount)
                it.layoutParams = params
                it.mCurColumn = index%newColumnCount + 1
            }
            index++
            mArrayOfRemoteOnstageBgViews.forEach { item ->
                if (item.first == it.mUserID) {
                    removeList.add(item)
                }
            }
        }
        // The placeholder list is rebuilt in the new tile order, so the placeholder at each index
        // again belongs to the tile at that index.
        mArrayOfRemoteOnstageBgViews = removeList
        // The row count covers every tile, on stage or not, because each one kept a slot index
        // above.
        val rows = ceil(1.0 * index / newColumnCount )
        mLayoutScroll.adjustSize(userListWidth, (itemWidth + SCDrawingDefines.remoteRemoteGap) * rows.toInt())
        var indexBg = 0
        mArrayOfRemoteOnstageBgViews.forEach {
            val params = RelativeLayout.LayoutParams(itemWidth, itemWidth)
            params.topMargin = (itemWidth + SCDrawingDefines.remoteRemoteGap) * (indexBg / newColumnCount)
            params.leftMargin = (itemWidth + mMargin) * (indexBg % newColumnCount)
            it.second.layoutParams = params
            indexBg++
        }
        mArrayOfRemoteVideoViews.forEach {
            val room = SCDataModelBean.mOngoingCourse!!
            val student = room.findParticipant(it.mUserID)
            if (student != null) {
                // Camera and microphone count as on when their state is 0 or 1. Every tile's
                // status badges are refreshed after the layout.
                val isCameraOn = (student.mVideoState == 0 || student.mVideoState == 1)
                val isMicOn = (student.mAudioState == 0 || student.mAudioState == 1)
                it.updateViewStatus(
                    student.mClassJoinedInData,
                    student.mInBackgroundType,
                    isMicOn,
                    isCameraOn,
                    student.mVideoReason,
                    student.mWritingEnabled,
                    null, student.mCameraPermitted, student.mMicrophonePermitted, student.mClassJoinedInMedia)
            }
        }
    }

    /**
     * A resort re-ranks and re-lays the grid before refreshing the badges. Without a resort, only
     * the badges are refreshed from the participant data.
     */
    fun updateStudentVideo(resort: Boolean) {
        if (resort) {
            resortStudentVideo(mCurColumnCount, mCurUserListWidth)
        } else {
            val nowMillis = System.currentTimeMillis()
            mArrayOfRemoteVideoViews.forEach {
                val room = SCDataModelBean.mOngoingCourse!!
                val student = room.findParticipant(it.mUserID)
                if (student != null) {
                    val isCameraOn = (student.mVideoState == 0 || student.mVideoState == 1)
                    val isMicOn = (student.mAudioState == 0 || student.mAudioState == 1)
                    it.updateViewStatus(
                        student.mClassJoinedInData,
                        student.mInBackgroundType,
                        isMicOn,
                        isCameraOn,
                        student.mVideoReason,
                        student.mWritingEnabled,
                        null, student.mCameraPermitted,student.mMicrophonePermitted, student.mClassJoinedInMedia)
                }
            }
        }
    }

    // resetSession 为 true 时重新排序学生视频
    fun updateStudentVideoSession(resetSession: Boolean) {
        updateStudentVideo(resetSession)
    }

    fun updateTeacherVideoSession() {
        if (mTeacherView != null) {
            // Refreshes the teacher tile from the course's teacher mute flags, mute reason and
            // head image URL. The course must exist, because it is dereferenced with `!!`.
            mTeacherView!!.updateViewStatus(
                true,
                -1L,
                SCDataModelBean.mOngoingCourse!!.mTeacherVoiceMuted,
                SCDataModelBean.mOngoingCourse!!.mTeacherVideoMuted,
                SCDataModelBean.mOngoingCourse!!.mTeacherVideoMutedReason,
                false,
                SCDataModelBean.mOngoingCourse!!.mTeacherHeadImageUrl,true,true,true)
        }
    }


    fun getArrayOfRemoteVideoView(): ArrayList<SCSingleUserLayout> {
        return mArrayOfRemoteVideoViews
    }

    fun getStudentView(studentId: Long): SCSingleUserLayout? {
        var uservideo: SCSingleUserLayout? = null
        for (user in mArrayOfRemoteVideoViews) {
            if (user.mUserID == studentId) {
                uservideo = user
                break
            }
        }
        return uservideo
    }

    fun getOnStageStudentView(): SCSingleUserLayout? {
        var uservideo: SCSingleUserLayout? = null
        for (user in mArrayOfRemoteVideoViews) {
            if (user.mIsOnStage) {
                uservideo = user
                break
            }
        }
        return uservideo
    }

    // Remove speaker view from the student video scroll view
    fun removeOnStageStudentViewFromRoll(studentID: Long) {
        // Finds the tile by ID, takes it out of the scroll content and shows the placeholder at
        // the same index in its place. This relies on the two lists being aligned.
        mArrayOfRemoteVideoViews.forEachIndexed { index, layout ->
            if (layout.mUserID == studentID){
                mLayoutScroll.removeView(layout)

                mArrayOfRemoteOnstageBgViews[index].second.beVisible()
            }
        }
        updateStudentVideoSession(true)
    }

    // Add student view back to student video scroll view while student is off the speaker view
    fun addOffStageStudentViewToRoll(studentID: Long) {
        mArrayOfRemoteVideoViews.forEachIndexed { index, layout ->
            if (layout.mUserID == studentID){
                // An Android view cannot be added while it still has a parent, so the tile is
                // removed first if it is still a child. Adding it again puts it above its
                // placeholder, which is then hidden.
                if(mLayoutScroll.indexOfChild(layout) != -1){
                    mLayoutScroll.removeView(layout)
                }
                mLayoutScroll.addView(layout)
                mArrayOfRemoteOnstageBgViews[index].second.beGone()
            }
        }

        updateStudentVideoSession(true)
    }

    /**
     * Periodic work: updates the recording indicator, runs the scroll-based mute check, then
     * updates each student's hand-raise state and network label.
     */
    fun pacedCheckUser(timeAcc: Int, needTeacherVideoRecording:Boolean, realTimeManager: SCRealTimeManager) {
        var nextStatus: Int
        val nowMillis = System.currentTimeMillis()
        checkRecordVideo(needTeacherVideoRecording, timeAcc)
        pacedCheckVideoMuteInScroll(realTimeManager)
        mArrayOfRemoteVideoViews.forEach {
            val room = SCDataModelBean.mOngoingCourse!!
            val student = room.findParticipant(it.mUserID)

            if (student != null && student.userBriefInfo != null) {

                // A hand raise older than 10 s is reset to 0. This is the same window
                // `resortStudentVideo` uses to give a raised hand priority.
                if (student.mTimeStampHandRaised > 0 && System.currentTimeMillis() - student.mTimeStampHandRaised > 10000L) {
                    student.mTimeStampHandRaised = 0L
                }

                // Only students joined in media get a label. Lost writing data within the last 21
                // s gives the warning, and data recovered within the last 5 s gives the recovered
                // label. Example: data lost 25 s ago gives no label.
                nextStatus = STUDENT_NETWORK_LABEL_NONE
                if (student.mClassJoinedInMedia) {
                    if (student.mLastStudentWritingLost) {
                        if (nowMillis - student.mTimeStampStudentWritingLost < 21 * 1000) {
                            nextStatus = STUDENT_NETWORK_LABEL_WARNING
                        } else {
                            nextStatus = STUDENT_NETWORK_LABEL_NONE
                        }
                    } else if (nowMillis - student.mTimeStampStudentWritingRecovered < 5 * 1000) {
                        nextStatus = STUDENT_NETWORK_LABEL_RECOVERED
                    }
                }
                // The label animation is started only when the status changes, so a status that
                // stays the same does not restart it each tick.
                if (nextStatus != it.mStudentNetworkLostStatus) {   // May need to update the network status UI
                    it.mStudentNetworkLostStatus = nextStatus
                    it.flickWritingLossRecoverLabel(timeAcc, student.mClassJoinedInMedia)
                }
            }
        }
    }

    fun checkRecordVideo(needRecordVideo: Boolean, timeAcc: Int) {
        if (needRecordVideo) {
            mTeacherView?.flickRecordingVideo(timeAcc)
        } else {
            mTeacherView?.stopRecordVideo()
        }
    }

    /**
     * Speaker ID "0" or the logged-in user's ID goes to the teacher tile. Other IDs are parsed as
     * longs, with 0 if parsing fails, and go to the matching student tile. IDs with no tile are
     * ignored.
     */
    fun updateUserVolumeLevel(speakers: MutableList<SCAudioVolumeInfo>?, totalVolume: Int){
        speakers?.let {
            for (i in it.indices) {
                val uid = it[i].uid.toString()
                val volume = it[i].volume
                if (uid == LoginManager.userId || uid == "0") {
                    mTeacherView?.updateVolume(volume)
                } else {
                    getStudentView(uid.myToLong(0L))?.updateVolume(volume)
                }
            }
        }
    }

    /**
     * Routes head-image bytes with the same ID rules as the volume update: "0" or the logged-in
     * user's ID goes to the teacher, anything else to the student tile with that ID.
     */
    fun dispatchUserBitmap(userID: String, imageData: ByteArray) {
        if (userID == "0" || userID == LoginManager.userId) {
            //教师
            mTeacherView?.pushNewHeadBitmapData(imageData)
        } else {
            //学生
            getStudentView(userID.myToLong(0L))?.pushNewHeadBitmapData(imageData)
        }
    }
    fun dispatchUserBitmap(userID: String, bitmap: Bitmap) {
        if (userID == "0" || userID == LoginManager.userId) {
            mTeacherView?.pushNewHeadBitmap(bitmap)
        } else {
            getStudentView(userID.myToLong(0L))?.pushNewHeadBitmap(bitmap)
        }
    }

    /**
     * Built with the no-argument `Handler()` constructor, so it runs on the looper of the thread
     * that creates it. Each mark message advances `timeAcc`, flicks the teacher's recording
     * indicator and posts the next mark one second later. The loop ends only when pending marks
     * are removed.
     */
    inner class RecordMarkHandler: Handler() {
        var timeAcc = 0
        override fun handleMessage(msg: Message?) {
            val what = msg?.what
            if (what == MSG_RECORD_MARK) {
                timeAcc += 1
                this@SCUserListManager.checkRecordVideo(true, timeAcc)
                this@SCUserListManager.recordHandler!!.sendEmptyMessageDelayed(MSG_RECORD_MARK, MSG_RECORD_MARK_DELAY)
            }
        }
    }

    /**
     * Only for recorded courses. Removes the pending mark, stops the indicator and drops the
     * handler, so the next start counts from 0 again.
     */
    fun stopSingleRecordMarkTime () {
        if (!SCDataModelBean.isRecordCourse()) return
        if (recordHandler == null) {
            return
        }
        recordHandler!!.removeMessages(MSG_RECORD_MARK)
        checkRecordVideo(false, recordHandler!!.timeAcc)
        this.recordHandler = null
    }

    /**
     * Only for recorded courses. An existing handler is reused, so its `timeAcc` carries on. The
     * first mark is sent at once, and each later one follows after a one-second delay.
     */
    fun startSingleRecordMarkTime () {
        if (!SCDataModelBean.isRecordCourse()) return
        if (recordHandler == null) {
            recordHandler = RecordMarkHandler()
        }
        recordHandler?.sendEmptyMessage(MSG_RECORD_MARK)
    }
}
