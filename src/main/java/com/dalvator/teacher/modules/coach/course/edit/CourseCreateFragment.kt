/*
 * Builds a course-creation screen: the user sets name, start time or series plan, duration, grade
 * and subject, price, a communication toggle, public or bystander mode and a student list, all
 * collected into mCourseCreateBean and submitted through CourseDetailViewModel.createCourse. The
 * participant and bystander maps live in mCommonCourseCreateBean, which is swapped for the hosting
 * CourseCreateActivity's instance in initialize. This lets other screens change the same lists and
 * report back through ObservableManager keys that observerFunction handles before redrawing with
 * updateStudentRecycleView. initialize must run first: it reads the type and option arguments,
 * registers the observers that onDestroy removes, and wires the LiveData handlers before initView
 * builds the views. The success and failure handlers hide the progress that doCourseCreate shows,
 * and handleCreateBack picks the closing dialog from the option and how soon the course starts.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.common.dialog.ThreeButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch__4
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyAffirmDialog
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CategorieBean
import com.dalvator.teacher.modules.coach.AllowBystand
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CommonCourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.coach.bean.SeriesCoursePlanCreateBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.bean.SelectImgBean
import com.dalvator.teacher.modules.mine.self.panel.EditTextAndImageDialog
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.TimeUtils
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as the album picker's result Action, where onAction uploads the first picked file, and as
 * an ObservableManager observer for the four keys registered in initialize.
 */
class CourseCreateFragment : BaseFragment(), Action<ArrayList<AlbumFile>>, ObserverFunction<Any> {

    /**
     * Argument keys and values that newInstance writes and initialize reads back into mType, mOpt
     * and isFromCalendarPage.
     */
    companion object {

        const val KEY_TYPE = "key_type"

        const val KEY_MULT_OPT = "key_mult_opt"

        const val TAG = "CourseEditFragment"

        /**
         * Type values that choose the compact or full layout and the single or series branch in
         * doCourseCreate.
         */
        const val TYPE_SINGLE_COURSE = 0

        const val TYPE_SERIES_COURSE = 1

        /**
         * Option values that change the generated course name, the student-add buttons, the
         * public-course layout and the temporary flag sent for single courses.
         */
        const val MULT_OPT_NORMAL = 0

        const val MULT_OPT_TIMELY = 1

        const val MULT_OPT_PUBLIC = 2

        /**
         * Packs the creation arguments into a Bundle; opt defaults to MULT_OPT_NORMAL and the
         * calendar flag defaults to false.
         */
        fun newInstance(type: Int,opt: Int=0,isFromCalendarPage:Boolean=false): CourseCreateFragment {

            val bundle = Bundle()
            bundle.putInt(KEY_TYPE, type)
            bundle.putInt(KEY_MULT_OPT, opt)
            // This literal key must match the getBoolean call in initialize, since no constant is
            // shared between them.
            bundle.putBoolean("is_from_calendar_page",isFromCalendarPage)

            val fragment = CourseCreateFragment()
            fragment.arguments = bundle
            return fragment
        }
    }



    /**
     * Redraws the student list each time the screen is shown, so changes made to the shared maps
     * while another screen was on top appear on return.
     */
    override fun onUiShow() {
        updateStudentRecycleView()
        super.onUiShow()
    }

    /**
     * Handles broadcasts from other screens. Each branch first checks data with `is`, so a payload
     * of the wrong type changes no state, although two branches still redraw the list.
     */
    override fun observerFunction(key: String, data: Any) {

        when (key) {

            "KEY_HANDLE_SET_PRICE_AFTER" -> {
                // A negative price means no price: schedulePrice becomes null, so isFree() below,
                // and the next launch of the tuition screen through its -1f default, treat the
                // course as unpriced.
                if (data is Float) {
                    if (data < 0) {
                        requireView().findViewById<TextView>(R.id.coursePriceTV).text = "未设置"
                        mCourseCreateBean.schedulePrice = null
                    } else {
                        requireView().findViewById<TextView>(R.id.coursePriceTV).text ="￥"+data.toString()
                        mCourseCreateBean.schedulePrice = data
                    }

                    // After any price change, every participant's payStatus is recomputed. Entries
                    // already marked STATUS_FREE keep that status; all others become NO_NEED_PAY
                    // when the course is free and NEED_TO_PAY otherwise. Bystanders are not
                    // touched.
                    var participants = mCommonCourseCreateBean.participants

                    var participantCount = participants.size()


                    for (i in 0 until participantCount) {

                        var key = participants.keyAt(i)

                        var obj = participants.valueAt(i)


                        if (mCourseCreateBean.isFree()) {

                            if (obj.payStatus != CourseStudnetPayStatus.STATUS_FREE)
                            obj.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY

                        } else {

                            if (obj.payStatus !=CourseStudnetPayStatus.STATUS_FREE )
                            obj.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY

                        }

                    }

                    updateStudentRecycleView()

                }

            }

            "KEY_CHANGE_STUDENT_PAY_STATUS_OF_NEW_COURSE"->{
                // Bystander entries are ignored here. A participant is looked up by userId parsed
                // with myToInt(0), and a null payStatus in the payload is stored as STATUS_FREE.
                if (data is CourseStudentInfoBean) {
                    if (data.isByStand==true){
                        return
                    }

                    mCommonCourseCreateBean.participants?.get(data.userId.myToInt(0))?.apply {
                        payStatus= data.payStatus?:CourseStudnetPayStatus.STATUS_FREE
                    }

                }
                // The list is redrawn even when the payload was skipped or was not a
                // CourseStudentInfoBean.
                updateStudentRecycleView()
            }


            "KEY_DELETE_STUDENT_OF_NEW_COURSE" -> {
                // Deletes from the bystander map or the participant map by the parsed user id;
                // which map is chosen depends only on the payload's isByStand flag.
                if (data is CourseStudentInfoBean) {
                    if (data.isByStand == true) {

                        mCommonCourseCreateBean.bystanders.remove(data.userId.myToInt(0))

                    } else {
                        mCommonCourseCreateBean.participants.remove(data.userId.myToInt(0))
                    }

                }
                updateStudentRecycleView()
            }
            "KEY_COURSE_STUDENT_CHNAGE" -> {
                // A remark-name update applies only when isByStand is set. A null userRemarkName
                // keeps the stored remarkName, so it is never cleared to null.
                if (data is CourseStudentInfoBean) {
                    if (data.isByStand == null) {

                    } else {

                        if (data.isByStand == true) {
                            if (mCommonCourseCreateBean.bystanders != null && mCommonCourseCreateBean.bystanders.size() != 0)
                                // The empty-map check skips the lookup when no bystander has been
                                // added yet.
                                mCommonCourseCreateBean.bystanders.get(data.userId.myToInt(0)).apply {
                                    (data.userRemarkName ?: remarkName).apply {
                                        remarkName = this
                                    }
                                }

                        }

                        if (data.isByStand == false) {
                            if (mCommonCourseCreateBean.participants != null && mCommonCourseCreateBean.participants.size() != 0)
                                mCommonCourseCreateBean.participants.get(data.userId.myToInt(0)).apply {
                                    (data.userRemarkName ?: remarkName).apply {
                                        remarkName = this
                                    }
                                }
                        }

                        // Redraws only in the branch where isByStand was non-null, since only that
                        // branch can change a row.
                        updateStudentRecycleView()

                    }

                }
            }

        }

    }


    /**
     * Unregisters from every key registered in initialize, so the shared manager stops delivering
     * broadcasts to a destroyed fragment.
     */
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }


    private var mType = 0

    private var mOpt = 0

    /**
     * Chooses which back-button label the post-creation dialogs show.
     */
    var isFromCalendarPage = false


    /**
     * Created in initStudentView. Until then it is null and updateStudentRecycleView does nothing.
     */
    private var mStudentAdapter: CourseEditStudentListAdapter? = null

    /**
     * Replaced in initialize by the activity's bean when hosted by CourseCreateActivity.
     * Participants and bystanders are then shared with the activity; otherwise this local instance
     * is used.
     */
    var mCommonCourseCreateBean = CommonCourseCreateBean()//通用的数据bean

    /**
     * Set only for series courses in initStartTime and read by doCourseCreate. It stays null for
     * single courses.
     */
    var mSeriesCoursePlanCreateBean: SeriesCoursePlanCreateBean? = null


    /**
     * Loaded once when the fragment is constructed and used for the name and grade/subject labels,
     * while showGradeSubjectSelectDialog loads its own copy each time.
     */
    val categories: CategorieBean? = RemoteConfig.loadCategoriesData()
    val mViewModel: CourseDetailViewModel by viewModel()
    private val mRCViewModel: RemoteConfigViewModel by viewModel()

    private val mUploadFileViewModel: UploadFileViewModel by viewModel()

    /**
     * When set, it receives the URL of each uploaded image in handleUploadImageSuccess.
     */
    private var editTextAndImageDialog: EditTextAndImageDialog? = null

    /**
     * The request body that the UI handlers fill in field by field and that doCourseCreate
     * completes and submits.
     */
    var mCourseCreateBean =
        CourseCreateBean.createCourseCreateBean()

    /**
     * handleConfigDataSuccess clicks this view when categories arrive, if it has been set.
     */
    private var callRelativeLinearLayout: RelativeLayout?=null

    /**
     * The order of steps matters: the bean is swapped first so that every later step reads the
     * shared lists, and the arguments are read before initView because the layout depends on mType
     * and mOpt.
     */
    override fun initialize(rootView: View) {

        val activity = requireActivity()

        if (activity is CourseCreateActivity) {

            mCommonCourseCreateBean = activity.commonCourseCreateBean

        }


        arguments?.apply {
            mType = getInt(KEY_TYPE)
            mOpt = getInt(KEY_MULT_OPT)
            isFromCalendarPage=getBoolean("is_from_calendar_page")
        }

        // These four keys match the branches of observerFunction; onDestroy removes them.
        ObservableManager.get().registerObserver("KEY_DELETE_STUDENT_OF_NEW_COURSE", this)
        ObservableManager.get().registerObserver("KEY_COURSE_STUDENT_CHNAGE", this)
        ObservableManager.get().registerObserver("KEY_HANDLE_SET_PRICE_AFTER", this)
        ObservableManager.get().registerObserver("KEY_CHANGE_STUDENT_PAY_STATUS_OF_NEW_COURSE", this)

        initViewModel()
        initView()

    }

    /**
     * Connects LiveData outputs to handlers. Every failure stream goes to handleFailure, which
     * also hides the progress indicator.
     */
    private fun initViewModel() {
        observe(mViewModel.createCourseSuccess, ::handleCreateBack)
        observe(mViewModel.requestForStudentCourseDetialOutClassSuccess, ::handleReqForStudentCourseDetialOutClassSuccess)
        observe(mViewModel.createCourseFailure, ::handleFailure)
        observe(mViewModel.failure, ::handleFailure)

        observe(mRCViewModel.mCategoriesDataSuccess, ::handleConfigDataSuccess)
        observe(mRCViewModel.mCategoriesDataFailure, ::handleFailure)

        observe(mUploadFileViewModel.mUploadFileSuccess,::handleUploadImageSuccess)
        observe(mUploadFileViewModel.mUploadFileFailure,::handleFailure)
    }

    /**
     * Imports students from another course into this new one. Each incoming user id that is not
     * already in either map is added, so existing entries keep their pay status. For example, if
     * id 7 is already a bystander, an incoming participant 7 is skipped.
     */
    private fun handleReqForStudentCourseDetialOutClassSuccess(courseDetailOutClassBean: CourseDetailOutClassBean?) {

        hideProgress()

        if (courseDetailOutClassBean == null) {
            return
        }

        // This is the shared map itself, so put below writes straight into
        // mCommonCourseCreateBean.
        var participants = mCommonCourseCreateBean.participants

        var courseParticipants = courseDetailOutClassBean.participants

        if (courseParticipants != null) {
            for (i in courseParticipants) {

                // Users are keyed by the absolute id parsed with myToInt(0). Both maps use the
                // same int key, which is what makes the membership checks below work.
                var abscoultId = i.getUserAbsoluteId().myToInt(0)

                if (mCommonCourseCreateBean.bystanders.indexOfKey(abscoultId) < 0 && mCommonCourseCreateBean.participants.indexOfKey(
                        abscoultId
                    ) < 0
                ) {

                    i.toContactBean().apply {

                        this.isBystand = false
                        // A new participant's pay status follows the current price: NO_NEED_PAY
                        // when free, NEED_TO_PAY otherwise.
                        if (mCourseCreateBean.isFree()) {

                            payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY

                            participants.put(abscoultId, this)

                        } else {

                            payStatus=CourseStudnetPayStatus.STATUS_NEED_TO_PAY

                            participants.put(abscoultId, this)

                        }

                    }

                }

            }
        }


        // In a public course, the other course's bystanders also join as paying or free
        // participants. Otherwise they join as bystanders with STATUS_NO_NEED_PAY_BYSTAND.
        if (mOpt== MULT_OPT_PUBLIC) {

            var participants = mCommonCourseCreateBean.participants

            courseDetailOutClassBean.bystanders?.forEach {

                var abscoultId = it.getUserAbsoluteId().myToInt(0)

                if (mCommonCourseCreateBean.bystanders.indexOfKey(abscoultId) < 0 && mCommonCourseCreateBean.participants.indexOfKey(
                        abscoultId
                    ) < 0
                ) {

                    it.toContactBean().apply {

                        this.isBystand = false
                        if (mCourseCreateBean.isFree()) {

                            payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY

                            participants.put(abscoultId, this)

                        } else {

                            payStatus=CourseStudnetPayStatus.STATUS_NEED_TO_PAY

                            participants.put(abscoultId, this)

                        }

                    }

                }

            }

        } else {

            var bystanders = mCommonCourseCreateBean.bystanders

            courseDetailOutClassBean.bystanders?.forEach {

                var abscoultId = it.getUserAbsoluteId().myToInt(0)

                if (mCommonCourseCreateBean.bystanders.indexOfKey(abscoultId) < 0 && mCommonCourseCreateBean.participants.indexOfKey(
                        abscoultId
                    ) < 0
                ) {

                    it.toContactBean().apply {

                        this.isBystand = true
                        payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
                        bystanders.put(abscoultId, this)
                    }

                }

            }

        }
        // Redraws once after all imports, including when the response had no participants or
        // bystanders.
        updateStudentRecycleView()

    }

    /**
     * Builds the non-student rows first and then the student list. The price row opens the tuition
     * screen with repeatCount (1 if unset) and the current price, or -1f when there is none; the
     * chosen price returns through KEY_HANDLE_SET_PRICE_AFTER.
     */
    private fun initView() {
        initBaseItemView()
        initBystandView()


        requireView().findViewById<Layer>(R.id.setCoursePriceLayer)
            .setNoDoubleClickCallback {

                var schedulePrice = mCourseCreateBean.schedulePrice

                Navigator.showTuitionFeeSettingActivity(
                    requireActivity(),
                    true,
                    "",
                    mCourseCreateBean.repeatCount ?: 1,
                    defaultPrice = schedulePrice ?: -1f
                )
            }


        //初始化联网相关开关



        if (RemoteConfig.isPayForCommunicationOpen()) {
            // The remote config decides whether the contact-price rows are shown at all.
            requireView().findViewById<Group>(R.id.contactPriceGroup).beVisible()
        } else {

            requireView().findViewById<Group>(R.id.contactPriceGroup).beGone()

        }

        // Communication billing starts off each time the view is built, and the next call makes
        // the label and forecast match that state.
        mCourseCreateBean.payForCommunication =false

        switchPayForCommunication()


        requireView().findViewById<Layer>(R.id.setContactPriceLayer)
            .setNoDoubleClickCallback(PayForCommunicationClickAction(this))



        initStudentView()

        // The apply-for rows are hidden on this create screen and their divider is shown in their
        // place.
        requireView().findViewById<Group>(R.id.applyForGroup).beGone()
        requireView().findViewById<View>(R.id.applyForDivide).beVisible()

    }


    /**
     * Mirrors payForCommunication in the label text and in the forecast layout's visibility. It
     * must be called again whenever that flag changes.
     */
    fun switchPayForCommunication(){

        if (mCourseCreateBean.payForCommunication)
        {

            requireView().findViewById<TextView>(R.id.contactValueTV).setText("已开启")

            requireView().findViewById<ConstraintLayout>(R.id.forecastLayout).beVisible()

        } else {

            requireView().findViewById<TextView>(R.id.contactValueTV).setText("未开启")

            requireView().findViewById<ConstraintLayout>(R.id.forecastLayout).beGone()

        }
    }



    /**
     * A null upload result is ignored; otherwise the file URL is added to the image dialog, if one
     * is set.
     */
    private fun handleUploadImageSuccess(result:UploadFileResult?){

        if (result!=null){

            editTextAndImageDialog?.addImgData(SelectImgBean(result.file_url,"",1))
        }
    }


    /**
     * When categories load, replays a pending click on callRelativeLinearLayout so the action that
     * needed the data can run. Null data only hides the progress.
     */
    private fun handleConfigDataSuccess(datas: CategorieBean?) {

        hideProgress()

        if (datas != null) {

            callRelativeLinearLayout?.callOnClick()

        }

    }

    /**
     * Hides the progress shown by doCourseCreate or by any loading request before the shared
     * failure handling runs.
     */
    override fun handleFailure(failure: Failure?) {

        hideProgress()

        handleRequestFailure(failure)

    }

    /**
     * Chooses the closing step after a successful create, and only when a start time is set.
     * Public courses get a share option. A difference of 30 or less from
     * TimeUtils.getDifferenceTime means the course is about to start, so an enter-classroom choice
     * is offered. Otherwise a normal course shows a toast, broadcasts a refresh and closes after a
     * delay.
     */
    private fun handleCreateBack(createCourseBackBean: CreateCourseBackBean?) {
        hideProgress()
        if (createCourseBackBean != null) {

            //判断是否是即将开始的课程
            if (!mCourseCreateBean.courseStartTime.isNullOrEmpty()) {

                val differenceTime = TimeUtils.getDifferenceTime(mCourseCreateBean.courseStartTime!!)
                //公开课
                if (mOpt == MULT_OPT_PUBLIC) {

                    if (differenceTime <= 30) {

                        ThreeButtonDialog(requireActivity(), "", "课程即将开始是否立即进入教室",
                            switch__4(
                                isFromCalendarPage,
                                "回到课程表",
                                "回到首页"
                            ), "分享", "进入教室", false, {
                                // The refresh broadcast lets course lists reload before this
                                // activity finishes.
                                ObservableManager.get()
                                    .notify("KEY_REFRESH_COURSE_LIST", true)

                                requireActivity().finish()
                            }, {

                                // The share key carries the create response so its listener has
                                // the new course's data.
                                ObservableManager.get().notify("KEY_NEW_COURSE_SHARE", createCourseBackBean)

                                requireActivity().finish()

                            }, CreateBackNotifyAction(this, createCourseBackBean))

                    } else {

                        // A public course that does not start soon gets only a cancel choice,
                        // which refreshes and closes, or a share choice.
                        TwoButtonDialog(requireActivity(), "", "创建公开课成功", "取消", "分享", false, {
                            ObservableManager.get()
                                .notify("KEY_REFRESH_COURSE_LIST", true)


                            requireActivity().finish()

                        }, {

                            ObservableManager.get().notify("KEY_NEW_COURSE_SHARE", createCourseBackBean)

                            requireActivity().finish()

                        })

                    }
                } else {     //普通课程

                    if (differenceTime <= 30) {
                        TwoButtonDialog(requireActivity(), "", "课程即将开始是否立即进入教室",
                            switch__4(
                                isFromCalendarPage,
                                "回到课程表",
                                "回到首页"
                            ), "进入教室", false, {
                                ObservableManager.get()
                                    .notify("KEY_REFRESH_COURSE_LIST",true)

                                requireActivity().finish()
                            }, CreateBackNotifyAction(this, createCourseBackBean))
                    } else {

                        toast("课程创建成功")

                        ObservableManager.get()
                            .notify("KEY_REFRESH_COURSE_LIST",true)


                        // The delayed finish calls activity?.finish(), so nothing happens if the
                        // fragment has been detached by the time the 1000 ms delay ends.
                        val finishDelay=Runnable  {


                            activity?.finish()
                        }


                        Handler(Looper.getMainLooper()).postDelayed(finishDelay,1000)

                    }

                }

            }

        }


    }

    //添加正式学生
    private fun setAddFormalStudentTVListener(titleStr: String) {
        // Passes the button's current label to the click action, so the action sees the same text
        // the user sees.
        requireView().findViewById<TextView>(R.id.addFormalStudentTV)
            .setNoDoubleClickCallback(AddFormalClickAction(this, titleStr))
    }

    //添加当前课程学生
    private fun setAddStudentFromCourseTVListener() {
        requireView().findViewById<TextView>(R.id.addStudentFromCourseTV)
            .setNoDoubleClickCallback(AddStudentFromCourseClickAction(this))
    }

    //添加旁听学生
    private fun setAddBystandStudentTVListener() {
        requireView().findViewById<TextView>(R.id.addBystandStudentTV)
            .setNoDoubleClickCallback(AddBystanderClickAction(this))
    }

    /**
     * Public courses show one add-students button plus add-from-course, with only the middle
     * divider. Other options show separate formal and bystander buttons with left and right
     * dividers.
     */
    private fun initStudentView() {
        if (mOpt == MULT_OPT_PUBLIC) {
            requireView().findViewById<TextView>(R.id.addFormalStudentTV).text = "添加学生"
            requireView().findViewById<TextView>(R.id.addBystandStudentTV).beGone()
            requireView().findViewById<View>(R.id.addStudentMidDiv).beVisible()
            requireView().findViewById<View>(R.id.addStudentleftDiv).beGone()
            requireView().findViewById<View>(R.id.addStudentRightDiv).beGone()
            // The label is read back after being set, so the listener always gets the text just
            // assigned.
            setAddFormalStudentTVListener(requireView().findViewById<TextView>(R.id.addFormalStudentTV).text.toString())
            setAddStudentFromCourseTVListener()
        } else {
            requireView().findViewById<TextView>(R.id.addFormalStudentTV).text = "添加正式学生"
            requireView().findViewById<View>(R.id.addStudentMidDiv).beGone()
            requireView().findViewById<View>(R.id.addStudentleftDiv).beVisible()
            requireView().findViewById<View>(R.id.addStudentRightDiv).beVisible()
            setAddFormalStudentTVListener(requireView().findViewById<TextView>(R.id.addFormalStudentTV).text.toString())
            setAddStudentFromCourseTVListener()
            setAddBystandStudentTVListener()
        }

        // Starts empty; the last step of this method fills it through updateStudentRecycleView.
        mStudentAdapter = CourseEditStudentListAdapter(emptyList(), requireContext()).apply {

            removeFooterView()

            // Opens the student-info screen for a new course: courseId and courseScheduleId are
            // null, isNewCourse and isCanDelete are true, and the fields are copied from either
            // bean type. Edits made there return through the observer keys handled above.
            setOnItemClickListener {

                CourseStudentInfoBean(LoginManager.getSelectOrgId()).apply {

                    courseId = null
                    courseScheduleId = null
                    isNewCourse = true

                    if (it is OutClassParticipantBean) {

                        userId = it.getUserAbsoluteId()
                        isByStand = it.isBystand
                        userRemarkName = it.getUserRemarkName()
                        payStatus = it.payStatus

                    } else if (it is ContactBean) {

                        userId = it.getUserAbsoluteId()
                        isByStand = it.isBystand
                        gotoClassDuration = 0
                        userRemarkName = it.remarkName
                        payStatus = it.payStatus

                    }

                    isCanDelete = true

                    Navigator.showCourseStudentInfoActivity(requireActivity(), this)

                }

            }

            // A child-view click on a ContactBean row removes it from the map that matches its
            // isBystand flag and redraws the list.
            setOnItemChildClickListener { _, data ->

                if (data is ContactBean) {
                    if (data.isBystand) {
                        mCommonCourseCreateBean.bystanders.remove(data.getUserAbsoluteId().myToInt(0))
                    } else {
                        mCommonCourseCreateBean.participants.remove(data.getUserAbsoluteId().myToInt(0))
                    }

                    updateStudentRecycleView()
                }

            }


        }
        // Nested scrolling is turned off and updateStudentRecycleView sets the height from the
        // item count, so every row is laid out at full height rather than scrolling inside the
        // list.
        requireView().findViewById<RecyclerView>(R.id.studentListRecycleView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mStudentAdapter
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }


        updateStudentRecycleView()


    }

    /**
     * Rebuilds the rows with participants first and bystanders after, then sizes the list to
     * itemHeight × rows; for example, 3 participants plus 2 bystanders at itemHeight 60 gives 300.
     * It uses requireView, so it must only run while the view exists.
     */
    fun updateStudentRecycleView() {

        mStudentAdapter?.apply {

            val list = mutableListOf<ContactBean>().apply {

                addAll(mCommonCourseCreateBean.participants.toArrayList())

                addAll(mCommonCourseCreateBean.bystanders.toArrayList())


            }

            setData(list)

            requireView().findViewById<RecyclerView>(R.id.studentListRecycleView).adjustHeight(
                itemHeight * list.size
            )

            // The count covers participants and bystanders together, while the forecast below
            // counts participants only.
            requireView().findViewById<TextView>(R.id.studentCountTV).text = getString(R.string.current_student_count).format(list.size)


            updateForecastText()
        }

    }

    /**
     * Estimates total minutes as courseDuration × participants; for example, 60 minutes × 4
     * participants gives 240. A null duration shows 0.
     */
    fun updateForecastText() {

        requireView().findViewById<TextView>(R.id.studentAndDurationTV).text =

            ("当前正式生${mCommonCourseCreateBean.participants.size()}人，课程时长预计").plus(
                mCourseCreateBean.courseDuration?.times(
                    mCommonCourseCreateBean.participants.size()
                ) ?: 0
            ).plus("分钟")

    }







    /**
     * Asks for confirmation; only the right button closes the activity, and dismissing the dialog
     * keeps the form.
     */
    fun cancel() {
        MyAffirmDialog(requireActivity())
            .setAffirmStr("是否放弃创建课程？")
            .setRightButtonClickListener("确定") {
                requireActivity().finish()
            }
            .show()
    }

    /**
     * Sets the bystander mode. true checks the bystand radio, stores AllowBystand.YES and uses the
     * theme color; false unchecks both radios, stores AllowBystand.NO and uses grey. The mode
     * layout stays visible in both cases, and the switch is synced last.
     */
    fun setPublicStyle(isOpen: Boolean){

        if (isOpen){

            requireView().findViewById<ConstraintLayout>(R.id.publicModeLayout).beVisible()
            requireView().findViewById<RadioButton>(R.id.bystandModeRadioBtn).isChecked = true
            requireView().findViewById<RadioButton>(R.id.formalModeRadioBtn).isChecked = false
            requireView().findViewById<TextView>(R.id.publicCourseTV).setTextColor(requireContext().getColorExt(R.color.color_theme))
            mCourseCreateBean.allowBystander=AllowBystand.YES

        } else {

            requireView().findViewById<ConstraintLayout>(R.id.publicModeLayout).beVisible()
            requireView().findViewById<RadioButton>(R.id.bystandModeRadioBtn).isChecked = false
            requireView().findViewById<RadioButton>(R.id.formalModeRadioBtn).isChecked = false
            requireView().findViewById<TextView>(R.id.publicCourseTV).setTextColor(requireContext().getColorExt(R.color.color_text_666666))
            mCourseCreateBean.allowBystander=AllowBystand.NO

        }

        requireView().findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn).isChecked=isOpen

    }




    /**
     * Only a single course whose start time is earlier than now asks for confirmation, and its
     * cancel button does nothing. Series courses and empty start times submit directly.
     */
    fun verifyCourseTimeAndEditCourse() {

        when (mType) {
            TYPE_SINGLE_COURSE -> {
                if (!mCourseCreateBean.courseStartTime.isNullOrEmpty()) {

                    if (!TimeUtils.compareCurrentTime(mCourseCreateBean.courseStartTime!!)) {  //时间提前当前时间


                        TwoButtonDialog(mActivity, "提示", "课程开始时间早于当前时间，是否继续创建？", mActivity.getStringExt(R.string.cancel),"继续创建" ,  false,

                            {

                            }, {


                                doCourseCreate()

                            }

                        )

                    } else {

                        doCourseCreate()

                    }

                } else {

                    doCourseCreate()

                }


            }
            else -> {

                doCourseCreate()

            }

        }


    }

    /**
     * Shows progress, which the success and failure handlers hide, then copies the current shared
     * maps into list fields at submit time, so later edits to the maps do not change the request.
     */
    private fun doCourseCreate() {
        showProgress()
        // This page has no teacher picker: the course is the logged-in teacher's own (teacherID).
        mCourseCreateBean.createdFor = LoginManager.getUserId()

        //遍历列表，添加参与人员和旁听人员
        mCourseCreateBean.participants = mCommonCourseCreateBean.participants.toArrayList()//添加正式人员

        mCourseCreateBean.bystanders = mCommonCourseCreateBean.bystanders.toArrayList() //添加旁听人员


        when (mType) {
            TYPE_SINGLE_COURSE -> {

                // A single course never repeats. temporary is 1 only for MULT_OPT_TIMELY and 0 for
                // the other options.
                mCourseCreateBean.isRepeat = 0
                mCourseCreateBean.repeatCount = 1
                if (mOpt != MULT_OPT_TIMELY) {
                    mCourseCreateBean.temporary = 0
                } else {
                    mCourseCreateBean.temporary = 1
                }

                mViewModel.createCourse(mCourseCreateBean)
            }

            TYPE_SERIES_COURSE -> {
                // Series values come from the plan bean and overwrite courseStartTime. If the plan
                // bean is null, these fields are sent as null. Its lessons go out as the schedules.
                mSeriesCoursePlanCreateBean?.let { mCourseCreateBean.setCourseSchedulesBySeriesCourse(it.schedulePlans) }
                // Marks the request as repeating; the repeat count, day gap, names and times all
                // come from the plan bean.
                mCourseCreateBean.run {
                    isRepeat = 1
                    repeatCount = mSeriesCoursePlanCreateBean?.getSeriesPlanRepeatCount()
                    daysRepeat = mSeriesCoursePlanCreateBean?.betweenDays
                    scheduleNames = mSeriesCoursePlanCreateBean?.getSeriesPlanScheduleNames()
                    scheduleTimes = mSeriesCoursePlanCreateBean?.getSeriesPlanScheduleTimes()
                    courseStartTime = mSeriesCoursePlanCreateBean?.getStartTime()
                }
                mViewModel.createCourse(mCourseCreateBean)
            }

        }


    }


    /**
     * Public courses fix allowBystander to "2", hide the switch and both radios, and set the
     * switch and its placeholder to zero width so they leave no gap, then show the public-course
     * notes. Other options wire the switch and radios and then draw the current mode.
     */
    private fun initBystandView() {

        if (mOpt == MULT_OPT_PUBLIC) {

            //默认为公开课
            mCourseCreateBean.allowBystander = "2"

            requireView().findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn).beGone()  //旧开关不可见

            requireView().findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn)
                .adjustWidth(0)

            requireView().findViewById<RelativeLayout>(R.id.publicTypeSwitchBtnLayout)  //占位开关不可见
                .adjustWidth(0)


            requireView().findViewById<ConstraintLayout>(R.id.publicModeLayout).beVisible()     //公开课专属布局可见

            requireView().findViewById<RadioButton>(R.id.bystandModeRadioBtn).beGone()
            requireView().findViewById<RadioButton>(R.id.formalModeRadioBtn).beGone()


            requireView().findViewById<TextView>(R.id.publicCourseTV).text = "公开课好处"
            requireView().findViewById<TextView>(R.id.publicCourseTV)
                .setTextColor(requireContext().getColorExt(R.color.color_theme))


            requireView().findViewById<TextView>(R.id.bystandModeNoteTV)
                .text = "1. 学生人数无上限，老师完全免费。 \n2. 适合家长会，引流课，招生宣讲。 \n3. 提高学生转化率，帮助老师提高收入。"



        } else {


            //设置监听------------------------------------------------->

            //开关监听
            requireView().findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn)
                .setOnCheckedChangeListener(BystandViewCheckedListener(this))

            //正式模式监听
            requireView().findViewById<RadioButton>(R.id.formalModeRadioBtn).setNoDoubleClickCallback {
                // Each radio clears the other by hand, so they behave as a single choice without a
                // RadioGroup.
                requireView().findViewById<RadioButton>(R.id.bystandModeRadioBtn).isChecked = false
                //设置Mode变量
                mCourseCreateBean.allowBystander = "2"




            }

            //旁听模式监听
            requireView().findViewById<RadioButton>(R.id.bystandModeRadioBtn).setNoDoubleClickCallback {
                requireView().findViewById<RadioButton>(R.id.formalModeRadioBtn).isChecked = false
                //设置Mode变量
                mCourseCreateBean.allowBystander = AllowBystand.YES


            }

            //监听结束--------------------------------------------------<


            when (mCourseCreateBean.allowBystander) {

                "0" -> {

                    setPublicStyle(false)

                }

                "1" -> {

                    setPublicStyle(true)

                }

                "2" -> {

                    setPublicStyle(true)
                    // setPublicStyle picks bystand mode ("1"); "2" is formal mode, as its radio sets.
                    requireView().findViewById<RadioButton>(R.id.bystandModeRadioBtn).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.formalModeRadioBtn).isChecked = true
                    mCourseCreateBean.allowBystander = "2"

                }

            }
        }


    }

    /**
     * Builds a default name from the logged-in user's name, adding the suffix only if it is
     * missing, then a suffix chosen by mOpt. For a normal course whose subject id resolves to a
     * name, the result is name + 老师 + 的 + subject + 课; an unresolved subject yields just 的课.
     */
    fun getCourseNameStrByTime(): String {

        StringBuffer(LoginManager.userName).apply {

            if (!endsWith("老师")) {

                append("老师")

            }

            when (mOpt) {

                MULT_OPT_NORMAL -> {

                    var courseStr = categories?.getSubjectNameById(
                        mCourseCreateBean.subject?.toString()
                    )?.trim()

                    if (courseStr.isNullOrEmpty()) {

                        append("的课")

                    } else {

                        append("的").append(courseStr).append("课")

                    }

                }
                MULT_OPT_TIMELY -> append("的答疑课")
                MULT_OPT_PUBLIC -> append("的公开课")
                else -> append("的课")

            }

            // This return exits getCourseNameStrByTime from inside apply, so the built string is
            // the function's result.
            return toString()

        }

    }

    /**
     * Set to true whenever initCourseName assigns the generated name.
     */
    internal var mIsOriginName = true

    /**
     * Shows the compact layout for single courses and the full layout for series courses. The
     * order matters: initCourseName sets courseStartTime and courseName, which initStartTime reads
     * to seed the series plan. initDurationRadioGroup runs after that, so the plan gets the bean's
     * earlier duration, or 60 when it is null.
     */
    private fun initBaseItemView() {

        if (mType == TYPE_SINGLE_COURSE) {
            requireView().findViewById<View>(R.id.changeLittleLayout).beVisible()
            requireView().findViewById<View>(R.id.changeMoreLayout).beGone()
        } else {
            requireView().findViewById<View>(R.id.changeLittleLayout).beGone()
            requireView().findViewById<View>(R.id.changeMoreLayout).beVisible()
        }

        initCourseName()
        initStartTime()
        initDurationRadioGroup()
        initGradeSubject()

    }

    private fun initLittleLayout() {
        mCourseCreateBean.apply {
            courseStartTime = TimeUtils.getCurrentUpTimeStr()
            courseName = getCourseNameStrByTime()
        }
        requireView().findViewById<TextView>(R.id.littleChangeNameValueTV).text =
            mCourseCreateBean.courseName
        requireView().findViewById<TextView>(R.id.littleChangeStartTimeValueTV).text =
            TimeUtils.getMDWeekHMStr(mCourseCreateBean.courseStartTime)
        requireView().findViewById<TextView>(R.id.littleChangeDurationValueTV).text = "1小时"
        mCourseCreateBean.apply {
            courseDuration = 120
        }
        initGradeSubject()
    }


    /**
     * Sets the start time from TimeUtils.getCurrentUpTimeStr and the generated name, and writes
     * the name to both layouts. The compact name row forwards its click to nameLayer, so one
     * listener handles both.
     */
    private fun initCourseName() {

        mCourseCreateBean.apply {
            courseStartTime = TimeUtils.getCurrentUpTimeStr()
            courseName = getCourseNameStrByTime()
        }
        requireView().findViewById<TextView>(R.id.nameValueTV).text = mCourseCreateBean.courseName
        requireView().findViewById<TextView>(R.id.littleChangeNameValueTV).text =
            mCourseCreateBean.courseName


        mIsOriginName = true

        requireView().findViewById<Layer>(R.id.nameLayer)
            .setOnClickListener(CourseNameClickListener(this))

        requireView().findViewById<Layer>(R.id.littleChangeNameLayer).setOnClickListener {

            requireView().findViewById<Layer>(R.id.nameLayer).performClick()

        }

    }


    /**
     * A series course seeds a plan from the current name, start time and duration (falling back to
     * "" and 60) and opens plan editing on click. A single course copies the start-time label to
     * the compact row and forwards the compact row's click to startTimeLayer.
     */
    private fun initStartTime() {

        if (mType == TYPE_SERIES_COURSE) {
            requireView().findViewById<TextView>(R.id.startTimeNoteTV).beVisible()
            mSeriesCoursePlanCreateBean = SeriesCoursePlanCreateBean.createOriginPlanBean(
                mCourseCreateBean.courseName ?: "", mCourseCreateBean.courseStartTime ?: "",
                mCourseCreateBean.courseDuration ?: 60
            )
            requireView().findViewById<TextView>(R.id.startTimeTV).text = "课程规划"
            requireView().findViewById<TextView>(R.id.startTimeValueTV).text =
                TimeUtils.getMDWeekHMStr(mCourseCreateBean.courseStartTime)
            requireView().findViewById<Layer>(R.id.startTimeLayer)
                .setNoDoubleClickCallback(StartTimeClickAction(this))
        }

        else {
            requireView().findViewById<TextView>(R.id.startTimeNoteTV).beGone()
            requireView().findViewById<TextView>(R.id.startTimeTV).text = "上课时间"
            requireView().findViewById<TextView>(R.id.startTimeValueTV).text =
                TimeUtils.getMDWeekHMStr(mCourseCreateBean.courseStartTime)
            requireView().findViewById<TextView>(R.id.littleChangeStartTimeValueTV).text =
                requireView().findViewById<TextView>(R.id.startTimeValueTV).text
            requireView().findViewById<Layer>(R.id.littleChangeStartTimeLayer).setOnClickListener {
                requireView().findViewById<Layer>(R.id.startTimeLayer).performClick()
            }

            requireView().findViewById<Layer>(R.id.startTimeLayer)
                .setOnClickListener(
                   StartTimePickerClickListener(this)
                )
        }
    }


    /**
     * Builds the label by matching the bean's grade and subject against the category lists as
     * strings; for example, grade 3 and subject 5 give the grade name, a space, then the subject
     * name. With no match for the grade, the label starts with the space. Null categories leave
     * the labels unchanged, but both rows still open the dialog.
     */
    private fun initGradeSubject() {
        if (categories != null) {

            val subjectList = categories!!.subjects

            val gradeList = categories!!.grades

            val stringBuilder = StringBuilder()

            for (gradeItem in gradeList) {
                if (gradeItem.grade_id == mCourseCreateBean.grade.toString()) {
                    stringBuilder.append(gradeItem.grade_name)
                }
            }

            for (subject in subjectList) {
                if (subject.subject_id == mCourseCreateBean.subject.toString()) {
                    stringBuilder.append(" ").append(subject.subject_name)
                }
            }

            requireView().findViewById<TextView>(R.id.gradeSubjectValueTV).text =
                stringBuilder.toString()
            requireView().findViewById<TextView>(R.id.littleChangeGradeSubjectValueTV).text =
                stringBuilder.toString()
        }

        requireView().findViewById<Layer>(R.id.gradeSubjectLayer)
            .setNoDoubleClickCallback { showGradeSubjectSelectDialog() }

        requireView().findViewById<Layer>(R.id.littleChangeGradeSubjectLayer)
            .setNoDoubleClickCallback { showGradeSubjectSelectDialog() }

    }

    //年级科目选择弹窗
    fun showGradeSubjectSelectDialog(
        cancelListener: (() -> Unit)? = null,
        finishListener: (() -> Unit)? = null
    ) {

        // Reloads the categories on each call. If they are null, no dialog appears and neither
        // listener is invoked.
        val categoriesData = RemoteConfig.loadCategoriesData()
        if (categoriesData != null) {

            val subjectList = categoriesData.subjects

            val gradeList = categoriesData.grades

            // Marks the bean's current grade and subject as selected; items that do not match are
            // left as loaded.
            for (subject in subjectList) {

                if (subject.subject_id == mCourseCreateBean.subject.toString()) {
                    subject.isSelected = true
                }
            }
            for (gradeItem in gradeList) {

                if (gradeItem.grade_id == mCourseCreateBean.grade.toString()) {
                    gradeItem.isSelected = true
                }
            }

            MySelectDialog(
                requireActivity(),
                (DisplayUtils.getScreenHeightPixels(requireContext()).toFloat() / 4 * 3).toInt(),
                "年级 学科"
            ).apply {
                addSub("年级", categoriesData.grades, true)
                addSub("学科", categoriesData.subjects, true)
                setOnCancelClick { cancelListener?.invoke() }
                // Only the first selected grade and the first selected subject are stored, with
                // their ids converted by toInt. An empty selection leaves that field of the bean
                // unchanged. finishListener runs after both labels are updated.
                setOnFinishClick { itemList ->

                    val gradeList = itemList[0]

                    val subjectList = itemList[1]

                    val stringBuilder = StringBuilder()

                    if (gradeList.isNotEmpty()) {

                        stringBuilder.append(gradeList[0].getItemName())

                        mCourseCreateBean.grade = gradeList[0].getId().toInt()
                    }

                    if (subjectList.isNotEmpty()) {

                        stringBuilder.append(" ").append(subjectList[0].getItemName())

                        mCourseCreateBean.subject = subjectList[0].getId().toInt()
                    }

                    requireView().findViewById<TextView>(R.id.gradeSubjectValueTV).text =
                        stringBuilder.toString()
                    requireView().findViewById<TextView>(R.id.littleChangeGradeSubjectValueTV).text =
                        stringBuilder.toString()

                    finishListener?.invoke()
                }.show()
            }
        }
    }


    /**
     * Resets the duration to 60 each time the view is built, so the compact label shows 60
     * followed by the minutes unit. The full label copies the compact one, and the compact row
     * forwards its click to durationLayer.
     */
    private fun initDurationRadioGroup() {
        mCourseCreateBean.apply {
            courseDuration = 60
        }
        if (mCourseCreateBean.courseDuration != null && mCourseCreateBean.courseDuration!! >= 0) {
            requireView().findViewById<TextView>(R.id.littleChangeDurationValueTV).text =
                mCourseCreateBean.courseDuration.toString() + "分钟"
        } else {
            requireView().findViewById<TextView>(R.id.littleChangeDurationValueTV).text = "未设置"
        }


        requireView().findViewById<TextView>(R.id.durationValueTV).text =
            requireView().findViewById<TextView>(R.id.littleChangeDurationValueTV).text

        requireView().findViewById<Layer>(R.id.littleChangeDurationLayer)
            .setOnClickListener { requireView().findViewById<Layer>(R.id.durationLayer).performClick() }


        requireView().findViewById<Layer>(R.id.durationLayer).setNoDoubleClickCallback(
            DurationRadioClickListener(this)
        )


    }

    /**
     * Uploads only the first picked file; the result arrives in handleUploadImageSuccess and
     * failures go to handleFailure.
     */
    override fun onAction(result: ArrayList<AlbumFile>) {
        mUploadFileViewModel.uploadImageFile(File(result[0].path),1)
    }




    override fun layoutId(): Int {
        return R.layout.fragment_course_create
    }


}
