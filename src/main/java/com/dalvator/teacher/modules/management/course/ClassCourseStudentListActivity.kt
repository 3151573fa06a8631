/*
 * Shows the students of one class course in a list split into formal and bystander sections, and
 * lets the user remove a student or add new ones. initialize attaches observers to three view
 * models and then requests the course detail. Each successful reply rebuilds the rows and the
 * title-bar add button. Removals and additions both go through editStudentFromClassCourse, and a
 * successful edit reloads the detail and broadcasts "key_refresh_class_course". Adding is
 * asynchronous: the chosen student type is stored in mWhichTypeAddStudent before the class list is
 * requested, and the reply handler reads it back to decide which selection panel to open.
 */
package com.dalvator.teacher.modules.management.course

import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentTitleBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseListNewAdapter
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.management.SuperViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassListBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import kotlinx.android.synthetic.main.activity_class_course_student_list.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Needs a COURSE_ID string extra in its intent, because beforeOnCreate reads it before initialize
 * runs.
 */
class ClassCourseStudentListActivity : BaseActivity() {

    /**
     * Each view model owns separate live data: SuperViewModel loads the course detail,
     * CourseDetailViewModel sends student edits, and ClassViewModel loads the class list used by
     * the add panels.
     */
    private val mViewModel: SuperViewModel by viewModel()
    private val mClassCourseViewModel: CourseDetailViewModel by viewModel()
    private val mClassViewModel: ClassViewModel by viewModel()
    private var mAdapter : CourseListNewAdapter? = null
    /**
     * Holds the latest course detail and stays null until the first successful load; the delete
     * and add paths check it or fall back to empty lists.
     */
    private var mCourseDetailBean: ClassCourseDetailBean? = null

    private lateinit var mCourseId: String
    /**
     * True for non-live courses; for live courses it equals isPublicCourse(), and it decides
     * whether the add button skips the type menu.
     */
    private var mIsOnlyFormalStudent = false
    /**
     * Carries the chosen type across the asynchronous class-list request so that
     * showWhichAddDialog opens the matching panel.
     */
    private var mWhichTypeAddStudent: CourseStudentOperations.AddStudentType = CourseStudentOperations.AddStudentType.FORMAL

    companion object {
        const val COURSE_ID = "courseId"
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // The !! throws if the extra is missing, so the screen cannot start without a course id.
        mCourseId = intent.getStringExtra(COURSE_ID)!!
    }

    override fun layoutId(): Int = R.layout.activity_class_course_student_list

    override fun initialize() {
        // Observers are attached before loadData sends the first request, so its reply has
        // handlers waiting.
        initViewModel()
        initRecyclerView()
        loadData()
        initView()
    }

    private fun initViewModel() {
        observe(mViewModel.courseDetailSuccess, ::getCourseDetailSuccess)
        observe(mViewModel.courseDetailFailure, ::getCourseDetailFailure)
        observe(mClassCourseViewModel.deleteStudentFromClassCourseSuccess, ::handleDeleteStudentSuccess)
        observe(mClassCourseViewModel.deleteStudentFromClassCourseFailure, ::editFailure)
        observe(mClassViewModel.failure, ::handleFailure)
        observe(mClassViewModel.requestAllClassSuccess, ::handleRequestAllClassSuccess)
    }

    private fun initRecyclerView(){
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // Only pull-to-refresh is enabled; load-more stays off because the whole student list
        // arrives in one detail response.
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)
        refreshView.setloadMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                loadData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })
    }

    private fun initView(){
        titleView.setOnBackClickListener {
            finish()
        }
    }

    /**
     * Hides the progress shown by the delete and add paths before the shared failure handling.
     */
    private fun editFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun loadData(){
        mViewModel.getClassCourseDetail(mCourseId)
    }

    private fun handleDeleteStudentSuccess(isSuccess: Boolean?) {
        // Only a null value returns early; false still hides progress, reloads and broadcasts.
        isSuccess?: return
        hideProgress()
        loadData()
        // Notifies other listeners registered on this key that the course's students changed; the
        // payload is 0.
        ObservableManager.get().notify("key_refresh_class_course", 0)
    }

    private fun getCourseDetailSuccess(bean: ClassCourseDetailBean?) {
        // Refresh stops for both null and non-null replies; a null bean leaves the current rows as
        // they are.
        refreshView.stopRefresh()
        if (bean != null) {
            mCourseDetailBean = bean
            // Called on every fresh bean before its student lists are read below.
            bean.initStudent()
            val isCanAdd = !bean.isFinishCourse() && !LoginManager.isOnlyOrgLecturer()
            val isCanDeleteStudent = !LoginManager.isOnlyOrgLecturer()

            // The adapter is built only once; later reloads reuse it through setData, and the
            // delete icon is shown unless LoginManager.isOnlyOrgLecturer() is true.
            if (mAdapter == null) {
                mAdapter = CourseListNewAdapter(this, ArrayList(), isShowDeleteView = isCanDeleteStudent, deleteIconResource = R.drawable.icon_student_close)
                mRecyclerView.layoutManager = LinearLayoutManager(this)
                mAdapter?.removeFooterView()
                mRecyclerView.adapter = mAdapter
            }

            // Example: a live public course gives true, so the add button goes straight to formal
            // students; a live non-public course gives false and shows the type menu; a non-live
            // course always gives true.
            mIsOnlyFormalStudent = if (bean.isLiveClassCourse()) bean.isPublicCourse() else true
            // The add button is wired only while the course is unfinished and the user is not only
            // an org lecturer.
            if (!bean.isFinishCourse() && !LoginManager.isOnlyOrgLecturer())  {
                titleView.setRightImageListener(R.drawable.icon_add_img) {
                    if (mIsOnlyFormalStudent) addFormalStudent() else handleAddStudent()
                }
            }
            // When both lists are null or empty, the empty view is shown and setData is never
            // called.
            if (bean.formalStudentList.isNullOrEmpty() && bean.bystanderStudentList.isNullOrEmpty()) {
                mAdapter?.showEmptyView("该班课还没有学生")
                return
            }
            // Mixes section-title beans with participant beans; for example, 2 formal students and
            // 1 bystander give [title, f1, f2, title, b1], and a section with no students gets no
            // title.
            val list = arrayListOf<Any>()
            if (!bean.formalStudentList.isNullOrEmpty()) {
                list.add(CourseStudentTitleBean("正式生"))
                bean.formalStudentList?.forEach {
                    it.mIsShowOnlineState = false
                    // Each row's click callback routes back to handleStudentItemClicked, which
                    // acts only on the DELETE tag.
                    it.handleStudentListViewClicked = { v, bean, tag -> handleStudentItemClicked(v, bean, tag) }
                    list.add(it)
                }
            }
            if (!bean.bystanderStudentList.isNullOrEmpty()) {
                list.add(CourseStudentTitleBean("旁听生"))
                bean.bystanderStudentList?.forEach {
                    it.mIsShowOnlineState = false
                    it.handleStudentListViewClicked = { v, bean, tag -> handleStudentItemClicked(v, bean, tag) }
                    list.add(it)
                }
            }
            mAdapter?.setData(list)
        }
    }

    private fun handleStudentItemClicked(view: View, bean: Any?, clickTag: CourseStudentOperations.StudentClickTag) {
        when(clickTag){
            CourseStudentOperations.StudentClickTag.DELETE->{
                if (mCourseDetailBean != null) {
                    //isFinishCourse 是否结课
                    if (mCourseDetailBean!!.isFinishCourse()) {
                        toast("该班课已结束不能删除学生")
                        return
                    }

                    if (bean is OutClassParticipantBean) {
                        showProgress()
                        // Bystanders are sent with "1" and formal students with null; undo = 1
                        // marks a removal, while the add panels send undo = 0.
                        val isBystan = if (bean.isBystand) "1" else null
                        editStudent(arrayListOf(CourseDetailViewModel.DeleteStudentBean(bean.participantUserId, undo = 1, bystander = isBystan)))
                    }
                }
            }
            else->{ }
        }
    }

    /**
     * Removals and additions share this call, so both report back through
     * deleteStudentFromClassCourseSuccess and deleteStudentFromClassCourseFailure.
     */
    private fun editStudent(studentList: ArrayList<CourseDetailViewModel.DeleteStudentBean>) {
        mClassCourseViewModel.editStudentFromClassCourse(studentList, courseId = mCourseId)
    }

    private fun getCourseDetailFailure(failure: Failure?) {
        refreshView.stopRefresh()
        handleRequestFailure(failure)
    }

    /**
     * Reached only when mIsOnlyFormalStudent is false; the formal item is always offered, and the
     * bystander item only when isPublicCourse() is false.
     */
    private fun handleAddStudent() {
        if (mCourseDetailBean == null) return
        val menuDialog = MyMenuDialog.newInstance().setTitle("选择学生类型")
                .addMenuItem(MyMenuDialog.MenuItem("正式生", { addFormalStudent() }))
        if (mCourseDetailBean?.isPublicCourse() == false) {
            menuDialog.addMenuItem(MyMenuDialog.MenuItem("旁听生", { addByStanderStudent() }))
        }
        menuDialog.show(this)
    }

    private fun addFormalStudent() {
        mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.FORMAL
        handleAddStudentClicked()
    }

    private fun addByStanderStudent() {
        mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.BYSTAND
        handleAddStudentClicked()
    }

    private fun handleAddStudentClicked() {
        // The progress shown here is hidden in handleRequestAllClassSuccess once the panel is
        // opened.
        showProgress()
        mClassViewModel.requestMyClass(LoginManager.getSelectOrgId(), withUID = true)
    }

    private fun handleRequestAllClassSuccess(classListBean: ClassListBean?) {
        showWhichAddDialog(classListBean)
        hideProgress()
    }

    private fun showWhichAddDialog(classListBean: ClassListBean?) {
        // Reads the type stored by addFormalStudent() or addByStanderStudent() before the request
        // was sent.
        when(mWhichTypeAddStudent){
            CourseStudentOperations.AddStudentType.FORMAL->{
                addFormalStudent(classListBean)
            }
            CourseStudentOperations.AddStudentType.BYSTAND->{
                addBystanderStudent(classListBean)
            }
            else->{}
        }
    }

    /**
     * Current bystanders go to setDisSelectList and current formal students to setHintSelectList,
     * each with its own label, and the fetched classes are offered for browsing.
     */
    private fun addFormalStudent(classListBean: ClassListBean?) {
        UserSelectPanelManager(this@ClassCourseStudentListActivity, orgId = LoginManager.getSelectOrgId(), titleStr = "添加正式学生", mode = UserSelectPanelManager.Mode.STUDENT)
                .setDisSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean?.bystanderStudentList ?: emptyList<OutClassParticipantBean>(), null), "已选为\n旁听生")
                .setClassList(classListBean?.classList)
                .setHintSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean?.formalStudentList ?: emptyList<OutClassParticipantBean>(), null), "已选为\n正式生")
                .setOnAllCompleteListener {
                    // Guards against the detail being missing when the panel completes, since
                    // every request is built from it.
                    if (mCourseDetailBean == null) {
                        toast("数据有误请退出重试")
                        return@setOnAllCompleteListener
                    }
                    val selectedUserId = arrayListOf<CourseDetailViewModel.DeleteStudentBean>()
                    for (bean in it) {
                        //是否是选择的 当前已有 的人
                        val contactUserId = bean.contactUserId
                        if (mCourseDetailBean?.mListOfStudentId.isNullOrEmpty() || mCourseDetailBean?.mListOfStudentId?.contains(contactUserId ) == true) {

                            // Each picked contact becomes one entry with undo = 0 and bystander
                            // "0"; picking 3 contacts sends 3 entries in one request.
                            selectedUserId.add(CourseDetailViewModel.DeleteStudentBean(contactUserId, undo = 0, bystander = "0"))
                        } else {

                            selectedUserId.add(CourseDetailViewModel.DeleteStudentBean(contactUserId, undo = 0, bystander = "0"))

                        }
                    }
                    // An empty selection sends nothing and does not show progress.
                    if (selectedUserId.isNotEmpty()) {
                        showProgress()
                        editStudent(selectedUserId)
                    }
                }.show()
    }

    /**
     * Mirrors addFormalStudent with the roles swapped: formal students go to setDisSelectList,
     * bystanders go to setHintSelectList, and entries carry bystander "1".
     */
    private fun addBystanderStudent(classListBean: ClassListBean?) {
        UserSelectPanelManager(this@ClassCourseStudentListActivity, orgId = LoginManager.getSelectOrgId(), titleStr = "添加旁听学生", mode = UserSelectPanelManager.Mode.STUDENT)
                .setDisSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean?.formalStudentList?: emptyList<OutClassParticipantBean>(), null), "已选为\n正式生")
                .setClassList(classListBean?.classList)
                .setHintSelectList(CourseDetailOutClassBean.toContactBeanList(mCourseDetailBean?.bystanderStudentList?: emptyList<OutClassParticipantBean>(), null), "已选为\n旁听生")
                .setOnAllCompleteListener {
                    if (mCourseDetailBean == null) {
                        toast("数据有误请退出重试")
                        return@setOnAllCompleteListener
                    }
                    val selectedUserId = arrayListOf<CourseDetailViewModel.DeleteStudentBean>()
                    for (bean in it) {
                        //是否是选择的 当前已有 的人
                        val contactUserId = bean.contactUserId
                        if (mCourseDetailBean?.mListOfStudentId.isNullOrEmpty() || mCourseDetailBean?.mListOfStudentId?.contains(contactUserId ) == true) {
                            // Entries are sent as additions (undo = 0) flagged as bystanders with
                            // "1".
                            selectedUserId.add(CourseDetailViewModel.DeleteStudentBean(contactUserId, undo = 0, bystander = "1"))
                        } else {
                            selectedUserId.add(CourseDetailViewModel.DeleteStudentBean(contactUserId, undo = 0, bystander = "1"))
                        }
                    }
                    // As in the formal panel, progress is shown only when at least one entry will
                    // be sent, and editFailure or handleDeleteStudentSuccess hides it.
                    if (selectedUserId.isNotEmpty()) {
                        showProgress()
                        editStudent(selectedUserId)
                    }
                }.show()
    }
}
