/*
 * Shows one scheduled lesson and lets its owner edit it. The lesson is found by the schedule ID
 * passed in the intent. beforeOnCreate subscribes to ObservableManager keys and reads the intent
 * extras. initialize then wires the view-model observers, the title bar, the list and the first
 * detail request. Each successful detail load replaces mCourseDetailBean and rebuilds one flat
 * list of rows: course info rows first, then student rows. That list goes to a single
 * CourseListNewAdapter. Edits, deletes and student or material changes go through the shared
 * CourseDetailViewModel, and each success triggers another detail load, so the screen is always
 * rebuilt from the latest server bean.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.myFormatDecimalPlace
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentFooterBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentTitleBean
import com.dalvator.teacher.modules.coach.bean.SingleCourseEditBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.TeacherSelectFragmentManager
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.AudioCourseBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.BigCourseBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseAddMainTeacherData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseAddMaterialData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseAddStudentNewData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseApplyForAttendingData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseFastCreateClassData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseHighContactPriceData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseHomeworkDataBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseLineData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseListNewAdapter
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseMoreSettingData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseNameData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseNumberData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseOrgCourseData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseRecordData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseScreenshotData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentListEmpty
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentOnlineStatus
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseTimeData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.PayForCommunicationBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.PublicTypeBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.StudentOnlineStatusBean
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseMaterialManager
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.activity_course_edit_new2.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements ObserverFunction so ObservableManager can deliver keyed events to observerFunction.
 * The same instance is registered in beforeOnCreate and removed in onDestroy.
 */
class CourseEditNew2Activity : BaseActivity(), ObserverFunction<Any> {

    private val mRemoteViewModel by viewModel<RemoteConfigViewModel>()

    /**
     * Set once in beforeOnCreate, before initialize runs. initData, the student helpers and every
     * broadcast filter depend on it being set.
     */
    internal lateinit var mCourseScheduleId: String
    private lateinit var mCourseTitle: String
    /**
     * The same view model instance is handed to CourseStudentOperations and CourseMaterialManager.
     * Their requests therefore report through the LiveData observed in initViewModel.
     */
    internal val mViewModel by viewModel<CourseDetailViewModel>()
    private val mMaterialViewModel by viewModel<MaterialViewModel>()
    private val mClassViewModel by viewModel<ClassViewModel>()


    /**
     * Null before the first load and after a load that returns null. Every row builder and click
     * handler checks it before dereferencing.
     */
    var mCourseDetailBean: CourseDetailOutClassBean? = null
    /**
     * Reused across loads. handleGetCourseDetailSuccess refills it from the latest bean, then
     * overwrites duration and startTime from the bean's own fields.
     */
    private var mCourseDurationEditBean = SingleCourseEditBean()

    override fun layoutId(): Int {
        return R.layout.activity_course_edit_new2
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)

        // Registers seven keys, each dispatched in observerFunction. Because registration happens
        // before the layout exists, onDestroy must call removeObserver(this) to end the
        // subscription.
        ObservableManager.get().registerObserver("KEY_COURSE_STUDENT_CHNAGE", this)
        ObservableManager.get().registerObserver("KEY_HANDLE_APPLICANT_AFTER", this)
        ObservableManager.get().registerObserver("KEY_HANDLE_SET_PRICE_AFTER", this)
        ObservableManager.get().registerObserver("KEY_FINISH_PAGE", this)
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_Detail_DATA", this)
        ObservableManager.get().registerObserver("key_homework_done", this)
        ObservableManager.get().registerObserver("KEY_WEB_COURSE_MORE_SETTING", this)

        // Both extras are required: assigning a missing extra (null) to these non-null lateinit
        // Strings throws at runtime.
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mCourseTitle = intent.getStringExtra(COURSE_TITLE)

    }

    override fun initialize() {
        super.initialize()
        // Observers, views and the list are set up before initData. The success handler then has a
        // refresh view, a title bar and a RecyclerView ready to touch.
        initViewModel()
        initView()
        initRecyclerView()
        showProgress()
        initData()
    }

    internal fun initData() {
        // The single reload path, used on start, on pull-to-refresh, after each successful edit
        // and on matching broadcasts. Its result arrives through getDataSuccess, or through
        // failure.
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }

    private fun initView() {

        titleView.setOnBackClickListener {
            finish()
        }

        // Hidden by default. handleGetCourseDetailSuccess decides visibility once the bean's edit
        // flags are known.
        titleView.isVisibleRightImageView(false)
        titleView.adjustRightImageSize(25f, 25f)
        // The delete menu is anchored to the title bar's right image view so it opens beside the
        // icon.
        titleView.setRightImageListener(R.drawable.icon_pupup_menu_delete) {
            DeleteCourseClickListener(this).invoke(titleView.findViewById(R.id.titleRightImageView))
        }

        // Does nothing until a detail load has succeeded. Only the lecture teacher goes on to
        // intoLiveClass; anyone else gets a single-button notice instead.
        enterCliveClassBtn.setNoDoubleClickCallback {
            if (mCourseDetailBean != null) {
                if (mCourseDetailBean?.isLectureTeacherSelf() == true) {
                    intoLiveClass()
                } else {
                    SingleButtonDialog(
                        this@CourseEditNew2Activity,
                        "",
                        getStringExt(R.string.org_watch_class),
                        getStringExt(R.string.i_know)
                    )
                }
            }
        }

    }


    private fun intoLiveClass() {
        // Requires isCanEnterLiveClass and a non-null courseId. RTMP courses open their activity
        // directly. Other courses go through AppUpgradeUtil.checkUpgradeApp with the same
        // ShowLiveClassAction in both action slots.
        if (mCourseDetailBean?.isCanEnterLiveClass() == true) {
            mCourseDetailBean?.courseId?.let { courseId ->
                if (mCourseDetailBean?.isRTMPCourse() == true) {
                    Navigator.showLiveClassRTMPActivity(this, courseId, mCourseScheduleId)
                } else {
                    AppUpgradeUtil(
                        this,
                        mRemoteViewModel,
                        true,
                        null,
                        ShowLiveClassAction(courseId, this),
                        ShowLiveClassAction(courseId, this),
                        true,
                        false
                    ).checkUpgradeApp()
                }
            }
        } else {
            toast("课程未开始，不能进入课堂")
        }
    }


    private fun initRecyclerView() {
        // Only pull-down refresh is enabled, because the whole page comes from one request and
        // there is nothing to page in.
        courseDetailRefreshView.setPullRefreshEnable(true)
        courseDetailRefreshView.setPullLoadEnable(false)
        studentListRecycleView.layoutManager = LinearLayoutManager(applicationContext)
        courseDetailRefreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }
        })

    }


    private fun initViewModel() {
        // Maps each view-model stream to its handler. Detail, edit, student edit, edit failure,
        // delete and generic failure each have a separate path.
        observe(mViewModel.getDataSuccess, ::handleGetCourseDetailSuccess)
        observe(mViewModel.editCourseSuccess, ::handleEditBack)
        observe(mViewModel.editCourseStudentSuccess, ::handleEditCourseSuccess)
        observe(mViewModel.editCourseFailure, ::handleEditCourseFailure)
        observe(mViewModel.deleteCourseSuccess, ::handleDelete)
        observe(mViewModel.failure, ::handleFailure)
    }


    /**
     * Stops the refresh spinner before anything else, so a null result still ends the
     * pull-to-refresh. A null bean leaves the previous rows in the adapter.
     */
    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?) {
        courseDetailRefreshView.stopRefresh()
        this.mCourseDetailBean = courseDetailBean
        if (this.mCourseDetailBean == null) {
            hideProgress()
            return
        }

        courseDetailBean?.run {
            val isCourseStart = !isFinishCourse()

            // The adapter is built only on the first successful load. The closed flag is fixed
            // from that first bean, and later reloads pass only new data through setData.
            if (mAdapter == null) {
                mAdapter = CourseListNewAdapter(
                    this@CourseEditNew2Activity, mutableListOf(),
                    deleteIconResource = R.drawable.icon_student_close,
                    isShowDeleteView = true,
                    isClosed = this.isClosed()
                )

                studentListRecycleView.adapter = mAdapter
                mAdapter?.removeFooterView()
            }

            // initEditBean copies the bean's editable fields. duration and startTime are then
            // taken directly from the bean, with a missing courseDuration becoming 0.
            mCourseDetailBean?.initEditBean(mCourseDurationEditBean)
            mCourseDurationEditBean.duration = mCourseDetailBean?.courseMoreDetail?.courseDuration?.toInt() ?: 0
            // Safe to force-unwrap: the null case returned earlier and mCourseDetailBean was just
            // set to this non-null bean.
            mCourseDurationEditBean.startTime = mCourseDetailBean!!.courseTime

            // The delete icon shows only when all of these hold: isCanEdit is true, the course is
            // not finished, canInLiveClass is not true, and isOrgCanEdit is true. Any one failing
            // hides it.
            if (!isCanEdit() || isFinishCourse() || mCourseDetailBean?.canInLiveClass() == true) {
                titleView.isVisibleRightImageView(false)
            } else {
                if (this.isOrgCanEdit()) {
                    titleView.isVisibleRightImageView(true)
                } else {
                    titleView.isVisibleRightImageView(false)
                }

            }
            //底部是否显示进入课堂的按钮
            if (mCourseDetailBean != null && mCourseDetailBean?.isLectureTeacherSelf() == true && mCourseDetailBean?.isLiveCourse()!!) {
                enterCliveClassBtn.text = "进入课堂"
                enterCliveClassBtn.beVisible()
                buttonContainerLayout.beVisible()
            } else {
                enterCliveClassBtn.beGone()
                buttonContainerLayout.beGone()
            }

            // Course rows always come first. Student rows are appended only for courses that are
            // not double-teacher, then the whole list replaces the adapter's data.
            val dataList = mutableListOf<Any>()
            updateCourseItemViewData()
            dataList.addAll(courseItemViewListData)
            //非双师
            if (!isDoubleTeacherCourse()) {
                updateStudentRecycleViewData(dataList)
            }
            hideProgress()
            mAdapter?.setData(dataList)
            // Runs after setData so the material picker refreshes its disabled entries against the
            // newly loaded materials. On the first load this also constructs the lazy
            // CourseMaterialManager.
            mAddMaterialManager.mMaterialSelectPanelManager?.updateDisableSelectList()
        }

    }

    /**
     * An empty roster adds one placeholder row and no footer. Example: live course, 3 participants
     * and 2 bystanders gives title, 3 rows, title, 2 rows, footer, 8 rows in all. For a non-live
     * course with 0 participants and 2 bystanders, only the footer is added, because bystanders
     * are listed for live courses only.
     */
    private fun updateStudentRecycleViewData(courseDataList: MutableList<Any>) {
        val studentCount = (mCourseDetailBean?.participants?.size ?: 0)
        val lookStudentCount = (mCourseDetailBean?.bystanders?.size ?: 0)

        if (studentCount <= 0 && lookStudentCount <= 0) {
            courseDataList.add(CourseStudentListEmpty("该课程没有添加学生"))
            return
        }

        if (!(mCourseDetailBean?.participants.isNullOrEmpty())) {
            if (mCourseDetailBean?.isLiveCourse() == true) {
                courseDataList.add(CourseStudentTitleBean("正式生"))
            }
        }

        val canShowState = (mCourseDetailBean?.isLiveCourse() == true)

        mCourseDetailBean?.participants?.forEach {
            // Participant beans are mutated in place on every load, so each flag is reset here
            // rather than trusted from a previous pass.
            it.isBystand = false
            it.mIsShowEvaluationView = false
            it.mCourseScheduleId = mCourseScheduleId
            it.mIsShowOnlineState = canShowState
            // Rows become clickable only when isOrgCanEdit is true. Otherwise the handler is null,
            // and it is also null when the bean itself is null.
            it.handleStudentListViewClicked = mCourseDetailBean?.isOrgCanEdit()?.let { hasEdit ->
                if (hasEdit) {
                    { v, data, tag -> handleStudentItemClicked(v, data, tag) }
                } else {
                    null
                }
            }
            courseDataList.add(it)
        }


        if (!(mCourseDetailBean?.bystanders.isNullOrEmpty())) {
            if (mCourseDetailBean?.isLiveCourse() == true) {
                courseDataList.add(CourseStudentTitleBean("旁听生"))
            }
        }

        if (mCourseDetailBean?.isLiveCourse() == true) {
            mCourseDetailBean?.bystanders?.forEach {
                // Marks bystander rows so CourseStudentOperations can tell them apart from formal
                // students. Evaluation view and schedule ID are not set here, unlike for
                // participants.
                it.isBystand = true
                it.mIsShowOnlineState = canShowState
                it.handleStudentListViewClicked = mCourseDetailBean?.isOrgCanEdit()?.let { hasEdit ->
                    if (hasEdit) {
                        { v, data, tag -> handleStudentItemClicked(v, data, tag) }
                    } else {
                        null
                    }
                }

                courseDataList.add(it)
            }
        }

        // A trailing spacer row whose 70dp height is converted to pixels for the current display.
        courseDataList.add(CourseStudentFooterBean("", DisplayUtils.dp2px(this@CourseEditNew2Activity, 70f)))
    }

    private fun handleStudentItemClicked(
        _view: View,
        data: Any?,
        tag: CourseStudentOperations.StudentClickTag
    ) {
        // A null item is ignored. DETAIL and DELETE hand off to CourseStudentOperations, and every
        // other tag does nothing.
        if (data == null) return
        when (tag) {
            CourseStudentOperations.StudentClickTag.DETAIL -> {
                if (mCourseDetailBean != null) {
                    mCourseStudentOperations.lookStudentDetail(mCourseDetailBean!!, data)
                }
            }

            CourseStudentOperations.StudentClickTag.DELETE -> {
                if (mCourseDetailBean != null) {
                    mCourseStudentOperations.editStudentPreAction(mCourseDetailBean!!, singleDeleteStudent = data)
                }
            }

            else -> {}
        }

    }

    /**
     * Created on the first student action. It shares this activity's class and course view models.
     */
    private val mCourseStudentOperations by lazy {
        CourseStudentOperations(
            this@CourseEditNew2Activity,
            mClassViewModel,
            mViewModel,
            InitDataReference(this)
        )
    }


    /**
     * Rebuilt in place by updateCourseItemViewData. handleGetCourseDetailSuccess copies it with
     * addAll, so the adapter receives a separate list each time.
     */
    private val courseItemViewListData = mutableListOf<Any>()

    /**
     * Builds the course rows in fixed order: organisation notice, name, time and more settings.
     * Then recorded video if finished, screenshots, live online status, materials, homework, and
     * finally the student header when not double-teacher.
     */
    private fun updateCourseItemViewData() {
        courseItemViewListData.clear()
        if (this.mCourseDetailBean == null) {
            return
        }
        // The notice appears only when the user is not in their own organisation, cannot edit, and
        // the course is not finished.
        if (!LoginManager.isMySelfOrg() && !this.mCourseDetailBean!!.isOrgCanEdit() && !this.mCourseDetailBean!!.isFinishCourse()) {
            addOrgCourseViewToCourseList(courseItemViewListData)
        }
        addCourseNameData(courseItemViewListData)
        addCourseTime(courseItemViewListData)
        addMoreCourseSettingViewToCourseList(courseItemViewListData)

        if (this.mCourseDetailBean!!.isFinishCourse()) {
            addCourseRecordVideoViewToCourseList(courseItemViewListData)
        }
        addScreenshotViewToCourseList(courseItemViewListData)
        if (mCourseDetailBean?.isLiveCourse() == true) {
            val isShowState = LoginManager.isShowCourseStudentOnlineStatus()
            // The online-status row needs a live course, the login-level flag, and a course that
            // has not finished.
            if (isShowState && !this.mCourseDetailBean!!.isFinishCourse()) {
                addCourseStudentOnlineStatusViewToCourseList(courseItemViewListData)
            }
        }
        addMaterialManagerViewToCourseList(courseItemViewListData)
        addHomeworkViewToCourseList(courseItemViewListData)
        if (!this.mCourseDetailBean!!.isDoubleTeacherCourse()) {
            addStudentViewToCourseList(courseItemViewListData)
        }
    }


    private fun addHighContactPriceView(courseDataList: MutableList<Any>) {
        if (this.mCourseDetailBean != null) {

            courseDataList.add(
                CourseHighContactPriceData(
                    "${mCourseDetailBean!!.getHighContactPrice().myFormatDecimalPlace(2)}元/小时/人",
                    true,
                    AddHighContactPriceDataCallback(this@CourseEditNew2Activity)
                )
            )
            addLineView(courseDataList)
        }
    }

    private fun addCourseNumberData(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            val data = CourseNumberData(mCourseDetailBean!!, this::handleCopyCourseNumber)
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }

    private fun handleCopyCourseNumber(courseNumber: String) {
        ClipboardUtils.setClipboardText(courseNumber)
        toast("已复制到剪切板")
    }

    private fun addCourseNameData(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            // Name and time rows get a click callback only when the organisation can edit and the
            // course is not finished. Otherwise null is passed.
            val data = if (mCourseDetailBean?.isOrgCanEdit() == true && !this@CourseEditNew2Activity.mCourseDetailBean!!.isFinishCourse()) {
                CourseNameData(this@CourseEditNew2Activity.mCourseDetailBean!!, this::handleCourseNameCLicked)
            } else {
                CourseNameData(this@CourseEditNew2Activity.mCourseDetailBean!!, null)
            }
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }

    private fun handleCourseNameCLicked() {
        // Checked up front so the dialog never opens for a non-editable course.
        // requestEditSingleCourse repeats the same check before sending.
        if (mCourseDetailBean != null && mCourseDetailBean!!.isCanEdit() != true) {
            toast("课程已开始，不能修改此项")
            return
        }
        MyEditDialog(this)
            .setTitle("课程名称")
            .setDefaultContentText(mCourseDetailBean?.courseContent ?: "")
            .setEditFinishListener {
                // editBean builds a fresh SingleCourseEditBean from the current detail on each
                // access. Only scheduleName is changed on top of it.
                val editBean = this@CourseEditNew2Activity.editBean
                editBean.scheduleName = it.trim()
                if (this@CourseEditNew2Activity.mCourseDetailBean != null) {
                    // The local bean and adapter are updated before the request, so the new name
                    // shows at once. The later reload replaces it with the server's value.
                    this@CourseEditNew2Activity.mCourseDetailBean?.courseContent = it.trim()
                }
                mAdapter?.notifyDataSetChanged()
                requestEditSingleCourse(editBean)
            }
            .show()
    }

    private fun addCourseTime(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {

            val data = if (mCourseDetailBean?.isOrgCanEdit() == true && !this@CourseEditNew2Activity.mCourseDetailBean!!.isFinishCourse()) {
                CourseTimeData(this@CourseEditNew2Activity.mCourseDetailBean!!, this::handleSelectCourseTime)
            } else {
                CourseTimeData(this@CourseEditNew2Activity.mCourseDetailBean!!, null)
            }
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }

    private fun handleSelectCourseTime() {
        mCourseDetailBean?.let {
            // Course time is edited on a separate screen keyed by the bean's schedule ID, not
            // edited inline.
            Navigator.showEditCourseTime(this@CourseEditNew2Activity, it.courseScheduleId)
        }
    }

    private fun addMainTeacherData(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            if (mCourseDetailBean!!.isShowClassTeacherView()) {
                courseDataList.add(
                    CourseAddMainTeacherData(
                        this@CourseEditNew2Activity.mCourseDetailBean!!,
                        this::handleSelectMainTeacher
                    )
                )
            }
        }
    }

    /////////////////////// 学生在线状态 ///////////////////////

    private fun addCourseStudentOnlineStatusViewToCourseList(courseDataList: MutableList<Any>) {
        // The row holds only a click callback. All its data is gathered when the row is tapped.
        val model = CourseStudentOnlineStatus(::handleStudentOnlineStatus)
        courseDataList.add(model)
    }

    private fun handleStudentOnlineStatus() {
        // Only participants are listed; bystanders are not passed to the online-status screen.
        val studentList = arrayListOf<StudentOnlineStatusBean>()
        mCourseDetailBean?.participants?.forEach {
            studentList.add(
                StudentOnlineStatusBean(
                    userImageUrl = it.imageFileAddr,
                    userName = it.getUserRemarkName(),
                    userId = it.participantUserId,
                )
            )
        }

        Navigator.showCourseStudentOnlineStatusActivity(this, mCourseScheduleId, studentList)
    }

    /////////////////////// 录播视频 ///////////////////////

    private fun addCourseRecordVideoViewToCourseList(courseDataList: MutableList<Any>) {
        // The recorded-video row needs both a recordVideo object and isRecordVideoExist returning
        // true. Either check failing adds nothing, not even the divider.
        if (mCourseDetailBean?.recordVideo == null) {
            return
        }
        if (mCourseDetailBean?.isRecordVideoExist() != true) {
            return
        }
        addLineView(courseItemViewListData, 10f)
        val data = CourseRecordData(
            mCourseDetailBean!!.recordVideo!!, mCourseDetailBean!!.courseId
            , mCourseDetailBean!!.courseScheduleId
            , mCourseDetailBean!!.courseContent
        )
        courseDataList.add(data)
    }

    private fun handleSelectMainTeacher() {
        if (this@CourseEditNew2Activity.mCourseDetailBean != null) {
            if (this@CourseEditNew2Activity.mCourseDetailBean!!.isCanEdit()) {
                TeacherSelectFragmentManager.newInstance()
                    .setOnCompleteListener { mamanger, bean ->
                        mamanger.dismiss()
                        val editBean = editBean
                        editBean.lectureTeacherID = bean.userID
                        showProgress()
                        mViewModel.requestEditSingleCourse(editBean)
                    }
                    .show(this@CourseEditNew2Activity, "选择主讲老师")
            }
        }
    }

    /**
     * Adds a transparent spacer, 0.7 by default and 10 for section breaks. It adds nothing when no
     * detail is loaded.
     */
    private fun addLineView(courseDataList: MutableList<Any>, lineHeight: Float = 0.7f) {
        if (mCourseDetailBean != null)
            courseDataList.add(CourseLineData(lineHeight, R.color.transparent))
    }

    private fun addMoreCourseSettingViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            // More settings is offered only to users whose organisation can edit the course.
            if (mCourseDetailBean!!.isOrgCanEdit()) {
                val data = CourseMoreSettingData(mCourseScheduleId, mCourseDetailBean!!, this::handleClickedMoreSetting)
                courseDataList.add(data)
            }
        }
    }

    private fun handleClickedMoreSetting() {
        Navigator.showCourseMoreSettingNewActivity(this, mCourseScheduleId)
    }

    private fun isCanEditCoursePriceType(): Boolean {
        return LoginManager.isCanSetAudioCourse()
    }

    private fun isCanSetPortraitTransferType(): Boolean {
        return LoginManager.isCanSetPortraitTransferType()
    }

    private fun addAudioCourseViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            courseDataList.add(AudioCourseBean(mCourseDetailBean!!))
        }
    }

    private fun addBigCourseViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            courseDataList.add(BigCourseBean(mCourseDetailBean!!))
        }
    }

    private fun addPayForCommunicationViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            addLineView(courseDataList)
            courseDataList.add(PayForCommunicationBean(mCourseDetailBean!!))
        }
    }

    private fun addPublicViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            addLineView(courseDataList)
            courseDataList.add(PublicTypeBean(mCourseDetailBean!!))
        }
    }

    private fun addOrgCourseViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            courseDataList.add(CourseOrgCourseData("需要修改课程信息，请联系管理员"))
        }
    }

    private fun addApplyForAttendingViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {

            if (mCourseDetailBean!!.getAllApplicantsCount() > 0) {
                val data = CourseApplyForAttendingData(mCourseDetailBean!!, mCourseScheduleId)
                courseDataList.add(data)
                addLineView(courseDataList)
            }
        }
    }

    private fun addStudentViewToCourseList(courseDataList: MutableList<Any>) {
        // Add-student is clickable only when the organisation can edit and the course is not
        // finished. The header still shows counts either way.
        val canAdd = mCourseDetailBean!!.isOrgCanEdit() && !this@CourseEditNew2Activity.mCourseDetailBean!!.isFinishCourse()
        if (mCourseDetailBean != null) {
            addLineView(courseItemViewListData, 10f)
            val data = CourseAddStudentNewData(
                mCourseDetailBean!!.participants?.size ?: 0,
                mCourseDetailBean!!.bystanders?.size ?: 0,
                mCourseDetailBean!!.isPublicCourse(),
                mCourseDetailBean!!.isLiveCourse(),
                if (canAdd) this::handleAddStudent else null
            )
            courseDataList.add(data)
        }
    }

    private fun handleAddStudent() {
        if (mCourseDetailBean == null) {
            return
        }

        // Formal students are always offered. Bystanders are offered only for a live course that
        // is not public.
        MyMenuDialog.newInstance()
            .setTitle("选择学生类型")
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    title = "正式生",
                    action = ::handleAddFormalStudentClicked
                )
            )
            .apply {
                if (mCourseDetailBean!!.isLiveCourse() && !mCourseDetailBean!!.isPublicCourse()) {
                    addMenuItem(
                        MyMenuDialog.MenuItem(
                            title = "旁听生",
                            action = ::handleAddBystanderStudentViewClicked
                        )
                    )
                }
            }
            .show(this)
    }

    private fun handleAddFormalStudentClicked() {
        if (mCourseDetailBean != null) {
            mCourseStudentOperations.handleAddFormalStudentClicked(mCourseDetailBean!!)
        }
    }

    private fun handleAddBystanderStudentViewClicked() {
        if (mCourseDetailBean != null) {
            mCourseStudentOperations.handleAddBystanderStudentViewClicked(mCourseDetailBean!!)
        }
    }

    private fun handleAddStudentFromCourseViewClicked() {
        if (mCourseDetailBean != null) {
            mCourseStudentOperations.handleAddStudentFromCourseViewClicked(mCourseDetailBean!!)
        }
    }


    private fun addScreenshotViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            // True when the course is finished. Example: a finished live course shows the
            // screenshot row; an editable, unfinished live course does not.
            val isCourseStart = mCourseDetailBean!!.isFinishCourse()
            if (!mCourseDetailBean!!.isCanEdit() || isCourseStart) {
                if (mCourseDetailBean!!.isLiveCourse() && mCourseDetailBean != null) {
                    addLineView(courseDataList, 10f)
                    val data = CourseScreenshotData(mCourseScheduleId)
                    courseDataList.add(data)
                }
            }
        }
    }

    /**
     * Created lazily on first use. Both its material requests and its success callback go back
     * through this activity's view models.
     */
    private val mAddMaterialManager by lazy { CourseMaterialManager(this, mViewModel, mMaterialViewModel, HandleEditCourseSuccessReference(this)) }

    private fun addMaterialManagerViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            // Shown only when isShowCourseMaterial is true. It gets a 10 divider above and the
            // default divider below.
            if (mCourseDetailBean!!.isShowCourseMaterial()) {
                addLineView(courseItemViewListData, 10f)
                val data = CourseAddMaterialData(
                    mCourseDetailBean!!.courseMaterials,
                    this::handleSelectMaterialClicked,
                    mIsFinish = mCourseDetailBean!!.isFinishCourse(),
                    mIsRecordCourse = mCourseDetailBean!!.isRecordCourse()
                )
                courseDataList.add(data)
                addLineView(courseDataList)
            }
        }
    }

    private fun addHomeworkViewToCourseList(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            // Homework is always listed once a bean exists. The callback receives the bean's
            // homework_id.
            val data = CourseHomeworkDataBean(mCourseDetailBean!!.homework_id, true, this::handleClickedHomework)
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }

    private fun handleClickedHomework(homeworkID: String?) {
        // The ID is parsed as an integer. "12" opens the homework detail, while null, "0" or a
        // non-numeric value falls back to assigning homework for this schedule.
        if ((homeworkID?.toIntOrNull() ?: 0) > 0) {
            Navigator.showHomeworkDetailActivity(this, homeworkID!!)
        } else {
            Navigator.showAssignsHomeworkActivity(this, mCourseScheduleId)
        }
    }

    private fun handleSelectMaterialClicked() {
        if (mCourseDetailBean != null) {
            mAddMaterialManager.handleSelectMaterialClicked()
        }
    }

    private fun addFastCreateClass(courseDataList: MutableList<Any>) {
        if (mCourseDetailBean != null) {
            if (mCourseDetailBean!!.participants?.size ?: 0 > 0
                || mCourseDetailBean!!.bystanders?.size ?: 0 > 0
            ) {
                addLineView(courseDataList)
                val data = CourseFastCreateClassData(this::handleQuickCreateClassClicked)
                courseDataList.add(data)
            }
        }
    }

    private fun handleQuickCreateClassClicked() {
        Navigator.showQuicklyCreateClassActivity(this@CourseEditNew2Activity, mCourseScheduleId)
    }

    private fun requestEditCourseTime(startTimeStr: String?, duration: Int?) {
        if (startTimeStr != null) {
            mCourseDurationEditBean.startTime = startTimeStr
            mCourseDurationEditBean.endTime = TimeUtils.addMin(mCourseDurationEditBean.startTime, mCourseDurationEditBean.duration ?: 0)
        }
        if (duration != null) {
            mCourseDurationEditBean.endTime = TimeUtils.addMin(mCourseDurationEditBean.startTime, duration)
        }

        requestEditSingleCourse(mCourseDurationEditBean)
    }

    internal fun requestEditSingleCourse(editBean: SingleCourseEditBean) {
        // Every edit passes through this gate. It sends only when a bean is loaded and isCanEdit
        // is true, and toasts otherwise.
        if (mCourseDetailBean != null && mCourseDetailBean!!.isCanEdit()) {
            showProgress()
            mViewModel.requestEditSingleCourse(editBean)
        } else {
            toast("课程已开始，不能修改此项")
        }
    }


    internal val editBean: SingleCourseEditBean
        get() {
            // A new bean on each read, so callers can change fields without touching
            // mCourseDurationEditBean or each other's copies.
            val editBean = SingleCourseEditBean()
            if (mCourseDetailBean != null) {
                mCourseDetailBean!!.initEditBean(editBean)
            }
            return editBean
        }


    /**
     * Stays null until the first non-null detail load. Later loads reuse it through setData.
     */
    private var mAdapter: CourseListNewAdapter? = null

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Ends both the pull-to-refresh and the progress dialog before the shared failure
        // handling, so a failed reload does not leave the page spinning.
        courseDetailRefreshView.stopRefresh()
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun handleDelete(isSuccess: Boolean?) {
        // A result that arrives while the activity is closing is ignored. A null result is also
        // ignored.
        if (this.isFinishing) {
            return
        }
        if (isSuccess != null) {
            hideProgress()
            toast("该讲次已删除")
            // Broadcasts to list screens, then closes this page 500 ms later on the main looper.
            ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", this)
            ObservableManager.get().notify("KEY_REFRESH_COURSE_BY_DELETE_COURSE", 0)
            Handler(Looper.getMainLooper()).postDelayed({ finish() }, 500)
        }
    }

    private fun handleEditBack(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }
        // Does not hide progress. The progress dialog ends when the reload in initData reports
        // success or failure.
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
        initData()
    }

    private fun handleEditCourseFailure(failure: Failure?) {
        // The progress dialog from requestEditSingleCourse is hidden here, because no reload
        // follows a failed edit.
        hideProgress()
        handleRequestFailure(failure)
    }

    internal fun handleEditCourseSuccess(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }
        // Skips the refresh broadcast and reload when the activity is already closing.
        if (this.isFinishing) {
            return
        }
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
        initData()
    }


    override fun onDestroy() {
        //注销
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }


    override fun observerFunction(key: String, data: Any) {
        // Student, detail and homework keys reload unconditionally. Applicant, price and
        // web-settings keys reload only when the payload is a String equal to this schedule ID, so
        // events for other lessons are ignored.
        when (key) {
            "KEY_COURSE_STUDENT_CHNAGE" ->
                initData()
            "KEY_HANDLE_APPLICANT_AFTER" ->
                if (data is String && data == mCourseScheduleId) {
                    initData()
                }
            "KEY_HANDLE_SET_PRICE_AFTER" ->
                if (data is String && data == mCourseScheduleId) {
                    initData()
                }
            "KEY_FINISH_PAGE" ->
                finish()
            "KEY_REFRESH_COURSE_Detail_DATA" ->
                initData()
            "key_homework_done" ->
                initData()
            "KEY_WEB_COURSE_MORE_SETTING" ->
                if (data is String && data == mCourseScheduleId) {
                    initData()
                }

        }
    }

    companion object {

        /**
         * Intent extra keys that callers must set; both are read in beforeOnCreate.
         */
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
        const val COURSE_TITLE = "course_title"

        const val CAN_NOT_EDIT_MSG = "课程已开始，不能修改此项"
    }
}
