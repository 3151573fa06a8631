/*
 * Shows one study group's students and lets the teacher rename the group, add students through a
 * selection panel, remove one student or dissolve the whole group. Every change goes through
 * ClassViewModel, and its LiveData results come back to the handle methods registered in
 * initViewModel. Each successful change broadcasts "KEY_REFRESH_STUDENT_ADDRESS_BOOK" through
 * ObservableManager, so other address book screens can reload, and then calls initData to fetch
 * the student list again. initialize must read the intent extras first, because the list header
 * shows mClassName and every request sends mOrgId and mClassId.
 */
package com.dalvator.teacher.modules.mine.addressbook.myclass

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.addressbook.AddressBookStudentListAdapter
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import com.dalvator.teacher.platform.navigation.Navigator
import java.util.Collections
import kotlinx.android.synthetic.main.activity_class_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 班级详情
 */
class ClassDetailActivity : BaseActivity() {
    private var mClassNameTV: TextView? = null
    private lateinit var mRecyclerViewAdapter: AddressBookStudentListAdapter
    /**
     * The student list from the last successful fetch, null until the first one arrives;
     * addStudent passes it to the selection panel as entries to show as already added.
     */
    private var mStudentList: List<ContactBean>? = null
    lateinit var mClassId: String
    lateinit var mClassName: String
    /**
     * Filled only when a rename is confirmed, and copied into mClassName once the server reports
     * success.
     */
    lateinit var mNewClassName: String
    lateinit var mOrgId: String
    val mViewModel: ClassViewModel by viewModel()

    override fun layoutId(): Int {
        return R.layout.activity_class_detail
    }

    override fun initialize() {
        mClassId = intent.getStringExtra(KEY_CLASS_ID)
        mClassName = intent.getStringExtra(KEY_CLASS_NAME)
        mOrgId = intent.getStringExtra(KEY_ORG_ID)
        initViewModel()
        initView()
        initData()

    }

    private fun initViewModel() {
        with(mViewModel) {
            observe(requestClassDetailSuccess, ::handleRequestClassDetailSuccess)
            observe(requestAddStudentSuccess, ::handleRequestAddStudentSuccess)
            observe(requestUpdateClassSuccess, ::handleRequestUpdateClassSuccess)
            observe(requestDeleteClassSuccess, ::handleRequestDeleteClassSuccess)
            observe(failure, ::handleFailure)
        }
    }

    /**
     * The let block runs for any non-null result, including false, so only a null value skips the
     * toast, broadcast and delayed close.
     */
    private fun handleRequestDeleteClassSuccess(isSuccess: Boolean?) {
        hideProgress()
        isSuccess?.let {
            toast("删除成功")
            ObservableManager.get().notify("KEY_REFRESH_STUDENT_ADDRESS_BOOK", 0)
            // 延迟一秒关闭页面
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 1000)
        }
    }

    private fun handleRequestUpdateClassSuccess(isSuccess: Boolean?) {
        hideProgress()
        isSuccess?.let {
            toast("修改成功")
            ObservableManager.get().notify("KEY_REFRESH_STUDENT_ADDRESS_BOOK", 0)
            // The header is updated locally, then the list is fetched again.
            mClassName = mNewClassName
            mClassNameTV?.text = mClassName
            initData()
        }
    }

    private fun handleRequestAddStudentSuccess(isAdd: Boolean?) {
        hideProgress()
        isAdd?.let {
            // The flag is the same boolean given to requestEditClassMembers, so true comes from
            // addStudent and false from the delete dialog in handleItemViewClick.
            if (it) {
                // 成功 添加
                toast("添加成功")
            } else {
                // 成功 删除
                toast("删除成功")
            }
            ObservableManager.get().notify("KEY_REFRESH_STUDENT_ADDRESS_BOOK", 0)
            initData()
        }
    }

    private fun handleRequestClassDetailSuccess(students: List<ContactBean>) {
        // Ends a pull-to-refresh animation if one is running, then keeps the list for addStudent.
        refreshView.stopRefresh()
        mStudentList = students
        mRecyclerViewAdapter.setData(students)
    }

    private fun initData() {
        mViewModel.requestClassStudents(mOrgId, mClassId)
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        // 调整右侧图标的大小
        titleView.adjustRightImageSize(25f, 25f)
        titleView.setRightImageListener(R.drawable.icon_more_menu) {
            // 更多
            MyMenuDialog.newInstance().setTitle("更多操作")
                .addMenuItem(
                    MyMenuDialog.MenuItem("解散学习小组", {
                        showProgress()
                        mViewModel.requestDeleteClass(mOrgId, mClassId)
                    })
                )
                .show(this)
        }
        // Only pull-down refresh is used; loading more is turned off, so onLoadMore has nothing to
        // do.
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)
        refreshView.setloadMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })

        addressBookRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // The adapter starts with an empty list; rows arrive later in
        // handleRequestClassDetailSuccess. setHeaderView returns the inflated header, which
        // initTitleView wires up.
        mRecyclerViewAdapter = AddressBookStudentListAdapter(Collections.emptyList(), applicationContext, R.drawable.icon_student_close)
        // 设置title
        initTitleView(
            mRecyclerViewAdapter.setHeaderView(
                R.layout.view_title_of_class_detail,
                addressBookRecyclerView
            )
        )
        mRecyclerViewAdapter.setOnItemClickListener {
            handleItemViewClick(it)
        }
        addressBookRecyclerView.adapter = mRecyclerViewAdapter
    }

    /**
     * 初始化列表头部：小组名称和添加学生入口
     */
    private fun initTitleView(titleView: View?) {
        // Safe calls are used because the header view may be null, and then the name label and add
        // entry are not set up.
        mClassNameTV = titleView?.findViewById(R.id.classNameTV)
        mClassNameTV?.text = mClassName
        mClassNameTV?.setNoDoubleClickCallback {
            // 修改学习小组名称
            MyEditDialog(this)
                .setTitle("修改学习小组名称")
                .setDefaultContentText(mClassName)
                .setEditFinishListener {
                    // Blank or whitespace-only names are rejected, and the trimmed text is what
                    // gets sent.
                    if (it.trim().isEmpty()) {
                        toast("学习小组名称不能为空")
                        return@setEditFinishListener
                    }
                    // Names that are blank or only whitespace stop at the toast; a name like "  A1
                    // " is stored and sent as "A1".
                    mNewClassName = it.trim()
                    mViewModel.requestUpdateClass(mOrgId, mClassId, mNewClassName)
                }.show()
        }
        titleView?.findViewById<View>(com.dalvator.wuyiteacher.R.id.addStudentLayout)?.setNoDoubleClickCallback {
            addStudent()
        }

    }

    /**
     * 打开学生选择面板，添加学生到小组
     */
    private fun addStudent() {
        // Opens the selection panel in student-for-class mode, with current members marked "已添加"
        // so they cannot be picked again.
        val mode = UserSelectPanelManager.Mode.STUDENT_CLASS
        UserSelectPanelManager(this, mOrgId, "添加学生", mode)
            .setDisSelectList(mStudentList, "已添加")
            .setOnAllCompleteListener {
                showProgress()
                // 添加学生
                mViewModel.requestEditClassMembers(mOrgId, mClassId, it, true)
            }.show()
    }

    /**
     * 处理列表条目中的控件点击事件
     */
    private fun handleItemViewClick(item: Any) {
        // The adapter reports a click on a control inside a row as Pair(row item, control key),
        // and a click on the row itself as the bare ContactBean. A Pair with any other key is
        // ignored by the return below.
        if (item is Pair<*, *>) {
            val id = item.second
            if (id == AddressBookStudentListAdapter.KEY_CLICK_STUDENT_DELETE_VIEW) {
                if (item.first is ContactBean) {
                    // Confirming sends a one-element list with false, meaning remove, and the red
                    // OK text marks it as a destructive action.
                    TwoButtonDialog(
                        this,
                        "提示",
                        "确定将该学生从此学习小组中删除？",
                        getStringExt(R.string.cancel),
                        getStringExt(R.string.confirm),
                        false,
                        onOk = {
                            showProgress()
                            mViewModel.requestEditClassMembers(
                                mOrgId,
                                mClassId,
                                listOf(item.first as ContactBean),
                                false
                            )
                        },
                        okTextColor = R.color.red_f5222d
                    )
                }
            }
            return
        }
        // 跳转学生信息个人信息
        if (item is ContactBean) {
            Navigator.showStudentInfoDetailActivity(this, mOrgId, item)
        }
    }

    /**
     * Stops the refresh animation as well, so a failed pull-to-refresh does not keep spinning.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        handleRequestFailure(failure)
    }

    /**
     * The activity reads these three keys in initialize, so whoever starts it must put all three
     * extras in the intent.
     */
    companion object {
        const val KEY_CLASS_ID = "class_id"
        const val KEY_CLASS_NAME = "class_name"
        const val KEY_ORG_ID = "key_org_id"
    }


}
