/*
 * Gathers the mutable state of one live broadcast session into a single object with no methods, so
 * callers read and write its fields directly. Four view models and two course identifiers are
 * late-initialized and must be assigned before their first read. The manager and helper objects
 * are created eagerly when the service is constructed. Panel and layout references start as null,
 * and the boolean flags start as false.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.modules.live.SCAnimationManager
import com.dalvator.teacher.modules.live.SCBroadcastViewModel
import com.dalvator.teacher.modules.live.SCStudentWritingManager
import com.dalvator.teacher.modules.live.communications.SCBinaryDownloadManager
import com.dalvator.teacher.modules.live.communications.SCBinaryTransporterManager
import com.dalvator.teacher.modules.live.communications.SCMaterialPageExtrasManager
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.draws.addtexts.SCAddTextLayout
import com.dalvator.teacher.modules.live.exercises.choicequestion.multiple.SCChoiceQuestionLayout
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCOnsiteHomeworkLayout
import com.dalvator.teacher.modules.live.exercises.randomselect.SCLiveRandomSelectStudent
import com.dalvator.teacher.modules.live.exercises.rushanswer.SCRushAnswerLayout
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInLayout
import com.dalvator.teacher.modules.live.exercises.uploadphoto.SCTakePictureLayout
import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel
import com.dalvator.teacher.modules.live.panels.countdown.SCCountdownTimerLayout
import com.dalvator.teacher.modules.live.panels.guide.live.SCLiveClassPageGuideLayout
import com.dalvator.teacher.modules.live.panels.guide.record.SCRecordGuideLayout
import com.dalvator.teacher.modules.live.panels.message.SCNotificationLayout
import com.dalvator.teacher.modules.live.panels.selectvideo.SCSelectVideoMaterialLayout
import com.dalvator.teacher.modules.live.panels.shape.SCShapeLayout
import com.dalvator.teacher.modules.live.popovers.SCLivePopoverManager
import com.dalvator.teacher.modules.live.stub.SCStubManager
import com.dalvator.teacher.modules.live.videocard.SCVideoCardImpl
import com.dalvator.teacher.modules.live.videocard.SCVideoCardPlayContainer
import com.dalvator.teacher.modules.live.videoprocess.videoplayer.SCLiveAudioPlayerLayout
import com.dalvator.teacher.modules.live.videoprocess.videoplayer.SCLivePlayerLayout

class SCBroadCastPropertyService {
    /**
     * Reading this or any other lateinit field before it is assigned throws
     * UninitializedPropertyAccessException, so whoever creates the service must set it first.
     */
    lateinit var mViewModel: SCBroadcastViewModel
    lateinit var mCourseId: String
    lateinit var mCourseScheduleId: String
    /**
     * Each service instance builds its own managers at construction; since these are var,
     * assigning a new one replaces the instance that other holders may still reference.
     */
    var mDownloadManager: SCBinaryDownloadManager = SCBinaryDownloadManager()
    var mTeachingStarted = false
    var mRealTimeManager: SCRealTimeManager = SCRealTimeManager()
    var mStudentWritingManager = SCStudentWritingManager()
    var mLivePopoverManager: SCLivePopoverManager = SCLivePopoverManager()
    var mBinaryTransporterManager = SCBinaryTransporterManager()

    /**
     * Every panel layout below stays null until something assigns it, so each read needs a null
     * check.
     */
    var mSignInLayout: SCSignInLayout? = null
    var mOnsiteHomeworkLayout: SCOnsiteHomeworkLayout? = null
    var mTakePictureLayout: SCTakePictureLayout? = null
    var mRandomSelectLayout: SCLiveRandomSelectStudent? = null
    var mCountdownTimerView: SCCountdownTimerLayout? = null
    var mSelectVideoLayout: SCSelectVideoMaterialLayout? = null
    var mAudioPlayLayout: SCLiveAudioPlayerLayout? = null
    var mPageGuideLayout: SCLiveClassPageGuideLayout? = null
    var mRecordGuideLayout: SCRecordGuideLayout? = null

    /**
     * Data and media connection states are tracked separately, so one can be true while the other
     * is still false.
     */
    var mDataConnected = false
    var mMediaConnected = false

    var mAnimationManager: SCAnimationManager = SCAnimationManager()
    var mIsRecording = false

    var mCameraView: SCBroadCastCameraProvider = SCBroadCastCameraProvider()

    var mRushAnswerLayout: SCRushAnswerLayout? = null
    var mNotificationTextView: SCNotificationLayout? = null
    /**
     * Like mViewModel, this config view model has no default and must be set before use.
     */
    lateinit var mLiveConfigViewModel: RemoteConfigViewModel
    var mHasAdjustSize = false
    var mIsNeedRestartOnResume = false
    var mIsForwardPause = false

    var mShapeLayout: SCShapeLayout? = null
    var mAddTextLayout: SCAddTextLayout? = null
    var mChoiceQuestionLayout: SCChoiceQuestionLayout? = null

    /**
     * Unlike the other managers, this one is a val and is fixed for the life of the service.
     */
    val mStubManager = SCStubManager()
    var mLivePlayerView: SCLivePlayerLayout? = null

    var mIsNeedRefreshUserInfoList = false
    /**
     * Holds 0 until a value is assigned; the code here sets no unit or epoch for it.
     */
    var mTimeStampClassStart: Long = 0

    var mVideoCardImpl: SCVideoCardImpl = SCVideoCardImpl()
    /**
     * The material list and file view models are lateinit as well, so the same assign-before-read
     * rule applies to both.
     */
    lateinit var mMaterialListViewModel: SCLiveMaterialViewModel
    var mVideoCardPlayer: SCVideoCardPlayContainer? = null
    var mMaterialPageExtrasManager = SCMaterialPageExtrasManager()
    lateinit var mFileViewModel: UploadFileViewModel
}
