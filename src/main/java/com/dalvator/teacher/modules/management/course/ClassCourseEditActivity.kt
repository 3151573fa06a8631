/*
 * Shows and edits one class course, identified by the course id passed in the intent. The detail
 * is loaded through SuperViewModel and fills a header of course facts plus a list of either
 * schedules or students. Edits, course deletion, room lookup and student changes go through
 * CourseDetailViewModel; each one shows progress, and each success reloads the detail so the
 * screen follows the server state. Rooms are fetched page by page into a cache before the room
 * dialog opens. The activity also listens to three ObservableManager keys, registered in
 * initialize and removed in onDestroy. initRecyclerView must run before initView because the
 * header view that initView wires up is created there.
 */
package com.dalvator.teacher.modules.management.course

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.common.dialog.SingleSelectDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.bean.RoomBean
import com.dalvator.teacher.bean.RoomResultBean
import com.dalvator.teacher.bean.ScheduleBean
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.CourseNavigator
import com.dalvator.teacher.modules.coach.bean.ClassCourseEditBean
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.TeacherSelectFragmentManager
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.management.ClassCourseAdapter
import com.dalvator.teacher.modules.management.SuperViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassListBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_class_course_detail_new.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements ObserverFunction so ObservableManager can deliver the refresh keys registered in
 * initialize to observerFunction.
 */
class ClassCourseEditActivity : BaseActivity() ,ObserverFunction<Any>{
    companion object{
        /**
         * Intent extra key read in beforeOnCreate; the caller must supply it, since mCourseId
         * backs every detail, edit and student request.
         */
        const val COURSE_ID="courseId"
    }
    private val mViewModel : SuperViewModel by viewModel()
    /**
     * Handles course edits, course deletion, room paging and adding or removing students; its
     * results come back through the observers set in initViewModel.
     */
    internal val mClassCourseViewModel: CourseDetailViewModel by viewModel()
    internal lateinit var mCourseId:String
    /**
     * The shown code only ever assigns FORMAL, resetting it in addFormalStudent before each add
     * flow.
     */
    private var mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.FORMAL
    private val mAdapter: ClassCourseAdapter by lazy { ClassCourseAdapter(ArrayList(),this) }
    /**
     * Header inflated by setHeaderView in initRecyclerView; every header lookup goes through it,
     * so it must exist before initView or getCourseDetailSuccess run.
     */
    internal lateinit var mHeardView: View
    private val mClassViewModel: ClassViewModel by viewModel()
    /**
     * Null until the first detail success; click handlers use ?.run on it, so taps before loading
     * finishes do nothing.
     */
    private var mCourseDetailBean: ClassCourseDetailBean? = null
    /**
     * Campus of the last loaded detail; getRoomList refuses to request rooms without it.
     */
    private var mCampusID:String? = null
    /**
     * Read by observerFunction to decide between reloading and closing after a schedule is
     * deleted.
     */
    private var mCountOfSchedules = 0 //记录课程下scheduels的数量
    /**
     * Page size for room requests; a page shorter than this ends paging in handleRoomListSuccess.
     */
    private var mPageSize = 40
    /**
     * Current room page; reset to 1 only when the room cache is empty and a new fetch starts.
     */
    private var mPage = 1
    /**
     * Sent with room requests; set per teaching_method in getCourseDetailSuccess, and method "5"
     * leaves whatever value it had before.
     */
    private var usedFor = "1"
    /**
     * Accumulates rooms across all pages; nothing in this class clears it, so once filled, later
     * taps reuse it without refetching.
     */
    private var mArrayOfRoom:ArrayList<RoomBean> = arrayListOf()
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // The caller must pass COURSE_ID, since every request in this screen depends on mCourseId.
        mCourseId = intent.getStringExtra(COURSE_ID)
    }

    override fun layoutId(): Int {
        return R.layout.activity_class_course_detail_new
    }

    override fun initialize() {
        // All three keys are handled in observerFunction and removed together in onDestroy.
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_BY_DELETE_COURSE",this)
        ObservableManager.get().registerObserver("key_refresh_class_course",this)
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST",this)
        // Observers are attached before loadData starts the first request, and the recycler (which
        // creates mHeardView) is set up before initView looks up header views.
        initViewModel()
        initRecyclerView()
        loadData()
        initView()
    }

    private fun initViewModel() {
        // A successful detail load fills the header and list; failure only stops the refresh and
        // reports the error.
        observe(mViewModel.courseDetailSuccess){
            getCourseDetailSuccess(it)
        }
        observe(mViewModel.courseDetailFailure){
            getCourseDetailFailure(it)
        }

        // Class-list failures and room-list failures both end in handleFailure, which also hides
        // progress.
        observe(mClassViewModel.failure){
            handleFailure(it)
        }
        observe(mClassViewModel.requestAllClassSuccess){
            handleRequestAllClassSuccess(it)
        }
        observe(mClassCourseViewModel.editCourseSuccess){
            handleEditBack(it)
        }
        observe(mClassCourseViewModel.editCourseFailure){
            editFailure(it)
        }
        observe(mClassCourseViewModel.deleteClassCourseSuccess){
            handleDeleteSuccess(it)
        }
        observe(mClassCourseViewModel.deleteClassCourseFailure){
            handleDeleteFailure(it)
        }
        observe(mClassCourseViewModel.getRoomListSuccess){
            handleRoomListSuccess(it)
        }
        observe(mClassCourseViewModel.getRoomListFailure){
            handleFailure(it)
        }
        observe(mClassCourseViewModel.deleteStudentFromClassCourseSuccess){
            handleDeleteStudentSuccess(it)
        }
        observe(mClassCourseViewModel.deleteStudentFromClassCourseFailure){
            editFailure(it)
        }
    }

    private fun initRecyclerView() {
        // Only pull-to-refresh is enabled; the detail arrives in one request, so load-more stays
        // off and its callback is empty.
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)
        refreshView.setloadMoreData(false)
        refreshView.setXRefreshViewListener(object :MyRefreshView.SimpleXRefreshListener(){
            override fun onRefresh() {
                // Re-fetches the detail; both the success and failure handlers call stopRefresh.
                loadData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })
        courseRecyclerView.layoutManager = LinearLayoutManager(this)
        courseRecyclerView.adapter = mAdapter
        // The footer is removed and the header attached, so the list shows course facts above the
        // schedule or student rows.
        mAdapter.removeFooterView()
        mHeardView = mAdapter.setHeaderView(R.layout.view_class_course_detail_header_new,courseRecyclerView)
        mAdapter.setOnItemClickListener {
            // Only schedule rows open a detail page; student rows, the empty placeholder and the
            // logo row ignore taps.
            if (it is ScheduleBean){
                CourseNavigator.showCourseScheduleDetail(this,it)
            }
        }
        mAdapter.setOnItemChildClickListener { view, data ->
            if(view.id == com.dalvator.wuyiteacher.R.id.deleteBtn) {
                handleDeleteStudent(data)
            }
        }
    }
    private fun initView() {
        back_imageView.setNoDoubleClickCallback {
            finish()
        }
        // Needs the loaded detail for the course name, so the tap is ignored until loading
        // succeeds.
        mHeardView.findViewById<TextView>(R.id.addScheduleTV).setNoDoubleClickCallback {
            mCourseDetailBean?.run {
                Navigator.showAddScheduleToClassCoursePage(this@ClassCourseEditActivity,course_name,mCourseId)
            }
        }
        // Course deletion is delegated to DeleteClassCourseClickListener, which receives this
        // activity.
        deleteButton.setNoDoubleClickCallback(DeleteClassCourseClickListener(this))
        // The name, grade/subject, teacher and room rows open editors only when the loaded course
        // reports canEdit; editClassCourse checks canEdit again before sending.
        mHeardView.findViewById<LinearLayout>(R.id.courseNameLayout).setNoDoubleClickCallback {
            mCourseDetailBean?.run {
                if(canEdit()){
                    showEditCourseNameDialog()
                }
            }
        }

        mHeardView.findViewById<LinearLayout>(R.id.gradeAndSubjectContainerLayout).setNoDoubleClickCallback {
            mCourseDetailBean?.run {
                if (canEdit()){
                    showGradeSubjectSelectDialog()
                }
            }
        }

        mHeardView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout).setNoDoubleClickCallback {
            mCourseDetailBean?.run {
                if(canEdit()){
                    showSelectLectureTeacher()
                }
            }
        }

        // Double-teacher courses open the class list page with getCourseId(); all others open the
        // student list with mCourseId.
        mHeardView.findViewById<RelativeLayout>(R.id.courseAddStudentLayout).setNoDoubleClickCallback {
            mCourseDetailBean?.run {
                if (isDoubleTeacherCourse()){
                    Navigator.showStudentClassListPage(this@ClassCourseEditActivity,getCourseId())
                }else{
                    Navigator.showClassCourseStudentList(this@ClassCourseEditActivity,mCourseId)
                }
            }
        }

        mHeardView.findViewById<LinearLayout>(R.id.classRoomContainerLayout).setNoDoubleClickCallback {
            mCourseDetailBean?.run {
                if (canEdit()){
                    // The first tap fetches every room page starting from page 1, and
                    // handleRoomListSuccess opens the dialog once the last page arrives; later
                    // taps show the cached rooms directly.
                    if (mArrayOfRoom.isEmpty()){
                        mPage = 1
                        getRoomList()
                    }else{
                        showSelectRoom()
                    }
                }
            }
        }

        // Both the icon and the text start the same formal-student flow.
        mHeardView.findViewById<ImageView>(R.id.addStudentImageView).setNoDoubleClickCallback {
            addFormalStudent()
        }
        mHeardView.findViewById<TextView>(R.id.addStudentTV).setNoDoubleClickCallback {
            addFormalStudent()
        }
        //复制口令到剪切板
        mHeardView.findViewById<TextView>(R.id.copyTV).setNoDoubleClickCallback {
            // Copies the password text currently displayed in the header, not a value from the
            // bean.
            val passwordStr = mHeardView.findViewById<TextView>(R.id.passwordValueTV).text.toString()
            ClipboardUtils.setClipboardText(passwordStr)
            toast("已复制到剪切板")
        }

        shareButton.setNoDoubleClickCallback {
            mCourseDetailBean?.run {
                // Web courses share an H5 page built from the course id, course name and teacher
                // name; other courses open the share activity.
                if (isWebCourse()){
                    //分享h5
                    val shareUrl = "https://share.example/web/eduH5Service/tokenClass/tokenInput/classroom?courseID=${getCourseId()}"
                    ShareHelper.showShareDialogWithShareWeb(this@ClassCourseEditActivity,ShareInfo.newH5ShareInfo(shareUrl,course_name,"","${getTeacherName()}老师邀请你进教室，快来上课吧"))
                }else{
                    Navigator.showCourseShareActivity(this@ClassCourseEditActivity, mCourseId)
                }
            }
        }
    }

    private fun showSelectRoom() {
        // Reached, for example, when every page came back empty.
        if (mArrayOfRoom.isEmpty()){
            toast("没有教室可以选择")
            return
        }
        // Dialog height is 3/5 of the screen; for example, 2000 px gives 1200.
        val height = (DisplayUtils.getScreenHeightPixels(this) * 3f / 5).toInt()
        SingleSelectDialog(this,height,"选择教室",mArrayOfRoom)
                .setOnSelectListener {
                    // Only roomID is passed, so the other four edit fields are sent as null.
                    editClassCourse(null,null,null,null,it.getId())
                }.show()
    }

    private fun getRoomList() {
        // Without a campus id no request is made; progress is hidden because paging from
        // handleRoomListSuccess arrives here with progress still showing.
        if (!mCampusID.isNullOrEmpty()){
            showProgress()
            mClassCourseViewModel.getRoomList(mPageSize,mPage,mCampusID!!,usedFor)
        }else{
            hideProgress()
            toast("数据有误")
        }
    }


    //弹出编辑课程名称
    private fun showEditCourseNameDialog() {
        // The dialog stays open on blank input and is dismissed only after a valid name is sent;
        // whitespace-only names are rejected, while accepted names are sent untrimmed.
        MyEditDialog(this)
                .setTitle("班课名称")
                .setDefaultContentText(mHeardView.findViewById<TextView>(R.id.courseNameValueTV).text.toString())
                .setEditFinishNoDismissListener { dialog, contentStr ->
                    if (contentStr.trim().isBlank()){
                        toast("课程名称不能为空")
                    }else{
                        editClassCourse(className = contentStr)
                        dialog.dismiss()
                    }
                }
                .show()
    }
    //选择主讲老师
    private fun showSelectLectureTeacher() {
        // The chosen teacher's userID becomes teacherID, and the picker closes after the edit
        // request is sent.
        TeacherSelectFragmentManager.newInstance()
                .setOnCompleteListener {manager, chooseTeacherInfoBean ->
                    editClassCourse(teacherID = chooseTeacherInfoBean.userID)
                    manager.dismiss()
                }
                .show(this,"选择主讲老师")
    }
    //选择年级学科
    private fun showGradeSubjectSelectDialog() {
        // When the remote config has no categories, no dialog is shown.
        val categories =  RemoteConfig.loadCategoriesData()
        categories?.run {
            var subjectDatas = subjects
            var gradeDatas = grades
            for (bean in subjectDatas) {
                // Marks the course's current subject and grade as preselected by setting flags
                // directly on the config beans.
                bean.isSelected = bean.subject_id == mCourseDetailBean!!.for_subject
            }
            for (bean in gradeDatas) {
                bean.isSelected = bean.grade_id == mCourseDetailBean!!.for_grade
            }

            //选择对应年级和对应科目
            val height = (DisplayUtils.getScreenHeightPixels(this@ClassCourseEditActivity).toFloat() / 4 * 3).toInt()
            MySelectDialog(this@ClassCourseEditActivity, height, "年级 学科").apply {
                addSub("年级", grades, true)
                addSub("学科", subjects, true)
                setOnCancelClick { }
                setOnFinishClick {
                    // it[0] and it[1] follow the addSub order (grades, then subjects), and only
                    // the first selection of each is used.
                    var grades = it[0]
                    var subjects = it[1]
                    // With neither chosen, no edit is sent.
                    if (grades.isNotEmpty() && subjects.isNotEmpty()){
                        editClassCourse(gradeID = grades[0].getId(),subjectID = subjects[0].getId())
                    }else if (grades.isNotEmpty()){
                        editClassCourse(gradeID = grades[0].getId())
                    }else if (subjects.isNotEmpty()){
                        editClassCourse(subjectID = subjects[0].getId())
                    }
                }
                show()
            }

        }
    }
    /**
     * Unlike handleFailure, this does not call the base class before hiding progress and reporting
     * the error.
     */
    private fun editFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }
    /**
     * Starts from the bean built from the current detail, then always overwrites all five fields
     * with the arguments, so any argument not passed is sent as null even if
     * initClassCourseEditBean filled it.
     */
    private fun editClassCourse(className:String? = null,gradeID:String? = null,subjectID:String? = null,teacherID:String? = null,roomID:String? = null){
        mCourseDetailBean?.run {
            // Does nothing when the detail is not loaded or the course cannot be edited; in that
            // case no progress is shown.
            if (canEdit()){
                val editBean = getEditClassCourseBean()
                editBean.className = className
                editBean.gradeID = gradeID
                editBean.subjectID = subjectID
                editBean.teacherID = teacherID
                editBean.roomID = roomID
                showProgress()
                mClassCourseViewModel.editClassCourse(editBean)
            }
        }
    }

    private fun loadData() {
        // The single reload path, used by refresh, edit and student successes, and by observer
        // keys.
        mViewModel.getClassCourseDetail(mCourseId)
    }


    private fun handleRoomListSuccess(bean: RoomResultBean?){
        bean?.run {
            // Each page is appended to the cache.
            if (!rooms.isNullOrEmpty()){
                mArrayOfRoom.addAll(rooms)
            }
            // A short page ends paging. With a size of 40, a full page of 40 requests page 2; if
            // page 2 returns 25, the dialog opens with 65 rooms. Null rooms count as 0.
            if ((rooms?.size ?: 0) < mPageSize){
                hideProgress()
                showSelectRoom()
            }else{
                mPage += 1
                getRoomList()
            }
        }?:run {
            hideProgress()
        }
    }

    private fun handleDeleteSuccess(isSuccess: Boolean?){
        // Broadcasts a list refresh with true and closes the screen; the isSuccess value is not
        // inspected.
        ObservableManager.get().notify(key = "KEY_REFRESH_COURSE_LIST",data = true)
        finish()
    }

    private fun handleDeleteFailure(failure: Failure?){
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun handleEditBack(isSuccess: Boolean?){
        // A null result returns early, before hideProgress.
        isSuccess ?: return
        hideProgress()
        // This activity is itself registered for this key, so if ObservableManager also notifies
        // the sender, observerFunction calls loadData a second time.
        ObservableManager.get().notify(key = "KEY_REFRESH_COURSE_LIST",data = this)
        loadData()
    }

    private fun getCourseDetailSuccess(bean: ClassCourseDetailBean?) {
        // The refresh is stopped and the header shown even when bean is null.
        refreshView.stopRefresh()
        mHeardView.beVisible()
        bean?.run {
            mCourseDetailBean = bean
            initStudent()
            //课程名称
            mHeardView.findViewById<TextView>(R.id.courseNameValueTV).text = course_name
            mCampusID = bean.campus_id
            //课程状态
            courseStateTV.beVisible()
            // The delete button appears only for a course whose first lesson has not started;
            // finished and running courses hide it.
            if (isFinishCourse()){
                deleteButton.beGone()
                courseStateTV.text = "已结课"
            } else if(isFirstCourseNotStarted()) {
                deleteButton.beVisible()
                courseStateTV.text = "未开课"
            }else{
                deleteButton.beGone()
                courseStateTV.text = "进行中"
            }
            //添加课节按钮
            if (canAddSchedule() && !LoginManager.isOnlyOrgLecturer()){
                mHeardView.findViewById<TextView>(R.id.addScheduleTV).beVisible()
                mHeardView.findViewById<ImageView>(R.id.addScheduleImageView).beVisible()
            }else{
                mHeardView.findViewById<TextView>(R.id.addScheduleTV).beGone()
                mHeardView.findViewById<ImageView>(R.id.addScheduleImageView).beGone()
            }
            // 课程的信息
            when (teaching_method) {
                "1" -> {
                    usedFor = "1"
                    title_textView.text = "直播班课详情"
                    liveCourseSetup(this,this@ClassCourseEditActivity,this)
                }
                "2" -> {
                    // Only the main course of a double-teacher pair requests rooms with usedFor
                    // "2".
                    if (isMainCourseForDoubleTeacher()){
                        usedFor = "2"
                    }else{
                        usedFor = "1"
                    }
                    courseSetup(this,this@ClassCourseEditActivity,this,true)
                }
                "3" -> {
                    usedFor = "1"
                    title_textView.text = "面授班课详情"
                    courseSetup(this,this@ClassCourseEditActivity,this,isOffline = true)
                }
                "4" -> {
                    usedFor = "1"
                    title_textView.text = "AI班课详情"
                    courseSetup(this,this@ClassCourseEditActivity,this,isOffline = true,isAI = true)
                }
                "5" -> {
                    title_textView.text = "录播转直播班课详情"
                    courseSetup(this,this@ClassCourseEditActivity,this,isOffline = true, isRecordToLive = true)
                }
            }
            //编辑课程控件显示
            if (canEdit()){
                //能编辑进行编辑 课程名称和课程年级
                mHeardView.findViewById<ImageView>(R.id.courseNameArrow).beVisible()
                mHeardView.findViewById<ImageView>(R.id.gradleArrow).beVisible()
                mHeardView.findViewById<ImageView>(R.id.teacherArrowIV).beVisible()
                mHeardView.findViewById<ImageView>(R.id.classRoomArrowIV).beVisible()
            }else{
                mHeardView.findViewById<ImageView>(R.id.courseNameArrow).beGone()
                mHeardView.findViewById<ImageView>(R.id.gradleArrow).beGone()
                mHeardView.findViewById<ImageView>(R.id.teacherArrowIV).beGone()
                mHeardView.findViewById<ImageView>(R.id.classRoomArrowIV).beGone()
            }
            //老师信息设置
            if (LoginManager.isMySelfOrg()){
                mHeardView.findViewById<View>(R.id.teacherLineView).beGone()
                mHeardView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout).beGone()
            }else{
                mHeardView.findViewById<LinearLayout>(R.id.courseSelectTeacherLayout).beVisible()
                mHeardView.findViewById<ImageView>(R.id.teacherHeadIV).loadUserCircleIcon(bean.lecturer?.image_file_addr,DisplayUtils.dp2pxf(this@ClassCourseEditActivity,16f))
                mHeardView.findViewById<TextView>(R.id.courseAddTeacherValue).text = bean.lecturer?.user_nick_name ?: ""
            }

            // An empty grade/subject string shows a grey placeholder; otherwise the value is shown
            // in black.
            if (getCourseGradeAndSubjectStr().isEmpty()){
                mHeardView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).text = "未选择"
                mHeardView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).setTextColorRes(R.color.color_text_999999)
            }else{
                mHeardView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).text = getCourseGradeAndSubjectStr()
                mHeardView.findViewById<TextView>(R.id.gradeAndSubjectValueTV).setTextColorRes(R.color.color_black1)
            }
            // Secondary double-teacher courses list their formal students; every other course
            // lists its schedules followed by a logo row.
            if (isDoubleTeacherCourse() && !isMainCourseForDoubleTeacher()){
                //副课  显示学生信息
                if (formalStudentList.isNullOrEmpty()){
                    mAdapter.setData(mutableListOf(CourseEmptyBean("课节为空")))
                }else{
                    mAdapter.setData(formalStudentList)
                }
            }else{
                //主课 显示课节情况
                val newData = arrayListOf<Any>()
                if (schedules.isNullOrEmpty()){
                    mCountOfSchedules = 0
                    newData.add(CourseEmptyBean("课节为空"))
                }else{
                    mCountOfSchedules = schedules.size
                    schedules.forEach {
                        // Each schedule is given the course's teaching_method so its row can
                        // render by it.
                        it.teaching_method = teaching_method
                        newData.add(it)
                    }
                }
                // The logo row is always last, even after the empty placeholder.
                newData.add(OrgLogoBean())
                mAdapter.setData(newData)
            }
        }
    }

    private fun liveCourseSetup(bean: ClassCourseDetailBean, activity: ClassCourseEditActivity, detailBean: ClassCourseDetailBean) {
        LiveCourseHeaderSetup(bean, activity, detailBean).invoke()
    }

    /**
     * Header rows of a double-teacher (isTeacherCourse) or offline course; both show the campus
     * and classroom rows.
     */
    private fun courseSetup(bean: ClassCourseDetailBean, activity: ClassCourseEditActivity, detailBean: ClassCourseDetailBean,
                            isTeacherCourse: Boolean = false, isOffline: Boolean = false, isAI: Boolean = false, isRecordToLive: Boolean = false) {
        // Every call in this class sets one of the four flags, so the last argument passed here is
        // false in each of them.
        ClassCourseHeaderSetup(bean, activity, detailBean)
                .invoke(isTeacherCourse, bean.isPublicCourse(), bean.isPayForCommunication(), !(isTeacherCourse || isOffline || isAI || isRecordToLive))
    }

    private fun addFormalStudent() {
        // The mode is reset to FORMAL before the class list is requested.
        mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.FORMAL
        handleAddStudentClicked()
    }

    private fun handleRequestAllClassSuccess(bean: ClassListBean?){
        hideProgress()
        addFormalStudent(bean)
    }

    //添加学生前先请求班级列表
    private fun handleAddStudentClicked() {
        showProgress()
        // The class list is fetched first; handleRequestAllClassSuccess hides progress and opens
        // the picker with it.
        mClassViewModel.requestMyClass(LoginManager.getSelectOrgId(),true)
    }
    private fun addFormalStudent(bean: ClassListBean?) {
        UserSelectPanelManager(this,LoginManager.getSelectOrgId(),"添加正式学生",UserSelectPanelManager.Mode.STUDENT)
                .setDisSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean?.bystanderStudentList?: emptyList(), null),"已选为\n旁听生")
                .setClassList(bean?.classList)
                .setHintSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean?.formalStudentList?: emptyList(), null),"已选为\n正式生")
                .setOnAllCompleteListener {
                    // Guards against the detail being missing when the picker completes.
                    mCourseDetailBean?: run {
                        toast("数据有误请退出重试")
                        return@setOnAllCompleteListener
                    }
                    val studentList = arrayListOf<CourseDetailViewModel.DeleteStudentBean>()
                    it.forEach {
                        val selectUserId = it.contactUserId
                        if (mCourseDetailBean!!.mListOfStudentId.isNullOrEmpty() || !mCourseDetailBean!!.mListOfStudentId!!.contains(selectUserId)){
                            // Each selected contact is sent with 0 and "0" as its second and third
                            // values.
                            studentList.add(CourseDetailViewModel.DeleteStudentBean(selectUserId,0,"0"))
                        }else{
                            studentList.add(CourseDetailViewModel.DeleteStudentBean(selectUserId,0,"0"))
                        }
                    }
                    // An empty selection sends no request and shows no progress.
                    if (studentList.isNotEmpty()){
                        showProgress()
                        editStudent(studentList) }
                }
                .show()
    }

    //detele student
    private  fun handleDeleteStudent(data: Any){
        mCourseDetailBean?.run {
            // Finished courses refuse student removal with a toast.
            if (isFinishCourse()){
                toast("该班课已结束不能删除学生")
                return
            }
            when(data){
                is OutClassParticipantBean ->{
                    showProgress()
                    editStudent(studentList = arrayListOf(CourseDetailViewModel.DeleteStudentBean(data.participantUserId,1,if (data.isBystand){"1"}else{null})))
                }
            }
        }
    }

    private  fun editStudent(studentList: ArrayList<CourseDetailViewModel.DeleteStudentBean>){
        // Adding and removing share this call; success reloads the detail through
        // handleDeleteStudentSuccess, and failure goes to editFailure.
        mClassCourseViewModel.editStudentFromClassCourse(studentList,mCourseId)
    }

    private fun handleDeleteStudentSuccess(isSuccess: Boolean?){
        isSuccess ?: return
        toast("成功")
        hideProgress()
        loadData()
    }

    private fun getEditClassCourseBean(): ClassCourseEditBean {
        // Stays empty when no detail is loaded.
        val editClassCourseBean = ClassCourseEditBean()
        mCourseDetailBean?.run {
            initClassCourseEditBean(editClassCourseBean)
        }
        return editClassCourseBean
    }

    private fun getCourseDetailFailure(failure: Failure?) {
        refreshView.stopRefresh()
        handleRequestFailure(failure)
    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_refresh_class_course" ->{
                loadData()
            }
            "KEY_REFRESH_COURSE_BY_DELETE_COURSE" -> {
                // Uses the schedule count from the last load: with 3 schedules the screen reloads;
                // with 0 or 1 it closes.
                if (mCountOfSchedules>1){
                    loadData()
                }else{
                    finish()
                }
            }
            "KEY_REFRESH_COURSE_LIST"->{
                loadData()
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before the base class finishes destroying the activity, so no refresh key
        // reaches a destroyed screen.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }
}
