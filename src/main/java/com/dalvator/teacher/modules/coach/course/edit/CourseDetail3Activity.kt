/*
 * Shows one out-of-class course schedule to a teacher and lets them delete it, inspect or remove
 * its students, play, share or edit its recording, and open a material panel. The intent extras
 * read in beforeOnCreate pick the schedule, and the view model's live data is observed before
 * initialize builds the views and starts the first fetch through initData. Each fetch result goes
 * to handleGetCourseDetailSuccess, which stores it in mCourseDetailBean and redraws every section
 * from that one bean. Click handlers read the same bean later. Student edits, material edits,
 * course edits and the student-change notification all call initData again, so changes appear by
 * re-fetching rather than by patching views.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyAffirmDialog
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.common.share.ShareInfo
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.utils.TimeUtils
import kotlinx.android.synthetic.main.activity_course_detail3.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Collections
import com.dalvator.teacher.data.LoginManager

/**
 * Implements ObserverFunction so that other screens can ask it to reload through ObservableManager
 * under the key registered in beforeOnCreate.
 */
class CourseDetail3Activity : BaseActivity(), ObserverFunction<Any> {
    /**
     * Intent extra names that callers must use when opening this screen.
     */
    companion object {
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
        const val COURSE_TITLE = "course_title"
        const val COURSE_IS_PAST = "course_is_past"
    }

    /**
     * Measured once from the application context when the activity is constructed, and used by the
     * drag handler to turn raw screen Y into a top margin.
     */
    private val mStatusHeight = DisplayUtils.getStatusBarHeight(DalvaTorApplication.appContext)
    /**
     * The screen height minus the status bar height. For example, a 2000 px screen with an 80 px
     * status bar gives 1920, which is the lower bound used when clamping the material button.
     */
    private val mContentViewHeight =
        DisplayUtils.getScreenHeightPixels(DalvaTorApplication.appContext) - mStatusHeight

    /**
     * Both strings are non-null properties filled from intent extras, so callers are expected to
     * always supply the id and the title.
     */
    private lateinit var mCourseScheduleId: String
    private lateinit var mCourseTitle: String
    private var mIsCoursePast = false

    /**
     * Each adapter is created in initView and later refilled by the update methods, so these stay
     * null only before initialize runs.
     */
    private var mStudentAdapter: CourseEditStudentListAdapter? = null
    private var mCoursePriceAdapter: CourseStatisticsListAdapter? = null
    private var mContactPriceAdapter: CourseStatisticsListAdapter? = null
    private var mStudentInfoPreviewAdapter: CourseStatisticsListAdapter? = null
    private val mViewModel: CourseDetailViewModel by viewModel()

    /**
     * The latest fetched detail, or null until the first successful fetch. Click handlers use safe
     * calls on it, so taps made before loading finishes do nothing.
     */
    private var mCourseDetailBean: CourseDetailOutClassBean? = null

    /**
     * Any key other than the student-change key is ignored. On a match, the whole detail is
     * fetched again instead of changing the list in place.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_COURSE_STUDENT_CHNAGE" -> {
                initData()
            }
        }
    }

    /**
     * Unregisters before super so that the singleton manager no longer holds this activity and no
     * notification reaches it after it is destroyed.
     */
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        ObservableManager.get().registerObserver("KEY_COURSE_STUDENT_CHNAGE", this)
        // The view model observers are attached here, before initialize triggers the first
        // request, so the first result is not missed.
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mCourseTitle = intent.getStringExtra(COURSE_TITLE)
        mIsCoursePast = intent.getBooleanExtra(COURSE_IS_PAST, false)
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    /**
     * Result and errors arrive asynchronously through the observers set up in initViewModel, not
     * as a return value.
     */
    private fun initData() {
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }

    private fun initView() {

        titleView.setOnBackClickListener {
            finish()
        }
        // The confirm button shows progress and requests deletion, and the progress is hidden
        // again in handleDelete or handleFailure.
        titleView.setRightImageListener(R.drawable.ic_little_delete) {
            MyAffirmDialog(this).setAffirmStr("风险提示\n课程会永久性删除，删除后你的学生将再不会看到该课程以及该课程的回放。你确认要删除吗？").setRightButtonClickListener("继续删除", object : MyAffirmDialog.OnButtonClickListener {
                override fun onClick() {
                    showProgress()
                    mViewModel.deleteCourseSchedules(mCourseScheduleId)
                }
            }
            ).show()
        }

        initShare()
        initRecordVideo()
        initSnapShotManage()
        initMaterialView()
        initPreviewInfoView()
        initStudentView()
    }

    private fun initShare() {
    }

    private fun initPreviewInfoView() {
        // Starts with an empty list and no footer. Real rows arrive later through setData in
        // updatePreviewInfoLayout.
        mCoursePriceAdapter = CourseStatisticsListAdapter(Collections.emptyList(), applicationContext)
        mCoursePriceAdapter!!.run {
            removeFooterView()
        }
        coursePriceRecycleView.setLayoutManager(LinearLayoutManager(applicationContext))
        coursePriceRecycleView.setAdapter(mCoursePriceAdapter)
        coursePriceRecycleView.setHasFixedSize(true)
        // Nested scrolling is off and each list's height is later set to rows times item height,
        // so the list lays out all its rows inside the outer scrolling page.
        coursePriceRecycleView.setNestedScrollingEnabled(false)

        mContactPriceAdapter = CourseStatisticsListAdapter(Collections.emptyList(), applicationContext)
        mContactPriceAdapter!!.run {
            removeFooterView()
        }
        contactPriceRecycleView.setLayoutManager(LinearLayoutManager(applicationContext))
        contactPriceRecycleView.setAdapter(mContactPriceAdapter)
        contactPriceRecycleView.setHasFixedSize(true)
        contactPriceRecycleView.setNestedScrollingEnabled(false)

        mStudentInfoPreviewAdapter = CourseStatisticsListAdapter(Collections.emptyList(), applicationContext)
        mStudentInfoPreviewAdapter!!.run {
            removeFooterView()
        }
        studentPreviewRecycleView.setLayoutManager(LinearLayoutManager(applicationContext))
        studentPreviewRecycleView.setAdapter(mStudentInfoPreviewAdapter)
        studentPreviewRecycleView.setHasFixedSize(true)
        studentPreviewRecycleView.setNestedScrollingEnabled(false)
    }

    private fun initRecordVideo() {
        setNoDoubleClickCallback(recordVideoGroup) {
            // Does nothing until a detail with a recording file URL has been loaded.
            mCourseDetailBean?.recordVideo?.fileUrl?.let {
                Navigator.showVideoPlayerActivity(this, it)
            }
        }

        setNoDoubleClickCallback(videoShareTV) {
            // The course content is used both as the share description and inside the share title,
            // and the preview image URL may be null.
            mCourseDetailBean?.recordVideo?.let {
                val content = mCourseDetailBean?.courseContent
                ShareHelper.showShareDialogWithShareWeb(
                    this,
                    ShareInfo.newH5ShareInfo(
                        it.fileUrl, content,
                        it.attribute?.previewImage?.fileUrl, "课程回放：${content}"
                    )
                )
            }
        }
    }

    private fun initSnapShotManage() {
        //截屏管理界面
        setNoDoubleClickCallback(mSnapShotManageView) {
            Navigator.showCourseSnapShotManageActivity(this, mCourseScheduleId)
        }
    }

    private fun initStudentView() {
        mStudentAdapter = CourseEditStudentListAdapter(Collections.emptyList(), applicationContext, false)
        mStudentAdapter!!.run {
            removeFooterView()
            setOnItemClickListener {
                // Falls back to the login's selected organisation when no detail is loaded yet.
                // The detail screen is opened with deletion disabled.
                val bean = CourseStudentInfoBean(mCourseDetailBean?.getCurrOrgId() ?: LoginManager.getSelectOrgId())
                bean.courseId = mCourseDetailBean?.let { it.courseId}
                bean.courseScheduleId = mCourseScheduleId
                // Rows can be either bean type, so each branch copies the same fields. The
                // bystander flag copied here was set by updateStudentRecycleView.
                if(it is OutClassParticipantBean){
                    bean.userId = it.getUserAbsoluteId()
                    bean.isByStand = it.isBystand
                    bean.userRemarkName = it.getUserRemarkName()
                }else if(it is ContactBean){
                    bean.userId = it.getUserAbsoluteId()
                    bean.isByStand = it.isBystand
                    bean.userRemarkName = it.remarkName
                }
                bean.isCanDelete = false
                Navigator.showCourseStudentInfoActivity(this@CourseDetail3Activity, bean)
            }
            // Removing a student shows progress, and the reload that follows the success event
            // hides it again via handleGetCourseDetailSuccess.
            setOnItemChildClickListener { _, bean->
                this@CourseDetail3Activity.showProgress()
                if(bean is ContactBean){
                    bean.getUserAbsoluteId()?.let {
                        mViewModel.deleteSingleCourseStudent(it,mCourseScheduleId,bean.isBystand)
                    }
                }else if(bean is OutClassParticipantBean){
                    bean.getUserAbsoluteId()?.let {
                        mViewModel.deleteSingleCourseStudent(it,mCourseScheduleId,bean.isBystand)
                    }
                }
            }
        }
        studentListRecycleView.setLayoutManager(LinearLayoutManager(applicationContext))
        studentListRecycleView.setAdapter(mStudentAdapter)
        studentListRecycleView.setHasFixedSize(true)
        studentListRecycleView.setNestedScrollingEnabled(false)
    }

    private fun initMaterialView() {
        //材料添加按钮
        val addMaterialIV = this.addMaterialIV
        // Placed at three quarters of the screen height at start, and it can then be dragged up
        // and down.
        addMaterialIV.beVisible()
        addMaterialIV.setMarginTop(DisplayUtils.getScreenHeightPixels(applicationContext) * 3 / 4)
        addMaterialIV.setOnTouchListener(object : View.OnTouchListener {
            // Holds the time of the last ACTION_DOWN so that ACTION_UP can tell a tap from a drag.
            var lastClickTime = System.currentTimeMillis()
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        lastClickTime = System.currentTimeMillis()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        //保证View不移出屏幕
                        var topMargin = event.getRawY().toInt() - mStatusHeight
                        topMargin -= (addMaterialIV.getHeight() * 0.5).toInt()
                        // Worked example with a 1920 px content height and a 100 px button: a raw
                        // Y of 1950 gives 1950 - 80 - 50 = 1820, which is clamped to 1920 - 200 =
                        // 1720. The lower bound is checked second, so it wins if the content is
                        // too small for both.
                        if (topMargin >= mContentViewHeight - addMaterialIV.getHeight() * 2) {
                            topMargin = mContentViewHeight - addMaterialIV.getHeight() * 2
                        }
                        if (topMargin <= addMaterialIV.getHeight() * 2) {
                            topMargin = addMaterialIV.getHeight() * 2
                        }
                        addMaterialIV.setMarginTop(topMargin)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Counts as a tap only when released within 300 ms of the press, however
                        // far the button moved. Materials already on the course are passed as the
                        // list that cannot be selected.
                        if (System.currentTimeMillis() - lastClickTime < 300) {
                            MaterialSelectPanelManager(this@CourseDetail3Activity, false)
                                .setIsSingleSelect(false)
                                .setDisableSelectListGeter { mCourseDetailBean?.courseMaterials ?: arrayListOf() }
                                .show(true)
                        }
                    }
                }
                // Consumes every event, so this touch handler alone decides both dragging and
                // opening the panel.
                return true
            }
        })
    }

    private fun initViewModel() {
        mViewModel.apply {
            // Student and material edits share one handler because both simply reload the detail.
            observe(getDataSuccess, ::handleGetCourseDetailSuccess)
            observe(editCourseSuccess, ::handleEditBack)
            observe(deleteCourseSuccess, ::handleDelete)
            observe(editCourseStudentSuccess, ::handleEditCourseSuccess)
            observe(editCourseMaterialSuccess, ::handleEditCourseSuccess)
            observe(failure, ::handleFailure)
        }
    }

    /**
     * A null value is ignored. On success the course list is asked to refresh, and the activity
     * closes after a one-second delay on the main looper so that the toast can be seen first.
     */
    private fun handleDelete(isSuccess: Boolean?) {
        if(isSuccess == null) return
        hideProgress()
        toast("该课程已删除")
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST",this)
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        },1000)

    }

    private fun handleEditCourseSuccess(aBoolean: Boolean?) {
        if(aBoolean == null) return
        initData()
    }

    /**
     * 更新学生列表
     */
    private fun updateStudentRecycleView() {
        // The header counts participants and bystanders separately, with a missing list counted as
        // zero.
        studentTV.setText("正式生" + (mCourseDetailBean?.participants?.size ?: 0) + "人 ， 旁听生" + (mCourseDetailBean?.bystanders?.size ?: 0) + "人")
        mStudentAdapter?.run {
            val list = ArrayList<OutClassParticipantBean>()
            // The bystander flag is forced from the source list before merging, and the click
            // handlers later forward it to the student detail and delete calls.
            mCourseDetailBean?.participants?.forEach {
                it.isBystand = false
            }
            mCourseDetailBean?.participants?.run {
                list.addAll(this)
            }

            mCourseDetailBean?.bystanders?.forEach {
                it.isBystand = true
            }
            mCourseDetailBean?.bystanders?.run {
                list.addAll(this)
            }
            // Participants come first, then bystanders.
            setData(list)
            // The list height is the item height times the row count. For example, 3 participants
            // and 2 bystanders with 120 px rows give 600 px.
            studentListRecycleView.adjustHeight(this.itemHeight * list.size)
        }
    }

    private fun handleEditBack(aBoolean: Boolean?) {
        if(aBoolean == null) return
        // Tells the course list to refresh before this screen reloads its own detail.
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST",true)

        initData()
    }


    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?) {
        if(courseDetailBean == null) return
        hideProgress()
        mCourseDetailBean = courseDetailBean

        // The snapshot entry is only made visible here and is never hidden on a later refresh.
        if ((mCourseDetailBean?.courseScreenShotCount ?: 0) > 0) {
            mSnapShotManageView.beVisible()
        }

        updateRecordVideoLayout()
        updateShareLayout()
        updatePreviewInfoLayout()
        updatePublicLayout()
        updateStudentRecycleView()
    }

    private fun updatePreviewInfoLayout() {

        //资费信息
        if (mCourseDetailBean?.isPriceSetted() != true) {
            coursePricePreviewLayout.beGone()
        } else {
            // Tuition comes as its list of rows (as CourseReportNewActivity lists them), which holds
            // no total income: the total shows "￥0".
            if (mCourseDetailBean?.statistics?.tuition != null) {
                coursePricePreviewLayout.beVisible()
                allPriceValueTV.setText("￥0")
                mCoursePriceAdapter?.setData(mCourseDetailBean?.statistics?.tuition)
                coursePriceRecycleView.adjustHeight((mCourseDetailBean?.statistics?.tuition?.size
                        ?: 0) * (mCoursePriceAdapter?.getItemHeight()
                        ?: 0))
            } else {
                coursePricePreviewLayout.beGone()
            }
        }

        //领航联接资费信息
        if (!RemoteConfig.isPayForCommunicationOpen() || mCourseDetailBean?.isPayForCommuniaction() != true) {
            contactPricePreviewLayout.beGone()
        } else {
            if (mCourseDetailBean?.statistics?.communication != null) {
                contactPricePreviewLayout.beVisible()
                allContactPriceValueTV.setText(mCourseDetailBean?.statistics?.communication?.timeLength ?: "0分钟")
                mContactPriceAdapter?.setData(mCourseDetailBean?.statistics?.communication?.items)
                contactPriceRecycleView.adjustHeight((mCourseDetailBean?.statistics?.communication?.items?.size
                        ?: 0) * (mCoursePriceAdapter?.getItemHeight()
                        ?: 0))
            } else {
                contactPricePreviewLayout.beGone()
            }
        }

        // 参课学生信息
        if(mCourseDetailBean?.statistics?.student != null){
            studentPreviewLayout.beVisible()
            mStudentInfoPreviewAdapter?.setData(mCourseDetailBean?.statistics?.student?.items)
            studentPreviewRecycleView.adjustHeight((mCourseDetailBean?.statistics?.student?.items?.size ?: 0) * (mCoursePriceAdapter?.getItemHeight() ?: 0))
        }else{
            studentPreviewLayout.beGone()
        }
    }


    private fun updatePublicLayout() {
        // "0" reads as not allowed, while "1" and "2" both read as allowed. Any other value,
        // including null, leaves the previous text unchanged.
        when (mCourseDetailBean?.allowBystander) {
            "0" -> publicValueTV.setText("不允许")
            "1" -> publicValueTV.setText("允许")
            "2" -> publicValueTV.setText("允许")
        }
    }

    private fun updateShareLayout() {
        mCourseDetailBean?.run {
            this@CourseDetail3Activity.nameValueTV.setText(courseContent)
            // The start time is formatted as month, day, weekday and hour-minute, and the duration
            // is shown with a minutes suffix.
            startTimeValueTV.setText(TimeUtils.getMDWeekHMStr(courseTime))
            durationCustomTV.setText("${getSchedlueDuration()}分钟")
            courseMoreDetail?.run {
                // Joins grade, term and subject with single spaces and skips empty parts. For
                // example, grade "G1", an empty term and subject "Math" give "G1 Math". If
                // courseMoreDetail is null, the field keeps its old text.
                val buffer = StringBuilder()
                if(!this.gradeName.isNullOrEmpty()){
                    buffer.append(this.gradeName)
                }
                if(!this.courseTermName.isNullOrEmpty()){
                    buffer.append(" ").append(this.courseTermName)
                }
                if(!this.subjectName.isNullOrEmpty()){
                    buffer.append(" ").append(this.subjectName)
                }
                if(buffer.isNotEmpty()){
                    gradeSubjectValueTV.setText(buffer.toString())
                }else{
                    gradeSubjectValueTV.setText("")
                }
            }
        }


    }

    private fun updateRecordVideoLayout() {
        if (mCourseDetailBean?.isRecordVideoExist() == true) {
            recordVideoGroup.beVisible()
        } else {
            recordVideoGroup.beGone()
        }
        // A missing duration counts as "0" seconds before formatting, so the label is still set
        // while the group is hidden.
        courseVideoDurationTV.setText(TimeUtils.secondToString((mCourseDetailBean?.recordVideo?.attribute?.duration ?: "0").myToLong(0)))

        // 本地视频编辑功能
        val localVideoDirFile = LocalVideoManager.getLocalLiveDirFile(mCourseDetailBean?.courseId, mCourseDetailBean?.courseScheduleId)
        if (localVideoDirFile != null) {
            videoEditTV.beVisible()
            setNoDoubleClickCallback(videoEditTV) {
                Navigator.showVideoEdit2Activity(this, localVideoDirFile.getAbsolutePath(), false)
            }
        } else {
            videoEditTV.beGone()
        }
    }

    /**
     * Hides any progress shown by delete or remove actions before the shared request-failure
     * handling runs.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * The layout whose views the synthetic imports bind to by id.
     */
    override fun layoutId(): Int = R.layout.activity_course_detail3
}
