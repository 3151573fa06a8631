/*
 * Shows and edits the attendance of one course schedule: a header with the lecturer's and
 * assistant's status, class period, remark and photo, above a paged list of students that can be
 * selected for batch status changes. initialize registers the LiveData observers, builds the
 * refreshable list and its header, wires the header clicks and then requests page 1. Every change
 * goes through editAttendance, and a successful edit reloads from page 1 so header and list show
 * the server's state. A picked photo is uploaded first, and the returned URL is then saved the
 * same way. mCurrentPage and the course start and end times are shared between the load handlers
 * and the pickers.
 */
package com.dalvator.teacher.modules.management.attendance

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleSelectDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.TwoSlidingChoiceView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.AttendanceEditBean
import com.dalvator.teacher.bean.AttendanceStudentBean
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.ScheduleAttendanceBean
import com.dalvator.teacher.bean.ToClassStatusBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.management.SuperViewModel
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_attendance_detail.*
import kotlinx.android.synthetic.main.activity_attendance_detail_header.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

/**
 * The launching intent must carry COURSE_SCHEDULE_ID, because loadData dereferences the id with !!
 * and throws if it is absent.
 */
class AttendanceDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key read in beforeOnCreate; its value identifies the schedule for every
         * load and edit request.
         */
        const val COURSE_SCHEDULE_ID = "course_schedule_id"
    }

    /**
     * Serves both loading the schedule attendance and saving edits; its success and failure
     * streams are observed in initViewModel.
     */
    val mViewModel: SuperViewModel by viewModel()

    /**
     * Used only for the photo upload; its success result feeds editAttendance with the file URL.
     */
    private val mUploadFileViewModel: UploadFileViewModel by viewModel()

    /**
     * Stays null if the extra is missing; loads use !! on it, while edits fall back to an empty
     * id.
     */
    private var mCourseScheduleId: String? = null

    /**
     * Set, together with mCourseEndTime, by each successful load that carries a schedule;
     * showSelectTime does nothing until both are non-empty.
     */
    private var mCourseStartTime: String? = null

    private var mCourseEndTime: String? = null

    /**
     * Created lazily with an empty list. The shown code fills it with the students list or a
     * single CourseEmptyBean placeholder, so loops over its data check for AttendanceStudentBean.
     */
    private val mAdapter by lazy {
        AttendanceListAdapter(mutableListOf(), this)
    }

    /**
     * Assigned in initRecyclerView; initView and every load handler use it, so they must run after
     * that point.
     */
    private lateinit var mHeadView: View

    /**
     * A page returning fewer rows than this marks the list as complete, e.g. 37 students on page 1
     * switches load-more to no-more-data.
     */
    private var mPageSize: Int = 100

    /**
     * Starts at 1. onLoadMore increments it before requesting, and a failed load rolls it back so
     * the same page is asked for again.
     */
    private var mCurrentPage: Int = 1

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
    }

    override fun initialize() {
        super.initialize()
        // Observers are registered before refreshData starts the first request, and
        // initRecyclerView must precede initView because it creates mHeadView.
        initViewModel()
        initRecyclerView()
        initView()
        refreshData()
    }

    override fun layoutId(): Int {
        return R.layout.activity_attendance_detail
    }

    private fun initViewModel() {
        observe(mViewModel.mScheduleAttendanceSuccess, ::handleScheduleAttendanceSuccess)
        // Load failures go to a handler that also rolls back mCurrentPage before the shared
        // failure handling.
        observe(mViewModel.mScheduleAttendanceFailure, ::handleScheduleAttendanceLoadFailure)
        observe(mViewModel.mEditAttendanceSuccess, ::editAttendanceSuccess)
        // Edit and upload failures use the shared handler directly and leave mCurrentPage
        // unchanged.
        observe(mViewModel.mEditAttendanceFailure, ::handleScheduleAttendanceFailure)
        observe(mUploadFileViewModel.mUploadFileSuccess, ::handleUploadImageSuccess)
        observe(mUploadFileViewModel.mUploadFileFailure, ::handleScheduleAttendanceFailure)
    }

    private fun refreshData() {
        // Resets paging and re-enables load-more, which an empty first page or a short page may
        // have switched off.
        mCurrentPage = 1
        refreshView.setPullLoadEnable(true)
        refreshView.setNoMoreData(false)
        loadData()
    }

    private fun loadData() {
        // Only page 1 sends the flag "1"; later pages send "0", and the success handler then takes
        // its append branch for the students.
        if (mCurrentPage == 1) {
            mViewModel.getScheduleAttendance(
                mCourseScheduleId!!,
                withScheduleAttendance = "1",
                page = mCurrentPage,
                pageSize = mPageSize
            )
        } else {
            mViewModel.getScheduleAttendance(
                mCourseScheduleId!!,
                withScheduleAttendance = "0",
                page = mCurrentPage,
                pageSize = mPageSize
            )
        }
    }

    private fun initRecyclerView() {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setNoMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                // The page advances before the request; handleScheduleAttendanceLoadFailure undoes
                // this if the request fails.
                mCurrentPage++
                loadData()
            }
        })
        // The header is inflated into the adapter and kept in mHeadView; it stays invisible until
        // the first successful load fills it.
        mHeadView = mAdapter.setHeaderView(
            R.layout.activity_attendance_detail_header,
            mRecyclerView
        )
        mHeadView.beInvisible()
        mAdapter.removeFooterView()
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        // Child clicks inside rows are handed to AttendanceItemClickListener, which receives this
        // activity.
        mAdapter.setOnItemChildClickListener(AttendanceItemClickListener(this))
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            onBackPressedSupport()
        }
        // The lecturer and assistant rows open the same status picker, remark editor and time
        // picker with different flags, so each edit lands in the matching bean slot of
        // editAttendance.
        mHeadView.lectureToClassStatusLayout.setNoDoubleClickCallback {
            selectToClassStatus(isLecturer = true)
        }
        mHeadView.assistantStateLayout.setNoDoubleClickCallback {
            selectToClassStatus(isLecturer = false, isAssistant = true)
        }
        mHeadView.takeBtn.setNoDoubleClickCallback {
            showSelectImagePanel()
        }
        mHeadView.deleteImageButton.setNoDoubleClickCallback {
            // Deleting the photo sends an empty image URL with no lecturer, assistant or student
            // changes; a successful edit then reloads the header.
            editAttendance(null, null, tempImageUrl = "")
        }
        mHeadView.lectureRemarkLayout.setNoDoubleClickCallback {
            setRemark(isLecturer = true, defaultMessage = mHeadView.lectureRemarkInfoTV.text.toString())
        }
        mHeadView.assistantRemarkLayout.setNoDoubleClickCallback {
            setRemark(isLecturer = false, isAssistant = true, defaultMessage = mHeadView.assistantRemarkInfoTV.text.toString())
        }
        mHeadView.lectureCourseTimeLayout.setNoDoubleClickCallback {
            showSelectTime(isLecturer = true)
        }
        mHeadView.assistantCourseTimeLayout.setNoDoubleClickCallback {
            showSelectTime(isLecturer = false, isAssistant = true)
        }
        // Acts as select-all: checking marks every non-bystander student, unchecking clears every
        // student, then the list is redrawn and the batch button is re-evaluated.
        mHeadView.privacyCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            // Bystanders can never be selected for batch attendance
            mAdapter.data?.forEach {
                if (it is AttendanceStudentBean) {
                    if (it.isBystander()) {
                        it.mIsSelect = false
                    } else {
                        it.mIsSelect = isChecked
                    }
                }
            }
            mAdapter.notifyDataSetChanged()
            checkBatchAttendanceStatus()
        }
        mHeadView.batchAttendanceTV.setNoDoubleClickCallback {
            // Gathers the user_id of every selected student and opens the status picker with both
            // staff flags false, so only the student list is sent.
            val list = mutableListOf<String>()
            mAdapter.data?.forEach {
                if (it is AttendanceStudentBean) {
                    if (it.mIsSelect) {
                        list.add(it.user_id)
                    }
                }
            }
            selectToClassStatus(isLecturer = false, isAssistant = false, studentIds = list)
        }
    }

    /**
     * Enables the batch button only when at least one student row is selected; with no students,
     * or only the placeholder row, it stays disabled.
     */
    internal fun checkBatchAttendanceStatus() {
        var isCanOperation = false
        mAdapter.data?.forEach {
            if (it is AttendanceStudentBean) {
                if (it.mIsSelect) {
                    isCanOperation = true
                }
            }
        }
        mHeadView.batchAttendanceTV.isEnabled = isCanOperation
    }

    private fun handleUploadImageSuccess(uploadResult: UploadFileResult?) {
        // A null upload result passes a null URL. The progress shown for the upload stays on until
        // the edit request succeeds or fails.
        editAttendance(null, null, tempImageUrl = uploadResult?.file_url)
    }

    /**
     * The Boolean result is ignored; any success reloads from page 1 so the header and list show
     * what the server saved.
     */
    private fun editAttendanceSuccess(isSuccess: Boolean?) {
        hideProgress()
        refreshData()
    }

    private fun handleScheduleAttendanceSuccess(scheduleAttendanceBean: ScheduleAttendanceBean?) {
        // The header becomes visible on any successful response, even when schedule is null.
        mHeadView.beVisible()
        hideProgress()
        // Header fields are only written when schedule is present. Sections whose data is missing
        // keep the text they showed before.
        if (scheduleAttendanceBean?.schedule != null) {
            mHeadView.courseNametTV.text = scheduleAttendanceBean.schedule.course_name
            mHeadView.scheduleNameTV.text = scheduleAttendanceBean.schedule.course_content
            if (scheduleAttendanceBean?.schedule?.attendance != null) {
                // Without a photo only the take button is offered; with one, the image and its
                // delete button replace it.
                if (scheduleAttendanceBean.schedule.attendance.image_path.isNullOrEmpty()) {
                    mHeadView.showImageTV.beGone()
                    mHeadView.deleteImageButton.beGone()
                    mHeadView.takeBtn.beVisible()
                } else {
                    mHeadView.takeBtn.beGone()
                    mHeadView.showImageTV.beVisible()
                    mHeadView.deleteImageButton.beVisible()
                    mHeadView.showImageTV.loadFromUrl(scheduleAttendanceBean.schedule.attendance.image_path)
                }
                // Only period_start is checked. The range shows both times formatted by
                // TimeUtils.getMStr and joined with a dash; otherwise a grey placeholder is shown.
                if (scheduleAttendanceBean?.schedule?.attendance?.lecturer?.period_start != null) {
                    val periodStart = scheduleAttendanceBean?.schedule?.attendance?.lecturer?.period_start
                    val periodEnd = scheduleAttendanceBean?.schedule?.attendance?.lecturer?.period_end
                    val periodStartHM = TimeUtils.getMStr(periodStart)
                    val periodEndHM = TimeUtils.getMStr(periodEnd)
                    mHeadView.lectureTimeTV.text = "$periodStartHM-$periodEndHM"
                    mHeadView.lectureTimeTV.setTextColorRes(R.color.color_black1)
                } else {
                    mHeadView.lectureTimeTV.setTextColorRes(R.color.color_text_999999)
                    mHeadView.lectureTimeTV.text = "未设置"
                }
                if (scheduleAttendanceBean?.schedule?.attendance?.assistant?.period_start != null) {
                    val periodStart = scheduleAttendanceBean.schedule.attendance.assistant.period_start
                    val periodEnd = scheduleAttendanceBean.schedule.attendance.assistant.period_end
                    val periodStartHM = TimeUtils.getMStr(periodStart)
                    val periodEndHM = TimeUtils.getMStr(periodEnd)
                    mHeadView.assistantTimeTV.text = "$periodStartHM-$periodEndHM"
                    mHeadView.assistantTimeTV.setTextColorRes(R.color.color_black1)
                } else {
                    mHeadView.assistantTimeTV.setTextColorRes(R.color.color_text_999999)
                    mHeadView.assistantTimeTV.text = "未设置"
                }
            }
            if (scheduleAttendanceBean?.schedule?.lecturer != null) {
                mHeadView.lectureNameTV.text = scheduleAttendanceBean.schedule.lecturer.user_name
                mHeadView.lectureImageIV.loadUserCircleIcon(
                    scheduleAttendanceBean.schedule.lecturer.image_file_addr,
                    DisplayUtils.dp2pxf(this, 16f)
                )
            }
            // Divider and assistant block are mutually exclusive: an assistant hides viewLine and
            // shows the block, and no assistant does the reverse.
            if (scheduleAttendanceBean?.schedule?.assistant != null) {
                mHeadView.viewLine.beGone()
                mHeadView.assistantContainerLayout.beVisible()
                mHeadView.assistantNameTV.text = scheduleAttendanceBean.schedule.assistant.user_name
                mHeadView.assistantAvatarIV.loadUserCircleIcon(
                    scheduleAttendanceBean.schedule.assistant.image_file_addr,
                    DisplayUtils.dp2pxf(this, 16f)
                )
            } else {
                mHeadView.viewLine.beVisible()
                mHeadView.assistantContainerLayout.beGone()
            }
            // Stored for showSelectTime, which builds its choices from these two values.
            mCourseStartTime = scheduleAttendanceBean.schedule.course_time
            mCourseEndTime = scheduleAttendanceBean.schedule.course_end_time
            if (scheduleAttendanceBean.schedule.course_time.isNullOrEmpty()) {
                promptLayout.beGone()
            } else {
                // Show the prompt when the course starts more than 1800 (half an hour) from now
                if (TimeUtils.getLongTimeDuration(
                        TimeUtils.getCurrentLongTime(),
                        scheduleAttendanceBean.schedule.course_time
                    ) > 1800
                ) {
                    promptLayout.beVisible()
                } else {
                    promptLayout.beGone()
                }
            }
            if (scheduleAttendanceBean?.schedule?.attendance?.lecturer != null) {
                mHeadView.lectureRemarkInfoTV.text =
                    scheduleAttendanceBean.schedule.attendance.lecturer.note
                // State codes "1", "2" and "3" map to labels in black; any other value, including
                // null, gives a grey placeholder label.
                when (scheduleAttendanceBean.schedule.attendance.lecturer.state) {
                    "1" -> {
                        mHeadView.lectureStateTV.text = "到课"
                        mHeadView.lectureStateTV.setTextColorRes(R.color.color_black1)
                    }
                    "2" -> {
                        mHeadView.lectureStateTV.text = "缺勤"
                        mHeadView.lectureStateTV.setTextColorRes(R.color.color_black1)
                    }
                    "3" -> {
                        mHeadView.lectureStateTV.text = "请假"
                        mHeadView.lectureStateTV.setTextColorRes(R.color.color_black1)
                    }
                    else -> {
                        mHeadView.lectureStateTV.text = "未考勤"
                        mHeadView.lectureStateTV.setTextColorRes(R.color.color_text_999999)
                    }
                }
            }
            // Same mapping as the lecturer's, applied to the assistant's state and note.
            if (scheduleAttendanceBean?.schedule?.attendance?.assistant != null) {
                mHeadView.assistantRemarkInfoTV.text =
                    scheduleAttendanceBean.schedule.attendance.assistant.note
                when (scheduleAttendanceBean.schedule.attendance.assistant.state) {
                    "1" -> {
                        mHeadView.assistantStateTV.text = "到课"
                        mHeadView.assistantStateTV.setTextColorRes(R.color.color_black1)
                    }
                    "2" -> {
                        mHeadView.assistantStateTV.text = "缺勤"
                        mHeadView.assistantStateTV.setTextColorRes(R.color.color_black1)
                    }
                    "3" -> {
                        mHeadView.assistantStateTV.text = "请假"
                        mHeadView.assistantStateTV.setTextColorRes(R.color.color_black1)
                    }
                    else -> {
                        mHeadView.assistantStateTV.text = "未考勤"
                        mHeadView.assistantStateTV.setTextColorRes(R.color.color_text_999999)
                    }
                }
            }
        }
        // Page 1 replaces the list. An empty or null students list shows a placeholder row and
        // disables load-more until the next refreshData.
        if (mCurrentPage == 1) {
            if (scheduleAttendanceBean?.students.isNullOrEmpty()) {
                mAdapter.setData(arrayListOf(CourseEmptyBean("本节课没有学生")))
                refreshView.setPullLoadEnable(false)
            } else {
                mAdapter.setData(scheduleAttendanceBean!!.students)
                // A short first page, e.g. 37 of 100, means there is nothing more to load.
                if ((scheduleAttendanceBean.students?.size ?: 0) < mPageSize) {
                    refreshView.setNoMoreData(true)
                }
            }
        } else {
            // Later pages append only non-empty results; a null or short result, with its size
            // taken as 0 when null, ends paging.
            if (!scheduleAttendanceBean?.students.isNullOrEmpty()) {
                mAdapter.addAllData(scheduleAttendanceBean!!.students)
            }
            if ((scheduleAttendanceBean?.students?.size ?: 0) < mPageSize) {
                refreshView.setNoMoreData(true)
            }
        }
        // Resets select-all after every load; CompoundButton calls the listener only if the box
        // was checked, which then clears all selections.
        mHeadView.privacyCheckBox.isChecked = false
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        // Recomputed because the list was just replaced or extended.
        checkBatchAttendanceStatus()
    }

    private fun showSelectImagePanel() {
        // Single-image picker with a camera option. Only the first chosen file is uploaded, and
        // progress stays on until the follow-up edit completes or the upload fails.
        Album.image(this)
            .singleChoice()
            .columnCount(4)
            .camera(true)
            .widget(
                Widget.newLightBuilder(this)
                    .title(getString(R.string.item_pick_album))
                    .statusBarColor(Color.WHITE)
                    .toolBarColor(Color.WHITE)
                    .build()
            )
            .onResult {
                if (it.isNotEmpty()) {
                    showProgress()
                    mUploadFileViewModel.uploadImageFile(File(it[0].path), 1)
                }
            }
            .start()
    }

    /**
     * The flags are independent: each true flag, and a non-empty studentId, sends its own edit
     * request with the trimmed text, so one dialog can trigger several requests.
     */
    internal fun setRemark(
        isLecturer: Boolean,
        isAssistant: Boolean = false,
        studentId: String? = null,
        defaultMessage: String
    ) {
        MyEditDialog(this).setTitle("备注")
            .setDefaultContentText(defaultMessage)
            .setHint("请输入备注").setEditFinishNoDismissListener { dialog, contentStr ->
                dialog.dismiss()
                if (isLecturer) {
                    editAttendance(
                        AttendanceEditBean(
                            note = contentStr.trim().toString()
                        ), null, null
                    )
                }
                if (isAssistant) {
                    editAttendance(
                        null,
                        AttendanceEditBean(
                            note = contentStr.trim().toString()
                        )
                    )
                }
                // A student note is sent as a one-item student list keyed by userID.
                if (!studentId.isNullOrEmpty()) {
                    editAttendance(
                        null, null, arrayListOf(
                            AttendanceEditBean(
                                userID = studentId,
                                note = contentStr.trim().toString()
                            )
                        )
                    )
                }
            }.show()
    }

    /**
     * Offers three states with ids "1", "2" and "3". The chosen id becomes the state in one
     * request per true flag, plus one request covering every id in studentIds.
     */
    internal fun selectToClassStatus(isLecturer: Boolean, isAssistant: Boolean = false, studentIds: List<String>? = null) {
        val list = mutableListOf<ToClassStatusBean>()
        list.add(ToClassStatusBean("1", "到课"))
        list.add(ToClassStatusBean("2", "缺勤"))
        list.add(ToClassStatusBean("3", "请假"))
        // Dialog height is two fifths of the screen height, e.g. 2000 px gives 800 px.
        val dialogHeight = (DisplayUtils.getScreenHeightPixels(this) * 2 / 5f).toInt()
        SingleSelectDialog(this, dialogHeight, "到课状态", list)
            .setOnSelectListener {
                if (isLecturer) {
                    editAttendance(
                        AttendanceEditBean(
                            state = it.getId()
                        ), null
                    )
                }
                if (isAssistant) {
                    editAttendance(
                        null,
                        AttendanceEditBean(
                            state = it.getId()
                        )
                    )
                }
                if (!studentIds.isNullOrEmpty()) {
                    val arrayListSF = arrayListOf<AttendanceEditBean>()
                    // Each student gets its own bean with the same state, and all of them are sent
                    // in one request.
                    studentIds.forEach { id ->
                        arrayListSF.add(
                            AttendanceEditBean(
                                userID = id,
                                state = it.getId()
                            )
                        )
                    }
                    editAttendance(
                        null, null, arrayListSF
                    )
                }
            }.show()
    }

    private fun handleScheduleAttendanceLoadFailure(failure: Failure) {
        // Rolls back the page advanced by onLoadMore so the next load-more asks for the same page
        // again; page 1 is never decremented.
        if (mCurrentPage > 1) {
            mCurrentPage--
        }
        handleScheduleAttendanceFailure(failure)
    }

    /**
     * Stops both indicators because the failure may come from a refresh, a load-more, an upload or
     * an edit.
     */
    private fun handleScheduleAttendanceFailure(failure: Failure) {
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * Every edit passes through here: beans are serialised to JSON, null beans stay null, and a
     * missing schedule id becomes an empty string. Progress is hidden by editAttendanceSuccess or
     * by the failure handler.
     */
    internal fun editAttendance(
        lecturerBean: AttendanceEditBean?,
        assistantBean: AttendanceEditBean?,
        studentBean: ArrayList<AttendanceEditBean>? = null,
        tempImageUrl: String? = null
    ) {
        showProgress()
        mViewModel.editAttendance(
            mCourseScheduleId ?: "",
            lecturerBean?.toJson(),
            assistantBean?.toJson(),
            studentBean?.toJson(),
            tempImageUrl
        )
    }

    private fun showSelectTime(isLecturer: Boolean, isAssistant: Boolean = false) {
        // Returns silently until a load has supplied both course times.
        if (mCourseStartTime.isNullOrEmpty()) {
            return
        }
        if (mCourseEndTime.isNullOrEmpty()) {
            return
        }
        val hourList = mutableListOf<String>()
        val minList = mutableListOf<String>()
        val courseStartTimeList = mutableListOf<String>()
        val courseDurationTimeList = mutableListOf<String>()
        var selectCourseStartTimePosition = 0
        var selectCourseDurationTimePosition = 0
        // Fallback length in minutes, used when the start-to-end difference is not positive.
        var duration = 120
        val longTime =
            TimeUtils.getLongTimeDuration(mCourseStartTime ?: "", mCourseEndTime ?: "")
        if (longTime > 0) {
            // The difference divided by 60 and truncated, e.g. 5400 gives 90 minutes.
            duration = (longTime / 60).toInt()
        }
        // Minute offsets from 30 minutes before the course start to 60 minutes after its end, in 5-minute steps
        val range = -30..(duration + 60) step 5
        // index counts every step of the range, including steps whose time TimeUtils cannot
        // compute.
        var index = 0
        range.forEach {
            // Offset 0 is the course start, which is preselected in the first column; with the
            // range starting at -30 in steps of 5, it sits at index 6.
            if (it == 0) {
                selectCourseStartTimePosition = index
            }
            // Preselects the end: duration rounded up to a multiple of 5, e.g. 47 gives 47 + (5 -
            // 2) % 5 = 50, while 45 stays 45. It always falls inside the range, which runs to
            // duration + 60.
            if (it == duration + (5 - duration % 5) % 5) {
                selectCourseDurationTimePosition = index
            }
            index++
            val pair = TimeUtils.addMinReturnHM(mCourseStartTime, it)
            // Each offset becomes a pair relative to the course start. The first element fills
            // hourList and courseStartTimeList, the second fills minList and
            // courseDurationTimeList.
            if (pair != null) {
                hourList.add(pair.first)
                minList.add(pair.second)
                courseStartTimeList.add(pair.first)
                courseDurationTimeList.add(pair.second)
            }
        }
        // The columns display the second element of each pair, while the saved period uses the
        // first element at the chosen positions.
        TwoSlidingChoiceView().show(
            "上课时间",
            this,
            minList,
            courseDurationTimeList,
            "开始时间",
            "结束时间",
            Pair(selectCourseStartTimePosition, selectCourseDurationTimePosition)
        ) { option1, option2, option1Pos, option2Pos ->
            if (isLecturer) {
                // Lecturer and assistant receive the same kind of start and end values; the flags
                // only choose which bean slot is filled.
                editAttendance(
                    AttendanceEditBean(
                        periodStart = hourList[option1Pos],
                        periodEnd = courseStartTimeList[option2Pos]
                    ), null
                )
            }
            if (isAssistant) {
                editAttendance(
                    null,
                    AttendanceEditBean(
                        periodStart = hourList[option1Pos],
                        periodEnd = courseStartTimeList[option2Pos]
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        // Notifies any observer registered under key_refresh_attendance on every destroy, whether
        // or not an edit happened.
        ObservableManager.get().notify("key_refresh_attendance", 0)
        super.onDestroy()
    }

}
