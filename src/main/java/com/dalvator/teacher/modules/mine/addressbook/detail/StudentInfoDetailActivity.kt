/*
 * Shows one student's contact header and a paged list of that student's course schedule, with menu
 * actions to edit the remark and study group or to delete the student. ARouter fills userData and
 * mOrgId before initialize runs. initialize then registers for student-info change notifications,
 * binds the ViewModel results, builds the list and its header, and loads the first page.
 * Pull-to-refresh and filter changes go through initData, which replaces the list. Load-more goes
 * through loadMore, which pages on from lastTime, the courseTime of the last row shown. A
 * successful delete notifies the address book and closes the screen.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.data.ContactDataBundleManager
import com.dalvator.teacher.modules.mine.addressbook.edit.EditUserInfoViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_student_info_detail.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Collections

/**
 *
 * 学生信息详情
 */
class StudentInfoDetailActivity : BaseActivity(), ObserverFunction<Any> {

    val mViewModel: EditUserInfoViewModel by viewModel()
    private lateinit var mRecyclerViewAdapter: StudentDetailListAdapter


    @JvmField
    var userData: ContactBean? = null

    @JvmField
    var mOrgId: String? = null

    /**
     * Paging cursor: the courseTime of the last loaded row. It stays null until a non-empty page
     * arrives, and while it is null loadMore sends nothing.
     */
    private var lastTime: String? = null

    /**
     * Course filter sent with every request: "0" for all courses, "4" for attended courses, "1"
     * for courses not yet taken, as set by the filter menu in initTitleView.
     */
    private var mCourseFilterStatus = "0"

    /**
     * Direction flag sent alongside the filter; initData recomputes it from mCourseFilterStatus,
     * and loadMore reuses the last computed value.
     */
    private var lookForward: String = "0"

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Injection has to happen here, before initialize, because initView and initData read
        // userData and mOrgId.
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        super.initialize()
        // The order matters. LiveData observers are bound before the first request, and initView
        // creates the refresh view, adapter and header that initData and the result handlers use.
        ObservableManager.get().registerObserver("KEY_STUDENT_INFO_CHANGE", this)
        initViewModel()
        initView()
        initData()
    }

    override fun onDestroy() {
        // Unregisters the observer added in initialize so notifications stop reaching a destroyed
        // activity.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_STUDENT_INFO_CHANGE" -> {
                // Only a ContactBean payload replaces userData; any other payload still redraws
                // the header from the current data.
                if(data is ContactBean){
                    userData = data
                }
                updateTitleView()
            }
        }
    }

    private fun initView() {
        titleView.setOnBackClickListener { finish() }
        titleView.adjustRightImageSize(25f, 25f)
        titleView.setRightImageListener(R.drawable.icon_more_menu) {
            MyMenuDialog.newInstance()
                .setTitle("更多操作")
                .addMenuItem(MyMenuDialog.MenuItem("设置备注和学习小组", {
                    // The class-set screen opens only when both the contact and an org id are
                    // present; otherwise the item does nothing.
                    userData?.let {contact ->
                        mOrgId?.let {orgid ->
                            Navigator.showStudentClassSetActivity(this, contact, orgid)
                        }
                    }
                }, false, false,R.color.blue_3a78e6))
                .addMenuItem(MyMenuDialog.MenuItem("从通讯录删除", {
                    deleteStudent()
                }, false, false,R.color.red_f5222d))
                .show(this)
        }
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
            }

        })
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // The adapter starts with an empty list; handleCourseScheduleSuccess later fills it.
        mRecyclerViewAdapter = StudentDetailListAdapter(Collections.emptyList(), applicationContext)
        mRecyclerViewAdapter.setOnItemClickListener(::handleItemViewClick)
        recyclerView.adapter = mRecyclerViewAdapter
        // The header view becomes mTitleView, which initTitleView and updateTitleView need, so it
        // must be assigned before initTitleView runs.
        mTitleView = mRecyclerViewAdapter.setHeaderView(R.layout.title_of_student_info_detail, recyclerView)
        initTitleView()
    }

    internal fun deleteStudent() {
        TwoButtonDialog(this, "提示", "确定删除该学生?", "取消", "删除", false, null, {
            // Deletion needs the student's userAbsoluteId; without it the action shows no progress
            // and sends no request. The org falls back to LoginManager's selected org when mOrgId
            // is null.
            userData?.userAbsoluteId?.also {
                showProgress()
                mViewModel.requestDeleteContactsFromMyContact(mOrgId ?: LoginManager.getSelectOrgId(), it, true)
            }

        }, okTextColor = R.color.red_f5222d)

    }

    private fun handleItemViewClick(bean: Any) {
        when (bean) {
            is CourseBean -> {
                // Finished courses open the detail screen and other courses open the edit screen;
                // a null courseContent is passed as an empty string.
                if (bean.isFinishCourse()) {
                    Navigator.showCourseDetail2Activity(this, bean.courseScheduleId, bean.courseContent?:"")
                } else {
                    Navigator.showCourseEdit2Activity(this, bean.courseScheduleId, bean.courseContent?:"")
                }
            }
        }
    }

    /**
     * lateinit, so calling updateTitleView before initView assigns this throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTitleView: View

    override fun layoutId(): Int {
        return R.layout.activity_student_info_detail
    }

    /**
     * Reloads the first page for the current filter and re-enables load-more. Both refresh and
     * filter changes use it, and its result replaces the list rather than adding to it.
     */
    internal fun initData() {
        userData?.userAbsoluteId?.also {
            // The current time stays as the start only when the status matches none of the three
            // cases below.
            var startTime = TimeUtils.getCurrentTime()
            when (mCourseFilterStatus) {
                "0" -> {
                    lookForward = "0"
                    startTime = "2200-01-01 04:31:23"
                }
                "1" -> {
                    lookForward = "1"
                    startTime = "1970-01-26 04:31:23"
                }
                "4" -> {
                    lookForward = "0"
                    startTime = "2200-01-01 04:31:23"
                }
            }
            // The page size of 20 is sent as a string; the result handlers treat fewer than 20
            // rows as the last page.
            mViewModel.getStudentCourseSchedule(mOrgId ?: LoginManager.getSelectOrgId(),
                it, startTime, mCourseFilterStatus, lookForward,20.toString())
        }
        refreshView.setloadMoreData(true)
    }

    private fun initViewModel() {
        // handleFailure is a BaseActivity override, so failures from any of these requests go
        // through the same path.
        observe(mViewModel.mCourseScheduleSuccess, ::handleCourseScheduleSuccess)
        observe(mViewModel.mMoreCourseScheduleSuccess, ::handleMoreCourseScheduleSuccess)
        observe(mViewModel.deleteUserSuccess, ::handleDeleteUserSuccess)
        observe(mViewModel.failure, ::handleFailure)
    }

    private fun loadMore() {
        // The request continues from lastTime with the filter and lookForward of the last initData
        // call, and its result goes to handleMoreCourseScheduleSuccess.
        lastTime?.let { time ->
            userData?.userAbsoluteId?.also {
                mViewModel.getMoreStudentCourseSchedule(mOrgId ?: LoginManager.getSelectOrgId(), it,
                    time, mCourseFilterStatus, lookForward, 20.toString())
            }
        }
    }


    private fun handleCourseScheduleSuccess(courseData: CourseScheduleEntity?) {
        refreshView.stopRefresh()
        courseData?.let {
            val coursePreviewTV = mTitleView.findViewById<TextView>(R.id.coursePreviewValueTV)
            // The ended count is the total minus the to-do count. For example, a total of "10" and
            // a to-do of "3" shows 3 waiting and 7 ended, with the missed count copied in as
            // given.
            coursePreviewTV.text = "待上${(it.toDoCourseCount ?: "0").myToInt(0)}节，已结束${(it.totalCourseCount
                ?: "0").myToInt(0) - (it.toDoCourseCount ?: "0").myToInt(0)}节(缺勤${it.missCourseCount ?: "0"}节)"

        }
        val infoList = courseData?.course_schedules
        // An empty first page clears the list and disables load-more, and lastTime keeps its
        // previous value.
        if (infoList.isNullOrEmpty()) {
            refreshView.setloadMoreData(false)
            mRecyclerViewAdapter.setData(Collections.emptyList())
            return
        } else if (infoList.size < 20) {
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        mRecyclerViewAdapter.setData(infoList)
        lastTime = infoList.last().courseTime
    }

    /**
     * Same paging rules as the first-page handler, except rows are appended and an empty page
     * leaves the existing list untouched.
     */
    private fun handleMoreCourseScheduleSuccess(courseData: CourseScheduleEntity? ) {
        refreshView.stopRefresh()
        val infoList = courseData?.course_schedules
        if (infoList.isNullOrEmpty()){
            refreshView.setloadMoreData(false)
            return
        } else if (infoList.size < 20) {
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        mRecyclerViewAdapter.addAllData(infoList)
        lastTime = infoList.last().courseTime
    }

    private fun handleDeleteUserSuccess(isSuccess: Boolean?) {
        // A null result is ignored; any non-null value continues to the notify, toast and delayed
        // close.
        isSuccess ?: return
        ObservableManager.get().notify("KEY_REFRESH_STUDENT_ADDRESS_BOOK", 0)
        hideProgress()
        toast("删除成功")
        // finish is posted to the main looper to run 500 ms later instead of being called at once.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 500)
    }


    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // The base failure handling runs first, then handleRequestFailure.
        handleRequestFailure(failure)
    }

    /**
     * Redraws the header text from userData and mOrgId. It is called at setup and on every
     * student-info change notification.
     */
    fun updateTitleView() {
        mTitleView.findViewById<AppCompatTextView>(R.id.userNameTextView).text = userData?.userName
        mTitleView.findViewById<TextView>(R.id.phoneNumberTextView).text = "手机号：${userData?.mobilePhone}"
        mTitleView.findViewById<TextView>(R.id.userIdTextView).text = "学号：${userData?.userAbsoluteId}"

        var classStr: String? = null
        // This let is not a safe call, so the block runs even when mOrgId is null; isNullOrEmpty
        // then clears the class text.
        mOrgId.let { orgId ->
            if (!orgId.isNullOrEmpty()) {
                classStr = ContactDataBundleManager.getSpecificContactManager(orgId)
                    ?.getClassStrByStudentUserId(userData?.userAbsoluteId)
                mTitleView.findViewById<TextView>(R.id.classValueTV).text = classStr
            }else{
                mTitleView.findViewById<TextView>(R.id.classValueTV).text = ""
            }
        }

        val remarkContent = userData?.remarkContent ?: ""
        mTitleView.findViewById<TextView>(R.id.studentNoteValueTV).text = remarkContent
        val remarkLayout = mTitleView.findViewById<LinearLayout>(R.id.remarkLayout)
        val studentNoteLayout = mTitleView.findViewById<LinearLayout>(R.id.studentNoteLayout)
        val classLayout = mTitleView.findViewById<LinearLayout>(R.id.classLayout)
        // Three layouts are possible. With no remark name, content or class, the prompt row is
        // shown. If a remark name exists but content and class are empty, the prompt row shows a
        // different label. Otherwise the note and class rows are shown instead of the prompt.
        if (userData?.remarkName.isNullOrEmpty() && remarkContent.isEmpty() && classStr.isNullOrEmpty()) {
            mTitleView.findViewById<TextView>(R.id.setRemarkAndClassTV).text = "设置备注和学习小组"
            remarkLayout.beVisible()
            studentNoteLayout.beGone()
            classLayout.beGone()
        } else if (classStr.isNullOrEmpty() && remarkContent.isEmpty()) {
            remarkLayout.beVisible()
            mTitleView.findViewById<TextView>(R.id.setRemarkAndClassTV).text = "设置学习小组和描述"
            studentNoteLayout.beGone()
            classLayout.beGone()
        } else {
            remarkLayout.beGone()
            studentNoteLayout.beVisible()
            classLayout.beVisible()
        }
    }

    private fun initTitleView() {
        updateTitleView()
        mTitleView.findViewById<ImageView>(R.id.userIconImageView).loadUserIcon(userData?.imageFileAddr)
        // Tapping the remark row opens the class-set screen when both the contact and an org id
        // are present; the class and note rows forward their taps here.
        mTitleView.findViewById<LinearLayout>(R.id.remarkLayout).setNoDoubleClickCallback {
            userData?.let {contact ->
                mOrgId?.let {orgId ->
                    Navigator.showStudentClassSetActivity(this, contact, orgId)
                }
            }
        }

        mTitleView.findViewById<LinearLayout>(R.id.classLayout).setNoDoubleClickCallback {
            mTitleView.findViewById<LinearLayout>(R.id.remarkLayout).performClick()
        }

        mTitleView.findViewById<LinearLayout>(R.id.studentNoteLayout).setNoDoubleClickCallback {
            mTitleView.findViewById<LinearLayout>(R.id.remarkLayout).performClick()
        }

        val coursePreviewTV = mTitleView.findViewById<TextView>(R.id.coursePreviewValueTV)
        // Shows the preview text from the contact until the first schedule response overwrites it
        // with computed counts.
        coursePreviewTV.text = userData?.coursePreviewStr
        val classFilterTV = mTitleView.findViewById<TextView>(R.id.classFilterTV)
        classFilterTV.setNoDoubleClickCallback {
            MyMenuDialog.newInstance()
                .setTitle("更多操作")
                .addMenuItem(MyMenuDialog.MenuItem("全部课程", {
                    // Each filter choice stores its status, relabels the filter button and reloads
                    // from the first page through initData.
                    mCourseFilterStatus = "0"
                    classFilterTV.text = "全部课程"
                    initData()
                }))
                .addMenuItem(MyMenuDialog.MenuItem("已上课程", {
                    mCourseFilterStatus = "4"
                    classFilterTV.text = "已上课程"
                    initData()
                }))
                .addMenuItem(MyMenuDialog.MenuItem("未上课程", {
                    mCourseFilterStatus = "1"
                    classFilterTV.text = "未上课程"
                    initData()
                }))
                .show(this)
        }
    }

    companion object {
        /**
         * These keys match the extras read by the ARouter injector.
         */
        const val USER_INFO_DATA = "userData"
        const val KEY_ORG_ID = "mOrgId"
    }

}
