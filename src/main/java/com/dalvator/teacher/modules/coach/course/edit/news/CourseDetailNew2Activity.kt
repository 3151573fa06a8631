/*
 * Shows one course session's detail as a single scrolling list: header rows (name, time, report,
 * replay, screenshots, materials, homework) followed by the session's students. beforeOnCreate
 * reads the session id and title from the intent and subscribes to two ObservableManager keys.
 * initialize then wires the view model observers, the title bar and pull-to-refresh, and finally
 * requests the detail. Every trigger (first load, pull-to-refresh, an edit result, a student
 * operation or a matching broadcast) goes through initData and ends in
 * handleGetCourseDetailSuccess. That method stores the bean in mCourseDetailBean and rebuilds
 * every row from it. Deleting the session broadcasts refresh keys and closes the screen after one
 * second.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.myFormatDecimalPlace
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.ClipboardUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentFooterBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentTitleBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.AudioCourseBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.BigCourseBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseAddMainTeacherData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseAddMaterialData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseFastCreateClassData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseHighContactPriceData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseHomeworkDataBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseLineData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseListNewAdapter
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseNameData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseNumberData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseRecordData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseReportData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseScreenshotData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentListEmpty
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseTimeData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.PayForCommunicationBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.PublicTypeBean
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_course_detail_new.*
import org.koin.android.viewmodel.ext.android.viewModel


/**
 * Implements ObserverFunction so ObservableManager can call observerFunction for the keys
 * registered in beforeOnCreate; onDestroy removes that registration.
 */
class CourseDetailNew2Activity : BaseActivity(),ObserverFunction<Any> {
    private var mAdapter: CourseListNewAdapter?=null
    /**
     * Filled from the intent in beforeOnCreate, so it must not be read before that runs; every
     * detail, delete, screenshot and homework request is keyed by it.
     */
    internal lateinit var mCourseScheduleId:String//课程ID
    private lateinit var mCourseTitle:String//标题
    companion object {
        /**
         * Extra key under which the launching screen passes the session id that this screen reads
         * into mCourseScheduleId.
         */
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id" //课程关联ID
        const val COURSE_TITLE = "course_title" //课程标题
        const val CAN_NOT_EDIT_MSG = "课程已开始，不能修改此项"
    }
    override fun layoutId(): Int =  R.layout.activity_course_detail_new

    /**
     * Runs before the layout is set, so the id and title are already available when initialize
     * issues the first request.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        // These key strings must match the sender's keys character for character; observerFunction
        // compares against the same two literals.
        ObservableManager.get<Any>().registerObserver("KEY_COURSE_STUDENT_CHNAGE",this)
        ObservableManager.get<Any>().registerObserver("key_homework_done",this)
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mCourseTitle = intent.getStringExtra(COURSE_TITLE)
    }


    /**
     * Observers and the layout manager are set up before initData, so the response has a handler
     * and the list has a layout to render into.
     */
    override fun initialize(){
        super.initialize()
        initViewModel()
        initView()
        initRecyclerView()
        initData()
    }

    /**
     * Resolved through Koin's viewModel delegate on first access, which here happens in
     * initViewModel.
     */
    internal val mViewModel: CourseDetailViewModel by viewModel()

    /**
     * Stays null until the first successful load, and is set back to null if a later response
     * carries no bean; most row builders return early while it is null.
     */
    internal var mCourseDetailBean: CourseDetailOutClassBean? = null
    internal fun initData(){
        mViewModel.getNewCourseDetialOutClass(mCourseScheduleId)
    }
    /**
     * Lazy, so the helper is created only on the first student click; its callback reloads the
     * detail after an operation finishes.
     */
    private val mCourseStudentOperations: CourseStudentOperations by lazy {
        CourseStudentOperations(this,null,mViewModel){
            initData()
        }
    }

    private fun initView(){

        titleView.setOnBackClickListener {
            finish()
        }

        titleView.adjustRightImageSize(25f,25f)

        // Clicks are ignored until a detail has loaded. Confirming in the dialog sends the delete
        // request, whose result arrives through deleteCourseSuccess in handleDelete.
        titleView.setRightImageListener(R.drawable.icon_more_menu) {
            if(mCourseDetailBean==null) return@setRightImageListener
            TwoButtonDialog(this, "风险提示", "讲次会永久性删除，删除后你的学生将再不会看到该讲次以及该讲次的回放。你确认要删除吗？",
                getStringExt(R.string.cancel), getStringExt(R.string.confirm), onOk = { mViewModel.deleteCourseSchedules(mCourseScheduleId) })
        }

    }


    private fun initRecyclerView(){

        // Only pull-to-refresh is enabled. Both the success and the failure handler call
        // stopRefresh, so the spinner ends either way.
        courseDetailRefreshView.setPullRefreshEnable(true)
        courseDetailRefreshView.setPullLoadEnable(false)
        studentListRecycleView.layoutManager = LinearLayoutManager(applicationContext)
        courseDetailRefreshView.setXRefreshViewListener(object :
            MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }
        })
    }

    private fun initViewModel(){
        // Each LiveData feeds one handler: detail to the list rebuild, edit to a reload, delete to
        // closing the screen, and failure to the shared error path.
        observe(mViewModel.getDataSuccess, ::handleGetCourseDetailSuccess)//课程详情返回内容
        observe(mViewModel.editCourseSuccess, ::handleEditBack)//编辑课程返回回来的
        observe(mViewModel.deleteCourseSuccess, ::handleDelete)//删除讲次

        observe(mViewModel.failure, ::handleFailure)//失败
    }

    /**
     * Returns early if the activity is already finishing. The let block runs for any non-null
     * emission.
     */
    private fun handleDelete(isSuccess: Boolean?){
        if (this.isFinishing) {
            return;
        }
        isSuccess?.let {
            hideProgress()
            toast("该讲次已删除")
            // Both keys are broadcast with this activity as the payload; the finish is posted one
            // second later on the main looper, so the toast appears while the screen is still
            // open.
            ObservableManager.get<Any>().notify("KEY_REFRESH_COURSE_LIST", this)
            ObservableManager.get<Any>().notify("KEY_REFRESH_COURSE_BY_DELETE_COURSE", this)
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 1000)
        }
    }

    /**
     * Tells list screens to refresh, then reloads this screen's detail so it shows the edited
     * values.
     */
    private fun handleEditBack(isSuccess: Boolean?){
        isSuccess?.let {
            ObservableManager.get<Any>().notify("KEY_REFRESH_COURSE_LIST", true)
            initData()
        }
    }

    /**
     * The spinner and progress are stopped before the null check, so an empty response still ends
     * loading but leaves the previous rows in place.
     */
    private fun handleGetCourseDetailSuccess(courseDetailBean: CourseDetailOutClassBean?) {
        courseDetailRefreshView.stopRefresh()
        hideProgress()
        mCourseDetailBean = courseDetailBean
        courseDetailBean?:return
        // The adapter is built once. Its closed flag comes from the first loaded detail only and
        // is not updated by later loads.
        if (mAdapter== null){
            // The adapter starts with an empty list and is attached once; removeFooterView runs
            // right after the first attachment only.
            mAdapter =  CourseListNewAdapter(this, mutableListOf(),
                deleteIconResource = R.drawable.icon_student_close,
                isShowDeleteView = true,
                isClosed = courseDetailBean.isClosed(),
            )

            studentListRecycleView.adapter = mAdapter
            mAdapter!!.removeFooterView()

        }
        // Menu visibility is recomputed on every load, so losing edit rights hides the delete
        // entry on the next refresh.
        if(courseDetailBean.isOrgCanEdit()){
            titleView.isVisibleRightImageView(true)
        }else{
            titleView.isVisibleRightImageView(false)
        }

        // A new list is handed to the adapter because courseItemViewListData is cleared and
        // refilled on the next load.
        val courseDataList = mutableListOf<Any>()
        // Header rows must be built first; the student section is appended to the same field list
        // after them.
        updateCourseItemViewData()
        updateStudentRecycleViewData(courseItemViewListData)
        courseDataList.addAll(courseItemViewListData)
        mAdapter!!.setData(courseDataList)
    }

    /**
     * For example, with 2 participants and no bystanders the section is the title "正式生", 2 student
     * rows and the 70dp footer. With both lists null or empty, only the empty placeholder is added
     * and there is no footer.
     */
    private fun updateStudentRecycleViewData(courseDataList: MutableList<Any>) {
        mCourseDetailBean?:return

        //正式生
        var mainParticipantSize = mCourseDetailBean!!.participants?.size?:0
        //旁听生
        var bystandersSize = mCourseDetailBean!!.bystanders?.size?:0

        if(mainParticipantSize<=0 && bystandersSize<=0){ //显示空界面
            courseDataList.add(CourseStudentListEmpty("该课程没有添加学生"))
            return
        }
        if(!mCourseDetailBean!!.participants.isNullOrEmpty()) {
            courseDataList.add(CourseStudentTitleBean("正式生"))
        }
        mCourseDetailBean!!.participants?.forEach {
            it.isBystand = false
            it.mIsShowEvaluationView = false
            it.mCourseScheduleId = mCourseScheduleId
            // The click handler is attached only when isOrgCanEdit is true; otherwise the row gets
            // a null handler.
            it.handleStudentListViewClicked = (
                if(mCourseDetailBean!!.isOrgCanEdit()){ { v, bean, tag -> handleStudentItemClicked(v, bean, tag) } }else{
                    null
                }
            )
            courseDataList.add(it)
        }

        if(!mCourseDetailBean!!.bystanders.isNullOrEmpty()) {
            courseDataList.add(CourseStudentTitleBean("旁听生"))
        }
        mCourseDetailBean!!.bystanders?.forEach {
            it.isBystand = true
            it.mIsShowEvaluationView = false
            it.handleStudentListViewClicked = (
                if(mCourseDetailBean!!.isOrgCanEdit()){ { v, bean, tag -> handleStudentItemClicked(v, bean, tag) } }else{
                    null
                }
            )
            courseDataList.add(it)
        }
        // The footer height is 70dp converted to pixels for the current display.
        courseDataList.add(CourseStudentFooterBean("",DisplayUtils.dp2px(this,70f)))
    }


    /**
     * Only the DETAIL tag is handled. A null bean returns from the whole method, because let is
     * inline and allows a non-local return.
     */
    private fun handleStudentItemClicked(view: View, bean: Any?,type: CourseStudentOperations.StudentClickTag) {
        when(type){
            CourseStudentOperations.StudentClickTag.DETAIL->{
                mCourseDetailBean?.let {
                    mCourseStudentOperations.lookStudentDetail(it,bean ?: return)
                }
            }
            else -> {}
        }

    }

    /**
     * Reused across loads; updateCourseItemViewData clears it before rebuilding.
     */
    private val courseItemViewListData = mutableListOf<Any>()
    /**
     * Row order is fixed here, and the 10f separators act as gaps between sections. The replay
     * block adds its own gap and is skipped when no recording exists.
     */
    private fun updateCourseItemViewData(){
        courseItemViewListData.clear()
        addCourseNameData(courseItemViewListData)
        addCourseTime(courseItemViewListData)
        addCourseReportViewToCourseList(courseItemViewListData)
        addCourseRecordVideoViewToCourseList(courseItemViewListData)// 课堂回放
        addScreenshotViewToCourseList(courseItemViewListData)// 课程截屏
        addLineView(courseItemViewListData,10f)// 分割线
        addMaterialManagerViewToCourseList(courseItemViewListData)// 教学资料
        addLineView(courseItemViewListData,10f)// 分割线
        addHomeworkViewToCourseList(courseItemViewListData)// 课堂作业
        addLineView(courseItemViewListData,10f)// 分割线
    }
    private fun isCanEditCoursePriceType():Boolean{
        return LoginManager.isCanSetAudioCourse()
    }

    private fun isCanSetPortraitTransferType():Boolean{
        return LoginManager.isCanSetPortraitTransferType()
    }

    private fun addCourseReportViewToCourseList(courseDataList:  MutableList<Any>){
        mCourseDetailBean?:return
        courseDataList.add(CourseReportData(mCourseScheduleId,mCourseDetailBean?.courseContent?:""))
    }

    private fun addHighContactPriceView(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        val priceStr = myFormatDecimalPlace(mCourseDetailBean!!.getHighContactPrice().toString(),2,0f)+"元/小时/人"
        var priceData:CourseHighContactPriceData = CourseHighContactPriceData(
            priceStr,
            false, handlePriceChange = { }
        )
        addLineView(courseDataList)
        courseDataList.add(priceData)
        addLineView(courseDataList)
    }

    private fun addCourseNumberData(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        courseDataList.add(CourseNumberData(
            mCourseDetailBean!!,
            handleCopyCourseNumber = ::handleCopyCourseNumber
        ))
        addLineView(courseDataList)
    }

    private fun handleCopyCourseNumber(course_no:String){
        ClipboardUtils.setClipboardText(course_no)
        toast("已复制到剪切板")
    }

    private fun addCourseNameData(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        courseDataList.add(CourseNameData(
            mCourseDetailBean!!,
        ))
        addLineView(courseDataList)
    }

    private fun addCourseTime(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        courseDataList.add(CourseTimeData(mCourseDetailBean!!))
    }

    private fun addAudioCourseViewToCourseList(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        courseDataList.add(AudioCourseBean(mCourseDetailBean!!))
    }

    private fun addBigCourseViewToCourseList(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        courseDataList.add(BigCourseBean(mCourseDetailBean!!))
    }

    private fun addPayForCommunicationViewToCourseList(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        addLineView(courseDataList)
        courseDataList.add(PayForCommunicationBean(mCourseDetailBean!!))
    }

    private fun addPublicViewToCourseList(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        addLineView(courseDataList)
        courseDataList.add(PublicTypeBean(mCourseDetailBean!!))
    }
    private fun addMainTeacherData(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        if(mCourseDetailBean!!.isShowClassTeacherView()){
            courseDataList.add(CourseAddMainTeacherData(mCourseDetailBean!!))
        }
    }

    /**
     * Draws in transparent colour, so the row works as vertical spacing; the default 0.7f gives a
     * thin gap and 10f gives a section gap. Nothing is added while no detail is loaded.
     */
    private fun addLineView(courseDataList: MutableList<Any>,lineHeight:Float = 0.7f) {
        // 增加分割线
        mCourseDetailBean?:return
        courseDataList.add(
            CourseLineData(
                lineHeight,
                R.color.transparent
            )
        )
    }

    /**
     * Needs both a non-null recordVideo and isRecordVideoExist; only then is the 10f gap added, so
     * a missing replay leaves no empty gap.
     */
    private fun addCourseRecordVideoViewToCourseList(courseDataList: MutableList<Any>){
        if(mCourseDetailBean==null || mCourseDetailBean!!.recordVideo==null) return
        if(mCourseDetailBean!!.isRecordVideoExist()){
            addLineView(courseDataList,10f)
            courseDataList.add(
                CourseRecordData(
                    mCourseDetailBean!!.recordVideo!!,
                    mCourseDetailBean!!.courseId,
                    mCourseDetailBean!!.courseScheduleId,
                    mCourseDetailBean!!.courseContent
                )
            )
        }
    }

    /**
     * The screenshot row needs only the session id; the gap before it is always added once a
     * detail exists.
     */
    private fun addScreenshotViewToCourseList(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        addLineView(courseDataList,10f)
        courseDataList.add(
            CourseScreenshotData(mCourseScheduleId)
        )
    }

    /**
     * The row lists the current materials and opens the selection panel through
     * handleSelectMaterialClicked.
     */
    private fun addMaterialManagerViewToCourseList(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        courseDataList.add(
            CourseAddMaterialData(
                courseMaterials = mCourseDetailBean!!.courseMaterials,
                handleSelectMaterialCallBack = ::handleSelectMaterialClicked
            )
        )
        addLineView(courseDataList)
    }

    /**
     * homework_id may be missing; handleClickedHomework decides from its value which screen to
     * open.
     */
    private fun addHomeworkViewToCourseList(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        courseDataList.add(
            CourseHomeworkDataBean(
                homeworkId = mCourseDetailBean!!.homework_id,
                true,
                handleClickedItem = ::handleClickedHomework
            )
        )
        addLineView(courseDataList)
    }

    /**
     * A positive integer id opens the existing homework, for example "12". Null, an empty string,
     * "0", a negative number or a non-numeric value parse to 0 or below and open the assign screen
     * for this session instead.
     */
    private fun handleClickedHomework(homeworkID:String?){
        val mHomeworkID = homeworkID?.toIntOrNull()?:0
        if(mHomeworkID>0){
            Navigator.showHomeworkDetailActivity(this,homeworkId = homeworkID!!)
            return
        }
        Navigator.showAssignsHomeworkActivity(this,mCourseScheduleId)
    }


    /**
     * Multi-select panel. The disabled-items lambda reads mCourseDetailBean each time it is
     * called, so it reflects the latest load. A single delete sends an empty id when materialId is
     * null.
     */
    private fun handleSelectMaterialClicked(){
        MaterialSelectPanelManager(
            activity = this,
            isCanEdit = true
        ).setIsSingleSelect(false)
            .setDisableSelectListGeter { mCourseDetailBean?.courseMaterials ?: arrayListOf() }
            .setSingleDeleteListener { materialBean-> mViewModel.deleteCourseMaterial(courseScheduleId = mCourseScheduleId,materialIds = materialBean.materialId?:"") }
            .show()
    }


    private fun addFastCreateClass(courseDataList: MutableList<Any>){
        mCourseDetailBean?:return
        var mainParticipantSize = mCourseDetailBean!!.participants?.size?:0//正式生
        var bystandersSize = mCourseDetailBean!!.bystanders?.size?:0//旁听

        if(mainParticipantSize<=0 && bystandersSize<=0) {
            addLineView(courseDataList,10f)
            return
        }
        addLineView(courseDataList,10f)
        courseDataList.add(CourseFastCreateClassData(handleFastCreateClass = ::handleQuickCreateClassClicked))
    }

    private fun handleQuickCreateClassClicked(){
        Navigator.showQuicklyCreateClassActivity(this,mCourseScheduleId)
    }


    /**
     * Besides the base handling, this also ends the pull-to-refresh spinner and progress, which
     * the success path would otherwise have stopped.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        courseDetailRefreshView.stopRefresh()
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * Unregisters before super so no broadcast reaches this activity after it is destroyed.
     */
    override fun onDestroy() {
        ObservableManager.get<Any>().removeObserver(this)
        super.onDestroy()
    }

    /**
     * Either key reloads the whole detail; all other keys are ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when(key){
            "KEY_COURSE_STUDENT_CHNAGE","key_homework_done"-> initData()
        }
    }
}
