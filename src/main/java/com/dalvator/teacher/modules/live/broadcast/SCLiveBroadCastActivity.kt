/*
 * Runs the teacher's live classroom screen. initialize reads the intent extras, gets four view
 * models through the Koin provider classes and wires each layout to a callback object; these all
 * share mPropertyInfo and mMethodInfo. It then asks for the course details. Only when
 * mCourseInfoRetrieved reports true does it set up the course, billing, downloads, the real-time
 * manager and the camera, and start a one-second main-thread loop. SCBroadCastMethodService holds
 * the actions the callbacks call: stage and writing control, status broadcasts, popovers and the
 * exit flow, which goes from a confirm dialog through recording checks to navigation and finish.
 * The nested Runnable and comparator classes carry steps that are posted to mMainHandler or used
 * for sorting.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toJson
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.panels.message.SCNotificationUtils
import com.dalvator.teacher.modules.live.billing.SCLiveBillingManager
import com.dalvator.teacher.modules.live.billing.SCLiveConsumerRecordBean
import com.dalvator.common.utils.SystemUtils
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSessionStatus
import com.dalvator.teacher.modules.live.communications.SCBinaryReceiver
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.communications.SCBinaryTransporterInterface
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlDisableWriting
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlEnableWriting
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentOffStage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCControlStudentOnStage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusUserResponse
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCEventDetector
import com.dalvator.teacher.modules.live.draws.SCPageControlLayout
import com.dalvator.teacher.modules.live.pptplayer.SCLivePPTPlayerManager
import com.dalvator.teacher.modules.live.pptplayer.SCPageAnimControlLayout
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.draws.SCRecordCourseMinLayout
import com.dalvator.teacher.modules.live.draws.SCRecordCourseTimeLayout
import com.dalvator.teacher.modules.live.userlist.SCSlideView
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.panels.dialog.SCLiveSaveVideoDialog
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.panels.teachingplan.SCTeachingPlanLayout
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.networkbean.WonderfulMomentBean
import com.dalvator.teacher.modules.live.panels.fullscreenvideo.SCFullScreenVideoLayout
import com.dalvator.teacher.modules.live.popovers.SCLivePopoverManager
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestDataTeacherIcon
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import androidx.lifecycle.LifecycleOwner
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile
import androidx.lifecycle.ViewModel
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.modules.live.SCBroadcastShadeLayout
import com.dalvator.teacher.modules.live.littlefunction.SCWebCourseUserMarkLayout
import com.dalvator.teacher.modules.live.SCBroadcastViewModel
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.modules.tool.video.VideoCreator
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import java.io.File
import java.util.Comparator

/**
 * 直播活动视图
 *
 * The live classroom screen. It reads the course, the schedule and the class type that
 * Navigator.showLiveBroadCastActivity hands over, keeps the shared state in mPropertyInfo and the
 * screen's actions in mMethodInfo, and hands each area's events to its SCBroadCast*Interface.
 */
class SCLiveBroadCastActivity : BaseActivity(), Action<ArrayList<AlbumFile>>, SCBinaryTransporterInterface {

    /**
     * Shared mutable state (ids, view models, managers, flags). Every callback object below
     * receives this same instance, so a change made by one is seen by all.
     */
    val mPropertyInfo = SCBroadCastPropertyService()
    /**
     * Built with this activity, so its methods reach views and state through activity; the
     * callback objects below call into it.
     */
    val mMethodInfo = SCBroadCastMethodService(this)
    /**
     * Main-looper handler used for the class loop, the web polling loop and the posted exit steps;
     * onDestroy clears all of its pending work.
     */
    val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Read-through getter: each access returns mPropertyInfo's current value, so it reflects the
     * id initialize stores from the intent.
     */
    val mCourseScheduleId: String
        get() = mPropertyInfo.mCourseScheduleId
    /**
     * Read-through to the view model that initialize assigns from BroadcastViewModelProvider; it
     * is used in initialize only after that assignment.
     */
    val mViewModel: SCBroadcastViewModel
        get() = mPropertyInfo.mViewModel
    /**
     * Read-through to the material view model assigned in initialize.
     */
    val mMaterialListViewModel: SCLiveMaterialViewModel
        get() = mPropertyInfo.mMaterialListViewModel
    /**
     * Set from the "course_type" extra; it is 0 when the extra is absent.
     */
    var mCourseType = 0

    // 重传学生时长统计的剩余次数
    var mSendToServerStudentDurationRetryTimes = 3

    // 各区域的回调
    val mRealTimeInterface = SCBroadCastRealTimeInterface(mMethodInfo, mPropertyInfo)
    /**
     * Each callback object is created with the same method and property services, during
     * construction and before initialize runs.
     */
    val mPopoverInterface = SCBroadCastPopoverInterface(mMethodInfo, mPropertyInfo)
    val mDrawingDataSource = SCBroadCastDrawDataSourceInterface(mMethodInfo, mPropertyInfo)
    val mUserListInterface = SCBroadCastUserListInterface(mMethodInfo, mPropertyInfo)
    val mRightMenuInterface = SCBroadCastRightMenuInterface(mMethodInfo, mPropertyInfo)
    val mTeachingPlanToolsInterface = SCBroadCastTeachingPlanToolsInterface(mMethodInfo, mPropertyInfo)
    val mBlackboardWritingToolsInterface = SCBroadCaseBlackboardWritingToolsInterface(mMethodInfo, mPropertyInfo)
    val mShapeToolsInterface = SCBroadCastShapeToolsInterface(mMethodInfo, mPropertyInfo)
    val mOnSiteHomeworkInterface = SCBroadCastOnSiteHomeWorkInterface(mMethodInfo, mPropertyInfo)
    val mSelectVideoMaterialsInterface = SCBroadCastSelectVideoMaterialsInterface(mMethodInfo, mPropertyInfo)
    val mVideoCardPlayerInterface = SCBroadCastVideoCardPlayerInterface(mMethodInfo, mPropertyInfo)
    val mVideoCardImplInterface = SCBroadCastVideoCardImplInterface(mMethodInfo, mPropertyInfo)
    val mFullScreenVideoInterface = SCBroadCastFullScreenVideoInterface(mMethodInfo, mPropertyInfo)
    /**
     * Nullable var, unlike the other callbacks; handleGetMaterialDetail calls openVideo through a
     * safe call, so nothing happens when it is null.
     */
    var mLivePlayerViewInterface: SCBroadCastLivePlayerViewInterface? = SCBroadCastLivePlayerViewInterface(mMethodInfo, mPropertyInfo)
    val mLiveAudioPlayerViewInterface = SCBroadCastLiveAudioPlayerViewInterface(mMethodInfo, mPropertyInfo)
    /**
     * These four take the activity itself rather than the two services.
     */
    val mSignInPanelCallBack = SignInPanelCallBack(this)
    val mChoiceQuestionInterface = ChoiceQuestionCallback(this)
    val mAddTextLayoutInterface = AddTextLayoutCallback(this)
    val mPictureTakingInterface = PictureTakingInterface(this)

    /**
     * Layout inflated by BaseActivity; every findViewById id below must exist in it.
     */
    override fun layoutId(): Int = R.layout.activity_live_broadcast

    override fun enableSwipeBack(): Boolean = false

    override fun beforeOnCreate() {
        // Keeps the screen awake and hides the status bar for the whole class; set before creation
        // so it applies from the first frame.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Order matters: ids and view models are stored first, because the layouts, observers and the
     * details request below read them.
     */
    override fun initialize() {
        // A missing extra becomes an empty string, not null; the same applies to the schedule id.
        mPropertyInfo.mCourseId = intent.getStringExtra("course_id") ?: ""
        mPropertyInfo.mCourseScheduleId = intent.getStringExtra("course_schedule_Id") ?: ""
        mCourseType = intent.getIntExtra("course_type", 0)
        // The provider returns ViewModel, so it is cast back to the concrete class it asked Koin
        // for.
        mPropertyInfo.mViewModel = BroadcastViewModelProvider(this).invoke() as SCBroadcastViewModel
        mPropertyInfo.mFileViewModel = UploadFileViewModelProvider(this).invoke() as UploadFileViewModel
        mPropertyInfo.mMaterialListViewModel = MaterialViewModelProvider(this).invoke() as SCLiveMaterialViewModel
        mPropertyInfo.mLiveConfigViewModel = RemoteConfigViewModelProvider(this).invoke() as RemoteConfigViewModel

        val userListLayout = findViewById<SCUserListLayout>(R.id.userListLayout)
        // The writing-tools stub is handed over with its callback; the stub manager owns it from
        // here on.
        mPropertyInfo.mStubManager.init(findViewById(R.id.writingToolsStub), mBlackboardWritingToolsInterface)
        val drawingLayout = findViewById<SCDrawLayout>(R.id.drawingLayout)
        // One visible drawing size is shared by the drawing layout, the page control and the
        // page-animation control, so their coordinates match.
        val visibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)
        // The maximum screen count is read from the draw manager that belongs to this same layout.
        drawingLayout.init(resources, mDrawingDataSource, SCEventDetector(), visibleSize, drawingLayout.mDrawManager.mMaxNumberOfScreen)
        drawingLayout.setTopContainerView(findViewById(R.id.mTopContainerView))
        // Registers this activity as the transporter's interface; outgoing file partitions come
        // back through sendBinaryPartition.
        mPropertyInfo.mBinaryTransporterManager.initWithInterface(this)
        // Results from upload and download go straight to the draw manager. A null file_url is
        // passed on as an empty string.
        observe(mPropertyInfo.mFileViewModel.mUploadFileSuccess) { drawingLayout.mDrawManager.binaryFileUploadSuccess(it.file_url ?: "") }
        observe(mPropertyInfo.mDownloadManager.mBinaryDownloaded) { drawingLayout.mDrawManager.binaryFileDownloaded(it) }
        observe(mPropertyInfo.mDownloadManager.mBinaryDownloadFailed) { drawingLayout.mDrawManager.binaryFileDownloadFailed(it) }
        // The material-page extras manager sends its downloads to the same draw-manager handler as
        // the general download manager.
        observe(mPropertyInfo.mMaterialPageExtrasManager.mBinaryDownloaded) { drawingLayout.mDrawManager.binaryFileDownloaded(it) }
        // 课中新加入的学生：服务器答复后转入参与人
        observe(mViewModel.mCourseScheduleParticipant) { participant ->
            if (participant != null && SCDataModelBean.mOngoingCourse?.transferNewlyAddedParticipant(participant) == true) {
                // Only sets a flag; the one-second loop refreshes the list on its next tick and
                // clears the flag.
                mPropertyInfo.mIsNeedRefreshUserInfoList = true
            }
        }
        // The student-writing manager keeps the draw manager it is given here and uses it later
        // during its paced checks.
        mPropertyInfo.mStudentWritingManager.initWithDrawManager(drawingLayout.mDrawManager)
        findViewById<SCPageControlLayout>(R.id.pageControlLayout).init(drawingLayout, visibleSize)
        // The PPT player singleton gets the draw manager, the page-animation control (initialised
        // inline with apply) and the real-time manager it uses.
        SCLivePPTPlayerManager.instance.init(drawingLayout.mDrawManager, findViewById<SCPageAnimControlLayout>(R.id.pageAnimControlLayout).apply { init(drawingLayout, visibleSize) }, mPropertyInfo.mRealTimeManager)
        findViewById<SCMenuListLayout>(R.id.menuListLayout).initView(mRightMenuInterface)
        findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout).init(mPropertyInfo.mAnimationManager, mTeachingPlanToolsInterface)
        findViewById<SCFullScreenVideoLayout>(R.id.fullscreenVideoLayout).init(mFullScreenVideoInterface)
        // The recording layout receives both ids and both services.
        findViewById<SCRecordRelativeLayout>(R.id.recordLayout).init(mPropertyInfo.mCourseId, mPropertyInfo.mCourseScheduleId, mMethodInfo, mPropertyInfo)
        findViewById<SCRecordCourseTimeLayout>(R.id.recordCourseTimeLayout).init(mPopoverInterface, RecordCourseCloseHandler(this))
        findViewById<SCRecordCourseMinLayout>(R.id.recordCourseMinLayout).init(mPopoverInterface)
        // Runs once with the recording flag as it stands at start-up.
        InitRecordCourseLayoutCallback(this).invoke(mPropertyInfo.mIsRecording)
        mPropertyInfo.mLivePopoverManager.init(mPopoverInterface)
        mPropertyInfo.mVideoCardImpl.init(mPropertyInfo.mCourseScheduleId, mVideoCardImplInterface)
        // The animation manager gets every panel it moves when menus or lists slide in or out.
        mPropertyInfo.mAnimationManager.init(userListLayout, findViewById(R.id.menuListLayout), findViewById(R.id.slideView),
                findViewById(R.id.menuDivider), findViewById(R.id.menuControlButton), drawingLayout,
                findViewById(R.id.canvasAreaPanelContainer), findViewById(R.id.teachingPlanToolsLayout), findViewById(R.id.mDesktopLayout))
        // 右侧菜单收起后留下的菜单按钮：点了把菜单放回来
        findViewById<View>(R.id.menuControlButton).setOnClickListener { mPropertyInfo.mAnimationManager.showMenuList() }

        // 课程信息取回后加入频道
        observe(mViewModel.mCourseInfoRetrieved) { retrieved ->
            if (retrieved == true) {
                // 课堂的参与人、旁听、督导、家长按用户号登记，课中状态复位
                SCDataModelBean.mOngoingCourse!!.initCourse()
                // 用户列表的老师格子需要课程信息
                userListLayout.init(mUserListInterface)
                // The slide view and desktop layout are initialised only after course info exists,
                // together with the user list.
                findViewById<SCSlideView>(R.id.slideView).init(mUserListInterface)
                // The desktop layout shares the user list's manager and the real-time manager.
                findViewById<SCDesktopLayout>(R.id.mDesktopLayout).initialize(userListLayout.mUserListManager, mPropertyInfo.mRealTimeManager)
                // 课堂从头开始：讲义复位，展示第一份讲义（非音视频）
                SCDataModelBean.mOngoingCourse!!.run { clearDrawings(); drawingLayout.mDrawManager.queueSelectMaterialInstruction(defaultMaterialAndPage.first, defaultMaterialAndPage.second, LoginManager.getUserId().toLong()) }
                // Start of class. Billing and the loop's elapsed time both count from this value;
                // for example, a tick 65000 ms later reports 65000 to updateEndTime.
                mPropertyInfo.mTimeStampClassStart = System.currentTimeMillis()
                // Billing record keyed by schedule, user and device, starting at the class start
                // time, with 0 in its final argument.
                SCLiveBillingManager.setupBillingInfo(SCLiveConsumerRecordBean(mCourseScheduleId, LoginManager.userId, SystemUtils.getDeviceId(this), mPropertyInfo.mTimeStampClassStart, 0))
                // Both download managers are initialised with true before the extras manager
                // starts downloading everything.
                mPropertyInfo.mDownloadManager.init(true)
                // run lets init and startDownloadAll be called on the same manager in that order.
                mPropertyInfo.mMaterialPageExtrasManager.run { init(true); startDownloadAll() }
                // 老师自己的画面：头像课用图像相机
                if (SCDataModelBean.mOngoingCourse!!.isUserHeadImageCourse()) {
                    // The same image-camera provider goes to the user list's teacher view and to
                    // the camera view, so both show one image source.
                    val imageCamera = SCCameraImageProvider()
                    userListLayout.mUserListManager.setTeachImageCamera(imageCamera)
                    mPropertyInfo.mCameraView.setImageCameraProvider(imageCamera)
                }
                // Local video is set up on the real-time manager before that manager is
                // initialised and loaded below.
                userListLayout.mUserListManager.setupLocalAgoraVideo(mPropertyInfo.mRealTimeManager)
                // Feedback is keyed by the numeric schedule id; myToLong gets 0 as its default.
                SCEventFeedBackModel.init(mCourseScheduleId.myToLong(0))
                // The binary receiver is built with this activity and handed over together with
                // the real-time callbacks.
                mPropertyInfo.mRealTimeManager.initRealTimeManager(mRealTimeInterface, SCBinaryReceiver(this))
                // 网页大班课：显示听课人次
                if (SCDataModelBean.mOngoingCourse!!.isWebCourse()) showWebCourseUserMark()
                // 实时课堂连上之前盖上遮罩
                if (SCRealTimeManager.isRealTimeWork) findViewById<SCBroadcastShadeLayout>(R.id.shadeLayout).enableShade(true)
                // Loaded in this order: RTC, then the data channel, then the camera preview
                // starts. The shade enabled just above stays until startTeaching turns it off.
                mPropertyInfo.mRealTimeManager.loadRTC()
                mPropertyInfo.mRealTimeManager.loadDataChannel()
                mPropertyInfo.mCameraView.startPreview()
                // 课堂定时器：每秒发出排队的控制指令和文件分片，放出暂缓的学生书写，递减画板锁，
                // 走倒计时、查学生格子、名单有变时刷新名单、记老师的计费时长，有学生新进入或课堂状态有变（快推）时把课堂状态发给全班
                mMainHandler.post(object : Runnable {
                    // Tick counter; the post-increment passes 0 on the first tick, then 1, 2, and
                    // so on.
                    var timeAcc = 0
                    override fun run() {
                        // The user check runs first each tick, with the current recording flag.
                        userListLayout.mUserListManager.pacedCheckUser(timeAcc++, mPropertyInfo.mIsRecording, mPropertyInfo.mRealTimeManager)
                        mPropertyInfo.mCountdownTimerView?.updateTimePerSecond()
                        // The flag is cleared before the refresh, so one refresh covers every
                        // change made since the last tick.
                        if (mPropertyInfo.mIsNeedRefreshUserInfoList) {
                            mPropertyInfo.mIsNeedRefreshUserInfoList = false
                            userListLayout.studentContainerLayout.updateStudentList()
                            // Counts only bystanders whose mClassJoinedInData is true; it is 0
                            // when there is no course or no bystander list.
                            userListLayout.teacherLayout.updateBystanderStudentCount(SCDataModelBean.mOngoingCourse?.bystanders?.count { it.mClassJoinedInData } ?: 0)
                        }
                        // Elapsed milliseconds since class start, updated on every tick.
                        SCLiveBillingManager.updateEndTime(System.currentTimeMillis() - mPropertyInfo.mTimeStampClassStart)
                        SCDataModelBean.mOngoingCourse?.run {
                            // A new-student flag sends status once and is then cleared.
                            // mFastPushCourseInfo counts down, so a value of 3 sends on three
                            // ticks in a row until it reaches 0. When both are set in the same
                            // tick, status is sent once.
                            if (mIsANewStudentEnterInSeconds || mFastPushCourseInfo > 0) {
                                mIsANewStudentEnterInSeconds = false
                                if (mFastPushCourseInfo > 0) mFastPushCourseInfo--
                                mMethodInfo.sendSessionStatus()
                            }
                        }
                        // Queued control actions and file partitions are handed out once per tick,
                        // not when they are enqueued.
                        mPropertyInfo.mRealTimeManager.pacedControlSend()
                        mPropertyInfo.mBinaryTransporterManager.sendPartitions()
                        mPropertyInfo.mStudentWritingManager.pacedStudentWritingCheck()
                        // The drawing lock is decreased once per tick.
                        mPropertyInfo.mRealTimeManager.pacedDecreaseDrawingLock()
                        // Reschedules itself; the loop ends only when onDestroy removes the
                        // handler's callbacks.
                        mMainHandler.postDelayed(this, 1000)
                    }
                })
            }
        }
        // Starts the fetch. All set-up inside the mCourseInfoRetrieved observer waits for its true
        // result.
        mViewModel.getCourseDetails(mPropertyInfo.mCourseScheduleId)
    }

    override fun onBackPressedSupport() {
        // Back does not close directly; it opens the exit confirmation.
        mMethodInfo.exitLiveRoom()
    }

    override fun onDestroy() {
        // The loops are removed first, so no tick runs after billing and the real-time manager are
        // shut down.
        mMainHandler.removeCallbacksAndMessages(null)
        SCLiveBillingManager.onDestroy()
        mPropertyInfo.mRealTimeManager.leaveManager()
        super.onDestroy()
    }

    /**
     * 网页大班课的标记：课的类型和听课人次，人次每 5 秒向服务器取一次
     */
    private fun showWebCourseUserMark() {
        // The mark view is added on top of the canvas area and keeps the course's priceType.
        val userMark = SCWebCourseUserMarkLayout(this)
        userMark.setCourseType(SCDataModelBean.mOngoingCourse!!.priceType)
        findViewById<ViewGroup>(R.id.canvasAreaPanelContainer).addView(userMark)
        // A null result or a null count is ignored.
        observe(mViewModel.requestWebOnlineUserNumSuccess) { online -> online?.onlineUserNum?.let { userMark.updateOnlineUserNum(it) } }
        // 网页端学生的文字聊天：同时向服务器取上次之后的公共消息，放进消息列表
        var publicMessageOffset = 0L
        // publicMessageOffset is captured by both this observer and the polling runnable. Each
        // non-empty batch moves it forward by its size: a batch of 5 from offset 0 makes the next
        // request ask from 5, and a later batch of 3 moves it to 8. Null or empty batches leave it
        // unchanged.
        observe(mViewModel.requestWebCoursePublicMsgSuccess) { messages ->
            if (messages.isNullOrEmpty()) return@observe
            publicMessageOffset += messages.size
            for (message in messages) {
                // The teacher's own messages get the localized teacher label; other senders get
                // their remark name, or an empty name when no participant matches.
                message.mFromUserName = if (message.mFromUserID.toString() == LoginManager.getUserId()) getStringExt(R.string.teacher)
                        else SCDataModelBean.mOngoingCourse!!.findParticipant(message.mFromUserID)?.getUserRemarkName() ?: ""
                SCDataModelBean.mOngoingCourse!!.addPublicMessageToStore(message)
            }
            // The notification is raised once per batch, after every message is stored.
            SCNotificationUtils(this, mPropertyInfo).addPublicMessage()
        }
        // The first poll is posted at once, then every DELAY_MILLIS. Each request reads the offset
        // as it stands at that moment.
        mMainHandler.post(object : Runnable {
            override fun run() {
                mViewModel.requestWebOnlineUserNum(mCourseScheduleId)
                mViewModel.requestWebCoursePublicMsg(mCourseScheduleId, publicMessageOffset)
                mMainHandler.postDelayed(this, SCWebCourseUserMarkLayout.DELAY_MILLIS)
            }
        })
    }

    /**
     * 相册选中的图片贴到讲义区并发给学生
     */
    override fun onAction(result: ArrayList<AlbumFile>) {
        // The pause flag is cleared even when nothing was picked and the method returns on the
        // next line.
        mPropertyInfo.mIsForwardPause = false
        // Only the first selected file is used; an empty selection or a null path stops here.
        val path = result.firstOrNull()?.path ?: return
        // The path goes to the draw manager with the fixed arguments shown and no other content.
        findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.sendContentToRemote(null, null, path, 1, 2, true, 1)
    }

    /**
     * 用户在课中选择了教材：需要使用时取回教材详情
     */
    fun handleUserSelectedMaterial(bean: MaterialBriefBean, isNeedUsed: Boolean) {
        // A null material id is sent as an empty string. A null detail on success is ignored, and
        // a failure shows a network toast.
        mMaterialListViewModel.requestMaterialWithDetails(mCourseScheduleId, bean.materialId ?: "", { detail ->
            detail?.let { handleGetMaterialDetail(it, isNeedUsed) }
        }, { toast("获取教材失败，请检查网络") })
    }

    /**
     * 取到教材详情：选择使用时，视频、音频打开播放，讲义切到它的第一页
     */
    fun handleGetMaterialDetail(material: MaterialDetailBean, isPlay: Boolean) {
        // When the material is not to be used, nothing happens, even though the details were
        // fetched.
        if (!isPlay) return
        // Audio is checked before video; anything else is treated as a paged material.
        if (material.isAudioFile()) {
            mLiveAudioPlayerViewInterface.openAudio(material)
        } else if (material.isVideoFile()) {
            mLivePlayerViewInterface?.openVideo(material)
        } else {
            // The material is set up in the course before the switch, but only the first time,
            // while mIsInitialize is false.
            if (!material.mIsInitialize) SCDataModelBean.mOngoingCourse?.setupSingleMaterial(material)
            // Switches to page 0 of the material, with the current user as the operator; a
            // non-numeric id is converted with myToLong's default of 0.
            mTeachingPlanToolsInterface.changeCurrentMaterials(material.materialId.myToLong(0), 0, LoginManager.getUserId().toLong())
        }
    }

    /**
     * 文件分片经数据通道的备用频道发给学生
     */
    override fun sendBinaryPartition(describeText: String, rawData: ByteArray?, receiptID: Long) {
        // Reached through the transporter registered in initialize; the partition goes out on the
        // alternative bulk channel with its receipt id.
        mPropertyInfo.mRealTimeManager.sendBulkDataInAlterNative(describeText, rawData, receiptID)
    }

    /**
     * 课中新建教材成功
     */
    fun handleCreatMaterialSuccess(materialBriefBean: MaterialBriefBean) {
        // 资料库选中的教材先加入本节课，再取回使用
        mMaterialListViewModel.requestAddCourseMaterial(mPropertyInfo.mCourseId, mCourseScheduleId, materialBriefBean.materialId ?: "", false,
                { UseAddedMaterialAction(this, materialBriefBean, Ref.BooleanRef().apply { element = true }).invoke() }, { toast(it) })
    }

    /**
     * 上传学生的精彩瞬间图片
     */
    fun uploadWonderfulPic(userId: Long, bitmap: Bitmap) {
        // The name includes the user id and the current time, so repeated snapshots of one student
        // get different files.
        val file = File(cacheDir, "wonderful_${userId}_${System.currentTimeMillis()}.jpg")
        // JPEG at quality 90; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Two steps: the image upload returns a URL, and only on success is the wonderful moment
        // reported with that URL.
        mPropertyInfo.mFileViewModel.uploadImageFile(file, 1, success = { url ->
            mPropertyInfo.mFileViewModel.uploadWonderfulMoment(mCourseScheduleId, listOf(WonderfulMomentBean(userId, tmpImageUrl = url)))
        })
    }

    /**
     * 上报学生与老师的时长统计，失败时由 SendToServerFailureHandler 重试
     */
    fun sendToServerData(sendArray: ArrayList<Any>, teacherData: SCLiveConsumerRecordBean) {
        // Every item is serialised to JSON on its own; the teacher record goes as a one-element
        // list.
        val data = ArrayList<String>()
        for (item in sendArray) data.add(item.toJson())
        // Fresh handlers carry the original list and teacher record, so a retry can resend the
        // same data.
        mViewModel.sendToServerStudentDurationStatus(mCourseScheduleId, data, arrayListOf(teacherData.toJson()),
                SendToServerSuccessHandler(this, teacherData), SendToServerFailureHandler(this, sendArray, teacherData))
    }

    /**
     * 网页端学生的文字聊天
     */
    fun sendWebMsg(body: String) {
        // No success handler; a failure shows SendWebMsgFailureToast.
        mViewModel.sendWebMsg(mCourseScheduleId, body, null, SendWebMsgFailureToast)
    }

    /**
     * 用户开始滑动学生列表：收起弹窗
     */
    fun userSlideStart() {
        // Open popovers are closed while the list is dragged.
        mPropertyInfo.mLivePopoverManager.release()
    }

    /**
     * 用户结束滑动学生列表：记下列表的新宽度，讲义区和桌面按它排布
     */
    fun userSlideFinish() {
        // Stores the list's final width in the shared SCDrawingDefines value, which other layouts
        // read.
        SCDrawingDefines.userListWidth = findViewById<SCUserListLayout>(R.id.userListLayout).width
    }

    /**
     * 大班课轮换：互动区里待得最久的学生回到听课区，由听课区的学生补上
     */
    fun rotateStudentInBigClass(isForce: Boolean) {
        // Without an ongoing course there is nothing to rotate.
        val course = SCDataModelBean.mOngoingCourse ?: return
        val userListManager = findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager
        val waiting = course.listOfParticipantsNotInVideoRoomNotInBlackRoom()
        // Rotation needs someone waiting, and unless forced the list must be full. With a maximum
        // of 6: 6 in the list and 2 waiting rotates, 5 in the list does not; when forced, only the
        // waiting list matters.
        if (waiting.isEmpty() || (!isForce && userListManager.numOfInUserListStudents() < course.mMaxNumOfStudents)) {
            return
        }
        val oldestId = userListManager.IDofOldestVideoView()
        // The longest-present video student is moved out first, which frees the slot filled below.
        mPopoverInterface.moveStudentToListenAreForce(oldestId)
        // The waiting list is sorted with ParticipantEntryTimeComparator, and its first entry is
        // taken.
        waiting.sortWith(ParticipantEntryTimeComparator())
        val next = waiting.first()
        next.mSelectedToVideoRoom = true
        // The !! throws if the chosen participant has no userBriefInfo.
        userListManager.addRemoteAgoraUserVideo(mPropertyInfo.mRealTimeManager, next.userBriefInfo!!.userId.toLong(), next.getUserRemarkName())
        // The video session and the list refresh flag are updated after the new student's video is
        // added.
        userListManager.updateStudentVideoSession(true)
        mPropertyInfo.mIsNeedRefreshUserInfoList = true
    }

    /**
     * 护眼模式：绘图区盖上护眼色
     */
    fun openEye() {
        // A foreground drawable lies over the drawing layout's content; closeEye removes it by
        // setting null.
        findViewById<SCDrawLayout>(R.id.drawingLayout).foreground = ColorDrawable(0x22FFB300)
    }

    fun closeEye() {
        findViewById<SCDrawLayout>(R.id.drawingLayout).foreground = null
    }

    // 直播页面活动方法
    class SCBroadCastMethodService(val activity: SCLiveBroadCastActivity) {

        /**
         * Alias for activity, for callers that use this name.
         */
        val broadcastActivity: SCLiveBroadCastActivity
            get() = activity

        // 被收回书写权、待恢复的学生
        private var mRevokedWritingUserId: Long? = null
        // 当前有书写权的学生
        private var mWritingUserId: Long? = null

        /**
         * First is the course id, second the schedule id.
         */
        fun getCourseInfo(): Pair<String, String> = Pair(activity.mPropertyInfo.mCourseId, activity.mPropertyInfo.mCourseScheduleId)

        fun startTeaching() {
            // Turns off the shade that initialize enables while the real-time classroom connects.
            activity.mPropertyInfo.mTeachingStarted = true
            activity.findViewById<SCBroadcastShadeLayout>(R.id.shadeLayout).enableShade(false)
        }

        /**
         * Target and receipt ids are both the student's id; the action is only queued, and the
         * loop's pacedControlSend handles the queue.
         */
        fun sendStudentOffstage(userId: Long) {
            val cm = SCControlStudentOffStage()
            cm.mTargetUserID = userId
            cm.mReceiptID = userId
            activity.mPropertyInfo.mRealTimeManager.enqueueControlActionForSending(cm)
        }

        fun inviteStudentOnstage(student: ParticipantBean?) {
            // Does nothing when the student or any part of its id chain is null.
            val userId = student?.userBriefInfo?.userId?.toLong() ?: return
            val cm = SCControlStudentOnStage()
            cm.mTargetUserID = userId
            cm.mReceiptID = userId
            activity.mPropertyInfo.mRealTimeManager.enqueueControlActionForSending(cm)
        }

        fun letTeacherOffStage() {
            activity.mPopoverInterface.letTeacherOffStage()
        }

        fun letAllStudentOffStage() {
            // Each joined student gets its own queued off-stage action; students with no id are
            // skipped.
            SCDataModelBean.mOngoingCourse?.listOfAllJoinClassStudent()?.forEach {
                it.userBriefInfo?.userId?.toLong()?.let { id -> sendStudentOffstage(id) }
            }
        }

        /**
         * 给学生书写权
         */
        fun assignWritingRight(userId: Long) {
            // Keeps one writer at a time: a different current writer is revoked with reason 0
            // first. Re-assigning the same student revokes nothing. For example, writer 42, then
            // assignWritingRight(7), revokes 42 and then records 7.
            mWritingUserId?.let { if (it != userId) revokeWriting(0, it) }
            val cm = SCControlEnableWriting()
            cm.mTargetUserID = userId
            cm.mReceiptID = userId
            activity.mPropertyInfo.mRealTimeManager.enqueueControlActionForSending(cm)
            // Local participant data, the student-writing manager and the tracked writer are
            // updated after the enable action is queued.
            SCDataModelBean.mOngoingCourse?.findParticipant(userId)?.mWritingEnabled = true
            activity.mPropertyInfo.mStudentWritingManager.enableStudentWriting(true, userId)
            mWritingUserId = userId
        }

        /**
         * 收回学生书写权，reasonCode 告诉学生原因
         */
        fun revokeWriting(reasonCode: Int, userId: Long) {
            // Mirrors assignWritingRight, with the reason code added to the action.
            val cm = SCControlDisableWriting()
            cm.mTargetUserID = userId
            cm.mReceiptID = userId
            cm.mReasonCode = reasonCode
            activity.mPropertyInfo.mRealTimeManager.enqueueControlActionForSending(cm)
            SCDataModelBean.mOngoingCourse?.findParticipant(userId)?.mWritingEnabled = false
            // RevokeWritingRunnable is posted, so it runs after this call returns.
            activity.mMainHandler.post(RevokeWritingRunnable(this, userId))
            // The tracked writer is cleared only when it is the revoked student, so revoking
            // someone else keeps the current writer.
            if (mWritingUserId == userId) mWritingUserId = null
        }

        /**
         * 暂时收回书写权（做练习等），返回是否有学生被收回
         */
        fun saveAndRevokeWriting(reasonCode: Int): Boolean {
            // With no current writer it returns false and saves nothing.
            val userId = mWritingUserId ?: return false
            revokeWriting(reasonCode, userId)
            // Saved after revokeWriting, which has already cleared mWritingUserId for this id.
            mRevokedWritingUserId = userId
            return true
        }

        /**
         * 恢复之前被暂时收回的书写权
         */
        fun restoreWritingRight() {
            // One-shot: the saved id is cleared before the check, so a second call does nothing.
            val userId = mRevokedWritingUserId ?: return
            mRevokedWritingUserId = null
            // The right is given back only if the student is still marked as joined.
            if (SCDataModelBean.mOngoingCourse?.findParticipant(userId)?.mClassJoinedInData == true) {
                assignWritingRight(userId)
            }
        }

        fun onDutyStudentSetChanged(student: ParticipantBean?) {
            val userId = student?.userBriefInfo?.userId?.toLong()
            // A null duty student takes writing away from the current writer, if there is one.
            if (userId == null) {
                mWritingUserId?.let { revokeWriting(0, it) }
            } else {
                assignWritingRight(userId)
            }
        }

        /**
         * 课堂状态发给全班：时长、练习、画板指令的进度、课件与页、倒计时、小黑屋和在课堂的每个学生
         */
        fun sendSessionStatus() {
            // Without an ongoing course no status is sent.
            val course = SCDataModelBean.mOngoingCourse ?: return
            val property = activity.mPropertyInfo
            val status = SCSessionStatus()
            status.mCourseDurationInMinutes = course.mCourseDurationInMinutes
            // Both flags come from whether the matching layout exists: in-homework is a boolean,
            // and the answer machine is sent as 1 or 0.
            status.mIsInOnSiteHomework = property.mOnsiteHomeworkLayout != null
            status.mIsInAnswerMachine = if (property.mChoiceQuestionLayout != null) 1 else 0
            // Sent as the last used index: a next index of 120 is sent as 119.
            status.mLargestIndexOfDrawingActions = course.getNextActionIndex() - 1
            status.mIsOnRandomSelector = course.mIsOnRandomSelector
            status.mHomeWorkMachineRemainerTime = course.mHomeWorkMachineRemainerTime
            // With no ongoing material, both the id and the page are 0.
            status.mMaterialID = course.mOngoingMaterial?.materialId.myToLong(0)
            status.mPageNum = course.mOngoingMaterial?.lastVisitedPageNum ?: 0
            status.mMaxBlackboardPulledDown = course.mMaxBlackboardPulledDown
            status.mTeacherVideoMode = course.mTeacherVideoMode
            status.mPublicMessageAllowed = course.mPublicMessageAllowed
            // The receivers get the teacher's visible drawing size so coordinates can be mapped.
            status.mDrawingWidth = SCDrawingDefines.visibleDrawingWidth
            status.mDrawingHeight = SCDrawingDefines.visibleDrawingHeight
            status.mInstructionIndexForTopUp = course.mInstructionIndexForTopUp
            status.mBlackboardLeftVal = course.mBlackboardLeftVal
            status.mFreeSpeakingInClass = course.mFreeSpeakingInClass
            status.mTeacherVideoScreenMode = course.mTeacherVideoFullScreen
            status.controllerID = LoginManager.userId.toLong()
            status.mTeacherPlayMp3 = course.mTeacherIsPlayingAudio
            // Countdown fields are filled only when a countdown view exists; otherwise they keep
            // their defaults.
            property.mCountdownTimerView?.let {
                status.mTimeOfCountDown = it.mDurationTime
                status.timeCountDownState = it.getTimeCountDownState()
                status.timeCountDownStyle = it.getTimeCountDownStyle()
                status.timeCountTotalTime = it.getTimeCountTotalTime()
                status.timeCountTitle = it.getTimeCountTitle()
            }
            // Black-room students are copied in as a list of their own, next to the per-student
            // entries.
            status.mArrayOfInBlackRoomStudents.addAll(course.mListOfBlackRoomStudent)
            course.listOfAllJoinClassStudent().forEach {
                // Per student: video and audio count as on when their state is 0, a hand is raised
                // when its timestamp is positive, and picked-for-talk is sent as 1 or 0. A missing
                // id becomes 0.
                status.mArrayOfStudentStatus.add(SCSessionStatus.SCUserStatus(it.userBriefInfo?.userId.myToLong(0), it.mVideoState == 0,
                        it.mAudioState == 0, it.mWritingEnabled, it.mTimeStampHandRaised > 0, if (it.mPickedForTalk) 1 else 0,
                        it.mSelectedToVideoRoom, it.mRandomlyPickedForDiscussion, it.mShouldVideoOn, it.mShouldAudioOn, it.getUserRemarkName()))
            }
            // Status goes through the status queue, not the control queue.
            property.mRealTimeManager.enqueueStatusActionForSending(status)
        }

        /**
         * 上报老师这节课的计费时长和学生的时长统计
         */
        fun sendClassDurations() {
            // Without a current billing record nothing is sent.
            val teacherData = SCLiveBillingManager.getCurrentConsumerRecord() ?: return
            // The values of the per-user video-duration map are copied into a new list; the list
            // is empty when there is no course or no map.
            activity.sendToServerData(ArrayList(SCDataModelBean.mOngoingCourse?.mHashAllUsersVideoDuration?.values ?: listOf<Any>()), teacherData)
        }

        /**
         * 告诉学生老师端的设备权限
         */
        fun sendPermissionStatus(isPermitted: Boolean) {
            val status = SCStatusUserResponse()
            // A single flag sets all three permissions alike.
            status.mCameraPermitted = isPermitted
            status.mMicrophonePermitted = isPermitted
            status.mPhotoRollPermitted = isPermitted
            status.mOrigUserID = LoginManager.userId.toLong()
            activity.mPropertyInfo.mRealTimeManager.enqueueControlActionForSending(status)
        }

        fun commonTeacherIconClicked(teacherView: View) {
            val course = SCDataModelBean.mOngoingCourse ?: return
            // Network status is computed from the teacher's average quality with arguments 0 and
            // 0; the recording flag comes from shared state.
            val requestData = SCPopoverRequestDataTeacherIcon(LoginManager.userId.toLong(), course.mTeacherVoiceMuted,
                    course.mTeacherVideoMuted, course.mTeacherPickedForTalk,
                    mOverNetworkStats = course.mTeacherAvgNetworkQuality.calculateNetworkStatus(0, 0),
                    mIsRecording = activity.mPropertyInfo.mIsRecording)
            // Teacher popover anchored to the view with the arguments shown; the request data
            // carries the teacher's audio, video and talk state.
            activity.mPropertyInfo.mLivePopoverManager.showPopoverWindow(SCLivePopoverManager.POPOVER_TEACHER_ICON, teacherView, 3,
                    Size(0, 0), LoginManager.userId.toLong(), requestData, null)
        }

        fun commonStudentIconClicked(studentView: View, userId: Long) {
            val course = SCDataModelBean.mOngoingCourse ?: return
            // An unknown user id shows no popover.
            val student = course.findParticipant(userId) ?: return
            val requestData = student.calculatePopoverRequestParams(true, true, course.isPayForCommuniaction())
            activity.mPropertyInfo.mLivePopoverManager.showPopoverWindow(SCLivePopoverManager.POPOVER_STUDENT_ICON, studentView, 3,
                    Size(0, 0), userId, requestData, null)
        }

        /**
         * The settings popover passes no request data.
         */
        fun classroomSettingClicked(view: View) {
            activity.mPropertyInfo.mLivePopoverManager.showPopoverWindow(SCLivePopoverManager.POPOVER_CLASSROOM_SETTING, view, 1,
                    Size(0, 0), LoginManager.userId.toLong(), null, null)
        }

        /**
         * 用户列表宽度变化后调整绘图区
         */
        fun adjustDrawLayout(width: Int, height: Int) {
            val drawingLayout = activity.findViewById<SCDrawLayout>(R.id.drawingLayout)
            val params = drawingLayout.layoutParams as ViewGroup.MarginLayoutParams
            // Left margin becomes the width and top margin the height; reassigning layoutParams
            // makes the view lay out again.
            params.leftMargin = width
            params.topMargin = height
            drawingLayout.layoutParams = params
        }

        fun playVideoCard(url: String, cutUrl: String) {
            // Forwards both URLs to the draw manager unchanged.
            activity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.playVideoCard(url, cutUrl)
        }

        fun tryReloadRtcEngine(callback: () -> Unit) {
            // The reload is posted, so it runs on a later main-loop turn together with the
            // callback.
            activity.mMainHandler.post(TryReloadRtcEngineRunnable(this, callback))
        }

        /**
         * 退出直播间：先确认
         */
        fun exitLiveRoom() {
            // Only confirm has a handler; cancelling just closes the dialog.
            TwoButtonDialog(activity, "", "确定要退出课堂吗？", "取消", "确定", true, null, ExitLiveRoomConfirm(this), 1, R.color.main_blue)
        }

        /**
         * 停止录制后结束课堂
         */
        fun stopRecordAndFinish() {
            // Recording stops and the flag is cleared before the exit step is posted, so the file
            // check sees a finished recording.
            activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).stop()
            activity.mPropertyInfo.mIsRecording = false
            activity.mMainHandler.post(ExitLiveRoomRunnable(this))
        }

        /**
         * 检查录制的文件：有文件时让老师命名并合成，否则直接结束
         */
        fun recordVideoCheckAndCompose() {
            // A missing or unreadable folder gives null from listFiles, which becomes an empty
            // array and leads straight to finishing.
            val recordFileDir = activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).getCurrentSaveFileDir()
            // Only regular files count; sub-folders are ignored.
            val recordFileList = recordFileDir.listFiles()?.filter { it.isFile }?.toTypedArray() ?: arrayOf()
            if (recordFileList.isEmpty()) {
                finishAndJumpToCourseEditActivity()
                return
            }
            val saveDialog = SCLiveSaveVideoDialog(activity)
            saveDialog.setHint("请输入视频名称")
            // The save action gets the dialog, the files and the folder, so it can compose them
            // and later delete the folder.
            saveDialog.setEditFinishListener(SaveRecordedVideoAction(this, saveDialog, recordFileList, recordFileDir))
            saveDialog.show()
        }

        /**
         * 录制的视频已保存：删除临时文件后结束
         */
        fun recordVideoSaveAndExit(recordFileDir: File) {
            // Temporary files are deleted before the toast and finish.
            FileUtils.deleteLocalFile(recordFileDir, false)
            activity.toast("视频已保存，可在视频管理中查看")
            activity.finish()
        }

        fun finishAndJumpToCourseEditActivity() {
            // Leaves the real-time manager at once; navigation and finish are posted in that
            // order, so the next screen opens before this one closes.
            activity.mPropertyInfo.mRealTimeManager.leaveManager()
            activity.mMainHandler.post(FinishAndJumpRunnable(this))
            activity.mMainHandler.post(FinishActivityRunnable(this))
        }
    }

    /**
     * Koin lookup of SCBroadcastViewModel for the given owner; qualifier and parameters default to
     * null.
     */
    class BroadcastViewModelProvider(
        private val owner: LifecycleOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: (() -> DefinitionParameters)? = null
    ) : Function0<ViewModel> {
        override fun invoke(): ViewModel {
            return owner.getViewModel(SCBroadcastViewModel::class, qualifier, parameters)
        }

    }

    /**
     * Same pattern as above, for UploadFileViewModel.
     */
    class UploadFileViewModelProvider(
        private val owner: LifecycleOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: (() -> DefinitionParameters)? = null
    ) : Function0<ViewModel> {
        override fun invoke(): ViewModel {
            return owner.getViewModel(UploadFileViewModel::class, qualifier, parameters)
        }

    }

    /**
     * Same pattern as above, for SCLiveMaterialViewModel.
     */
    class MaterialViewModelProvider(
        private val owner: LifecycleOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: (() -> DefinitionParameters)? = null
    ) : Function0<ViewModel> {
        override fun invoke(): ViewModel {
            return owner.getViewModel(SCLiveMaterialViewModel::class, qualifier, parameters)
        }

    }

    /**
     * Same pattern as above, for RemoteConfigViewModel.
     */
    class RemoteConfigViewModelProvider(
        private val owner: LifecycleOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: (() -> DefinitionParameters)? = null
    ) : Function0<ViewModel> {
        override fun invoke(): ViewModel {
            return owner.getViewModel(RemoteConfigViewModel::class, qualifier, parameters)
        }

    }

    /**
     * 按学生是否已加入班级降序排列
     */
    class JoinedInDescendingComparator<T>: Comparator<T> {
        override fun compare(first: T?, second: T?): Int {
            val e1 = first as ParticipantBean
            val e2 = second as ParticipantBean
            // The arguments are swapped, so true sorts before false: joined students come first.
            // Any non-ParticipantBean argument makes the cast throw.
            return compareValues(e2.mClassJoinedInData,e1.mClassJoinedInData)
        }
    }

    /**
     * 录制文件视频文件名比较器，依据文件名中的时间戳比较
     */
    class RecordVideoFileComparator<T>: Comparator<T> {
        override fun compare(first: T?, second: T?): Int {
            val firstFile = first as File
            val firstParts = firstFile.name.split("_")
            // The time is found by the number of underscore parts. Five or more parts use part
            // four as it is ("a_b_c_123_x.mp4" gives 123). Exactly four parts drop the extension
            // from part four ("a_b_c_123.mp4" gives 123). Fewer parts use the text after the last
            // underscore ("clip_77.mp4" gives 77). Text that is not a number gives 0.
            val time0: Long = if (firstParts.size > 4) firstParts[3].myToLong(0L) else if (firstParts.size == 4) firstParts[3].substringBeforeLast(".").myToLong(0L) else
                firstFile.name.substringBeforeLast(".").substringAfterLast("_").myToLong(0L)
            val secondFile = second as File
            val secondParts = secondFile.name.split("_")
            val time1: Long = if (secondParts.size > 4) secondParts[3].myToLong(0L) else if (secondParts.size == 4) secondParts[3].substringBeforeLast(".").myToLong(0L) else
                secondFile.name.substringBeforeLast(".").substringAfterLast("_").myToLong(0L)
            // Sorts ascending, earliest time first.
            return compareValues(time0, time1)
        }
    }

    /**
     * Runnable 退出直播间
     */
    class ExitLiveRoomRunnable(private val service: SCBroadCastMethodService) : Runnable {
        override fun run() {
            // Posted from stopRecordAndFinish, so the check runs after recording has stopped.
            service.recordVideoCheckAndCompose()
        }
    }

    /**
     * 老师点击确认退出：正在录制时停止录制并结束，否则结束并跳转课程编辑页面
     */
    class ExitLiveRoomConfirm(private val service: SCBroadCastMethodService) : () -> Unit {
        override fun invoke() {
            Logger.d("老师点击了确认退出")
            // Durations are reported before either exit path.
            service.sendClassDurations()
            // Reads the recording layout's own state, not mIsRecording.
            if (service.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).isRecording()) {
                // 老师点击确认退出再次停止录屏执行的方法
                service.activity.mMethodInfo.stopRecordAndFinish()
            } else
                service.finishAndJumpToCourseEditActivity()
        }
    }

    /**
     * 结束页面
     */
    class FinishActivityRunnable(private val service: SCBroadCastMethodService) : Runnable {
        override fun run() {
            // Posted after FinishAndJumpRunnable, so this closes the screen after navigation has
            // started.
            service.activity.finish()
        }
    }

    /**
     * 跳转课程编辑页面
     */
    class FinishAndJumpRunnable(private val service: SCBroadCastMethodService) : Runnable {
        override fun run() {
            // A missing course or course content gives an empty string.
            Navigator.showCourseEdit2Activity(service.activity, service.activity.mCourseScheduleId,
                    SCDataModelBean.mOngoingCourse?.courseContent?:"")
        }
    }

    /**
     * 按学生是否已加入班级降序排列
     */
    class ServiceJoinedComparatorA<T>: Comparator<T> {
        override fun compare(first: T?, second: T?): Int {
            val e1 = first as ParticipantBean
            val e2 = second as ParticipantBean
            // Same ordering as JoinedInDescendingComparator: joined first.
            return compareValues(e2.mClassJoinedInData,e1.mClassJoinedInData)
        }
    }

    /**
     * 按学生是否已加入班级降序排列
     */
    class ServiceJoinedComparatorB<T>: Comparator<T> {
        override fun compare(first: T?, second: T?): Int {
            val e1 = first as ParticipantBean
            val e2 = second as ParticipantBean
            // Same ordering again: joined first.
            return compareValues(e2.mClassJoinedInData, e1.mClassJoinedInData)
        }
    }


    /**
     * Each editor callback is posted to the main handler, so the dialog and file work always run
     * on the main thread.
     */
    class RecordVideoEditorListener(private val compose: SaveRecordedVideoAction, private val loadingDialog: ProgressLoadingDialog,
                                    private val tempOutFile: File) : VideoCreator.EditorListener {
        override fun onSuccess() {
            compose.service.activity.mMainHandler.post(SuccessRunnable(this))
        }

        override fun onFailure() {
            compose.service.activity.mMainHandler.post(FailureRunnable(this))
        }

        override fun onProgress(progress: Float) {
            // Each progress update is posted as its own runnable carrying that value.
            compose.service.activity.mMainHandler.post(ProgressRunnable(this, progress))
        }

        class SuccessRunnable(private val listener: RecordVideoEditorListener) : Runnable {
            override fun run() {
                Logger.d("Live_Broadcast_activity : VideoCreator success")
                // The loading dialog is dismissed before the temporary folder is deleted and the
                // screen finishes.
                listener.loadingDialog.dismiss()
                listener.compose.service.recordVideoSaveAndExit(listener.compose.recordFileDir)
            }
        }

        class FailureRunnable(private val listener: RecordVideoEditorListener) : Runnable {
            override fun run() {
                // The temporary output is deleted and composeLocalRecordCourseVideo is called
                // before the failure dialog appears; that dialog's button closes the screen.
                FileUtils.deleteLocalFile(listener.tempOutFile)
                LocalVideoManager.composeLocalRecordCourseVideo()
                listener.loadingDialog.dismiss()
                Logger.e("Live_Broadcast_activity : VideoCreator failure")
                // 录课失败时提示老师

                SingleButtonDialog(listener.compose.service.activity, "",
                        "视频暂时生成失败，你可以稍后在视频管理中查看刚刚录制的微课视频",
                        listener.compose.service.activity.getStringExt(R.string.i_know))
                { listener.compose.service.activity.finish() }
            }
        }

        class ProgressRunnable(private val listener: RecordVideoEditorListener, private val progress: Float) : Runnable {
            override fun run() {
                // Shows on the loading dialog the progress value carried by this runnable.
                listener.loadingDialog.setProgress(progress)
            }
        }
    }




}
