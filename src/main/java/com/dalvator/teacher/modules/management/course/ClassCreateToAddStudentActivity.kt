/*
 * Lets the user build the formal and bystander student lists for a course being created, working
 * on a course bean taken from the CourseCreateStudentManager singleton. On start the bean is read
 * from that manager, and it is handed back through complete() when the user presses back and again
 * in onDestroy. Adding students is asynchronous: a menu records which kind of student to add, a
 * class-list request goes out through ClassViewModel, and its success observer opens a selection
 * panel for that kind. Each selection, and each remove tap on a row, edits the bean's participants
 * or bystanders SparseArrays and then rebuilds the list with updateStudentRecycleView.
 */
package com.dalvator.teacher.modules.management.course

import android.util.SparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CommonCourseCreateBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentTitleBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseCreateStudentListAdapter
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.coach.course.edit.news.dialog.SelectStudentTipDialog
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassListBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import kotlinx.android.synthetic.main.activity_class_course_create_to_add_student.*
import org.koin.android.viewmodel.ext.android.viewModel

class ClassCreateToAddStudentActivity : BaseActivity() {
    /**
     * Copied from the manager in initialize; when true the menu offers only the STUDENT type and
     * no bystander item.
     */
    private var isPublicCourse = false
    private var mAdapter: CourseCreateStudentListAdapter? = null
    /**
     * Shared with CourseCreateStudentManager rather than copied, so edits here change the object
     * the manager gets back; the many !! uses rely on initialize having set it.
     */
    private var mCommonCourseCreateBean: CommonCourseCreateBean? = null
    private val mClassViewModel: ClassViewModel by viewModel()

    /**
     * Set by the menu before the class-list request and read only when the result arrives, so it
     * must be written first.
     */
    private var mWhichTypeAddStudent: CourseStudentOperations.AddStudentType =
        CourseStudentOperations.AddStudentType.FORMAL

    /**
     * If the manager is missing, the activity closes before any observer, adapter or listener is
     * set up, so none of the later methods run on a null bean.
     */
    override fun initialize() {
        val courseCreateStudentManager = CourseCreateStudentManager.getInstance()
        if (courseCreateStudentManager == null) {
            toast("数据有误")
            finish()
            return
        } else {
            isPublicCourse = courseCreateStudentManager.isPublicCourse
            mCommonCourseCreateBean = courseCreateStudentManager.mCommonCourseCreateBean
        }
        initViewModel()
        initRecyclerView()
        initView()
        updateStudentRecycleView()
    }

    private fun initViewModel() {
        // handleRequestAllClassSuccess is the only path from the class-list request to a selection
        // panel.
        observe(mClassViewModel.failure, ::handleFailure)
        observe(mClassViewModel.requestAllClassSuccess, ::handleRequestAllClassSuccess)
    }

    private fun initRecyclerView() {
        mAdapter = CourseCreateStudentListAdapter(emptyList(), this)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // Removes the adapter's footer view before the adapter is attached.
        mAdapter!!.removeFooterView()
        mRecyclerView.adapter = mAdapter
    }

    private fun initView() {
        // Hands the edited bean back before finishing; onDestroy calls complete() again with the
        // same bean.
        titleView.setOnBackClickListener {
            if (mCommonCourseCreateBean != null) {
                val courseCreateStudentManager = CourseCreateStudentManager.getInstance()
                courseCreateStudentManager?.complete(mCommonCourseCreateBean!!)
            }
            finish()
        }
        titleView.setRightImageListener(R.drawable.icon_add_img) {
            addStudent()
        }

        mAdapter?.setOnItemChildClickListener { view, item ->
            when (view.id) {
                R.id.endIV -> {
                    if (item is ContactBean) {
                        if (item.isBystand) {
                            // Keys are the user id converted with myToInt(0), the same key used
                            // when the student was added, so remove() finds the entry; the group
                            // is chosen from the item's isBystand flag.
                            mCommonCourseCreateBean!!.bystanders.remove(item.getUserAbsoluteId().myToInt(0))
                        } else {
                            mCommonCourseCreateBean!!.participants.remove(item.getUserAbsoluteId().myToInt(0))
                        }
                        updateStudentRecycleView()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        if (mCommonCourseCreateBean != null) {
            val courseCreateStudentManager = CourseCreateStudentManager.getInstance()
            courseCreateStudentManager?.complete(mCommonCourseCreateBean!!)
        }
        super.onDestroy()
    }

    private fun addStudent() {
        val menuDialog = MyMenuDialog.newInstance().setTitle("选择学生类型")
            .addMenuItem(
                MyMenuDialog.MenuItem("正式生", {
                    // For a public course the single menu item maps to STUDENT, which only changes
                    // the panel title to the other string; otherwise it maps to FORMAL.
                    if (isPublicCourse) {
                        mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.STUDENT

                    } else {
                        mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.FORMAL
                    }
                    showProgress()
                    // The result is handled in handleRequestAllClassSuccess, not here.
                    mClassViewModel.requestMyClass(LoginManager.selectOrgId, true)
                })
            )
        if (!isPublicCourse) {
            menuDialog.addMenuItem(MyMenuDialog.MenuItem("旁听生", {
                mWhichTypeAddStudent = CourseStudentOperations.AddStudentType.BYSTAND
                showProgress()
                mClassViewModel.requestMyClass(LoginManager.selectOrgId, true)
            })
            )
        }
        // The tip dialog is shown first until the user chooses to skip it
        if (KV.get("key_is_save_add_student_tip", false)) {
            menuDialog.show(this)
        } else {
            SelectStudentTipDialog(this) {
                KV.set("key_is_save_add_student_tip", it)
                menuDialog.show(this)
            }
        }
    }

    /**
     * The panel is opened before the progress indicator is hidden.
     */
    private fun handleRequestAllClassSuccess(classListBean: ClassListBean?) {
        showWhichAddDialog(classListBean)
        hideProgress()
    }

    /**
     * Routes on the type recorded by the last menu choice; FORMAL and STUDENT share one panel and
     * differ only in title.
     */
    private fun showWhichAddDialog(classListBean: ClassListBean?) {
        when (mWhichTypeAddStudent) {
            CourseStudentOperations.AddStudentType.FORMAL -> {
                addFormalStudent("添加正式生", classListBean)
            }
            CourseStudentOperations.AddStudentType.STUDENT -> {
                addFormalStudent("添加学生", classListBean)
            }
            CourseStudentOperations.AddStudentType.BYSTAND -> {
                addBystanderStudent(classListBean)
            }
        }
    }

    /**
     * Current bystanders are passed as the disabled list and current participants as the hint
     * list, so one student is not put in both groups from here.
     */
    private fun addFormalStudent(titleStr: String, classListBean: ClassListBean?) {
        UserSelectPanelManager(
            this,
            LoginManager.selectOrgId,
            titleStr,
            UserSelectPanelManager.Mode.STUDENT
        )
            .setClassList(classListBean?.classList)
            .setDisSelectList(
                mCommonCourseCreateBean!!.bystanders.toArrayList(),
                "已选为\n旁听生"
            )
            .setHintSelectList(
                mCommonCourseCreateBean!!.participants.toArrayList(),
                "已选为\n正式生"
            )
            .setOnAllCompleteListener {
                // The selection replaces participants wholesale instead of merging into it, so
                // students left unchecked in the panel drop out; ids that convert to the same int
                // keep only the last contact.
                val students = SparseArray<ContactBean>()
                for (contactBean in it) {
                    contactBean.isBystand= false
                    // Formal students get payStatus 1, bystanders get 0.
                    contactBean.payStatus = 1
                    students.put(contactBean.getUserAbsoluteId().myToInt(0), contactBean)
                }
                mCommonCourseCreateBean!!.participants = students
                updateStudentRecycleView()
            }
            .show()
    }

    /**
     * Mirror of addFormalStudent with the roles of the two lists swapped.
     */
    private fun addBystanderStudent(classListBean: ClassListBean?) {
        UserSelectPanelManager(
            this,
            LoginManager.selectOrgId,
            "添加旁听学生",
            UserSelectPanelManager.Mode.STUDENT
        ).setClassList(classListBean?.classList)
            .setDisSelectList(
                mCommonCourseCreateBean!!.participants.toArrayList(),
                "已选为\n正式生"
            )
            .setHintSelectList(
                mCommonCourseCreateBean!!.bystanders.toArrayList(),
                "已选为\n旁听生"
            )
            .setOnAllCompleteListener {
                for (contactBean in it) {
                    contactBean.isBystand = true
                }
                // Unlike the formal path, this merges into the existing SparseArray, so earlier
                // bystanders stay and a re-selected id is overwritten by its new contact.
                val bystanders = mCommonCourseCreateBean!!.bystanders
                for (contactBean in it) {
                    contactBean.payStatus = 0
                    bystanders.put(contactBean.getUserAbsoluteId().myToInt(0), contactBean)
                }
                updateStudentRecycleView()
            }
            .show()
    }


    /**
     * Builds a flat list where a title row comes before each non-empty group; for example 2
     * participants and 0 bystanders give a title row followed by p1 and p2.
     */
    private fun updateStudentRecycleView() {
        Logger.d("zhangsan 更新学生列表")
        val studentAdapter = mAdapter
        val data = mutableListOf<Any>()
        // Groups are tested by size() so an empty group gets no title row.
        if (mCommonCourseCreateBean!!.participants.size() != 0) {
            data.add(CourseStudentTitleBean("正式生"))
            data.addAll(mCommonCourseCreateBean!!.participants.toArrayList())
        }
        if (mCommonCourseCreateBean!!.bystanders.size() != 0) {
            data.add(CourseStudentTitleBean("旁听生"))
            data.addAll(mCommonCourseCreateBean!!.bystanders.toArrayList())
        }
        // When both groups are empty only the empty view is shown and setData is not called.
        if (data.isEmpty()) {
            Logger.d("zhangsan 学生为空啊")
            studentAdapter?.let {
                it.showEmptyView(
                    "您还没有添加学生"
                )
            }
        } else {
            Logger.d("zhangsan 学生不为空啊")
            studentAdapter?.setData(data)
        }
    }

    override fun layoutId() = R.layout.activity_class_course_create_to_add_student

    companion object {
        const val COURSE_ID = "courseId"
    }
}
