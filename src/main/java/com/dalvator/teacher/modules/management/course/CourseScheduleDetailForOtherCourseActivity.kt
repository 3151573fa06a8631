/*
 * Shows a read-only detail screen for one course schedule, whose id arrives as an intent extra.
 * The id is read in beforeOnCreate, and initialize then registers the ViewModel observers before
 * sending the first request, so no response is missed. On success, the reply is stored and turned
 * into one flat list of row objects: header rows, a divider, the participant rows and a footer.
 * That list is handed to a single CourseListNewAdapter. Pull-to-refresh sends the same request
 * again, and the list is rebuilt from scratch.
 */
package com.dalvator.teacher.modules.management.course

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentFooterBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseHomeworkDataBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseLineData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseListNewAdapter
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseOrgCourseData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseRecordData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentListEmpty
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.OtherCourseItemData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.OtherCourseUserItemData
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_course_schedule_detail_other.*
import org.koin.android.viewmodel.ext.android.viewModel

//课程排课详情 校园 其他课
class CourseScheduleDetailForOtherCourseActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which callers must put the schedule id as a String.
         */
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
    }

    private val mViewModel: CourseDetailViewModel by viewModel()
    private var mAdapter: CourseListNewAdapter? = null
    private lateinit var mCourseScheduleId: String
    /**
     * Latest successful reply; every add* helper reads it and adds nothing when it is null.
     */
    private var mCourseDetailBean: CourseDetailOutClassBean? = null
    /**
     * One reused list: cleared and refilled on each success, and passed to the adapter as the same
     * instance.
     */
    private val courseItemViewListData = ArrayList<Any>()

    override fun layoutId() = R.layout.activity_course_schedule_detail_other

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Must run before initialize, because initData sends this id.
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initRecyclerView()
        initData()
    }

    private fun initData() {
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
    }

    private fun initRecyclerView() {
        // Only pull-to-refresh is enabled; the list is never paged with load-more.
        courseDetailRefreshView.setPullRefreshEnable(true)
        courseDetailRefreshView.setPullLoadEnable(false)

        studentListRecycleView.layoutManager = LinearLayoutManager(applicationContext)

        courseDetailRefreshView.setXRefreshViewListener(object :
            MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                // A refresh re-requests the whole detail, and handleGetCourseDetailSuccess
                // rebuilds every row.
                initData()
            }
        })
    }

    private fun initViewModel() {
        observe(mViewModel.getDataSuccess, ::handleGetCourseDetailSuccess)
        observe(mViewModel.failure, ::handleFailure)
    }


    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?) {
        // The refresh and progress indicators are stopped here and in handleFailure, so both
        // outcomes end the loading state.
        courseDetailRefreshView.stopRefresh()
        hideProgress()

        // A null reply clears the stored bean but skips the rebuild below, so the adapter keeps
        // showing its previous rows.
        mCourseDetailBean = courseDetailBean
        courseDetailBean?.let {
            // The adapter is built once, on the first non-null reply, with an empty placeholder
            // list; setData supplies the real rows later.
            if (mAdapter == null) {
                val listData = ArrayList<Any>()
                mAdapter = CourseListNewAdapter(
                    this,
                    listData,
                    false,
                    false,
                    false,
                    onChangeSelectCallBack = null, R.drawable.icon_student_close, false
                )
                studentListRecycleView.adapter = mAdapter
                mAdapter!!.removeFooterView()
            }

            // Order matters: header rows are written first, participants and footer are appended
            // to the same list, then the list is pushed to the adapter.
            updateCourseItemViewData()
            updateStudentRecycleViewData(courseItemViewListData)
            mAdapter!!.setData(courseItemViewListData)
        }
    }

    private fun updateCourseItemViewData() {
        // With a bean present, this yields 14 rows: org notice, name, time and grade each followed
        // by a thin line, a 10f gap, type plus thin line, another 10f gap, address plus thin line,
        // then the student header.
        courseItemViewListData.clear()
        addOrgCourseViewToCourseList(courseItemViewListData)//校区课程
        addCourseNameData(courseItemViewListData)//课程名称
        addCourseTime(courseItemViewListData)//课程时间
        addGradeView(courseItemViewListData)//课程年级
        addLineView(courseItemViewListData, 10f)
        addCourseTypeView(courseItemViewListData)//课程科目和类型
        addLineView(courseItemViewListData, 10f)
        addAddressView(courseItemViewListData)//上课地点
        addStudentData(courseItemViewListData)
    }

    private fun updateStudentRecycleViewData(courseDataList: ArrayList<Any>) {
        val courseDetailBean = mCourseDetailBean ?: return
        val studentList = courseDetailBean.participants
        val studentListSize = studentList?.size ?: 0
        // Participants or bystanders are enough to take this branch, but only participants are
        // added. With 0 participants and 2 bystanders, no student rows and no empty row appear,
        // and only the footer is added.
        if (studentListSize > 0 || (courseDetailBean.bystanders?.size ?: 0) > 0) {
            for (data in studentList ?: listOf()) {
                // Each participant is reset to a plain row: no bystander flag, no evaluation view,
                // no click handler and not live, tagged with this schedule id.
                data.isBystand = false
                data.mIsShowEvaluationView = false
                data.mCourseScheduleId = mCourseScheduleId
                data.handleStudentListViewClicked = null//这里不需要点击事件
                data.isLiveCourse = false
                courseDataList.add(data)
            }
        } else {
            courseDataList.add(CourseStudentListEmpty("该课程没有添加学生"))
            // Returning here leaves out the footer when the empty message is shown.
            return
        }
        // Bottom spacer whose height is 50dp converted to pixels for this device.
        val footerData = CourseStudentFooterBean(
            "",
            DisplayUtils.dp2px(this, 50f)
        )
        courseDataList.add(footerData)
    }

    private fun addOrgCourseViewToCourseList(courseDataList: ArrayList<Any>) {
        mCourseDetailBean ?: return
        val data = CourseOrgCourseData("请联系管理员在网页端修改")
        courseDataList.add(data)
    }


    private fun addGradeView(courseDataList: ArrayList<Any>) {
        mCourseDetailBean?.let {
            // The numeric argument is passed to the row as given; the row's click is routed to
            // handleItemClick.
            val data = OtherCourseItemData(it, "年级学科", 1, handleCourseTimeClicked = { bean ->
                handleItemClick(bean)
            })
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }

    private fun handleItemClick(bean: OtherCourseItemData) {

    }

    //课程类型
    private fun addCourseTypeView(courseDataList: ArrayList<Any>) {
        mCourseDetailBean?.let {
            val data = OtherCourseItemData(it, "课程类型", 2, handleCourseTimeClicked = { bean ->
                handleItemClick(bean)
            })
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }


    //上课地点
    private fun addAddressView(courseDataList: ArrayList<Any>) {
        mCourseDetailBean?.let {
            val data = OtherCourseItemData(it, "上课地点", 3, handleCourseTimeClicked = { bean ->
                handleItemClick(bean)
            })
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }

    //课程名称
    private fun addCourseNameData(courseDataList: ArrayList<Any>) {
        mCourseDetailBean?.let {
            val data = OtherCourseItemData(it, "讲次名称", 4, handleCourseTimeClicked = { bean ->
                handleItemClick(bean)
            })
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }


    //课程时间
    private fun addCourseTime(courseDataList: ArrayList<Any>) {
        mCourseDetailBean?.let {
            val data = OtherCourseItemData(it, "讲次时间", 5, handleCourseTimeClicked = { bean ->
                handleItemClick(bean)
            })
            courseDataList.add(data)
            addLineView(courseDataList)
        }
    }

    //主讲老师
    private fun addMainTeacherData(courseDataList: ArrayList<Any>) {
        mCourseDetailBean?.let {
            val data = OtherCourseUserItemData(it, "主讲老师", 1)
            courseDataList.add(data)
        }
    }


    //学生
    private fun addStudentData(courseDataList: ArrayList<Any>) {
        // The non-null assertion holds on the only shown path, because this runs inside the let in
        // handleGetCourseDetailSuccess right after the bean was stored.
        val data = OtherCourseUserItemData(mCourseDetailBean!!, "学生", 3)
        courseDataList.add(data)
    }


    /**
     * Default 0.7f height gives thin separators, while callers pass 10f for section gaps; the
     * transparent color makes each line act as spacing only.
     */
    private fun addLineView(courseDataList: ArrayList<Any>, size: Float = 0.7f) {
        mCourseDetailBean ?: return
        courseDataList.add(
            CourseLineData(
                size,
                R.color.transparent
            )
        )
    }

    //添加录播视频
    private fun addCourseRecordVideoViewToCourseList(courseDataList: ArrayList<Any>) {
        // The record row needs three things: a bean, a non-null recordVideo, and
        // isRecordVideoExist returning true. The 10f gap is added only when all three hold.
        mCourseDetailBean ?: return
        val recordVideo = mCourseDetailBean?.recordVideo
        recordVideo ?: return
        val isRecordVideoExist = mCourseDetailBean?.isRecordVideoExist() ?: false
        if (!isRecordVideoExist) return

        addLineView(courseDataList, 10f)
        val data = CourseRecordData(
            recordVideo,
            mCourseDetailBean!!.courseId,
            mCourseDetailBean!!.courseScheduleId, mCourseDetailBean!!.courseContent
        )
        courseDataList.add(data)
    }

    //布置作业
    private fun addHomeworkViewToCourseList(courseDataList: ArrayList<Any>) {
        mCourseDetailBean ?: return
        // The homework row carries the bean's homework_id and forwards its clicks to
        // handleClickedHomework.
        val data = CourseHomeworkDataBean(
            mCourseDetailBean!!.homework_id, true, handleClickedItem = { homeworkID ->
                handleClickedHomework(homeworkID)
            })
        courseDataList.add(data)
        addLineView(courseDataList)
    }

    //跳转作业
    private fun handleClickedHomework(homeworkID: String?) {
        // Null or non-numeric ids become 0. For example, "12" opens the homework detail, while
        // null, "abc" or "0" opens the assign screen for this schedule.
        val finalHomeworkId = homeworkID?.toIntOrNull() ?: 0
        if (finalHomeworkId > 0) {
            Navigator.showHomeworkDetailActivity(this, homeworkID!!)
        } else {
            Navigator.showAssignsHomeworkActivity(this, mCourseScheduleId)
        }
    }

    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        courseDetailRefreshView.stopRefresh()
        hideProgress()
        // After the same cleanup as the success path, the shared base handler reports the failure.
        handleRequestFailure(failure)
    }
}
