/*
 * Shows the students of one homework in two groups, submitted and unsubmitted, and reloads them on
 * pull-to-refresh, on the retry view, or when a "key_correct_homework" notification arrives
 * through ObservableManager. beforeOnCreate reads the id and name from the intent. initialize then
 * attaches the view model observers, sets up views and listeners, and requests the list. A
 * successful load builds one mixed list of title beans and student beans for the adapter. Deleting
 * the homework notifies "key_refresh_homework_list" observers and closes the screen shortly
 * afterwards.
 */
package com.dalvator.teacher.modules.homeworknew

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkTitleBean
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_student_homework_list.*
import org.koin.android.viewmodel.ext.android.viewModel

class StudentHomeworkListActivity : BaseActivity(), ObserverFunction<Any> {
    private lateinit var mHomeworkId: String
    private lateinit var mHomeworkName: String
    private val mViewModel: HomeworkViewModel by viewModel()
    /**
     * Created lazily, so the first use in initView builds it with an empty list.
     */
    private val mAdapter by lazy { AssignsHomeworkAdapter(arrayListOf(), this) }

    companion object {
        const val KEY_HOMEWORK_ID = "key_homework_id"
        const val KEY_HOMEWORK_NAME = "key_homework_name"
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Paired with removeObserver in onDestroy, so callbacks stop once the activity is gone.
        ObservableManager.get().registerObserver("key_correct_homework", this)
        mHomeworkId = intent.getStringExtra(KEY_HOMEWORK_ID)
        // A missing name falls back to an empty title, but the id has no fallback.
        mHomeworkName = intent.getStringExtra(KEY_HOMEWORK_NAME) ?: ""

    }

    override fun initialize() {
        super.initialize()
        // Observers are attached before loadData, so the first list result reaches its handlers.
        initViewModel()
        initView()
        initListener()
        loadData()
    }

    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    override fun layoutId() = R.layout.activity_student_homework_list

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.studentHomeworkListSuccess, ::handleStudentHomeworkListSuccess)
        observe(mViewModel.studentHomeworkListFailure, ::handleHomworFailure)
        observe(mViewModel.mDeleteHomeoworkSuccess, ::handleDeleteHomework)
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter
        refreshView.setPullRefreshEnable(true)
        // The whole list comes from one request, so load-more stays off and onLoadMore does
        // nothing.
        refreshView.setPullLoadEnable(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                loadData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })
    }

    private fun loadData() {
        mViewModel.getStudentHomeworkList(mHomeworkId)
    }

    /**
     * Runs when the list request fails. It stops the refresh spinner and shows an empty view whose
     * retry action requests the list again.
     */
    private fun handleHomworFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)
        mAdapter.showEmptyView("请求失败") {
            loadData()
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * The Boolean is ignored. Other list screens are told to refresh, with value 0, and this
     * screen closes 50 ms later.
     */
    private fun handleDeleteHomework(isDelete: Boolean?) {
        hideProgress()
        ObservableManager.get().notify("key_refresh_homework_list", 0)
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 50)
    }

    /**
     * Null data, or data where both lists are null or empty, shows the "no students" view. Only
     * the null case still reaches updateHomeworkState; the empty case returns first.
     */
    private fun handleStudentHomeworkListSuccess(data: StudentHomeworkBean?) {
        refreshView.stopRefresh()
        if (null == data) {
            mAdapter.showEmptyView(R.drawable.icon_empty_tree, "没有学生")
        } else {
            val submittedList = data.submitted
            if (submittedList.isNullOrEmpty() && data.unsubmitted.isNullOrEmpty()) {
                mAdapter.showEmptyView(R.drawable.icon_empty_tree, "没有学生")
                // no students: the homework state is left unchanged
                return
            } else {
                val list = arrayListOf<Any>()
                // For example, 3 submitted and 2 unsubmitted give a total of 5, so the headers
                // read "已提交(3/5)" and "未提交(2/5)".
                val totalSize = (data.submitted?.size ?: 0) + (data.unsubmitted?.size ?: 0)
                if (!submittedList.isNullOrEmpty()) {
                    if (submittedList.size > 0) {
                        list.add(StudentHomeworkTitleBean("已提交(${submittedList.size}/${totalSize})"))
                    }

                    submittedList.forEach {
                        // Only submitted items are marked and made clickable. The callback passes
                        // its String to handleStudentHomeworkClicked as the user id.
                        it.isSubmitted = true
                        it.handleItemClicked = {
                            handleStudentHomeworkClicked(it)
                        }
                    }
                    list.addAll(submittedList)
                }

                val unSubmittedList = data.unsubmitted
                if (!unSubmittedList.isNullOrEmpty()) {
                    if (unSubmittedList.size > 0) {
                        list.add(StudentHomeworkTitleBean("未提交(${unSubmittedList.size}/${totalSize})"))
                    }
                    list.addAll(unSubmittedList)
                }
                mAdapter.setData(list)
            }
        }
        // Reached after a filled list or null data.
        mViewModel.updateHomeworkState(0, mHomeworkId)
    }

    private fun handleStudentHomeworkClicked(userId: String) {
        Navigator.showStudentHomeworkDetailPageActivity(this, mHomeworkId, userId)
    }

    private fun initListener() {
        titleLayout.setTitle(mHomeworkName)
        titleLayout.setOnBackClickListener {
            finish()
        }

        deleteHomeworkTV.setNoDoubleClickCallback {
            // Nothing is deleted until OK is pressed. The result arrives in handleDeleteHomework,
            // which hides the progress shown here.
            TwoButtonDialog(this@StudentHomeworkListActivity, "",
                "确定要删除本次作业吗？", okText = "删除", onOk = {
                    showProgress()
                    mViewModel.deleteHomework(mHomeworkId)
                })
        }

        homeworkDetailTV.setNoDoubleClickCallback {
            Navigator.showHomeworkDetailActivity(this, mHomeworkId)
        }
    }

    override fun observerFunction(key: String, data: Any) {
        // Keys other than "key_correct_homework" are ignored.
        when (key) {
            "key_correct_homework" -> {
                loadData()
            }
        }
    }
}
