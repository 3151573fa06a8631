/*
 * An Android screen that collects a start date, a start time with a duration in minutes, and a
 * lesson name, then submits one schedule entry for a course through CourseDetailViewModel. The
 * course id and name come from intent extras, and the three layouts open dialogs whose callbacks
 * write into the shared fields mScheduleStartDate, mSelectTime, mSelectDuration and mCourseName.
 * The title bar's right button checks those fields, builds start and end timestamps, shows
 * progress and calls addClassSchedule. The view model's success and failure streams hide the
 * progress, and success also broadcasts a refresh key and closes the screen.
 */
package com.dalvator.teacher.modules.management.course

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.SelectScheduleTimeView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseScheduleBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import kotlinx.android.synthetic.main.activity_add_schedule_to_class_course.*
import org.koin.android.viewmodel.ext.android.viewModel

class AddScheduleToClassCourseActivity : BaseActivity() {

    /**
     * Intent extra keys read in beforeOnCreate; callers must supply both, since the fields they
     * fill are declared as non-null String.
     */
    companion object {
        const val COURSE_NAME = "courseName"
        const val COURSE_ID = "courseId"
    }


    private val mClassCourseViewModel: CourseDetailViewModel by viewModel()

    private var mCourseId: String = ""
    private var mCourseName: String = ""
    /**
     * Duration from the time picker, shown as minutes; 0 means not chosen yet, which the submit
     * check rejects.
     */
    private var mSelectDuration = 0
    /**
     * Date from the date picker; on submit it is joined with mSelectTime by a single space to form
     * the start timestamp.
     */
    private var mScheduleStartDate: String = ""
    /**
     * Time from the picker, such as the default "12:00"; submit appends ":00", so "12:00" becomes
     * "12:00:00".
     */
    private var mSelectTime: String = ""

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mCourseName = intent.getStringExtra(COURSE_NAME)
        mCourseId = intent.getStringExtra(COURSE_ID)
    }

    override fun layoutId(): Int {
        return R.layout.activity_add_schedule_to_class_course
    }

    override fun initialize() {
        super.initialize()
        initViewModel()

        initView()
    }

    private fun initViewModel() {
        observe(mClassCourseViewModel.addClassScheduleSuccess, ::handleAddClassScheduleSuccess)
        observe(mClassCourseViewModel.addClassScheduleFailure, ::handleAddClassScheduleFailure)
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            onBackPressedSupport()
        }

        // Checks run in a fixed order (date, then time and duration, then name), and each failure
        // shows a toast and returns early; when mCourseId is empty nothing is sent and no toast
        // appears.
        titleView.setRightButtonListener(null) {
            if (mScheduleStartDate.isEmpty()) {
                toast("请选择开始日期")
                return@setRightButtonListener
            }
            if (mSelectTime.isEmpty() || mSelectDuration <= 0) {
                toast("请选择开始时间")
                return@setRightButtonListener
            } else {
                if (mCourseName.trim().isEmpty()) {
                    toast("课节名称不能为空")
                    return@setRightButtonListener
                }
                if (mCourseId.isNotEmpty()) {
                    val time = "$mScheduleStartDate $mSelectTime:00"
                    // The end timestamp is derived from the start string plus mSelectDuration; a
                    // null or empty result stops the submit before any progress is shown.
                    val endTime: String? = TimeUtils.addMin(time, mSelectDuration)
                    if (endTime.isNullOrEmpty()) {
                        toast("时间有误")
                        return@setRightButtonListener
                    }
                    // This progress indicator is hidden only by the success or failure handler
                    // below.
                    showProgress()
                    // The request carries a one-element list: the trimmed name, the start and end
                    // strings, and null as the fourth value.
                    mClassCourseViewModel.addClassSchedule(
                        mCourseId, arrayListOf<CourseScheduleBean>(
                            CourseScheduleBean(
                                mCourseName.trim(),
                                time,
                                endTime,
                                null
                            )
                        )
                    )

                }

            }
        }


        //课节名称
        courseNameValueTV.text = mCourseName
        scheduleNameLayout.setNoDoubleClickCallback {
            // The dialog is seeded with the name currently shown. Blank input leaves it open with
            // a toast; otherwise the trimmed name is stored, shown in black, and the dialog is
            // dismissed.
            val dialog = MyEditDialog(this)
                .setTitle("班课名称")
                .setDefaultContentText(courseNameValueTV.text.toString())
                .setEditFinishNoDismissListener { dialog, contentStr ->
                    if (contentStr.trim().isEmpty()) {
                        toast("课程名称不能为空")
                    } else {
                        mCourseName = contentStr.trim()
                        courseNameValueTV.text = mCourseName
                        courseNameValueTV.setTextColorRes(R.color.color_black1)
                        dialog.dismiss()
                    }
                }
            dialog.show()

        }

        //开始日期
        startDateLayout.setNoDoubleClickCallback {
            // Only date selection is enabled here, and the time and duration values passed back to
            // the success callback are ignored.
            val selectTimeView = SelectScheduleTimeView()
            selectTimeView.showAllOpt(
                context = this,
                dateTitleStr = "开始日期",
                canSelectDate = true,
                initDate = mScheduleStartDate,
                canSelectTime = false,
                initTime = "",
                canSelectDuration = false,
                initDurationSelect = -1,
                onVerifySuccess = { date, time, duration ->
                    courseStartTimeTextView.text = date
                    mScheduleStartDate = date
                    courseStartTimeTextView.setTextColorRes(R.color.color_black1)
                },
                onVerifyFailure = {
                })

        }

        courseDurationLayout.setNoDoubleClickCallback {
            // The picker is prefilled with the last confirmed choice, or with "12:00" and 60 when
            // nothing has been picked yet.
            val initTime: String
            var durationSelect = 60
            if (mSelectTime.isNotEmpty()) {
                initTime = mSelectTime
            } else {
                initTime = "12:00"
            }

            if (mSelectDuration > 0) {
                durationSelect = mSelectDuration

            }


            val selectTimeView = SelectScheduleTimeView()
            selectTimeView.showAllOpt(
                context = this,
                dateTitleStr = "上课时间",
                canSelectDate = false,
                initDate = "",
                canSelectTime = true,
                initTime = initTime,
                canSelectDuration = true,
                initDurationSelect = durationSelect,
                onVerifySuccess = { date, time, duration ->
                    mSelectDuration = duration
                    mSelectTime = time
                    courseDurationTextView.text = "$mSelectTime ${duration}分钟"
                    courseDurationTextView.setTextColorRes(R.color.color_black1)
                },
                onVerifyFailure = {
                })
        }


    }


    /**
     * The Boolean payload is never read, so any emission counts as success. Before finishing, the
     * "key_refresh_class_course" key is notified so that listeners can reload.
     */
    private fun handleAddClassScheduleSuccess(isSuccess: Boolean?) {
        hideProgress()
        ObservableManager.get().notify("key_refresh_class_course", 0)
        finish()
        toast("添加讲次成功")
    }

    /**
     * Error display is left to handleRequestFailure after the progress indicator is hidden.
     */
    private fun handleAddClassScheduleFailure(failure: Failure) {
        hideProgress()
        handleRequestFailure(failure)
    }


}
