/*
 * Shows a report screen for one course schedule. It requests the schedule's detail through the
 * view model and turns the result into one flat list of mixed row objects for a single adapter.
 * The rows are section titles, statistic items, footers, a sign-in grid, an all-students header
 * and the student rows. Each successful load rebuilds two parts: the cached course section in
 * courseItemViewListData and the student section in mCurrentStudentList. Sorting and filtering
 * rebuild only the student part and reuse the cached course rows. Pull-to-refresh, the
 * student-change broadcast, a successful edit and the student-operations callback all reload
 * through initData.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseAllStudentTitleData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseLineData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseListNewAdapter
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseReportBlockDescriptionData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseReportBlockTypeCount3
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseReportItemFooterData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseReportTitleData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentPinYinData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentSingIntItemData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentSingIntTitleData
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations.StudentClickTag
import com.dalvator.teacher.modules.coach.course.edit.news.commen.StudentFilterManager
import com.dalvator.teacher.modules.coach.course.edit.news.commen.StudentOrderManager
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.activity_course_report_new.*

import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * Implements ObserverFunction so ObservableManager can push the student-change broadcast to this
 * screen while it is registered.
 */
class CourseReportNewActivity : BaseActivity(), ObserverFunction<Any> {

    companion object {
        /**
         * Intent extra keys. Both values are read once in beforeOnCreate into the lateinit fields
         * below.
         */
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
        const val COURSE_TITLE = "course_title"
    }

    override fun layoutId() = R.layout.activity_course_report_new

    /**
     * Sent with every detail request and stamped onto each student bean in
     * updateStudentRecycleView.
     */
    private lateinit var mCourseScheduleId: String
    private lateinit var mCourseTitle: String

    /**
     * Created lazily on first use, which is the observe calls in initViewModel during
     * beforeOnCreate.
     */
    private val mViewModel by lazy { getViewModel<CourseDetailViewModel>() }

    //获取当前课程学生列表
    var mCurrentStudentList = arrayListOf<OutClassParticipantBean>()

    /**
     * The reference is kept because the header row lives inside courseItemViewListData, so
     * updating its filter flag shows up on the next rebuild without rebuilding the course section.
     */
    private var mAllStudentTitleData: CourseAllStudentTitleData? = null
    /**
     * Cached course rows, rebuilt only in handleGetCourseDetailSuccess. updateDataAndNotifyAdapter
     * reuses them as the fixed prefix when only the student rows change.
     */
    private var courseItemViewListData = arrayListOf<Any>()//课程统计列表

    /**
     * Its completion callback reloads the whole detail so the report reflects whatever the
     * operation changed.
     */
    private val mCourseStudentOperations: CourseStudentOperations by lazy {
        CourseStudentOperations(this, null, mViewModel) {
            initData()
        }
    }

    /**
     * Starts with an empty list; the first content arrives through setData after the first
     * successful load.
     */
    private val mAdapter: CourseListNewAdapter by lazy {
        CourseListNewAdapter(
            this,
            arrayListOf(),
            deleteIconResource = R.drawable.icon_student_close
        )
    }
    /**
     * Only the student-change key is handled; any other key and the data payload are ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_COURSE_STUDENT_CHNAGE" -> {//学生班级更新
                initData()
            }
        }
    }

    /**
     * Unregisters before super.onDestroy so the manager stops calling initData on a finished
     * activity.
     */
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    /**
     * Order matters: the extras must be read before any request, and initViewModel must attach the
     * observers before initialize calls initData, or the first result could be missed.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this);

        ObservableManager.get().registerObserver("KEY_COURSE_STUDENT_CHNAGE", this)
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mCourseTitle = intent.getStringExtra(COURSE_TITLE)
        initViewModel()
    }

    /**
     * Views are set up before the first request so the adapter and refresh view exist when the
     * result arrives.
     */
    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    /**
     * Only starts the request. The result comes back through getDataSuccess to
     * handleGetCourseDetailSuccess, or through failure to handleFailure.
     */
    fun initData() {
        mViewModel.getNewCourseDetialOutClass(this.mCourseScheduleId)
    }

    /**
     * Latest loaded detail, null until the first success. All add* builders and the filter read
     * it.
     */
    private var mCourseDetailBean: CourseDetailOutClassBean? = null

    private fun initView() {
        findViewById<TitleView>(R.id.titleView).setOnBackClickListener {
            finish()
        }
        initRefreshView()
        initStudentView()
    }

    private fun initRefreshView() {
        // Pull-down refresh only; load-more paging is turned off because the whole detail arrives
        // in one response.
        courseDetailRefreshView.setPullRefreshEnable(true)
        courseDetailRefreshView.setPullLoadEnable(false)
        courseDetailRefreshView.setXRefreshViewListener(object :
            MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }
        })
    }

    private fun initStudentView() {
        mAdapter.run {
            removeFooterView()
        }
        studentListRecycleView.layoutManager = LinearLayoutManager(applicationContext)
        studentListRecycleView.adapter = mAdapter
        studentListRecycleView.isNestedScrollingEnabled = true
    }

    /**
     * Binds the three view-model streams to this activity's lifecycle: detail data, edit result
     * and request failure.
     */
    private fun initViewModel() {
        observe(
            this,
            mViewModel.getDataSuccess,
            ::handleGetCourseDetailSuccess
        )
        observe(
            this,
            mViewModel.editCourseSuccess,
            ::handleEditBack
        )
        observe(
            this,
            mViewModel.failure,
            ::handleFailure
        )
    }

    /**
     * A null value is ignored. Any other value, false included, broadcasts a course-list refresh
     * to other screens and reloads this report.
     */
    private fun handleEditBack(isSuccess: Boolean?) {
        if (isSuccess == null) {
            return
        }
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
        initData()
    }

    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?) {
        // The refresh indicator is stopped before the null check so it stops even when the result
        // is null. hideProgress runs only for real data.
        courseDetailRefreshView.stopRefresh()
        if (courseDetailBean == null) {
            return
        }
        hideProgress()
        mCourseDetailBean = courseDetailBean
        val courseDataList = arrayListOf<Any>()

        //课程价格和统计的数据
        updateCourseItemViewData()
        // The course rows come first. The all-students header is their last row, so the student
        // rows that follow sit directly under it.
        courseDataList.addAll(courseItemViewListData)

        //更新学生列表以及学生数据
        updateStudentRecycleView()
        courseDataList.addAll(mCurrentStudentList)

        // This replaces the adapter's entire list. Any sort or filter chosen earlier is dropped
        // because updateStudentRecycleView resets the student list and the order type.
        mAdapter.setData(courseDataList)

    }
    /***课程信息的数据***/
    /**
     * 获取课程信息的数据
     */
    private fun updateCourseItemViewData() {
        // Cleared first so repeated loads do not stack duplicate sections.
        courseItemViewListData.clear()
        // The sections are added in a fixed order. From the second non-empty section on, each one
        // prepends a divider, because each builder adds a line only when the list already has
        // rows. If the price section is skipped, the communication section becomes first and gets
        // no divider.
        addPriceViewToCourseList(courseItemViewListData)
        addPayForCommuniactionViewToCourseList(courseItemViewListData)
        addCourseOnlineTimeViewToCourseList(courseItemViewListData)
        addStatisticsViewToCourseList(courseItemViewListData)
        addStudentSignInList(courseItemViewListData)
        addAllStudentTitleViewToCourseList(courseItemViewListData)
    }

    /**
     * 添加隔离viewData
     */
    private fun addLineView(courseDataList: ArrayList<Any>) {
        // A divider row is added only once detail data exists. The argument is passed to
        // CourseLineData unchanged.
        if (mCourseDetailBean != null) {
            courseDataList.add(CourseLineData(10F))
        }
    }

    /**
     * 添加学生课时费
     */
    private fun addPriceViewToCourseList(courseDataList: ArrayList<Any>) {
        // The section is skipped when isPriceSetted() is not true (false, or no bean) or when the
        // tuition list is null or empty. Past this check, statistics and tuition are non-null.
        if (mCourseDetailBean?.isPriceSetted() != true || mCourseDetailBean?.statistics?.tuition.isNullOrEmpty()) {
            return
        } else {
            courseDataList.add(
                CourseReportTitleData(
                    "学费信息",
                    R.drawable.ic_course_price,
                    "学费如何提现?"
                ) { }
            )
            mCourseDetailBean!!.statistics!!.tuition?.let { courseDataList.addAll(it) }
        }
    }

    /**
     * 代缴费
     */
    private fun addPayForCommuniactionViewToCourseList(courseDataList: ArrayList<Any>) {
        // Needs isPayForCommuniaction() to be true and a non-empty communication item list. The
        // section is a title row, the items and a footer.
        if (mCourseDetailBean?.isPayForCommuniaction() != true || mCourseDetailBean?.statistics?.communication?.items.isNullOrEmpty()) {
            return
        } else {
            if (courseDataList.size > 0) {
                addLineView(courseDataList)
            }
            courseDataList.add(
                CourseReportTitleData(
                    "代缴通讯费",
                    R.drawable.ic_contact_price,
                "什么是代缴通讯费以及如何预估?"
                ) { }
            )
            mCourseDetailBean!!.statistics!!.communication?.let {
                courseDataList.addAll(it.items!!)
            }

            // The footer shows communication.timeLength, or the literal "0分钟" when that value is
            // null.
            courseDataList.add(
                CourseReportItemFooterData(
                    "本节课代缴",
                    "共",
                    mCourseDetailBean?.statistics?.communication?.timeLength ?: "0分钟"
                )
            )
        }
    }

    /**
     * 添加课时信息
     */
    private fun addCourseOnlineTimeViewToCourseList(courseDataList: ArrayList<Any>) {
        // Skipped when the online list is null or empty. Otherwise it adds a title, the online
        // items and the absence note.
        if (mCourseDetailBean?.statistics?.online.isNullOrEmpty()) {
            return
        } else {
            if (courseDataList.size > 0) {
                addLineView(courseDataList)
            }

            courseDataList.add(
                CourseReportTitleData(
                    "在线时长概况", R.drawable.ic_student_online
                )
            )
            mCourseDetailBean!!.statistics!!.online?.let {
                courseDataList.addAll(it)
            }
            courseDataList.add(CourseReportBlockDescriptionData("*缺勤人数指该学生从未进入到教室"))
        }
    }

    /**
     * 添加学生统计信息
     */
    private fun addStatisticsViewToCourseList(courseDataList: ArrayList<Any>) {
        // The fixed column-header row (type, present, absent, total) comes before the item rows so
        // the items line up under it.
        if (mCourseDetailBean?.statistics?.student?.items.isNullOrEmpty()) {
            return
        } else {
            if (courseDataList.size > 0) {
                addLineView(courseDataList)
            }

            courseDataList.add(CourseReportTitleData("学生统计", R.drawable.ic_student_statistics))
            courseDataList.add(CourseReportBlockTypeCount3("学生类型", "出勤", "缺勤", "总计"))
            mCourseDetailBean!!.statistics!!.student?.let {
                courseDataList.addAll(it.items!!)
            }
            courseDataList.add(CourseReportBlockDescriptionData("*缺勤人数指该学生从未进入到教室"))
        }
    }

    /**
     * 添加学生出勤统计信息
     */
    private fun addStudentSignInList(courseDataList: ArrayList<Any>) {
        // The grid needs both sign-ins and participants. Bystanders never appear here because only
        // participants are iterated.
        if (mCourseDetailBean?.statistics?.signIns.isNullOrEmpty() || mCourseDetailBean?.participants.isNullOrEmpty()) {
            return
        } else {

            if (courseDataList.size > 0) {
                addLineView(courseDataList)
            }

            // Builds at most four column labels; sign-ins after the fourth are ignored. A null
            // sign_at becomes an empty string.
            val list = arrayListOf<String>()
            mCourseDetailBean!!.statistics!!.signIns!!.run {
                this.forEach {
                    if (list.size < 4) {
                        var sign: String = it.sign_at ?: ""
                        // Values of 10 characters or fewer are kept as they are. Longer ones keep
                        // the five characters starting 8 from the end: a 19-character "yyyy-MM-dd
                        // HH:mm:ss" value keeps indices 11–15, i.e. HH:mm.
                        if (sign.length > 10) {
                            sign = sign.substring(
                                sign.length - 8,
                                sign.length - 3
                            )
                        }
                        list.add(sign)
                    }
                }
            }

            courseDataList.add(CourseStudentSingIntTitleData(list))
            // One row per participant, with one Boolean per column. There are min(sign-in count,
            // 4) columns, matching the labels built above.
            mCourseDetailBean?.participants?.forEach { participantsBean ->
                val studentData =
                    CourseStudentSingIntItemData(participantsBean.imageFileAddr, participantsBean.getUserRemarkName())
                val signInsStatus = arrayListOf<Boolean>()
                mCourseDetailBean!!.statistics!!.signIns!!.run {
                    if (this.isNotEmpty()) {
                        // A column is true when that sign-in's uids contain the participant's id.
                        // Null uids give false.
                        signInsStatus.add(this[0].uids?.firstOrNull { it == participantsBean.participantUserId } != null)
                    }
                    if (this.size > 1) {
                        signInsStatus.add(this[1].uids?.firstOrNull { it == participantsBean.participantUserId } != null)
                    }
                    if (this.size > 2) {
                        signInsStatus.add(this[2].uids?.firstOrNull { it == participantsBean.participantUserId } != null)
                    }
                    if (this.size > 3) {
                        signInsStatus.add(this[3].uids?.firstOrNull { it == participantsBean.participantUserId } != null)
                    }
                }
                studentData.signInStatus = signInsStatus
                courseDataList.add(studentData)
            }
        }
    }

    /**
     * 添加班级内所有学生
     */
    private fun addAllStudentTitleViewToCourseList(courseDataList: ArrayList<Any>) {
        // The header is added whenever detail exists, even with no students. Its count is
        // participants plus bystanders, and a missing list counts as 0.
        if (mCourseDetailBean != null) {
            if (courseDataList.size > 0) {
                addLineView(courseDataList)
            }
            var participantsCount = mCourseDetailBean?.participants?.size ?: 0
            participantsCount += mCourseDetailBean?.bystanders?.size ?: 0
            mAllStudentTitleData = CourseAllStudentTitleData(
                participantsCount, mCourseScheduleId,false,
                handleQuickCreateClassClicked = ::handleQuickCreateClassClicked,
                handleUserClickFilterStudent = ::handleFilterStudentClicked,
                handleOrderViewCLicked = ::handleOrderStudentClicked
            )
            // The reference is kept so the filter callback can later set isOnFilter on this same
            // header row.
            courseDataList.add(mAllStudentTitleData!!)

        }
    }

    /**
     * 创建课堂
     */
    private fun handleQuickCreateClassClicked() {
        // Opens quick class creation for this same schedule id.
        Navigator.showQuicklyCreateClassActivity(this, mCourseScheduleId)
    }

    /**
     * 学生排序
     */
    private var mCurrentOrderType = StudentOrderManager.ORDER_TYPE_PAY_COST
    /**
     * The default option acts only when the list is non-empty. The two other options sort and
     * rebuild regardless. Each option sorts mCurrentStudentList in place and then rebuilds the
     * adapter list.
     */
    private fun handleOrderStudentClicked() {
        MyMenuDialog.newInstance().setTitle("排序")
                .addMenuItem(MyMenuDialog.MenuItem("默认", {
                    if (mCurrentStudentList.isNotEmpty()) {
                        mCurrentOrderType = StudentOrderManager.ORDER_TYPE_PAY_COST
                        StudentOrderManager.orderByPayCost(mCurrentStudentList)
                        updateDataAndNotifyAdapter()
                    }
                }))
                .addMenuItem(MyMenuDialog.MenuItem("按首字母排序", {
                    mCurrentOrderType = StudentOrderManager.ORDER_TYPE_PIN_YIN
                    StudentOrderManager.orderByPinYin(mCurrentStudentList)
                    updateDataAndNotifyAdapter()
                }))
                .addMenuItem(MyMenuDialog.MenuItem("按上课时长排序", {
                    mCurrentOrderType = StudentOrderManager.ORDER_TYPE_ONLINE_TIME
                    StudentOrderManager.orderByOnlineTime(mCurrentStudentList)
                    updateDataAndNotifyAdapter()
                }))
                .show(this)
    }

    /**
     * 学生筛选
     */
    private fun handleFilterStudentClicked() {
        // Does nothing before the first successful load.
        if (mCourseDetailBean != null) {
            StudentFilterManager(this)
                    .handleFilterStudentClicked(mCourseDetailBean!!, mCurrentOrderType) {
                        // In the callback's pair, first is the header's filter flag and second is
                        // the resulting student list.
                        this.mAllStudentTitleData?.let { allStudentTitleData ->
                            allStudentTitleData.isOnFilter = it.first
                        }
                        val studentList = it.second
                        // A null or empty result clears the current list in place. Otherwise the
                        // field switches to the returned list, so later sorts apply to the
                        // filtered students until the next reload.
                        if (studentList.isNullOrEmpty()) {
                            this.mCurrentStudentList.clear()
                        } else {
                            this.mCurrentStudentList = studentList
                        }
                        updateDataAndNotifyAdapter()
                    }
        }
    }

    /**
     * Rebuilds the adapter list from the cached course rows plus the current student list.
     */
    private fun updateDataAndNotifyAdapter() {
        val dataList = arrayListOf<Any>()
        dataList.addAll(courseItemViewListData)
        // In pinyin order with two or more students, a letter row goes before the first student
        // and before every student whose pinYinFirst differs from the previous one. For initials
        // A, A, B the result is [A, s1, s2, B, s3]. A single student gets no letter row.
        if (mCurrentOrderType == StudentOrderManager.ORDER_TYPE_PIN_YIN && mCurrentStudentList.isNotEmpty()) {
            if (mCurrentStudentList.size > 1) {
                mCurrentStudentList.forEachIndexed { index, participantsBean ->
                    if (index == 0) {
                        dataList.add(CourseStudentPinYinData(mCurrentStudentList[0].pinYinFirst))
                        dataList.add(participantsBean)
                    } else {
                        if (participantsBean.pinYinFirst != mCurrentStudentList[index - 1].pinYinFirst) {
                            dataList.add(CourseStudentPinYinData(participantsBean.pinYinFirst))
                            dataList.add(participantsBean)
                        } else {
                            dataList.add(participantsBean)
                        }
                    }
                }
            } else {
                dataList.addAll(mCurrentStudentList)
            }
        } else {
            dataList.addAll(mCurrentStudentList)
        }
        mAdapter.setData(dataList)
        // Explicit full refresh, since the row count and order can change completely.
        mAdapter.notifyDataSetChanged()
    }

    private fun updateStudentRecycleView() {
        // Participants are added first and bystanders second, each bean marked with isBystand. All
        // beans get the schedule id, the evaluation view hidden and a click callback routed to
        // handleStudentItemClicked.
        mCurrentStudentList.clear()
        mCourseDetailBean?.let {
            it.participants?.forEach { participantsBean ->
//                参加课程的学生
                participantsBean.isBystand = false
                participantsBean.mIsShowEvaluationView = false
                participantsBean.mCourseScheduleId = mCourseScheduleId
                participantsBean.handleStudentListViewClicked = { v, bean, tag -> handleStudentItemClicked(v, bean, tag) }
                mCurrentStudentList.add(participantsBean)
            }
            it.bystanders?.forEach { participantsBean ->
                participantsBean.isBystand = true
                participantsBean.mIsShowEvaluationView = false
                participantsBean.mCourseScheduleId = mCourseScheduleId
                participantsBean.handleStudentListViewClicked = { v, bean, tag -> handleStudentItemClicked(v, bean, tag) }
                mCurrentStudentList.add(participantsBean)
            }
        }
        // The order is reset to pay-cost and applied so every fresh load starts in the default
        // order.
        mCurrentOrderType = StudentOrderManager.ORDER_TYPE_PAY_COST
        StudentOrderManager.orderByPayCost(mCurrentStudentList)
    }

    /**
     * 学生列表项点击事件
     */
    private fun handleStudentItemClicked(
        v: View,
        bean: Any?,
        tag: StudentClickTag
    ) {
        // Only DETAIL clicks are handled, and only after the detail is loaded. A null bean returns
        // without action, and other tags are ignored.
        when (tag) {
            StudentClickTag.DETAIL -> {
                if (mCourseDetailBean != null) {
                    mCourseDetailBean?.let {
                        mCourseStudentOperations.lookStudentDetail(it, bean ?: return)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Runs the base failure handling, hides the progress indicator, then hands the failure to
     * handleRequestFailure.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

}
