/*
 * Shows one course schedule on an edit screen, loads its detail from CourseDetailViewModel and
 * sends each change back through the same view model. beforeOnCreate reads the intent extras,
 * registers this activity for three ObservableManager keys and attaches the LiveData observers.
 * initialize then wires the views, many through helper listener classes that receive this
 * activity, and calls initData. Each detail result is stored in mCourseDetailBean and redrawn
 * section by section. Edit, student and material successes broadcast KEY_REFRESH_COURSE_LIST and
 * call initData again, so the screen is always redrawn from freshly loaded detail rather than
 * patched locally.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MySwitchButton
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.coach.AllowBystand
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.common.share.ShareInfo
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.logger.LoggerMagic
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.modules.coach.bean.SeriesCourseEditBean
import com.dalvator.teacher.modules.coach.bean.SingleCourseEditBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.share.CourseShareView
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.utils.TimeUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Collections
import com.dalvator.teacher.data.LoginManager

/**
 * Implements ObserverFunction so ObservableManager can deliver keyed broadcasts to
 * observerFunction. The keys are registered in beforeOnCreate and removed again in onDestroy.
 */
class CourseEdit3Activity : BaseActivity(), ObserverFunction<Any> {

    companion object {
        /**
         * Intent extra keys read in beforeOnCreate. The schedule id under COURSE_SCHEDULE_ID
         * drives every request this screen makes.
         */
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
        const val COURSE_IS_PAST = "course_is_past"

        const val COURSE_TITLE = "course_title"

        /**
         * Toast text shown by requestEditSingleCourse whenever the loaded detail is absent or does
         * not report isCanEdit() as true.
         */
        const val CAN_NOT_EDIT_MSG = "课程已开始，不能修改此项"
    }

    /**
     * Used for the detail fetch, every edit and delete call, navigation extras, and as the filter
     * for String payloads in observerFunction.
     */
    internal lateinit var mCourseScheduleId: String

    private lateinit var mCourseTitle: String

    private var mIsCoursePast = false

    /**
     * Computed once, when the activity object is constructed, from the application context. It is
     * internal so helper classes in this package can read it.
     */
    internal val mStatusHeight =
        DisplayUtils.getStatusBarHeight(DalvaTorApplication.appContext)
    /**
     * Screen height minus status bar height; for example, 2340 px minus 80 px gives 2260 px.
     */
    internal val mContentViewHeight =
        DisplayUtils.getScreenHeightPixels(DalvaTorApplication.appContext) - mStatusHeight

    /**
     * Both view models are obtained through Koin. mViewModel carries the detail fetch and every
     * edit, delete and replace call made here.
     */
    internal val mViewModel by viewModel<CourseDetailViewModel>()

    internal val mRemoteViewModel by viewModel<RemoteConfigViewModel>()

    /**
     * Null until the first detail result arrives and replaced on every reload. Most click handlers
     * here do nothing while it is null.
     */
    internal var mCourseDetailBean: CourseDetailOutClassBean? = null

    /**
     * Long-lived edit bean. handleGetCourseDetailSuccess re-seeds it from each loaded detail, and
     * requestEditCourseTime then changes its times before sending it.
     */
    private var mCourseDurationEditBean = SingleCourseEditBean()

    /**
     * When set, updateOtherLayout calls updateDisableSelectList on it after every detail reload.
     */
    internal var mMaterialSelectPanelManager: MaterialSelectPanelManager? = null

    /**
     * Single gate for single-course edits. A null or non-editable detail gives only a toast.
     * Otherwise progress is shown, and it is hidden again by handleGetCourseDetailSuccess after
     * the reload or by one of the failure handlers.
     */
    internal fun requestEditSingleCourse(editBean: SingleCourseEditBean) {
        if (mCourseDetailBean?.isCanEdit() == true) {
            super.showProgress()
            mViewModel.requestEditSingleCourse(editBean)
        } else {
            toast(CAN_NOT_EDIT_MSG)
        }
    }

    /**
     * KEY_COURSE_STUDENT_CHNAGE reloads for any payload. The other two keys reload only when the
     * payload is a String equal to this schedule id, so broadcasts about other courses are
     * ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when(key){
            "KEY_COURSE_STUDENT_CHNAGE" -> {
                initData()
            }
            "KEY_HANDLE_APPLICANT_AFTER" -> {
                if(data is String && data == mCourseScheduleId){
                    //处理了同意拒绝事件
                    initData()
                }
            }
            "KEY_HANDLE_SET_PRICE_AFTER" -> {
                if(data is String && data == mCourseScheduleId){
                    initData()
                }
            }
        }


    }

    /**
     * Undoes the three registrations made in beforeOnCreate before the base class tears down.
     */
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    /**
     * Created with an empty list in initStudentView. It is filled by updateStudentRecycleView
     * after each detail load.
     */
    private var mStudentAdapter: CourseEditStudentListAdapter? = null


    /**
     * The extras must be read here, before initData in initialize uses mCourseScheduleId. The
     * LiveData observers are attached in the same step.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        ObservableManager.get().registerObserver("KEY_COURSE_STUDENT_CHNAGE", this)
        ObservableManager.get().registerObserver("KEY_HANDLE_APPLICANT_AFTER", this)
        ObservableManager.get().registerObserver("KEY_HANDLE_SET_PRICE_AFTER", this)
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mCourseTitle = intent.getStringExtra(COURSE_TITLE)
        mIsCoursePast = intent.getBooleanExtra(COURSE_IS_PAST, false)
        initViewModel()
    }

    /**
     * initView runs first so the adapter and click handlers exist before the detail result updates
     * them.
     */
    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    /**
     * The only reload path. The result comes back through getDataSuccess into
     * handleGetCourseDetailSuccess.
     */
    private fun initData() {
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }

    private fun initView() {
        findViewById<TitleView>(R.id.titleView).setOnBackClickListener {
            finish()
        }
        // The right-hand delete icon opens a CourseDeleteDialogAction. handleDelete reacts to a
        // successful delete.
        findViewById<TitleView>(R.id.titleView).setRightImageListener(
            R.drawable.ic_little_delete,
            CourseDeleteDialogAction(this)
        )
        findViewById<Layer>(R.id.nameLayer).setNoDoubleClickCallback(
            CourseNameClickListener(this)
        )

        findViewById<Layer>(R.id.setCoursePriceLayer).setNoDoubleClickCallback {
            //设置课程费用
            Navigator.showTuitionFeeSettingActivity(this, false, mCourseScheduleId, 1)
        }
        // The remote flag decides whether the contact-price rows appear at all.
        // handleGetCourseDetailSuccess later re-checks this flag together with the loaded detail
        // before showing forecastLayout.
        if (RemoteConfig.isPayForCommunicationOpen()) {
            findViewById<Group>(R.id.contactPriceGroup).beVisible()
        } else {
            findViewById<Group>(R.id.contactPriceGroup).beGone()
            findViewById<ConstraintLayout>(R.id.forecastLayout).beGone()
        }

        findViewById<Layer>(R.id.setContactPriceLayer).setNoDoubleClickCallback (CoursePayClickListener(this))
        initApplyFor()
        initRecordVideo()
        initSnapShotManage()
        initStartTime()
        initDurationRadioGroup()
        initGradeSubject()
        initShare()
        initEnterLiveClass()
        initPublicLayout()
        initMaterialView()
        initStudentView()
    }

    /**
     * Opens the applicant handling screen. The KEY_HANDLE_APPLICANT_AFTER broadcast for this
     * schedule id then triggers a reload.
     */
    private fun initApplyFor() {
        findViewById<TextView>(R.id.applyForTV).setNoDoubleClickCallback {
            Navigator.showCourseApplyForInterActivity(this, mCourseScheduleId)
        }
    }

    /**
     * Both handlers do nothing until a detail with a recordVideo has loaded. The share entry
     * reuses the course content as title, with a prefix added for the description text.
     */
    private fun initRecordVideo() {
        findViewById<TextView>(R.id.videoShareTV).setNoDoubleClickCallback {
            mCourseDetailBean?.recordVideo?.let {
                val title = mCourseDetailBean?.courseContent
                ShareHelper.showShareDialogWithShareWeb(
                    this, ShareInfo.newH5ShareInfo(
                        it.fileUrl, title, it.attribute?.previewImage?.fileUrl, "课程回放：" + title
                    )
                )
            }
        }
        // Tapping the recorded video area plays the video's file URL, and does so only when that
        // URL is non-null.
        findViewById<ConstraintLayout>(R.id.recordVideoGroup).setNoDoubleClickCallback {
            mCourseDetailBean?.recordVideo?.fileUrl?.let {
                Navigator.showVideoPlayerActivity(this, it)
            }
        }


    }

    private fun initSnapShotManage() {
        findViewById<ConstraintLayout>(R.id.mSnapShotManageView).setNoDoubleClickCallback {
            Navigator.showCourseSnapShotManageActivity(this, mCourseScheduleId)
        }
    }

    /**
     * The click logic lives in EnterLiveClassClickHandler. updateShareEnterLive only changes the
     * button's colours.
     */
    private fun initEnterLiveClass() {
        findViewById<TextView>(R.id.enterCliveClassBtn).setNoDoubleClickCallback(
            EnterLiveClassClickHandler(
                this
            )
        )
    }

    /**
     * Builds a share view from the currently loaded detail. Taps before the first load do nothing.
     */
    private fun initShare() {
        findViewById<TextView>(R.id.shareBtn).setOnClickListener {
            mCourseDetailBean?.let {
                CourseShareView(this).createView(classBean = it).show()
            }
        }
    }

    private fun initGradeSubject() {
        findViewById<Layer>(R.id.gradeSubjectLayer)
            .setOnClickListener(GradeSubjectClickListener(this))
    }

    /**
     * Returns a new bean on each call, filled from the loaded detail by initEditBean. Before any
     * load it is returned with its defaults.
     */
    fun getSeriesEditBean(): SeriesCourseEditBean {
        val seriesEditBean = SeriesCourseEditBean()
        mCourseDetailBean?.initEditBean(seriesEditBean)
        return seriesEditBean
    }

    /**
     * Wires the add-student buttons and the list adapter. The list rows are filled later by
     * updateStudentRecycleView.
     */
    private fun initStudentView() {
        findViewById<TextView>(R.id.addFormalStudentTV).setNoDoubleClickCallback(
            AddStudentAction(this)
        )
        findViewById<TextView>(R.id.addBystandStudentTV).setNoDoubleClickCallback(
            AddBystanderAction(this)
        )
        setAddStudentFromCourseTVListener()
        mStudentAdapter = CourseEditStudentListAdapter(
            Collections.emptyList(), applicationContext
        )
        mStudentAdapter?.removeFooterView()
        //学生条目点击事件
        mStudentAdapter?.setOnItemClickListener {

            // The organisation id comes from the loaded detail. It falls back to LoginManager's
            // selected organisation when the detail is null or has none.
            val bean = CourseStudentInfoBean(mCourseDetailBean?.getCurrOrgId() ?: LoginManager.getSelectOrgId()).apply {
                courseId = mCourseDetailBean?.courseId
                courseScheduleId = mCourseScheduleId
                isNewCourse = false
            }

            // Rows may hold either OutClassParticipantBean or ContactBean. Both copy id, bystander
            // flag, remark name and pay status, and ContactBean rows also reset gotoClassDuration
            // to 0. Any other type carries only the course fields.
            if (it is OutClassParticipantBean) {
                bean.userId = it.getUserAbsoluteId()
                bean.isByStand = it.isBystand
                bean.userRemarkName = it.getUserRemarkName()
                bean.payStatus = it.payStatus
            } else if (it is ContactBean) {
                bean.userId = it.getUserAbsoluteId()
                bean.isByStand = it.isBystand
                bean.gotoClassDuration = 0
                bean.userRemarkName = it.remarkName
                bean.payStatus = it.payStatus
            }
            // Every student opened from this list is passed as deletable.
            bean.isCanDelete = true

            Navigator.showCourseStudentInfoActivity(this, bean)
        }

        //删除学生
        mStudentAdapter?.setOnItemChildClickListener { _, targetBean ->
            super.showProgress()
            // Deletion is keyed by the student's absolute id plus its bystander flag. Items
            // without an id send no request.
            if (targetBean is ContactBean) {
                targetBean.getUserAbsoluteId()?.let { studentId ->
                    mViewModel.deleteSingleCourseStudent(
                        studentId, mCourseScheduleId,
                        targetBean.isBystand
                    )
                }
            } else if (targetBean is OutClassParticipantBean) {
                targetBean.getUserAbsoluteId()?.let { studentId ->
                    mViewModel.deleteSingleCourseStudent(
                        studentId, mCourseScheduleId,
                        targetBean.isBystand
                    )
                }
            }
        }
        // The height of this view is set explicitly in updateStudentRecycleView, so fixed size and
        // disabled nested scrolling let it lay out at full height instead of scrolling by itself.
        findViewById<RecyclerView>(R.id.studentListRecycleView).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = mStudentAdapter
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
    }

    private fun setAddStudentFromCourseTVListener() {
        findViewById<TextView>(R.id.addStudentFromCourseTV).setNoDoubleClickCallback(
            AddStudentFromCourseClickListener(
                this
            )
        )
    }

    private fun initStartTime() {
        findViewById<Layer>(R.id.startTimeLayer).setOnClickListener(
            StartTimeClickListener(
                this
            )
        )
    }

    /**
     * Recomputes the end time from the stored duration. Example: start S with a loaded duration of
     * 45 gives end S+45 min. A non-null duration then overrides the end to the current start plus
     * that value, so passing start S and 60 gives end S+60 min. The stored duration field itself
     * is not changed here, and the result goes through the requestEditSingleCourse gate.
     */
    fun requestEditCourseTime(startTimeStr: String?, duration: Int?) {
        if (null != startTimeStr) {
            mCourseDurationEditBean.startTime = startTimeStr
            mCourseDurationEditBean.endTime = TimeUtils.addMin(
                mCourseDurationEditBean.startTime,
                mCourseDurationEditBean.duration ?: 0
            )
        }
        if (duration != null) {
            mCourseDurationEditBean.endTime = TimeUtils.addMin(mCourseDurationEditBean.startTime, duration)
        }
        requestEditSingleCourse(mCourseDurationEditBean)

    }

    /**
     * Fresh bean seeded from the loaded detail. Callers change one field and submit it, so the
     * other fields go out with the values last loaded.
     */
    fun getEditBean(): SingleCourseEditBean {
        val editBean = SingleCourseEditBean()
        mCourseDetailBean?.initEditBean(editBean)
        return editBean
    }

    /**
     * The two radio buttons uncheck each other by hand. A tap that matches the current
     * allowBystander value returns early, so no request is sent. The checked state shown after a
     * successful edit comes from updateOtherLayout on reload.
     */
    private fun initPublicLayout() {
        findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn).setOnCheckedChangeListener(
            PublicSwitchListener(
                this
            )
        )
        findViewById<RadioButton>(R.id.formalModeRadioBtn).setOnClickListener {
            if (mCourseDetailBean?.allowBystander == "2") {
                return@setOnClickListener
            }
            findViewById<RadioButton>(R.id.bystandModeRadioBtn).isChecked = false
            val editBean = getEditBean().apply {
                allowBystander = "2"
            }
            requestEditSingleCourse(editBean)
        }
        findViewById<RadioButton>(R.id.bystandModeRadioBtn).setOnClickListener {
            if (mCourseDetailBean?.allowBystander == AllowBystand.YES) {
                return@setOnClickListener
            }
            findViewById<RadioButton>(R.id.formalModeRadioBtn).isChecked = false
            val editBean = getEditBean().apply {
                allowBystander = AllowBystand.YES
            }
            requestEditSingleCourse(editBean)
        }
    }

    /**
     * Places the floating material button 150 dp above the bottom of the screen. At density 3 on a
     * 2340 px screen the top margin is 2340 - 450 = 1890 px. Drag and tap handling sits in
     * MaterialViewTouchListener.
     */
    private fun initMaterialView() {
        findViewById<TextView>(R.id.addMaterialIV).apply {
            beVisible()
            val height = DisplayUtils.getScreenHeightPixels(applicationContext)
            setMarginTop(height - DisplayUtils.dp2px(applicationContext, 150.0f))
        }
        findViewById<TextView>(R.id.addMaterialIV).setOnTouchListener(MaterialViewTouchListener(this))
    }

    /**
     * Null until a detail has loaded.
     */
    fun getCourseMaterials(): ArrayList<MaterialBriefBean>? {
        return mCourseDetailBean?.courseMaterials
    }

    private fun requestEditCourseType(type: String) {
        //调用修改接口
        val editBean = getEditBean().apply {
            courseCategoryType = type
        }
        requestEditSingleCourse(editBean)
    }

    private fun initDurationRadioGroup() {
        findViewById<Layer>(R.id.durationLayer).setNoDoubleClickCallback(
            DurationClickHandler(
                this@CourseEdit3Activity
            )
        )
    }


    /**
     * Three streams (student edit, material edit and participant replacement) share
     * handleEditCourseSuccess. editCourseSuccess goes to handleEditBack, which acts the same way.
     * Generic failures go to the overridden handleFailure.
     */
    private fun initViewModel() {
        observe(mViewModel.getDataSuccess, ::handleGetCourseDetailSuccess)
        observe(mViewModel.deleteCourseSuccess, ::handleDelete)
        observe(mViewModel.editCourseSuccess, ::handleEditBack)
        observe(mViewModel.editCourseStudentSuccess, ::handleEditCourseSuccess)
        observe(mViewModel.editCourseMaterialSuccess, ::handleEditCourseSuccess)
        observe(
            mViewModel.requestForStudentCourseDetialOutClassSuccess,
            ::handleReqForStudentCourseDetialOutClassSuccess
        )
        observe(
            mViewModel.replaceParticipateStudentsInCourseSuccess,
            ::handleEditCourseSuccess
        )
        observe(mViewModel.editCourseFailure, ::handleEditCourseFailure)
        observe(mViewModel.failure, ::handleFailure)
    }

    /**
     * Merges the students of the received detail into the current lists without duplicates. Both
     * current lists are indexed by integer user id, with 0 passed as the fallback. An incoming id
     * already present in either map is skipped, so existing entries keep their flags and pay
     * status. The merged lists are sent to replaceParticipateStudentsInCourse, whose success
     * triggers a reload.
     */
    private fun handleReqForStudentCourseDetialOutClassSuccess(courseDetailOutClassBean: CourseDetailOutClassBean?) {
        if (null == courseDetailOutClassBean) {
            return
        }
        var uid = 0
        val formalUIdStudentBeanSpArr = SparseArray<OutClassParticipantBean>().apply {
            mCourseDetailBean?.participants?.forEach { studentBean ->
                put(
                    studentBean.getUserAbsoluteId().myToInt(0), studentBean
                )
            }
        }
        // participants 和 bystanders 缺的 需要补全
        val bySandUIdStudentBeanSpArr = SparseArray<OutClassParticipantBean>().apply {
            mCourseDetailBean?.bystanders?.forEach { studentBean ->
                put(
                    studentBean.getUserAbsoluteId().myToInt(0), studentBean
                )
            }
        }
        // New participants always join the formal map, with isBystand false. Their pay status
        // depends on whether the loaded course is free.
        courseDetailOutClassBean.participants?.forEach { participant ->
            uid = participant.getUserAbsoluteId().myToInt(0)
            if (bySandUIdStudentBeanSpArr.indexOfKey(uid) < 0 && formalUIdStudentBeanSpArr.indexOfKey(
                    uid
                ) < 0
            ) {
                participant.isBystand = false
                if (mCourseDetailBean?.isCourseFree() == true) {
                    //免费课程设置学生
                    participant.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                    formalUIdStudentBeanSpArr.put(uid, participant)
                } else {
                    participant.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                    formalUIdStudentBeanSpArr.put(uid, participant)
                }
            }
        }

        // Example with allowBystander "1": current participants {5} and bystanders {7}, incoming
        // participants {5, 9} and bystanders {7, 11}, give formal {5, 9} and bystand {7, 11}.
        if (mCourseDetailBean?.allowBystander != "2") {
            courseDetailOutClassBean.bystanders?.forEach {
                uid = it.getUserAbsoluteId().myToInt(0)
                if (bySandUIdStudentBeanSpArr.indexOfKey(uid) < 0 && formalUIdStudentBeanSpArr.indexOfKey(
                        uid
                    ) < 0
                ) {
                    it.isBystand = true
                    it.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                    bySandUIdStudentBeanSpArr.put(uid, it)
                }
            }
        } else {
            // When allowBystander is "2", incoming bystanders are added to the formal map instead,
            // marked as non-bystanders and priced like participants.
            courseDetailOutClassBean.bystanders?.forEach {
                uid = it.getUserAbsoluteId().myToInt(0)
                if (bySandUIdStudentBeanSpArr.indexOfKey(uid) < 0 && formalUIdStudentBeanSpArr.indexOfKey(
                        uid
                    ) < 0
                ) {
                    it.isBystand = false
                    if (mCourseDetailBean?.isCourseFree() == true) {
                        //免费课程设置学生
                        it.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                        formalUIdStudentBeanSpArr.put(uid, it)
                    } else {
                        it.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                        formalUIdStudentBeanSpArr.put(uid, it)
                    }
                }
            }
        }

        mViewModel.replaceParticipateStudentsInCourse(
            mCourseScheduleId,
            formalUIdStudentBeanSpArr.toArrayList(),
            bySandUIdStudentBeanSpArr.toArrayList()
        )
    }

    /**
     * Hides progress first. A null failure shows a generic server message. A business error shows
     * the server message, or a fallback text, and reloads so the screen returns to the server's
     * values. Network and other failures only toast, with no reload.
     */
    private fun handleEditCourseFailure(failure: Failure?) {
        super.hideProgress()
        if (failure == null) {
            toast("服务端异常 请稍后再试")
            return
        }
        if (failure is Failure.BusinessError) {
            toast(failure.run { errorMsg ?: "未知错误" })
            initData()
        } else if (failure is Failure.NetworkConnection) {
            toast("网络连接错误，请检查网络")
        } else {
            toast("请求失败")
        }
    }

    /**
     * Null values are ignored. Otherwise it tells course lists to refresh, with payload true, and
     * reloads this screen.
     */
    private fun handleEditCourseSuccess(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
        initData()

    }

    /**
     * With allowBystander "2" the bystander button and side dividers are hidden and the formal
     * button gets UpdateStudentClickListener. No branch here restores them for other values.
     */
    private fun updateStudentRecycleView() {
        if (mCourseDetailBean?.allowBystander == "2") {
            findViewById<TextView>(R.id.addBystandStudentTV).beGone()
            findViewById<View>(R.id.addStudentMidDiv).beVisible()
            findViewById<View>(R.id.addStudentleftDiv).beGone()
            findViewById<View>(R.id.addStudentRightDiv).beGone()
            findViewById<TextView>(R.id.addFormalStudentTV).also {
                it.requestLayout()
            }.setNoDoubleClickCallback(UpdateStudentClickListener(this))


        }
        mStudentAdapter?.let { adapter ->
            val fullDataList = mutableListOf<OutClassParticipantBean>()
            // The bystander flags are reset from list membership, overriding what the loaded beans
            // carried. Participants are listed first, then bystanders.
            mCourseDetailBean?.participants?.forEach {
                it.isBystand = false
            }
            mCourseDetailBean?.participants?.apply {
                fullDataList.addAll(this)
            }
            mCourseDetailBean?.bystanders?.forEach {
                it.isBystand = true
            }
            mCourseDetailBean?.bystanders?.apply {
                fullDataList.addAll(this)
            }
            adapter.setData(fullDataList)
            // Height is the row height times the row count; for example, 3 participants plus 2
            // bystanders at 60 px per row give 300 px.
            findViewById<RecyclerView>(R.id.studentListRecycleView).adjustHeight(
                adapter.itemHeight * fullDataList.size
            )

            findViewById<TextView>(R.id.studentCountTV).text =
                getString(R.string.current_student_count).format(fullDataList.size)
            // The estimate counts only formal students. For example, 3 participants with a
            // 45-minute schedule duration give 135 minutes.
            findViewById<TextView>(R.id.studentAndDurationTV).text =
                "当前正式生" + (mCourseDetailBean?.participants?.size ?: 0) + "人，课程时长预计${
                    (mCourseDetailBean?.participants?.size
                        ?: 0) * (mCourseDetailBean?.getSchedlueDuration() ?: 0)
                }" + "分钟"
        }

    }

    /**
     * Same effect as handleEditCourseSuccess for the editCourseSuccess stream.
     */
    private fun handleEditBack(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
        initData()
    }

    /**
     * A null detail returns before hiding progress. handleFailure also calls this with the cached
     * bean to redraw the last known state.
     */
    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?) {
        if (courseDetailBean == null) {
            return
        }
        hideProgress()
        mCourseDetailBean = courseDetailBean

        courseDetailBean.initEditBean(mCourseDurationEditBean)
        // A duration that is missing or non-numeric becomes 0. For example, "45" gives 45 and
        // "45min" gives 0, and the value feeds requestEditCourseTime.
        mCourseDurationEditBean.duration =
            courseDetailBean.courseMoreDetail?.courseDuration?.toIntOrNull() ?: 0
        mCourseDurationEditBean.startTime = courseDetailBean.courseTime
        findViewById<TitleView>(R.id.titleView).setTitle(courseDetailBean.courseContent)
        if (courseDetailBean.getShowPriceStr().isEmpty()) {
            findViewById<TextView>(R.id.coursePriceTV).text = "未设置"
        } else {
            findViewById<TextView>(R.id.coursePriceTV).text =
                "￥" + courseDetailBean.getShowPriceStr()
        }

        // forecastLayout is shown only when the detail has pay-for-communication on and the remote
        // flag is also on. Otherwise it is hidden.
        if (courseDetailBean.isPayForCommuniaction()) {
            findViewById<TextView>(R.id.contactValueTV).text = "已开启"
            if (RemoteConfig.isPayForCommunicationOpen()) {
                findViewById<ConstraintLayout>(R.id.forecastLayout).beVisible()
            } else {
                findViewById<ConstraintLayout>(R.id.forecastLayout).beGone()
            }
        } else {
            findViewById<TextView>(R.id.contactValueTV).text = "未开启"
            findViewById<ConstraintLayout>(R.id.forecastLayout).beGone()
        }
        // The snapshot entry is only ever made visible here and is not hidden again when the count
        // drops to 0.
        if (courseDetailBean.courseScreenShotCount > 0) {
            findViewById<ConstraintLayout>(R.id.mSnapShotManageView).beVisible()
        }

        // The section updates run after mCourseDetailBean has been replaced, because each of them
        // reads that field.
        updateApplyFor()
        updateRecordVideoLayout()
        updateShareLayout()
        updateShareEnterLive()
        updateOtherLayout()
    }

    /**
     * The elvis operator binds tighter than the comparison, so a missing detail counts as 0. If
     * the total is positive but both sub-counts are 0, the label keeps its previous text.
     */
    private fun updateApplyFor() {
        if (mCourseDetailBean?.getAllApplicantsCount() ?: 0 > 0) {
            //有申请
            findViewById<Group>(R.id.applyForGroup).beVisible()
            findViewById<View>(R.id.applyForDivide).beGone()
            if (mCourseDetailBean?.applicantsCount ?: 0 > 0
                && mCourseDetailBean?.paidApplicantsCount ?: 0 > 0
            ) {
                // For example, 2 paid and 3 free applicants give the combined two-part message.
                findViewById<TextView>(R.id.applyForTV).text =
                    "${mCourseDetailBean?.paidApplicantsCount}" + "人申请付费上课，" + "${mCourseDetailBean?.applicantsCount}" + "人申请免费旁听"
            } else if (mCourseDetailBean?.applicantsCount ?: 0 > 0) {
                findViewById<TextView>(R.id.applyForTV).text =
                    "${mCourseDetailBean?.applicantsCount}" + "人申请免费旁听"
            } else if (mCourseDetailBean?.paidApplicantsCount ?: 0 > 0) {
                findViewById<TextView>(R.id.applyForTV).text =
                    "${mCourseDetailBean?.paidApplicantsCount}" + "人申请付费上课"
            }
        } else {
            //没有申请
            findViewById<Group>(R.id.applyForGroup).beGone()
            findViewById<View>(R.id.applyForDivide).beVisible()
        }
    }


    /**
     * The stored duration is parsed as seconds, with a default of "0", and formatted by
     * TimeUtils.secondToString. The edit button appears only when a local live directory exists
     * for this course and schedule pair. Its handler is re-bound on each reload with that
     * directory's path.
     */
    private fun updateRecordVideoLayout() {
        if (mCourseDetailBean?.isRecordVideoExist() == true) {
            findViewById<ConstraintLayout>(R.id.recordVideoGroup).beVisible()
        } else {
            findViewById<ConstraintLayout>(R.id.recordVideoGroup).beGone()
        }
        findViewById<TextView>(R.id.courseVideoDurationTV).text = TimeUtils.secondToString(
            (mCourseDetailBean?.recordVideo?.attribute?.duration ?: "0").myToLong(0L)
        )
        LocalVideoManager.getLocalLiveDirFile(
            mCourseDetailBean?.courseId,
            mCourseDetailBean?.courseScheduleId
        )?.let { liveDir ->
            //本地存在录像目录 显示编辑按钮
            findViewById<TextView>(R.id.videoEditTV).beVisible()
            findViewById<TextView>(R.id.videoEditTV).setNoDoubleClickCallback {
                Navigator.showVideoEdit2Activity(this, liveDir.absolutePath, false)
            }
        } ?: let {
            findViewById<TextView>(R.id.videoEditTV).beGone()
        }
    }

    /**
     * Only the colours change here. Whether entry is allowed on click is decided in
     * EnterLiveClassClickHandler.
     */
    private fun updateShareEnterLive() {
        if (mCourseDetailBean?.isCanEnterLiveClass() == true) {
            findViewById<TextView>(R.id.enterCliveClassBtn).setTextColor(
                getColorExt(R.color.white)
            )
            findViewById<TextView>(R.id.enterCliveClassBtn).setBackgroundResource(R.drawable.bg_can_enter_live)
        } else {
            //can not enter live class ui
            findViewById<TextView>(R.id.enterCliveClassBtn).setTextColor(
                getColorExt(R.color.color_text_value)
            )
            findViewById<TextView>(R.id.enterCliveClassBtn).setBackgroundResource(R.drawable.bg_can_not_enter_live2)
        }
    }

    /**
     * The public mode layout is shown in both states. Open checks the bystander radio, and closed
     * unchecks both radios. The switch state is set last, to match open.
     */
    fun setPublicStyle(open: Boolean) {
        if (open) {
            findViewById<ConstraintLayout>(R.id.publicModeLayout).beVisible()
            findViewById<RadioButton>(R.id.bystandModeRadioBtn).isChecked = true
            findViewById<RadioButton>(R.id.formalModeRadioBtn).isChecked = false
            findViewById<TextView>(R.id.publicCourseTV).setTextColor(getColorExt(R.color.color_theme))
        } else {
            findViewById<ConstraintLayout>(R.id.publicModeLayout).beVisible()
            findViewById<RadioButton>(R.id.bystandModeRadioBtn).isChecked = false
            findViewById<RadioButton>(R.id.formalModeRadioBtn).isChecked = false
            findViewById<TextView>(R.id.publicCourseTV).setTextColor(getColorExt(R.color.color_text_666666))
        }
        findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn).isChecked = open

    }

    /**
     * allowBystander "0" and "1" map to setPublicStyle(false) and setPublicStyle(true). "2" hides
     * the switch and both radios and shows fixed explanatory text. Any other value leaves these
     * views as they were. The student list and material panel are refreshed in every case.
     */
    private fun updateOtherLayout() {
        mCourseDetailBean?.run {
            when (allowBystander) {
                "0" -> {
                    setPublicStyle(false)
                }
                "1" -> {
                    setPublicStyle(true)
                }
                "2" -> {
                    findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn).beGone()
                    findViewById<ConstraintLayout>(R.id.publicModeLayout).beVisible()
                    findViewById<RadioButton>(R.id.bystandModeRadioBtn).beGone()
                    findViewById<RadioButton>(R.id.formalModeRadioBtn).beGone()
                    findViewById<TextView>(R.id.publicCourseTV).text = "公开课好处"
                    findViewById<TextView>(R.id.publicCourseTV).setTextColor(getColorExt(R.color.color_theme))
                    findViewById<TextView>(R.id.bystandModeNoteTV).text =
                        "1. 学生人数无上限，老师完全免费。 \n" +
                                "2. 适合家长会，引流课，招生宣讲。 \n" +
                                "3. 提高学生转化率，帮助老师提高收入。"


                }
            }
            updateStudentRecycleView()

            mMaterialSelectPanelManager?.apply {
                updateDisableSelectList()
            }
        }

    }

    /**
     * Fills the name, start time and duration labels from the loaded detail.
     */
    private fun updateShareLayout() {
        mCourseDetailBean?.run {

            findViewById<TextView>(R.id.nameValueTV).text = courseContent
            findViewById<TextView>(R.id.startTimeValueTV).text =
                TimeUtils.getMDWeekHMStr(courseTime)
            findViewById<TextView>(R.id.durationValueTV).text =
                this.getSchedlueDuration().toString() + "分钟"
            // Grade, term and subject are joined with spaces, and empty parts are skipped. For
            // example, grade "G3", no term and subject "Math" give "G3 Math", while no grade and
            // term "T1" give " T1" with a leading space. A null courseMoreDetail leaves the label
            // unchanged.
            courseMoreDetail?.let { courseDetail ->
                val gradeSubjectContent = StringBuilder()
                if (courseDetail.gradeName.isNullOrEmpty().not()) {
                    gradeSubjectContent.append(courseDetail.gradeName)
                }
                if (courseDetail.courseTermName.isNullOrEmpty().not()) {
                    gradeSubjectContent.append(" ").append(courseDetail.courseTermName)
                }
                if (courseDetail.subjectName.isNullOrEmpty().not()) {
                    gradeSubjectContent.append(" ").append(courseDetail.subjectName)
                }
                if (gradeSubjectContent.isNotEmpty()) {
                    findViewById<TextView>(R.id.gradeSubjectValueTV).text =
                        gradeSubjectContent.toString()
                } else {
                    findViewById<TextView>(R.id.gradeSubjectValueTV).text = ""
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_course_edit3
    }

    /**
     * After the base handling and hiding progress, this redraws from the cached detail, which does
     * nothing when none has loaded. It then passes the failure on to handleRequestFailure.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        LoggerMagic.e("handle --   ", "CourseEdit3Activity.kt", "handleFailure", 981)
        handleGetCourseDetailSuccess(mCourseDetailBean)
        handleRequestFailure(failure)
    }

    /**
     * Null values are ignored. On success it toasts, broadcasts KEY_REFRESH_COURSE_LIST with this
     * activity as the payload rather than true, and finishes 1000 ms later through a main-looper
     * Handler.
     */
    private fun handleDelete(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }
        hideProgress()
        toast("该课程已删除")
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", this)
        //finish
        Handler(Looper.getMainLooper()).postDelayed(
            {
                finish()
            }, 1000
        )
    }

}
