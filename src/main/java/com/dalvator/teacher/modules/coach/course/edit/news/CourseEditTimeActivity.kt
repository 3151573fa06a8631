/*
 * Lets a teacher change one scheduled course's start time and duration. It loads the course detail
 * for the schedule id passed in the intent, shows the current values, and sends an edit request
 * when the user picks a new value. Loaded detail fills mCourseDetailBean and the reused
 * mCourseDurationEditBean, and both click handlers write into that bean through
 * requestEditCourseTime. A successful edit broadcasts refresh events and reloads the detail, and
 * both handlers ignore taps until the first load has completed.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.extensions.toStringFloat
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.SelectCourseDurationView
import com.dalvator.common.view.SelectCourseTimeView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.SingleCourseEditBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import kotlinx.android.synthetic.main.activity_course_edit_time.*
import org.koin.android.viewmodel.ext.android.getViewModel

class CourseEditTimeActivity : BaseActivity() {
    /**
     * Set in beforeOnCreate, so it is ready before initialize starts the first detail request.
     */
    private lateinit var mCourseScheduleId: String

    /**
     * One edit bean is kept for the whole screen, so a duration edit reuses the start time stored
     * by the last detail load.
     */
    private var mCourseDurationEditBean = SingleCourseEditBean()
    var mCourseDetailBean: CourseDetailOutClassBean? = null


    companion object {
        const val COURSE_SCHEDULE_ID = "courseScheduleId"
        const val CAN_NOT_EDIT_MSG = "课程已开始，不能修改此项"
        const val RTMP_CAN_NOT_EDIT_MSG = "录播转直播课即将开始，不能修改此项"
    }

    private val mViewModel: CourseDetailViewModel by lazy {
        getViewModel(CourseDetailViewModel::class)
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        // The extra is required, because the non-null assertion throws if the intent does not
        // carry it.
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)!!
    }

    override fun layoutId(): Int {
        return R.layout.activity_course_edit_time
    }

    /**
     * Views and observers are wired before the first load, so its result always has a handler and
     * the click targets exist.
     */
    override fun initialize() {
        super.initialize()
        initView()
        initViewModel()
        initCourseData(true)
    }

    private fun initViewModel() {
        observe(this, mViewModel.getDataSuccess, ::handleGetCourseDetailSuccess)
        observe(this, mViewModel.editCourseSuccess, ::handleEditBack)
        observe(this, mViewModel.editCourseFailure, ::handleEditCourseFailure)
    }


    private fun handleEditCourseFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun initCourseData(isShowProgress: Boolean) {
        if (isShowProgress) {
            showProgress()
        }
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }

    private fun initView() {
        courseStartTimeLayout.setNoDoubleClickCallback {
            if (mCourseDetailBean == null) return@setNoDoubleClickCallback
            // Editing is blocked before any picker opens, in the same order in both handlers: the
            // general edit check first, then the recorded-to-live check.
            if (mCourseDetailBean?.isCanEdit() == false) {
                toast(CAN_NOT_EDIT_MSG)
                return@setNoDoubleClickCallback
            }
            if (mCourseDetailBean?.isCanNotRTMPChangeTime() == true) {
                toast(RTMP_CAN_NOT_EDIT_MSG)
                return@setNoDoubleClickCallback
            }
            // Both default-position lookups read the stored course time, and an empty string is
            // passed when no time is set.
            val cuntime =
                SelectCourseTimeView.getHourAndDefaultSelectPosition(mCourseDetailBean?.courseTime ?: "")
            val date = SelectCourseTimeView.getDaysAndDefaultPosition(mCourseDetailBean?.courseTime ?: "")
            val defaultPos = Triple(date.first, cuntime.first, cuntime.second)
            SelectCourseTimeView().showSelectCourseTimeDialog(
                this,
                date.second,
                cuntime.third,
                SelectCourseTimeView.minutes,
                defaultPos, "开始时间"
            ) { selectDate, selectTime, selectMin ->
                val course =
                    "$selectDate ${if (selectTime.length < 2) "0$selectTime" else selectTime}:${if (selectMin.length < 2) "0$selectMin" else selectMin}:00"
                // The picked values are zero-padded into seconds-precision text, so hour 9 and
                // minute 5 on the picked date give "date 09:05:00". Only times that
                // TimeUtils.compareCurrentTime accepts are sent; otherwise a SingleButtonDialog is
                // built instead.
                if (!TimeUtils.compareCurrentTime(
                        course
                    )
                ) {
                    SingleButtonDialog(
                        this,
                        "",
                        "课程开始时间不能小于当前时间",
                        getStringExt(R.string.i_know)
                    )

                } else {
                    requestEditCourseTime(course, null)
                }
            }
        }


        courseDurationLayout.setNoDoubleClickCallback {
            if (mCourseDetailBean == null) return@setNoDoubleClickCallback
            if (mCourseDetailBean?.isCanEdit() == false) {
                toast(CAN_NOT_EDIT_MSG)
                return@setNoDoubleClickCallback
            }

            if (mCourseDetailBean?.isCanNotRTMPChangeTime() == true) {
                toast(RTMP_CAN_NOT_EDIT_MSG)
                return@setNoDoubleClickCallback
            }
            // duration options from 15 minutes upward in 5-minute steps
            val datas = ArrayList<String>()
            // This gives 66 options, from 15 minutes (i = 0) up to 340 minutes (i = 65).
            for (i in 0..65) {
                datas.add("${(3 + i) * 5}分钟")
            }
            // The selection callback sends 60 minutes when it receives null.
            SelectCourseDurationView().show(
                this,
                "课程时长",
                datas,
                2,
                { requestEditCourseTime(null, if (it == null) 60 else it) },
                { })
        }

        titleView.setOnBackClickListener {
            onBackPressedSupport()
        }
    }

    /**
     * Either argument may be null, and a call may change the start, the duration, or both. In
     * every case the end time is computed and the whole bean is sent.
     */
    fun requestEditCourseTime(startTimeStr: String?, duration: Int?) {
        if (startTimeStr != null) {
            mCourseDurationEditBean.startTime = startTimeStr
            // A new start keeps the stored duration, so a start of 10:00 with a stored duration of
            // 45 gives an end of 10:45. A null duration adds 0 minutes.
            mCourseDurationEditBean.endTime = TimeUtils.addMin(
                mCourseDurationEditBean.startTime,
                mCourseDurationEditBean.duration ?: 0
            )
        }

        if (duration != null) {
            // A new duration is added to the stored start time, but the bean's duration field is
            // left unchanged until the next detail load.
            mCourseDurationEditBean.endTime = TimeUtils.addMin(
                mCourseDurationEditBean.startTime,
                duration
            )
        }

        requestEditSingleCourse(mCourseDurationEditBean)
    }

    private fun requestEditSingleCourse(editBean: SingleCourseEditBean) {
        // A missing detail also fails this check, so the edit is refused with a toast and no
        // request is sent.
        if (mCourseDetailBean?.isCanEdit() == true) {

        } else {
            toast(CAN_NOT_EDIT_MSG)
            return
        }

        showProgress()
        mViewModel.requestEditSingleCourse(editBean)
    }

    private fun handleEditBack(isSuccess: Boolean?) {
        // Any non-null result, including false, triggers both refresh broadcasts and a reload of
        // the detail with progress shown.
        isSuccess?.let {
            //刷新课程列表 课程详情
            ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
            ObservableManager.get().notify("KEY_REFRESH_COURSE_Detail_DATA", true)
            initCourseData(true)
        }
    }

    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?) {
        // The progress indicator is hidden even when the detail is null, and a null detail leaves
        // all stored state unchanged.
        hideProgress()
        courseDetailBean?.run {
            mCourseDetailBean = courseDetailBean
            initEditBean(mCourseDurationEditBean)

            // The duration comes from courseMoreDetail, and a missing value becomes 0.
            val courseDuration = courseDetailBean.courseMoreDetail?.courseDuration?.toInt() ?: 0
            mCourseDurationEditBean.duration = courseDuration
            mCourseDurationEditBean.startTime = courseTime
            // set text
            val newCourseTime = TimeUtils.getMDHMWeekHMStr(courseTime) ?: ""
            courseStartTimeTextView.text = newCourseTime
            // The displayed text uses getSchedlueDuration(). For example, 45 is shown as "45分钟",
            // 120 as "2小时", and 90 as 1.5 hours via toStringFloat(1).
            val courseDur = if (getSchedlueDuration() < 60) {
                "${getSchedlueDuration()}分钟"
            } else if (getSchedlueDuration() % 60 == 0) {
                "${getSchedlueDuration() / 60}小时"
            } else {
                "${(getSchedlueDuration().toFloat() / 60).toStringFloat(1)}小时"
            }
            courseDurationTextView.text = courseDur


        }
    }
}
