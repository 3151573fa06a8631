/*
 * Shows the student classes of one course as a pull-to-refresh list. The course id is read from
 * the launching intent before initialize runs, and every load asks the view model for that
 * course's detail. The success and failure streams observed in initViewModel stop the refresh
 * spinner and either fill the adapter, show an empty message or hand off the error. A global
 * observer key lets other screens trigger a reload; it is registered in initialize and removed in
 * onDestroy.
 */
package com.dalvator.teacher.modules.management.course

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.management.ClassCourseAdapter
import com.dalvator.teacher.modules.management.SuperViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_student_class_course_list.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 学生班课程列表
 */
class StudentClassCourseListActivity : BaseActivity(), ObserverFunction<Any> {

    private val mViewModel : SuperViewModel by viewModel()
    /**
     * Set in beforeOnCreate, which must run before loadData uses it.
     */
    private lateinit var mCourseId : String
    private val mAdapter by lazy {
        ClassCourseAdapter(ArrayList(), this)
    }

    companion object {
        const val COURSE_ID = "courseId"
    }

    override fun layoutId(): Int {
        return R.layout.activity_student_class_course_list
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mCourseId = intent.getStringExtra(COURSE_ID)
    }

    override fun initialize() {
        // Any broadcast under this key reloads the detail, so the list stays current after edits
        // made elsewhere.
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST", this)
        initViewModel()
        initRecyclerView()
        loadData()
        initView()
    }

    private fun initViewModel() {
        observe(this, mViewModel.courseDetailSuccess, ::getCourseDetailSuccess)
        observe(this, mViewModel.courseDetailFailure, ::getCourseDetailFailure)
    }

    private fun initRecyclerView() {
        refreshView.setPullRefreshEnable(true)
        // Only pull-to-refresh is enabled, because the whole list comes back in one detail request
        // with no paging.
        refreshView.setPullLoadEnable(false)
        refreshView.setloadMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                loadData()
            }

            override fun onLoadMore(isSlience: Boolean) {}
        })
        courseRecyclerView.layoutManager = LinearLayoutManager(this)
        courseRecyclerView.adapter = mAdapter
        mAdapter.removeFooterView()
        // Only ClassCourseDetailBean rows navigate; any other item type is ignored.
        mAdapter.setOnItemClickListener { bean ->
            if (bean is ClassCourseDetailBean) {
                Navigator.showClassCourseEdit(activity = this, classCourseID = bean.course_id)
            }
        }
    }

    private fun initView() {
        titleLayout.setOnBackClickListener {
            finish()
        }
    }

    private fun loadData() {
        // 获取课程详情
        mViewModel.getClassCourseDetail(mCourseId)
    }

    private fun getCourseDetailSuccess(it: ClassCourseDetailBean?) {
        refreshView.stopRefresh()
        hideProgress()
        // A null result only stops the spinners and leaves the current list untouched.
        if (it != null) {
            // Null and empty student_classes both show the empty message instead of setting data.
            if (it.student_classes.isNullOrEmpty()) {
                mAdapter.showEmptyView("学生班为空")
            }else {
                mAdapter.setData(it.student_classes)
            }
        }
    }

    private fun getCourseDetailFailure(it: Failure) {
        hideProgress()
        refreshView.stopRefresh()
        handleRequestFailure(it)
    }

    override fun observerFunction(key: String, data: Any) {
        // Keys other than the refresh key are ignored.
        when(key) {
            "KEY_REFRESH_COURSE_LIST" -> {
                loadData()
            }
        }
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so a late broadcast cannot start a load for a destroyed
        // screen.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }
}
