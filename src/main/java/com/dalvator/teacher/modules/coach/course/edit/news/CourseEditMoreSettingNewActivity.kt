/*
 * Shows a course schedule's grade and subject, price and statement switch, and lets the teacher
 * change them. At startup it reads the schedule id from the intent, subscribes to the view model's
 * detail, edit-success and edit-failure results, and requests the detail. Each detail that arrives
 * is stored in mCourseDetailBean and redraws the three rows. Each change checks isCanEdit before
 * its dialog opens or its request is sent. A successful edit broadcasts two refresh keys and
 * reloads the detail, so the rows show what the server holds.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.ClassCourseEditBean
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.SingleCourseEditBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CoursePriceSettingDialog
import kotlinx.android.synthetic.main.activity_course_edit_more_setting_new.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 *  课程编辑-更多设置 包括 年级学科、价格和声明开关
 */
class CourseEditMoreSettingNewActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key for the schedule id; beforeOnCreate reads it with !!, so a missing
         * value throws at startup.
         */
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
    }
    private val mViewModel: CourseDetailViewModel by viewModel()
    private lateinit var mCourseScheduleId: String
    internal var mCourseDetailBean: CourseDetailOutClassBean? = null
    /**
     * True while code sets statementSwitch itself, so the change listener returns without sending
     * an edit.
     */
    private var mIgnoreSwitchChange = false
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)!!
    }

    override fun layoutId(): Int {
        return R.layout.activity_course_edit_more_setting_new
    }
    override fun initialize() {
        super.initialize()
        // Observers are registered before initCourseData sends the first detail request, which
        // their handlers answer.
        initViewModel()
        initView()
        initCourseData()
    }

    private fun initViewModel(){
        observe(this, mViewModel.getDataSuccess, ::handleGetCourseDetailSuccess)
        observe(this, mViewModel.editCourseSuccess, ::handleEditBack)
        observe(this,mViewModel.editCourseFailure, ::handleFailure)
    }

    /**
     * The progress shown here is hidden by handleGetCourseDetailSuccess or handleFailure.
     */
    private fun initCourseData(isShowProgress:Boolean = true){
        if (isShowProgress){
            showProgress()
        }
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }

    private fun handleEditBack(isSuccess:Boolean?){
        // A null result carries nothing to act on, so no refresh or reload happens.
        if (isSuccess == null){
            return
        }
        // 刷新课程列表 和 刷新详情
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST",true)
        ObservableManager.get().notify("KEY_REFRESH_COURSE_Detail_DATA",true)
        // Reloads so the rows show the values the server saved, not just the local choice.
        initCourseData(true)
    }
    private fun initView(){
        titleView.setOnBackClickListener {
            finish()
        }

        // 年级
        setNoDoubleClickCallback(gradeLayout){
            handleGradeSubjectClicked()
        }



        // 价格
        setNoDoubleClickCallback(priceSettingKeyLayout){
            priceSettingDialog()
        }

        statementSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (mIgnoreSwitchChange || mCourseDetailBean == null){
                return@setOnCheckedChangeListener
            }
            if (mCourseDetailBean?.isCanEdit() == true){
                // Starts from the current course values so only the popup id differs; switching on
                // sends mPopupId 1, switching off sends 0.
                val bean = getEditClassCourseBean()
                bean.mPopupId = if (isChecked) 1 else 0
                requestEditClassCourse(bean)
            }else{
                toast("课程已开始，不能修改此项")
                // 不可编辑时恢复开关原状态
                statementSwitch.postDelayed({
                    // Setting isChecked here calls this listener again, which returns early while
                    // the flag is set. The switch is restored after a short delay instead of inside
                    // the callback that is running.
                    mIgnoreSwitchChange = true
                    statementSwitch.isChecked = !isChecked
                    mIgnoreSwitchChange = false
                }, 200)
            }
        }

    }

    /**
     * 价格
     */
    private fun priceSettingDialog(){
        if (mCourseDetailBean == null){
            return
        }
        if (mCourseDetailBean?.isCanEdit() != true){
            toast("课程已开始，不能修改此项")
            return
        }

        // The stored price is divided by 100 for the dialog, so 1999 shows as 19.99; a null price
        // shows 0.0.
        val oldPrice = (mCourseDetailBean?.price ?: 0).toFloat() /100
        CoursePriceSettingDialog(this,oldPrice,{
            // Negative amounts are rejected with a toast, while zero is accepted and sent. The
            // second lambda is empty, so the dialog's other action does nothing here.
            if (it < 0){
                toast("请输入正确的金额")
            }else{
                // Checked again because a reload may have replaced the bean while the dialog was
                // open.
                if (mCourseDetailBean?.isCanEdit() == true){
                    val bean = SingleCourseEditBean()
                    bean.courseID = mCourseDetailBean?.courseId
                    bean.courseScheduleID = mCourseScheduleId
                    bean.schedulePrice = it
                    showProgress()
                    // Only this schedule is edited, through requestEditSingleCourse rather than
                    // the class-course edit used by the other rows.
                    mViewModel.requestEditSingleCourse(bean)
                }else{
                    toast("课程已开始，不能修改此项")
                }
            }
        },{

        })

    }

    /**
     * 年级学科
     */
    private fun handleGradeSubjectClicked(){
        if (mCourseDetailBean == null){
            return
        }
        if (mCourseDetailBean?.isCanEdit() != true){
            toast("课程已开始，不能修改此项")
            return
        }
        // With no category config loaded, the click does nothing.
        val config = RemoteConfig.loadCategoriesData() ?: return
        val subjects = config.subjects
        val grades = config.grades
        // Marks the course's current grade and subject as selected by matching names, so the
        // dialog opens with them chosen.
        mCourseDetailBean?.courseMoreDetail?.also {
            if (!it.subjectName.isNullOrEmpty()) {
                subjects.forEach { sub ->
                    if (sub.subject_name == it.subjectName) {
                        sub.isSelected = true
                    }
                }
            }

            if (!it.gradeName.isNullOrEmpty()) {
                grades.forEach { sub ->
                    if (sub.grade_name == it.gradeName) {
                        sub.isSelected = true
                    }
                }
            }
        }

        // Dialog height is three quarters of the screen; a 2400 px screen gives 1800.
        val height = (DisplayUtils.getScreenHeightPixels(applicationContext).toFloat() / 4 * 3).toInt()

        val dialog = MySelectDialog(this, height, "年级 学科")
        dialog.addSub("年级", config.grades, true)
        dialog.addSub("学科", config.subjects, true)
        dialog.setOnFinishClick { list ->
            val selectedGrades = list[0]
            val selectedSubjects = list[1]
            val bean = getEditClassCourseBean()
            if (selectedGrades.isNotEmpty())
                bean.gradeID = selectedGrades[0].getId()

            if (selectedSubjects.isNotEmpty())
                bean.subjectID = selectedSubjects[0].getId()

            showProgress()
            mViewModel.editClassCourse(bean)
        }.show()
    }

    /**
     * Used by the switch; when the course can no longer be edited it only shows a toast and sends
     * nothing.
     */
    internal fun requestEditClassCourse(editBean: ClassCourseEditBean){
        if (mCourseDetailBean?.isCanEdit() == true) {
            showProgress()
            mViewModel.editClassCourse(editBean)
        } else {
            toast("课程已开始，不能修改此项")
        }
    }

    /**
     * Fills a fresh bean from the current detail through initClassCourseEditBean; if no detail has
     * loaded, the bean keeps its defaults.
     */
    internal fun getEditClassCourseBean():ClassCourseEditBean{
        val bean = ClassCourseEditBean()
        mCourseDetailBean?.run {
            initClassCourseEditBean(bean)
        }
        return bean
    }
    private fun isCanEditCoursePriceType() = LoginManager.isCanSetAudioCourse()

    /**
     * Also called from handleFailure with the cached bean, which puts the rows back to the last
     * loaded values.
     */
    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?){
        hideProgress()
        courseDetailBean?.apply {
            mCourseDetailBean = this
            mCourseDetailBean?.run {
                mIgnoreSwitchChange = true
                // The switch is on only when popup_id equals 1; the flag stops this from being
                // sent back as an edit.
                statementSwitch.isChecked = popup_id == 1
                mIgnoreSwitchChange = false
                if (getShowPriceStr().isNullOrEmpty()){
                    priceSettingValueTV.text="未设置"
                    priceSettingValueTV.setTextColorRes(R.color.color_text_999999)
                }else{
                    priceSettingValueTV.setTextColorRes(R.color.color_black1)
                    priceSettingValueTV.text="￥"+getShowPriceStr()
                }

                // Grade "G3" and subject "Math" give "G3 Math"; a subject alone gives a leading
                // space. If courseMoreDetail is null, gradeValueTV keeps its previous text.
                this.courseMoreDetail?.also {
                    val min = StringBuilder()
                    if (!it.gradeName.isNullOrEmpty()) {
                        min.append(it.gradeName)
                    }
                    if (!it.subjectName.isNullOrEmpty()) {
                        min.append(" ")
                        min.append(it.subjectName)
                    }

                   if (min.isNotEmpty()){
                       gradeValueTV.text = min.toString()
                       gradeValueTV.setTextColorRes(R.color.color_black1)
                   }else{
                       gradeValueTV.text = "选择年级和学科"
                       gradeValueTV.setTextColorRes(R.color.color_text_999999)
                   }
                }
            }
        }
    }

    /**
     * Redraws from the last loaded bean so a toggled switch returns to its saved state after a
     * failed edit, then reports the failure.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        hideProgress()
        handleGetCourseDetailSuccess(mCourseDetailBean)
        handleRequestFailure(failure)
    }
    override fun onDestroy() {
        super.onDestroy()
    }

}
