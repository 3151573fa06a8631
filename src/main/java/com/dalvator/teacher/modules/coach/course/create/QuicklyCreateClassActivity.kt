/*
 * Lets a teacher build a study group from the people in one out-of-class course schedule. The
 * schedule id comes from the launching intent. The course detail is loaded through
 * CourseDetailViewModel, and the group is created through ClassViewModel. Every participant and
 * bystander starts out selected. Row taps, preview taps, the select-all toggle and the filter
 * dialog all edit mSelectStudentList and the beans' mIsSelected flags, then refresh both lists.
 * The confirm button checks the name and selection and sends the chosen user ids as a bracketed
 * list. initialize must register observers before initData fires the request, and must build the
 * adapters before the detail result arrives.
 */
package com.dalvator.teacher.modules.coach.course.create

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.CourseEditStudentListAdapter
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.addressbook.select.UserSelectPreviewListAdapter

import java.util.Collections

import kotlinx.android.synthetic.main.activity_quickly_create_class.*

import org.koin.android.viewmodel.ext.android.viewModel

class QuicklyCreateClassActivity : BaseActivity() {
    /**
     * Read once from the COURSE_SCHEDULE_ID extra in initialize and used only for the detail
     * request.
     */
    private lateinit var mCourseScheduleId: String
    private val mViewModel: CourseDetailViewModel by viewModel()

    val mClassViewModel: ClassViewModel by viewModel()

    private lateinit var mPreRecyclerViewAdapter: UserSelectPreviewListAdapter
    private var mStudentAdapter: CourseEditStudentListAdapter? = null
    /**
     * Stays null until a detail result arrives; filtering before then yields an empty list, and
     * the filter dialog offers only the non-priced state options.
     */
    private var mCourseDetailBean: CourseDetailOutClassBean? = null
    /**
     * Selected beans in the order they were picked; the preview adapter is built from this list
     * and refreshed after every change, and createClass reads ids from it.
     */
    private val mSelectStudentList = ArrayList<OutClassParticipantBean>()

    /**
     * Filled on the first dialog open and reused afterwards, so it reflects mCourseDetailBean as
     * it was at that moment.
     */
    val studentStateOptionList = ArrayList<StudentFilterBean>()
    val onlineTimeOptionList = ArrayList<StudentFilterBean>()

    override fun initialize() {
        super.initialize()
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)

        // Observers come first so the detail result from initData is not missed; initRecyclerView
        // must run before initData because the success handler touches the lateinit preview
        // adapter.
        initViewModel()
        initRecyclerView()
        initView()
        initListener()
        initData()
    }

    private fun initListener() {
        titleView.setOnBackClickListener {
            finish()
        }
        titleView.setRightTitle("确定")
        titleView.setOnRightBtnClickListener {
            createClass()
        }
        // Caps the name at 30 characters by cutting the text back to its first 30 and moving the
        // cursor to the end; pasting 35 characters keeps the first 30 and shows 30/30.
        classNameEditText.setOnTextChanged {
            if (classNameEditText.text.length > 30) {
                classNameEditText.setText(classNameEditText.text.subSequence(0, 30).toString())
            }
            classNameEditText.setSelection(classNameEditText.text.length)
            numberOfClassNameTextView.text = "${classNameEditText.text.length}/30"
        }
        // Flips the select-all state and rebuilds the selection from scratch, touching only rows
        // currently in the adapter; students hidden by a filter are dropped from
        // mSelectStudentList even if their mIsSelected stays true.
        allSelectCheckbox.setNoDoubleClickCallback { view ->
            allSelectCheckbox.isSelected = !allSelectCheckbox.isSelected
            mSelectStudentList.clear()
            mStudentAdapter?.let {
                it.data?.forEach { item ->
                    if (item is OutClassParticipantBean) {
                        item.mIsSelected = view.isSelected
                        if (allSelectCheckbox.isSelected) {
                            mSelectStudentList.add(item)
                        }
                    }
                }
                it.notifyDataSetChanged()
            }
            mPreRecyclerViewAdapter.notifyDataSetChanged()
            noStudentSelectTV.beVisibleIf(mSelectStudentList.isEmpty())
            if (allSelectCheckbox.isSelected) {
                selectAllStudentTextView.text = "全不选"
            } else {
                selectAllStudentTextView.text = "全选"
            }
        }

        // Tapping the label behaves like tapping the checkbox, so both share one toggle.
        selectAllStudentTextView.setNoDoubleClickCallback {
            allSelectCheckbox.callOnClick()
        }
    }

    /**
     * The name is only trimmed for the blank check; the text is sent as typed, and no request is
     * made without a student adapter.
     */
    private fun createClass() {
        val trim = classNameEditText.text.toString()
        if (trim.trim().isEmpty()) {
            toast("请填写学习小组名称")
            return
        }
        if (mSelectStudentList.size == 0) {
            toast("请选择学生")
            return
        }
        // Joins the selected ids into a bracketed list, for example ids 11 and 12 become [11,12].
        mStudentAdapter?.let {
            val arrayBuffer = StringBuffer()
            arrayBuffer.append("[")
            mSelectStudentList.forEachIndexed { index, studentBean ->
                if (studentBean.mIsSelected) {
                    if (index == 0) {
                        arrayBuffer.append("${studentBean.participantUserId}")
                    } else {
                        arrayBuffer.append(",${studentBean.participantUserId}")
                    }
                }
            }
            arrayBuffer.append("]")
            // The result arrives through requestCreateClassSuccess and is handled in
            // handleRequestCreateClassSuccess.
            mClassViewModel.requestCreateClass(LoginManager.selectOrgId, trim, LoginManager.getUserId(), arrayBuffer.toString())
        }

    }

    private fun initViewModel() {
        observe(mViewModel.getDataSuccess, ::handleGetCourseDetailSuccess)
        observe(mViewModel.failure, ::handleFailure)
        observe(mClassViewModel.failure, ::handleFailure)
        observe(mClassViewModel.requestCreateClassSuccess, ::handleRequestCreateClassSuccess)
    }

    /**
     * The progress shown here is hidden in handleGetCourseDetailSuccess.
     */
    private fun initData() {
        showProgress()
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }


    /**
     * A null result keeps the screen open; otherwise it confirms and closes.
     */
    private fun handleRequestCreateClassSuccess(classBriefBean: ClassBriefBean?) {
        classBriefBean ?: return
        toast("创建成功")
        finish()
    }

    /**
     * Receives failures from both view models, so detail and creation errors take the same path.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }

    private fun initView() {
        studentFilterTV.text = "筛选"
        studentFilterTV.setNoDoubleClickCallback {
            val studentFilterDialog = StudentFilterDialog.newInstance()
            // If a price is set, paid, unpaid and free states replace the single regular-student
            // option, giving four options; otherwise there are two; the bystander option is always
            // last.
            if (studentStateOptionList.isEmpty()) {
                if (mCourseDetailBean?.isPriceSetted() == true) {
                    studentStateOptionList.add(StudentFilterBean("已支付", FilterType.NORMAL_PAYED, null))
                    studentStateOptionList.add(StudentFilterBean("待支付", FilterType.NORMAL_UNPAY, null))
                    studentStateOptionList.add(StudentFilterBean("免学费", FilterType.NORMAL_FREE, null))
                } else {
                    studentStateOptionList.add(StudentFilterBean("正式生", FilterType.NORMAL, null))
                }
                studentStateOptionList.add(StudentFilterBean("旁听生", FilterType.BYSTAND, null))
            }
            studentFilterDialog.setStudentStateFilterData(studentStateOptionList)
            if (onlineTimeOptionList.isEmpty()) {
                onlineTimeOptionList.add(StudentFilterBean("缺勤", null, TimeFilterType.ABSENTEEISM))
                onlineTimeOptionList.add(StudentFilterBean("1-10分钟", null, TimeFilterType.IN_TEN_MINUTES))
                onlineTimeOptionList.add(StudentFilterBean("10-20分钟", null, TimeFilterType.IN_TWENTY_MINUTES))
                onlineTimeOptionList.add(StudentFilterBean("大于20分钟", null, TimeFilterType.THAN_TWENTY_MINUTES))
            }
            studentFilterDialog.setTimeFilterData(onlineTimeOptionList)
            // The dialog returns the chosen state and time types, and the list is rebuilt from
            // them.
            studentFilterDialog.setOnConfirmButtonClicked { studentStateData: ArrayList<FilterType>, classTimeFilterData: ArrayList<TimeFilterType> ->
                updateRecyclerViewData(studentStateData, classTimeFilterData)
            }
            studentFilterDialog.show(this)
        }
    }

    /**
     * 根据筛选结果更新列表
     */
    internal fun updateRecyclerViewData(studentStateData: ArrayList<FilterType>, classTimeFilterData: ArrayList<TimeFilterType>) {
        // Rebuilt from the full course detail on each confirm rather than from the shown rows, so
        // successive filters replace each other instead of stacking.
        val arrayList = ArrayList<OutClassParticipantBean>()
        mCourseDetailBean?.let {
            it.participants?.forEach { participantBean ->
                participantBean.isBystand = false
                studentStateData.forEach { filterType ->
                    when (filterType) {
                        // ALL and NORMAL pass every participant on to the time filter; the payment
                        // types below first require the matching flag.
                        FilterType.ALL -> {
                            filterOnlineTime(arrayList, participantBean, classTimeFilterData)
                        }
                        FilterType.NORMAL -> {
                            filterOnlineTime(arrayList, participantBean, classTimeFilterData)
                        }
                        FilterType.NORMAL_PAYED -> {
                            if (participantBean.isPayed) {
                                filterOnlineTime(arrayList, participantBean, classTimeFilterData)
                            }
                        }
                        FilterType.NORMAL_UNPAY -> {
                            if (participantBean.isUnpayed) {
                                filterOnlineTime(arrayList, participantBean, classTimeFilterData)
                            }
                        }
                        FilterType.NORMAL_FREE -> {
                            if (participantBean.isFree) {
                                filterOnlineTime(arrayList, participantBean, classTimeFilterData)
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        // Bystanders are appended after participants, for BYSTAND and for ALL (no state chosen, or
        // reset), which lists everyone.
        studentStateData.forEach { studentFilterTypeBean ->
            when (studentFilterTypeBean) {
                FilterType.ALL -> {
                    mCourseDetailBean?.let {
                        it.bystanders?.forEach { participantBean ->
                            participantBean.isBystand = true
                            filterOnlineTime(arrayList, participantBean, classTimeFilterData)
                        }
                    }
                }
                FilterType.BYSTAND -> {
                    if (!studentStateData.contains(FilterType.ALL)) mCourseDetailBean?.let {
                        it.bystanders?.forEach { participantBean ->
                            participantBean.isBystand = true
                            filterOnlineTime(arrayList, participantBean, classTimeFilterData)
                        }
                    }
                }
                else -> {}
            }
        }

        // Rows keep their own mIsSelected flags, so earlier choices survive a new filter.
        mStudentAdapter?.data = arrayList.toMutableList<Any>()

        // The selection is rebuilt only from the visible rows: if A and B are selected and the
        // filter hides B, only A stays selected while B's flag remains true.
        mSelectStudentList.clear()
        arrayList.forEach {
            if (it.mIsSelected)
                mSelectStudentList.add(it)
        }
        if (mSelectStudentList.size == 0) {
            noStudentSelectTV.beVisible()
        } else {
            noStudentSelectTV.beGone()
        }
        mPreRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Adds the bean at most once per call. Because forEach is inline, each return leaves this
     * method right after the first matching bucket. An empty bucket list adds the bean
     * unconditionally.
     */
    private fun filterOnlineTime(studentList: ArrayList<OutClassParticipantBean>, participantBean: OutClassParticipantBean, classTimeFilterList: ArrayList<TimeFilterType>) {
        if (classTimeFilterList.isNotEmpty()) {
            classTimeFilterList.forEach { filterType ->
                when (filterType) {
                    TimeFilterType.ABSENTEEISM -> {
                        if (participantBean.isUnAttended) {
                            studentList.add(participantBean)
                            return
                        }
                    }
                    TimeFilterType.IN_TEN_MINUTES -> {
                        // A length of 0 matches no numeric bucket and is kept only through
                        // ABSENTEEISM when isUnAttended is set.
                        if (participantBean.getOnLineTimeLength() in 1..600) {
                            studentList.add(participantBean)
                            return
                        }
                    }
                    TimeFilterType.IN_TWENTY_MINUTES -> {
                        // Both ranges include 600, so a length of exactly 600 matches either
                        // bucket; whichever comes first in the chosen list adds it, and only once.
                        if (participantBean.getOnLineTimeLength() in 600..1200) {
                            studentList.add(participantBean)
                            return
                        }
                    }
                    TimeFilterType.THAN_TWENTY_MINUTES -> {
                        if (participantBean.getOnLineTimeLength() > 1200) {
                            studentList.add(participantBean)
                            return
                        }
                    }
                }
            }
        } else {
            studentList.add(participantBean)
        }
    }

    /**
     * The horizontal preview lists the current selection, and tapping one of its items removes it.
     */
    private fun initRecyclerView() {
        previewRecycleView.layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mPreRecyclerViewAdapter = UserSelectPreviewListAdapter(mSelectStudentList, this)
        mPreRecyclerViewAdapter.setOnItemClickListener {
            handlePreListItemViewClick(it)
        }
        mPreRecyclerViewAdapter.removeFooterView()
        previewRecycleView.adapter = mPreRecyclerViewAdapter

        // The main list starts empty until the course detail arrives.
        mStudentAdapter = CourseEditStudentListAdapter(Collections.emptyList(), this, false, true)
        mStudentAdapter?.setOnItemClickListener {
            //点击checkbox状态要改变
            if (it is OutClassParticipantBean) {
                it.mIsSelected = !it.mIsSelected
                // Selecting a row never re-checks select-all; deselecting one always clears it.
                // The contains checks keep each bean in the selection once.
                if (it.mIsSelected) {
                    if (!mSelectStudentList.contains(it)) {
                        mSelectStudentList.add(it)
                    }
                } else {
                    allSelectCheckbox.isSelected = false
                    selectAllStudentTextView.text = "全选"
                    if (mSelectStudentList.contains(it)) {
                        mSelectStudentList.remove(it)
                    }
                }
                mStudentAdapter?.notifyDataSetChanged()
                mPreRecyclerViewAdapter.notifyDataSetChanged()
                if (mSelectStudentList.size == 0) {
                    noStudentSelectTV.beVisible()
                } else {
                    noStudentSelectTV.beGone()
                }
            }
        }
        mStudentAdapter?.removeFooterView()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mStudentAdapter
    }

    /**
     * 预览列表中的item被点击,就是要减去已选择列表的数,
     * 并且已选列表中对应的数据状态会有改变,并且改变数据后需要刷新列表更新
     *
     */
    private fun handlePreListItemViewClick(obj: Any) {
        // Deselects the bean in both lists and clears select-all, mirroring a row being unticked.
        if (obj !is OutClassParticipantBean) return
        obj.mIsSelected = false
        if (mSelectStudentList.contains(obj)) {
            mSelectStudentList.remove(obj)
        }
        allSelectCheckbox.isSelected = false
        selectAllStudentTextView.text = "全选"
        mPreRecyclerViewAdapter.notifyDataSetChanged()
        mStudentAdapter?.notifyDataSetChanged()
        noStudentSelectTV.beVisibleIf(mSelectStudentList.isEmpty())
    }

    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?) {
        // Progress is hidden even when the result is null, which leaves both lists empty.
        hideProgress()
        courseDetailBean ?: return
        mCourseDetailBean = courseDetailBean
        setStudentRecycleViewData()
    }

    private fun setStudentRecycleViewData() {
        // Runs only when the student adapter exists. Participants come first with isBystand false,
        // then bystanders with isBystand true, and all are preselected and added to
        // mSelectStudentList.
        mStudentAdapter?.let {
            val mutableList = ArrayList<OutClassParticipantBean>()
            mCourseDetailBean?.let { courseBean ->
                courseBean.participants?.forEach { theParticipantBean ->
                    theParticipantBean.isBystand = false
                    theParticipantBean.mIsSelected = true
                    mutableList.add(theParticipantBean)
                }
            }
            mCourseDetailBean?.let {
                it.bystanders?.forEach { theParticipantBean ->
                    theParticipantBean.isBystand = true
                    theParticipantBean.mIsSelected = true
                    mutableList.add(theParticipantBean)
                }
            }

            it.data = mutableList.toMutableList<Any>()
            if (mutableList.size > 0) {
                mSelectStudentList.addAll(mutableList)
            }
            mPreRecyclerViewAdapter.notifyDataSetChanged()
            if (mSelectStudentList.size > 0) {
                noStudentSelectTV.beGone()
            } else {
                noStudentSelectTV.beVisible()
            }

            // Marks select-all as on to match the preselected rows.
            allSelectCheckbox.isSelected = true
            selectAllStudentTextView.text = "全不选"
        }
    }

    companion object {
        /**
         * The extra key callers must set to the schedule id when starting this activity.
         */
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
    }

    /**
     * Supplies the layout whose synthetic view accessors this class uses.
     */
    override fun layoutId(): Int {
        return R.layout.activity_quickly_create_class
    }
}
