/*
 * Walks a teacher through creating a course, filling one draft CourseCreateBean and submitting it
 * through CourseDetailViewModel. beforeOnCreate sets the draft's bystander mode, then initialize
 * registers the LiveData observers, builds the form views and wires the four tap-through step
 * overlays. Every form handler writes into mCourseCreateBean, and the fourth step sends that bean.
 * The reply comes back through the observers: success opens a dialog that notifies
 * ObservableManager and finishes, and every failure goes to handleFailure. Album picks arrive in
 * onAction, are uploaded, and the uploaded URL is added to editTextAndImageDialog.
 */
package com.dalvator.teacher.modules.coach.course.create

import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.data.OptionItemEntity
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyAffirmDialog
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CategorieBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.AllowBystand
import com.dalvator.teacher.modules.coach.bean.CourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.mine.bean.SelectImgBean
import com.dalvator.teacher.modules.mine.self.panel.EditTextAndImageDialog
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.videoedit.utils.StringFormatUtls
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile

import java.io.File

import kotlinx.android.synthetic.main.activity_course_create_guide.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements the album library's Action callback, so picked images are delivered to onAction.
 */
class CourseCreateGuideActivity : BaseActivity(), Action<ArrayList<AlbumFile>> {
    companion object {
        const val TAG = "CourseEditFragment"
    }

    /**
     * When categories load, handleConfigDataSuccess replays a click on this view; while it is null
     * that call does nothing.
     */
    private var callRelativeLinearLayout: RelativeLayout? = null
    private val mViewModel: CourseDetailViewModel by viewModel()
    private val mRCViewModel: RemoteConfigViewModel by viewModel()
    private val mUploadFileViewModel: UploadFileViewModel by viewModel()
    private var editTextAndImageDialog: EditTextAndImageDialog? = null
    /**
     * Read once when the activity is constructed; initGradeSubject uses this snapshot, while
     * showGradeSubjectSelectDialog loads the categories again each time it opens.
     */
    val categories = RemoteConfig.loadCategoriesData()
    /**
     * The single draft every handler mutates; doCourseCreate submits this exact instance.
     */
    var mCourseCreateBean = CourseCreateBean.createCourseCreateBean()
    /**
     * Runs before initialize, so the bystander value set here is what initBystandView's when
     * branch later reads.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        requestImmerse()
        ARouter.getInstance().inject(this)
        mCourseCreateBean.allowBystander = AllowBystand.NO
    }

    /**
     * Observers are registered before any view code runs, and initView runs before initControl.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initControl()
    }

    /**
     * Only one overlay is visible at a time, and each tap hides the current one and reveals the
     * next. The fourth tap submits the course and hides itself, so no overlay remains visible
     * after that.
     */
    private fun initControl() {
        stepOne.beVisible()
        stepTwo.beGone()
        stepThree.beGone()
        stepFour.beGone()

        stepOne.setOnClickListener {
            stepTwo.beVisible()
            stepOne.beGone()
        }

        stepTwo.setOnClickListener {
            stepThree.beVisible()
            stepTwo.beGone()
        }

        stepThree.setOnClickListener {
            stepFour.beVisible()
            stepThree.beGone()
        }

        stepFour.setOnClickListener {
            doCourseCreate()
            stepFour.beGone()
        }

    }

    /**
     * Every failure stream, including the one for course creation, goes to handleFailure, so the
     * progress indicator is hidden on any outcome.
     */
    private fun initViewModel() {
        observe(mViewModel.createCourseSuccess, ::handleCreateBack)
        observe(mViewModel.createCourseFailure, ::handleFailure)
        observe(mViewModel.failure, ::handleFailure)
        observe(mRCViewModel.mCategoriesDataSuccess, ::handleConfigDataSuccess)
        observe(mRCViewModel.mCategoriesDataFailure, ::handleFailure)

        observe(mUploadFileViewModel.mUploadFileSuccess, ::handleUploadImageSuccess)
        observe(mUploadFileViewModel.mUploadFileFailure, ::handleFailure)
    }

    /**
     * initBaseItemView must run first: it sets courseStartTime, which the guide start-time text
     * formats a few lines later.
     */
    private fun initView() {
        initBaseItemView()
        initBystandView()
        initStudentView()

        guideNameValueTV.text = getCourseNameStrByTime()
        guideStartTimeValueTV.text = TimeUtils.getMDWeekHMStr(mCourseCreateBean.courseStartTime)
        // Matches the default of 60 minutes that initDurationRadioGroup writes into the draft.
        guideDuration1hour.isChecked = true
        guideAddFormalStudentTV.text =
            StringFormatUtls.appendStartImage(
                "添加正式学生",
                R.drawable.ic_course_edit_add_student,
                1
            )
        guideAddBystandStudentTV.text =
            StringFormatUtls.appendStartImage(
                "添加旁听学生",
                R.drawable.ic_course_edit_add_student,
                1
            )
    }

    private fun initStudentView() {

    }


    /**
     * A null result is ignored. If no dialog is held, the safe call adds nothing.
     */
    private fun handleUploadImageSuccess(result: UploadFileResult?) {
        result?.let {
            editTextAndImageDialog?.addImgData(
                SelectImgBean(
                    it.file_url,
                    "",
                    1
                )
            )
        }
    }

    /**
     * Hides progress in every case, and only replays the stored click when category data actually
     * arrived.
     */
    private fun handleConfigDataSuccess(datas: CategorieBean?) {
        hideProgress()
        if (datas != null) {
            callRelativeLinearLayout?.callOnClick()
        }
    }

    /**
     * Clears the spinner started by showProgress, then passes the failure to the base handler.
     */
    override fun handleFailure(failure: Failure) {
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * A null reply is ignored. A draft without a start time returns early, after the progress
     * indicator is already hidden.
     */
    private fun handleCreateBack(createCourseBackBean: CreateCourseBackBean?) {
        hideProgress()
        createCourseBackBean?.let {
            val startTime = mCourseCreateBean.courseStartTime
            if (startTime.isNullOrEmpty()) {
                return
            }
            TimeUtils.getDifferenceTime(startTime)
            TwoButtonDialog(
                this,
                "",
                "课程即将开始是否立即进入教室",
                "回到首页",
                "进入教室",
                false,
                {
                    // First button: asks listeners to refresh the course list, then closes this
                    // screen at once.
                    ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
                    finish()
                },
                {
                    // Second button: sends the created course under the enter-room key. The finish
                    // call is posted to run 500 ms later on the main looper, after this notify
                    // call has returned.
                    ObservableManager.get()
                        .notify(
                            "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM",
                            createCourseBackBean
                        )
                    Handler(Looper.getMainLooper()).postDelayed(
                        Runnable {
                            finish()
                        },
                        500
                    )
                })
        }
    }

    /**
     * Only the right button closes the screen; dismissing the dialog any other way keeps the
     * draft.
     */
    fun cancel() {
        MyAffirmDialog(this).setAffirmStr("是否放弃创建课程？")
            .setRightButtonClickListener("确定", {
                finish()
            }).show()
    }

    /**
     * Keeps the switch, mode radios, label colour and draft bystander value in step. true checks
     * the bystand radio and stores YES; false unchecks both radios and stores NO. The switch is
     * set last, so it matches isOpen whichever dialog path called this.
     */
    fun setPublicStyle(isOpen: Boolean) {
        if (isOpen) {
            publicModeLayout.beVisible()

            bystandModeRadioBtn.isChecked = true
            formalModeRadioBtn.isChecked = false
            publicCourseTV.setTextColor(applicationContext.getColorExt(R.color.color_theme))
            mCourseCreateBean.allowBystander = AllowBystand.YES
        } else {
            publicModeLayout.beVisible()
            bystandModeRadioBtn.isChecked = false
            formalModeRadioBtn.isChecked = false
            publicCourseTV.setTextColor(applicationContext.getColorExt(R.color.color_text_666666))
            mCourseCreateBean.allowBystander = AllowBystand.NO
        }

        publicTypeSwitchBtn.isChecked = isOpen
    }

    /**
     * Forces a single, non-repeating, non-temporary course: isRepeat 0, repeatCount 1, temporary
     * 0. The reply comes back through createCourseSuccess or createCourseFailure.
     */
    private fun doCourseCreate() {
        showProgress()
        // This page has no teacher picker: the course is the logged-in teacher's own (teacherID).
        mCourseCreateBean.createdFor = LoginManager.getUserId()
        mCourseCreateBean.isRepeat = 0
        mCourseCreateBean.repeatCount = 1
        mCourseCreateBean.temporary = 0
        mViewModel.createCourse(mCourseCreateBean)
    }


    /**
     * Turning the switch on requires checkPublic to pass. If it fails, the user either cancels,
     * which reverts the switch to off, or fills in grade and subject: cancelling that dialog
     * reverts to off, and finishing it makes the course public. Turning the switch off asks for
     * confirmation, and cancelling restores it to on.
     */
    private fun initBystandView() {
        publicTypeSwitchBtn.setOnCheckedChangeListener(object : MySwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: MySwitchButton?, isChecked: Boolean) {
                if (isChecked) {
                    if (!mCourseCreateBean.checkPublic()) {
                        MyAffirmDialog(this@CourseCreateGuideActivity)
                            .setAffirmStr("设置公开课需要您填写年级学科信息")
                            .setLeftButtonClickListener("取消") {
                                setPublicStyle(false)
                            }
                            .setRightButtonClickListener("立即填写") {
                                showGradeSubjectSelectDialog(cancelListener = { setPublicStyle(false) }) {
                                    setPublicStyle(true)
                                }
                            }.show()
                    } else {
                        setPublicStyle(true)
                    }
                } else {
                    MyAffirmDialog(this@CourseCreateGuideActivity).setAffirmStr("你确认要关闭开放式旁听吗？\n\n关闭后，不是你添加的学生需要向你申请才可以旁听。旁听人数越多，传播效果越好，转化为付费学生的可能性就越大。")
                        .setLeftButtonClickListener("取消") {
                            setPublicStyle(true)
                        }.setRightButtonClickListener("确认") {
                            setPublicStyle(false)
                        }.show()
                }
            }
        })

        // The two mode buttons are unchecked by hand here; the formal button stores "2" and the
        // bystand button stores "1".
        formalModeRadioBtn.setNoDoubleClickCallback {
            bystandModeRadioBtn.isChecked = false
            mCourseCreateBean.allowBystander = "2"
        }

        bystandModeRadioBtn.setNoDoubleClickCallback {
            formalModeRadioBtn.isChecked = false
            mCourseCreateBean.allowBystander = AllowBystand.YES
        }

        // Applies the initial mode to the UI: "2" is shown as public just like "1". Any value not
        // listed leaves the switch and radios as they are.
        when (mCourseCreateBean.allowBystander) {
            "0" -> setPublicStyle(false)
            "1" -> setPublicStyle(true)
            "2" -> setPublicStyle(true)
        }
    }


    /**
     * Appends the teacher suffix only when the user name lacks it, so it is never doubled. For
     * example, "X" becomes "X老师的第一堂课" and "X老师" gives the same result.
     */
    private fun getCourseNameStrByTime(): String {
        val courseStr = StringBuffer(LoginManager.getUserName())
        if (!courseStr.endsWith("老师")) {
            courseStr.append("老师")
        }
        courseStr.append("的第一堂课")
        return courseStr.toString()
    }

    /** ----------------- 名称, 上课时间, 上课时长, 年级学科 ---------------------- */
    private fun initBaseItemView() {
        initCourseName()
        initStartTime()
        initDurationRadioGroup()
        initGradeSubject()
    }

    /**
     * Stays true while the generated name is kept. It becomes false once the user saves a
     * different name, and only initCourseName sets it back to true.
     */
    var mIsOriginName: Boolean = true

    /** ---------------------- 课程名称点击 ---------------------- */
    private fun initCourseName() {
        // The start time and the generated name are written into the draft here, before
        // initStartTime and initView read them.
        mCourseCreateBean.courseStartTime = TimeUtils.getCurrentUpTimeStr()
        mCourseCreateBean.courseName = getCourseNameStrByTime()
        nameValueTV.text = mCourseCreateBean.courseName
        mIsOriginName = true
        nameLayer.setOnClickListener {
            MyEditDialog(this)
                .setTitle("课程名称")
                .setDefaultContentText(nameValueTV.text.toString())
                .setEditFinishListener {
                    // The draft always takes the trimmed input. The label and the flag change only
                    // when the trimmed text differs from what is shown.
                    mCourseCreateBean.courseName = it.trim()
                    if (nameValueTV.text != it.trim()) {
                        nameValueTV.text = it.trim()
                        mIsOriginName = false
                    }
                }
                .show()
        }
    }


    private fun initStartTime() {
        startTimeTV.text = "上课时间"
        startTimeValueTV.text = TimeUtils.getMDWeekHMStr(mCourseCreateBean.courseStartTime)
    }

    /**
     * Builds the "grade subject" label by comparing the draft's numeric ids as strings against the
     * catalogue ids. If only the subject matches, the label starts with a space.
     */
    private fun initGradeSubject() {
        categories?.let {
            val subjects = it.subjects
            val grades = it.grades
            val gradeSubjectStr = StringBuilder()

            for (grade in grades) {
                if (grade.grade_id == mCourseCreateBean.grade.toString()) {
                    gradeSubjectStr.append(grade.grade_name)
                }
            }

            for (subject in subjects) {
                if (subject.subject_id == mCourseCreateBean.subject.toString()) {
                    gradeSubjectStr.append(" ").append(subject.subject_name)
                }
            }

            gradeSubjectValueTV.text = gradeSubjectStr.toString()
        }
        // Opens the picker with no callbacks, so it only updates the draft and the label.
        gradeSubjectLayer.setNoDoubleClickCallback {
            showGradeSubjectSelectDialog()
        }
    }


    /** --------------------------- 选择年级学科弹窗 ------------------------------ */
    fun showGradeSubjectSelectDialog(
        cancelListener: (() -> Unit)? = null,
        finishListener: (() -> Unit)? = null
    ) {
        // Loads the categories again and pre-selects the items whose ids match the draft's current
        // grade and subject.
        val categorieBean = RemoteConfig.loadCategoriesData()
        categorieBean?.let {
            val subjects = it.subjects
            val grades = it.grades
            subjects.forEach { item ->
                if (item.subject_id == mCourseCreateBean.subject.toString()) {
                    item.isSelected = true
                }
            }
            grades.forEach { item ->
                if (item.grade_id == mCourseCreateBean.grade.toString()) {
                    item.isSelected = true
                }
            }
            // Three quarters of the screen height: for a 1920 px screen, 1920 / 4 * 3 = 1440 px.
            val height: Int =
                (DisplayUtils.getScreenHeightPixels(applicationContext).toFloat() / 4 * 3).toInt()
            // Sub-lists are added in order, so the finish callback receives the grades at index 0
            // and the subjects at index 1.
            val dialog = MySelectDialog(this, height, "年级 学科")
            dialog.addSub("年级", it.grades, true)
            dialog.addSub("学科", it.subjects, true)
            dialog.setOnCancelClick {
                cancelListener?.invoke()
            }
            dialog.setOnFinishClick {
                val gradeList = it[0]
                val subjectList: java.util.ArrayList<OptionItemEntity> = it[1]
                val gradeSubjectStr = StringBuilder()

                // Only the first selected item of each list is used, and its id is converted to
                // Int for the draft.
                if (!gradeList.isNullOrEmpty()) {
                    gradeSubjectStr.append(gradeList[0].getItemName())
                    mCourseCreateBean.grade = gradeList[0].getId().toInt()
                }

                if (!subjectList.isNullOrEmpty()) {
                    gradeSubjectStr.append(" ").append(subjectList[0].getItemName())
                    mCourseCreateBean.subject = subjectList[0].getId().toInt()
                }

                // The label is overwritten even when both lists are empty. finishListener runs
                // only after the draft is updated, so setPublicStyle(true) sees the new grade and
                // subject.
                gradeSubjectValueTV.text = gradeSubjectStr.toString()
                finishListener?.invoke()
            }
                .show()
        }
    }

    /** ---------------------- 课程时长 RadioGroup---------------------- */
    private fun initDurationRadioGroup() {
        duration30min.setNoDoubleClickCallback {
            duration1hour.isChecked = false
            duration2hour.isChecked = false
            durationCustom.isChecked = false
            mCourseCreateBean.courseDuration = 30
            durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
            durationCustomTV.text = ""
            durationCustomTV.isClickable = false
        }
        duration1hour.setNoDoubleClickCallback {
            duration30min.isChecked = false
            duration2hour.isChecked = false
            durationCustom.isChecked = false
            mCourseCreateBean.courseDuration = 60
            durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
            durationCustomTV.text = ""
            durationCustomTV.isClickable = false
        }
        duration2hour.setNoDoubleClickCallback {
            duration30min.isChecked = false
            duration1hour.isChecked = false
            durationCustom.isChecked = false
            mCourseCreateBean.courseDuration = 120
            durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
            durationCustomTV.text = ""
            durationCustomTV.isClickable = false
        }

        // Sets the default on start: the 1 hour option checked, matching a stored value of 60
        // minutes.
        duration1hour.isChecked = true
        mCourseCreateBean.courseDuration = 60
        durationCustomTV.setBackgroundResource(R.drawable.bg_foreground_circle)
        durationCustomTV.text = ""
        durationCustomTV.isClickable = false
    }

    override fun layoutId() = R.layout.activity_course_create_guide

    /**
     * Uploads only the first picked file, with 1 passed as given; the result returns through
     * handleUploadImageSuccess.
     */
    override fun onAction(result: ArrayList<AlbumFile>) {
        val file = result[0].path.let { File(it) }

        // 上传图片
        mUploadFileViewModel.uploadImageFile(
            file,
            1,
        )
    }
}
