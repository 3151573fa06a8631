/*
 * Collects a lesson price in a decimal text field and shows a series total equal to the price
 * times the lesson count. Launch extras decide the mode. For a new course, the price is only
 * broadcast through ObservableManager under "KEY_HANDLE_SET_PRICE_AFTER" before the screen closes.
 * For an existing course, the activity first loads the course detail through CourseDetailViewModel
 * and fills the field from it. On completion it sends an edit request, and the observed result
 * broadcasts the schedule id and a list refresh, then finishes.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.os.Handler
import android.os.Looper
import android.text.InputType
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.myToFloat
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.extensions.showSoftInput
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.SingleCourseEditBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import kotlinx.android.synthetic.main.activity_tuition_fee_setting.*
import org.koin.android.viewmodel.ext.android.getViewModel

class TuitionFeeSettingActivity : BaseActivity() {
    /**
     * Obtained lazily from Koin, but its LiveData observers are registered only for an existing
     * course, so in new-course mode its results are never handled here.
     */
    private val mViewModel: CourseDetailViewModel by lazy {
        getViewModel<CourseDetailViewModel>()
    }
    private var mCourseDetailBean: CourseDetailOutClassBean? = null
    /**
     * -1 marks "no price": initView pre-fills the field only for values >= 0, and the completion
     * click stores -1 for empty input.
     */
    private var mPriceF: Float = -1f
    private var mIsNewCourse: Boolean = true
    private var mCourseScheduleId: String? = null
    private var mCourseId: String? = null
    /**
     * Multiplier for the series total; for example, price 12.5 with count 4 shows "¥ 50.0".
     */
    private var mCourseCount: Int = 1

    companion object {
        const val IS_NEW_COURSE = "is_new_course"
        const val KEY_COURSE_COUNT = "key_course_count"
        const val COURSE_DEFAULT_PRICE = "course_default_price"
        const val COURSE_ID = "course_id"
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
    }

    /**
     * Runs before the layout is built, so initView can rely on these fields; each missing extra
     * keeps its default.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mIsNewCourse = intent.getBooleanExtra(IS_NEW_COURSE, mIsNewCourse)
        mCourseCount = intent.getIntExtra(KEY_COURSE_COUNT, 1)
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)

        mPriceF = intent.getFloatExtra(COURSE_DEFAULT_PRICE, mPriceF)
        mCourseId = intent.getStringExtra(COURSE_ID)
    }

    override fun layoutId(): Int = R.layout.activity_tuition_fee_setting
    /**
     * initView runs in both modes, but the detail fetch happens only for an existing course, so
     * mCourseDetailBean stays null in new-course mode.
     */
    override fun initialize() {
        super.initialize()
        initView()
        if (!mIsNewCourse) {
            initViewModel()
            initData()
        }
    }

    private fun initViewModel() {
        observe(mViewModel.getDataSuccess, ::handleGetCourseDetailSuccess)
        observe(mViewModel.editCourseSuccess, ::handleEditBack)
        observe(mViewModel.editCourseFailure, ::handleEditCourseFailure)
        observe(mViewModel.failure, ::handleFailure)
    }

    private fun handleEditCourseFailure(failure: Failure) {
        handleFailure(failure)
    }

    /**
     * Listeners are notified only when a schedule id was passed in. The finish is posted 1000 ms
     * later instead of happening immediately.
     */
    private fun handleEditBack(isSuccess: Boolean?) {
        if (isSuccess == null) return
        toast("修改成功")
        if (mCourseScheduleId != null) {
            ObservableManager.get()
                .notify(
                    "KEY_HANDLE_SET_PRICE_AFTER",
                    mCourseScheduleId!!
                )
            ObservableManager.get()
                .notify(
                    "KEY_REFRESH_COURSE_LIST",
                    true
                )
        }
        //延迟一秒退出
        inputPriceEdittext.hideSoftInput()
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 1000)
    }

    /**
     * The stored bean is later checked by the completion click through isCanEdit. The field is
     * filled only when the bean carries a non-null price, with the cursor placed at the end.
     */
    private fun handleGetCourseDetailSuccess(courseDetailOutClassBean: CourseDetailOutClassBean?) {
        if (courseDetailOutClassBean == null) {
            return
        }
        mCourseDetailBean = courseDetailOutClassBean
        hideProgress()
        val price = mCourseDetailBean?.price ?: return
        price.toInt()?.let {
            inputPriceEdittext.setText(mCourseDetailBean!!.getShowPriceStr())
            inputPriceEdittext.setSelection(inputPriceEdittext.text.length)
            inputPriceEdittext.showSoftInput()
        }
    }

    /**
     * The progress shown here is hidden either on detail success or through handleFailure.
     */
    private fun initData() {
        showProgress()
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }

    private fun initView() {
        inputPriceEdittext.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        titleView.setOnBackClickListener {
            finish()
        }
        if (mCourseCount > 1) {
            unitPriceSetting.text = "设置每节课单价"
            seriesPriceLayout.beVisible()
        } else {
            unitPriceSetting.text = "设置本节课单价"
            seriesPriceLayout.beGone()
        }
        // Float.toString formats a whole value with a decimal part, so 20f appears as "20.0".
        if (mPriceF >= 0) {
            inputPriceEdittext.setText(mPriceF.toString())
            seriesAllPriceTV.text = "¥ ${mPriceF * mCourseCount}"
            inputPriceEdittext.setSelection(inputPriceEdittext.text.length)
            inputPriceEdittext.showSoftInput()
        }
        inputPriceEdittext.setOnTextChanged {
            val price = inputPriceEdittext.text.toString()
            // More than two digits after the dot drops the last character, so "12.345" becomes
            // "12.34". The total is then recomputed from the reverted text.
            if (price.contains(".") && price.substringAfter(".").length > 2
            ) {
//                还源
                inputPriceEdittext.setText(price!!.substring(0, price.length - 1))
                seriesAllPriceTV.text = "¥ ${inputPriceEdittext.text.toString().myToFloat(0f) * mCourseCount}"
                inputPriceEdittext.setSelection(inputPriceEdittext.text.length)
                return@setOnTextChanged
            } else if (price.endsWith(".")) {
                if (price!!.substring(0, price.length - 1).contains(".")) {
                    toast("输入错误")
                    //还源
                    inputPriceEdittext.setText(price.substring(0, price.length - 1))
                    seriesAllPriceTV.text = "¥ ${inputPriceEdittext.text.toString().myToFloat(0f) * mCourseCount}"
                    inputPriceEdittext.setSelection(inputPriceEdittext.text.length)
                    return@setOnTextChanged
                }
            }
            // Valid text updates the total from the parsed value, passing 0f to myToFloat as its
            // default.
            seriesAllPriceTV.text = "¥ ${price.myToFloat(0f) * mCourseCount}"
        }
        completeButton.setNoDoubleClickCallback {
            // Blank input becomes -1. Text such as "." makes toFloat throw, and the catch below
            // turns that into a toast.
            val price = inputPriceEdittext.text?.trim()?.toString()
            try {
                if (!price.isNullOrEmpty()) {
                    mPriceF = price.toFloat()
                } else {
                    mPriceF = -1f
                }
                inputPriceEdittext.hideSoftInput()
                // New-course mode broadcasts the price without validation, even -1, then finishes
                // after 500 ms.
                if (mIsNewCourse) {
                    ObservableManager.get()
                        .notify("KEY_HANDLE_SET_PRICE_AFTER", mPriceF)
                    Handler(Looper.getMainLooper()).postDelayed({
                        finish()
                    }, 500)
                } else {
                    // An edit needs a non-negative price and a loaded bean whose isCanEdit is
                    // true; otherwise a toast is shown and the screen stays open.
                    if (mPriceF < 0) {
                        toast("请输入正确的金额")
                        return@setNoDoubleClickCallback
                    }
                    if (mCourseDetailBean == null || !mCourseDetailBean!!.isCanEdit()) {
                        toast("课程已开始，不能修改此项")
                        return@setNoDoubleClickCallback
                    }
                    // The result of this request comes back through the editCourseSuccess and
                    // editCourseFailure observers.
                    val bean = SingleCourseEditBean()
                    bean.courseID = mCourseId
                    bean.courseScheduleID = mCourseScheduleId
                    bean.schedulePrice = mPriceF
                    showProgress()
                    mViewModel.requestEditSingleCourse(bean)
                }
            } catch (e: Exception) {
                toast("请输入正确的金额")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        inputPriceEdittext.hideSoftInput()
    }

    /**
     * Hides the progress shown by initData or by the completion click before handing the failure
     * on to handleRequestFailure.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }
}
