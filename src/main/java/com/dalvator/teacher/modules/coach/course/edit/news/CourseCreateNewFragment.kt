/*
 * Runs a form for creating a course, built as a header view inside a RecyclerView, and submits it
 * through CourseDetailViewModel. initialize wires every section in a fixed order. Each section
 * seeds mCourseCreateBean from saved preferences in KV or from login state, and updates both the
 * bean and the header widgets when the user changes it. The create button goes through
 * verifyCourseTimeAndEditCourse and doCourseCreate. Those methods validate the name, the schedule
 * and the teacher, save the chosen settings back to KV and call createCourse. The mIsClick flag
 * blocks a second submit until a result or an early exit clears it.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.GradeItem
import com.dalvator.teacher.bean.SubjectItem
import com.dalvator.teacher.common.remoteconfig.OrgConfigManagement
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.core.constants.Key
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.AllowBystand
import com.dalvator.teacher.modules.coach.bean.CommonCourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.coach.bean.ScheduleGroupBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.TeacherSelectFragmentManager
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseCreateStudentListAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Some state is internal rather than private so that the click-listener classes, which are built
 * with this fragment, can read and change it.
 */
class CourseCreateNewFragment : BaseFragment() {

    /**
     * Filled from LoginManager.getSelectOrgId in getIntentData.
     */
    private var mOrgId: String? = null

    /**
     * Created in initCourseSchedule only when still null. Later code dereferences it with !!, so
     * initCourseSchedule must run before any submit.
     */
    internal var mScheduleGroupBean: ScheduleGroupBean? = null  //排期

    /**
     * Re-entry guard for the create button. It is set on the first tap and cleared on each early
     * return in doCourseCreate, on the cancel choice of the start-time dialog, on a create failure
     * and after success.
     */
    private var mIsClick: Boolean = false
    /**
     * Only TYPE_SINGLE_COURSE triggers the start-time check in verifyCourseTimeAndEditCourse. Any
     * other value skips straight to doCourseCreate.
     */
    private var mType: Int = TYPE_SINGLE_COURSE

    /**
     * Replaced by LoginManager.isMySelfOrg in getIntentData. The true initializer only holds until
     * initialize runs. Several init methods branch on it to show or hide the sections for
     * communication fees, publicity and teacher choice.
     */
    private var mIsCreateForSelf: Boolean = true

    private val mViewModel: CourseDetailViewModel by viewModel()

    override fun layoutId(): Int = R.layout.fragment_course_create_new

    /**
     * Built with an empty list, so the RecyclerView shows only the header. Students are counted
     * from mCommonCourseCreateBean instead.
     */
    private lateinit var mAdapter: CourseCreateStudentListAdapter

    /**
     * Assigned in initRecyclerView. Every later init method looks its widgets up through it, so
     * initRecyclerView must come before them.
     */
    internal lateinit var mHeadView: View

    companion object {
        const val TYPE_SINGLE_COURSE = 0
        const val TYPE_SERIES_COURSE = 1

        /**
         * The Bundle is empty, so the fragment reads its context from LoginManager rather than
         * from its arguments.
         */
        fun newInstance(): CourseCreateNewFragment {
            val args = Bundle()
            val fragment = CourseCreateNewFragment()
            fragment.arguments = args
            return fragment
        }

    }

    internal var mCourseCreateBean = CourseCreateBean.createCourseCreateBean(false)  //进行网络课程创建的实体类
    internal var mCommonCourseCreateBean = CommonCourseCreateBean() //跟UI公用的字段,转 CourseCreateBean 才能用于新建课程接口

    /**
     * The order matters. getIntentData sets mIsCreateForSelf before any branching.
     * initRecyclerView creates mHeadView before any findViewById on it. initCourseName sets the
     * course name that initCourseSchedule then copies into the schedule.
     */
    override fun initialize(rootView: View) {
        super.initialize(rootView)
        getIntentData()
        initViewModel()
        initRecyclerView()
        initListener()
        initCourseName()
        initCoursePublic()
        initPayForCommunication()
        initPopup()
        initSelectCourseTeacher()
        initGradeAndSubject()
        initCourseSchedule()
        initAddStudent()
        initSelectCourseType()
    }

    /**
     * 点击‘通讯费用的学生支付’ 和 ’通讯费用的老师支持 '时触发的事件
     */
    private fun initPayForCommunication() {
        // Only self-created courses let the user pick who pays. In the else branch the value is
        // forced to true.
        if (mIsCreateForSelf) {
            mHeadView.findViewById<View>(R.id.payForCommunicationLineView).beVisible()
            mHeadView.findViewById<RelativeLayout>(R.id.payForCommunicationLayout).beVisible()
            //初始化上次的通讯支付选择
            val isPayForCommunication = KV.get(Key.payForCommunication, false)
            mHeadView.findViewById<MySwitchButton>(R.id.payForCommunicationSwitch).isChecked = isPayForCommunication
            //初始化为上一次的设置
            updatePayForCommunication(isPayForCommunication)
            mHeadView.findViewById<MySwitchButton>(R.id.payForCommunicationSwitch).setOnCheckedChangeListener { button, isChecked ->
                updatePayForCommunication(isChecked)
            }
        } else {
            //其他机构课程、配课，不需要进行选择通讯费用模式
            mHeadView.findViewById<View>(R.id.payForCommunicationLineView).beGone()
            mHeadView.findViewById<RelativeLayout>(R.id.payForCommunicationLayout).beGone()
            mCourseCreateBean.payForCommunication = true  // 配课情况下，一定是机构支付通信时长费用
        }
    }

    private fun getIntentData() {
        mIsCreateForSelf = LoginManager.isMySelfOrg()
        mOrgId = LoginManager.getSelectOrgId()
    }

    private fun initViewModel() {
        // Success and the two failure streams each end the progress shown in doCourseCreate.
        observe(mViewModel.createCourseSuccess, ::handleCreateBack)
        observe(mViewModel.createCourseFailure, ::handleCourseCreateFailure)
        observe(mViewModel.failure, ::handleFailure)
    }

    private fun initListener() {
        //创建课程
        requireView().findViewById<TextView>(R.id.courseCreateBtn).setNoDoubleClickCallback {
            // Adds to the double-click filter. A tap while a create is pending or a dialog is open
            // does nothing until mIsClick is reset.
            if (!mIsClick) {
                mIsClick = true
                //验证课程开始时间
                verifyCourseTimeAndEditCourse()
            }
        }
    }


    private fun initRecyclerView() {
        mAdapter = CourseCreateStudentListAdapter(emptyList(), requireContext())  //adapter只展示，不承载数据
        //添加headView
        mHeadView =
            mAdapter.setHeaderView(R.layout.course_create_new_head, requireView().findViewById<RecyclerView>(R.id.mRecyclerView))
        mAdapter.removeFooterView()
        //recycleView
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
    }

    /**
     * 课程名
     */
    private fun initCourseName() {
        // An empty saved name, including on first use, falls back to a default built from the
        // logged-in user's name.
        val courseNameStr = KV.get(Key.courseName, "")
        if (courseNameStr.isEmpty()) {
            mCourseCreateBean.courseName = getCourseNameStrByTime()
        } else {
            mCourseCreateBean.courseName = courseNameStr
        }
        mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text = mCourseCreateBean.courseName
        // The click listener receives this fragment. doCourseCreate later reads the name from
        // courseNameValueTV, not from the bean.
        mHeadView.findViewById<LinearLayout>(R.id.courseNameLayout).setNoDoubleClickCallback(CourseNameClickListener(this))
    }


    private fun initCourseSchedule() {
        // The start time is taken from TimeUtils each time the form opens, and the duration is
        // fixed at 60. The bean starts from these values regardless of earlier submits.
        mCourseCreateBean.courseStartTime = TimeUtils.getCurrentUpTimeStr()
        mCourseCreateBean.courseDuration = 60
        // A plan set before initialize keeps its lectures and only picks up the current course
        // name.
        if (mScheduleGroupBean == null) {
            mScheduleGroupBean = ScheduleGroupBean.createOriginPlanBean(
                mCourseCreateBean.courseName ?: "",
                mCourseCreateBean.courseStartTime ?: ""
            )
        } else {
            mScheduleGroupBean!!.courseName = mCourseCreateBean.courseName ?: ""
        }
        mHeadView.findViewById<TextView>(R.id.scheduleTimeTV).text = mScheduleGroupBean!!.scheduleTime
        // Shows the lecture count, for example 共1讲 when the plan holds one lecture.
        mHeadView.findViewById<TextView>(R.id.scheduleNumberTV).text = "共${mScheduleGroupBean!!.scheduleCount}讲"

        // 设置排期
        mHeadView.findViewById<RelativeLayout>(R.id.scheduleContainerLayout).setNoDoubleClickCallback(CourseScheduleClickListener(this))
    }

    private fun initGradeAndSubject() {
        // When no category data is loaded, the whole section is skipped. No click handler is
        // attached, and the bean's grade and subject stay unset.
        val categories = RemoteConfig.loadCategoriesData()
        //更新服务器返回的按钮显示
        if (categories != null) {
            val mListSubject: List<SubjectItem> = categories.subjects
            var mListGrade: List<GradeItem> = categories.grades
            //init
            val gradeId = KV.get(Key.selectGradeName, -1)
            val subjectId = KV.get(Key.selectSubjectName, -1)
            val text = StringBuilder()
            for (data in mListGrade) {
                if (data.grade_id == gradeId.toString()) {
                    data.isSelected = true
                    // toIntOrNull gives null for a non-numeric id, which leaves the grade unset
                    // even though the item is marked selected.
                    mCourseCreateBean.grade = data.grade_id.toIntOrNull() ?: null
                    text.append(data.grade_name).append(" ")
                }
            }
            for (data in mListSubject) {
                if (data.subject_id == subjectId.toString()) {
                    data.isSelected = true
                    mCourseCreateBean.subject = data.subject_id.toIntOrNull() ?: null
                    text.append(data.subject_name)
                }
            }
            // Empty text means neither the grade nor the subject matched. The prompt is then shown
            // in grey in place of the grey-to-black selected style.
            if (text.isEmpty()) {
                mHeadView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).text = "请选择年级和学科"
                mHeadView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).setTextColorRes(R.color.color_text_999999)
            } else {
                mHeadView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).text = text.toString()
                mHeadView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).setTextColorRes(R.color.color_black1)
            }
            //点击并显示
            mHeadView.findViewById<LinearLayout>(R.id.gradeAndSubjectContainerLayout).setNoDoubleClickCallback {
                showGradeSubjectSelectDialog()
            }
        }
    }

    private fun showGradeSubjectSelectDialog() {
        // Reloads the categories and marks the bean's current grade and subject as selected. A
        // choice made in an earlier dialog is therefore pre-selected, not only the saved one.
        val categories = RemoteConfig.loadCategoriesData()
        if (categories != null) {
            val mListSubject: List<SubjectItem> = categories.subjects
            var mListGrade: List<GradeItem> = categories.grades
            /*重新初始化默认选中*/
            for (data in mListSubject) {
                if (data.subject_id == mCourseCreateBean.subject.toString()) {
                    data.isSelected = true
                }
            }
            for (data in mListGrade) {
                if (data.grade_id == mCourseCreateBean.grade.toString()) {
                    data.isSelected = true
                }
            }
            val dialog = MySelectDialog(
                requireActivity(),
                (DisplayUtils.getScreenHeightPixels(requireContext()).toFloat() / 4 * 3).toInt(),
                "年级 学科"
            )
            dialog.addSub("年级", categories.grades, true)
            dialog.addSub("学科", categories.subjects, true)
            dialog.setOnCancelClick { }
            dialog.setOnFinishClick { result ->
                val gradeSelectList = result[0]//年级
                val subjectSelectList = result[1] //学科
                val builder = StringBuilder()
                if (!gradeSelectList.isNullOrEmpty()) {
                    builder.append(gradeSelectList[0].getItemName()).append(" ")
                    // If a list comes back empty, the matching field is cleared.
                    mCourseCreateBean.grade = gradeSelectList[0].getId().toIntOrNull()
                } else {
                    mCourseCreateBean.grade = null
                }
                if (!subjectSelectList.isNullOrEmpty()) {
                    builder.append(subjectSelectList[0].getItemName())
                    mCourseCreateBean.subject = subjectSelectList[0].getId().toIntOrNull()
                } else {
                    mCourseCreateBean.subject = null
                }

                if (builder.isEmpty()) {
                    mHeadView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).text = "请选择年级和学科"
                    mHeadView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).setTextColorRes(R.color.color_text_999999)
                } else {
                    mHeadView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).text = builder.toString()
                    mHeadView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).setTextColorRes(R.color.color_black1)
                }
            }.show()
        }
    }

    /**
     * 课程名
     */
    private fun getCourseName(): String {
        // Trimmed, so a name of only spaces counts as empty in doCourseCreate.
        return mHeadView.findViewById<TextView>(R.id.courseNameValueTV).text.toString().trim()
    }

    private fun updatePayForCommunication(isChecked: Boolean) {
        mHeadView.findViewById<MySwitchButton>(R.id.payForCommunicationSwitch).isChecked = isChecked
        // Bean and switch are written together, so a programmatic call keeps the UI in line with
        // what gets submitted.
        mCourseCreateBean.payForCommunication = isChecked
        if (isChecked) {
            mHeadView.findViewById<TextView>(R.id.payForCommunicationNote).text = "老师承担该节课的通讯时长费用"
        } else {
            mHeadView.findViewById<TextView>(R.id.payForCommunicationNote).text = "学生承担该节课的通讯时长费用"
        }
    }

    /**
     * 初始化课程公开文本
     */
    private fun initCoursePublic() {
        if (mIsCreateForSelf) {
            mHeadView.findViewById<RelativeLayout>(R.id.publicLayout).beVisible()
            mHeadView.findViewById<View>(R.id.publicLineView).beVisible()
            coursePublicForSelf()
        } else {
            // Sets allowBystander to AllowBystand.NO before the section is hidden, so courses
            // created for others are never public.
            onClickedClosePublic()
            //其他机构课程、配课，不需要进行公开操作;
            mHeadView.findViewById<View>(R.id.publicLineView).beGone()
            mHeadView.findViewById<RelativeLayout>(R.id.publicLayout).beGone()
        }
    }

    private fun coursePublicForSelf() {
        //初始化上次的公开选择
        when (KV.get(Key.typeOfPublic, "")) {
            "2" -> {
                mHeadView.findViewById<MySwitchButton>(R.id.publicCourseSwitch).isChecked = true
                onClickedPublicCourse()
            }
            else -> {
                mHeadView.findViewById<MySwitchButton>(R.id.publicCourseSwitch).isChecked = false
                onClickedClosePublic()
            }
        }
        mHeadView.findViewById<MySwitchButton>(R.id.publicCourseSwitch).setOnCheckedChangeListener(CoursePublicForSelfListener(this))
    }

    /**
     * 公开课时
     */
    internal fun onClickedPublicCourse() {
        mCourseCreateBean.allowBystander = "2"
        mHeadView.findViewById<TextView>(R.id.descriptionTV).text = "学生可以搜索到班课编号，以正式生身份上课"
        // Refreshes the student counters from mCommonCourseCreateBean while publicity is on.
        updateStudentRecycleView()
    }

    /**
     * 关闭公开
     */
    internal fun onClickedClosePublic() {
        mCourseCreateBean.allowBystander = AllowBystand.NO
        mHeadView.findViewById<TextView>(R.id.descriptionTV).text = "学生无法搜索到该班课"
    }

    /**
     * 初始化选择老师(课程老师)
     */
    private fun initSelectCourseTeacher() {
        // Only courses created for another org need a chosen lecturer. For self-created courses
        // doCourseCreate fills createdFor with the current user.
        if (!mIsCreateForSelf) {
            mHeadView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout).beVisible()
            mHeadView.findViewById<TextView>(R.id.courseAddTeacherValue).setTextColorRes(R.color.color_text_999999)
            mHeadView.findViewById<TextView>(R.id.courseAddTeacherValue).text = "未选择"
            mHeadView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout).setNoDoubleClickCallback {
                showSelectLectureTeacher()
            }
        } else {
            mHeadView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout).beGone()
        }
    }

    /**
     * 选择课程类型(课程收费类型)
     * CASE 0 视频课 1 语音课
     */
    private fun initSelectCourseType() {
        //默认视频课
        mHeadView.findViewById<ImageView>(R.id.videoCourseIcon).isSelected = true
        // Every form starts as a video course ("0") no matter what was chosen last time. The two
        // click handlers below keep the icon selection and priceType in step.
        mCourseCreateBean.priceType = "0"
        // Whether the audio option appears depends on a user-level flag for self-created courses
        // and on the org remote config otherwise.
        if (LoginManager.isMySelfOrg()) {
            if (LoginManager.isCanSetAudioCourse()) {
                mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).beVisible()
            } else {
                mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).beGone()
            }
        } else {
            if (OrgConfigManagement.isCanSetAudioCourseForOrg()) {
                mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).beVisible()
            } else {
                mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).beGone()
            }
        }
        mHeadView.findViewById<RelativeLayout>(R.id.videoCourseLayout).setNoDoubleClickCallback {
            //视频课
            mCourseCreateBean.priceType = "0"
            mHeadView.findViewById<ImageView>(R.id.audioCourseIcon).isSelected = false
            mHeadView.findViewById<ImageView>(R.id.videoCourseIcon).isSelected = true
        }
        mHeadView.findViewById<RelativeLayout>(R.id.audioCourseLayout).setNoDoubleClickCallback {
            //语音课
            mCourseCreateBean.priceType = "1"
            mHeadView.findViewById<ImageView>(R.id.audioCourseIcon).isSelected = true
            mHeadView.findViewById<ImageView>(R.id.videoCourseIcon).isSelected = false
        }
    }


    /**
     * 初始化添加学生
     */
    private fun initAddStudent() {
        // 添加学生
        mHeadView.findViewById<RelativeLayout>(R.id.courseAddStudentLayout).setNoDoubleClickCallback(AddStudentClickListener(this))
    }

    /**
     * 所属老师
     */
    private fun showSelectLectureTeacher() {
        TeacherSelectFragmentManager
            .newInstance()
            .setOnCompleteListener { mamanger, bean ->
                // 获取老师名字，id，头像
                mCourseCreateBean.createdFor = bean.userID
                mHeadView.findViewById<ImageView>(R.id.teacherHeadIV).loadUserIcon(bean.imageFileAddr)
                mHeadView.findViewById<TextView>(R.id.courseAddTeacherValue).text = bean.userName
                mamanger.dismiss()
            }
            .show(requireActivity(), "选择主讲老师")
    }


    /**
     * 默认取名根据当前登录人XX老师
     */
    private fun getCourseNameStrByTime() = buildString {
        // For example, a user name already ending in 老师 gets only 的课 appended, while any other
        // name gets 老师的课.
        val strBuffer = StringBuffer()
        strBuffer.append(LoginManager.getUserName())
        if (!strBuffer.endsWith("老师")) {
            strBuffer.append("老师")
        }
        strBuffer.append("的课")
        append(strBuffer.toString())
    }


    /**
     * 验证课程排期的开课时间
     */
    private fun verifyCourseTimeAndEditCourse() {
        //当课程类型是系列课时，不验证课程开课时间
        if (mType != TYPE_SINGLE_COURSE) {
            // Any type other than a single course skips the time check.
            doCourseCreate()
            return
        }
        // With no start time there is nothing to compare, so creation goes ahead.
        if (mCourseCreateBean.courseStartTime.isNullOrEmpty()) {
            doCourseCreate()
        } else {
            // A true result from compareCurrentTime creates at once. Otherwise a dialog asks
            // first: its cancel action only re-arms the button, and its confirm action calls
            // doCourseCreate.
            if (TimeUtils.compareCurrentTime(mCourseCreateBean.courseStartTime!!)) {
                doCourseCreate()
            } else {
                TwoButtonDialog(mActivity, "提示",
                    "课程开始时间早于当前时间，是否继续创建？",
                    mActivity.getStringExt(R.string.cancel), "继续创建",
                    false,
                    fun() {
                        mIsClick = false
                    },
                    fun() {
                        doCourseCreate()
                    })
            }
        }
    }

    /**
     * 创建课程
     */
    private fun doCourseCreate() {
        // Read from the header TextView, so a name edited through CourseNameClickListener counts
        // even if it never reached the bean.
        val courseName = getCourseName()
        if (courseName.isEmpty()) {
            SingleButtonDialog(requireActivity(), "", "课程名称不能为空", "知道了")
            mIsClick = false
            return
        }
        mCourseCreateBean.courseName = courseName
        // A schedule with no lectures stops creation. Each early return clears mIsClick so the
        // button works again.
        if (mScheduleGroupBean!!.schedulePlans.isNullOrEmpty()) {
            SingleButtonDialog(requireActivity(), "", "至少添加一节讲次", "知道了")
            mIsClick = false
            return
        }
        if (mIsCreateForSelf) {
            //机构自行创建，创建人为当前登陆老师
            mCourseCreateBean.createdFor = LoginManager.getUserId()
        }
        // A course for another org needs createdFor set by showSelectLectureTeacher. The dialog
        // can open the picker, but picking a teacher does not resubmit.
        if (!mIsCreateForSelf) {
            if (mCourseCreateBean.createdFor.isNullOrEmpty()) {
                TwoButtonDialog(requireActivity(), "",
                    "该课程是为机构创建的课程，你必须选择主讲老师",
                    "取消", "立即选择",
                    false,
                    { }, { showSelectLectureTeacher() })
                mIsClick = false
                return
            }
        }
        //记录上次的设置
        KV.set(Key.lastCourseType, mCourseCreateBean.priceType)  //课程类型
        // Payment and publicity are saved only for self-created courses, since the other branch
        // forces them. The grade and subject are saved below for both cases.
        if (mIsCreateForSelf) {
            KV.set(Key.payForCommunication, mCourseCreateBean.payForCommunication) //通讯支付方
            KV.set(Key.typeOfPublic, mCourseCreateBean.allowBystander)
        }
        //记录上次的年级和学科名
        KV.set(Key.selectGradeName, mCourseCreateBean.grade)
        KV.set(Key.selectSubjectName, mCourseCreateBean.subject)
        // The progress indicator is hidden in handleCreateBack, handleFailure or
        // handleCourseCreateFailure.
        showProgress()

        // Students come from mCommonCourseCreateBean, which the student manager page replaces, and
        // are taken only at submit.
        mCourseCreateBean.participants = mCommonCourseCreateBean.participants.toArrayList()
        mCourseCreateBean.bystanders = mCommonCourseCreateBean.bystanders.toArrayList()
        //记录课程名字
        KV.set(Key.courseName, mCourseCreateBean.courseName)

        // courseName is non-null here because it was set from the checked, non-empty name above.
        // The plans are converted into the bean's schedule list with that name.
        mCourseCreateBean.setCourseSchedulesList(mScheduleGroupBean!!.schedulePlans, mCourseCreateBean.courseName!!)

        mViewModel.createCourse(mCourseCreateBean)
    }


    /**
     * 更新学生人数
     */
    private fun updateStudentRecycleView() {
        // Reads the counts from mCommonCourseCreateBean, because the adapter holds no students.
        mHeadView.findViewById<TextView>(R.id.formalStudentTV).text = "${mCommonCourseCreateBean.participants.size()} "
        mHeadView.findViewById<TextView>(R.id.bystandStudentTV).text = mCommonCourseCreateBean.bystanders.size().toString()
    }


    /**
     * Hides the progress without clearing mIsClick.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * Clears mIsClick so the user can change the form and submit again.
     */
    private fun handleCourseCreateFailure(failure: Failure) {
        super.handleFailure(failure)
        mIsClick = false
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun handleCreateBack(createCourseBackBean: CreateCourseBackBean) {
        hideProgress()
        //刷新课程列表
        ObservableManager.get().notify("KEY_REFRESH_COURSE_LIST", true)
        toast("课程创建成功")
        // Waits 500 ms before closing so the toast can be seen. mIsClick stays set until then,
        // which blocks a second create.
        postRunInMain({
            mIsClick = false
            finishActivity()
        }, 500)
    }


    private fun initPopup() {

    }

}
