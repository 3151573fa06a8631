/*
 * Shows a paged list of class live courses, either finished or unfinished depending on the
 * show-type argument, and optionally limited to the logged-in teacher. Pull-to-refresh and two
 * broadcast keys restart at page 1 through initData, while load-more moves to the next page. Both
 * send requests through the view model's getClassCoursesForLecturer, and the results come back
 * through handleCourseList or handleCourseFailure. mCurrentPage is the shared state here: the
 * handlers read it to decide whether to replace or append, and a failed later page rolls it back.
 * Observers registered in initialize are removed in onDestroy.
 */
package com.dalvator.teacher.modules.management.course

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.CourseItemBean
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.management.ClassCourseAdapter
import com.dalvator.teacher.modules.management.SuperViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.fragment_class_course_more.*
import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * 班内直播课列表
 *
 */
class ClassCourseMoreFragment : BaseFragment(), ObserverFunction<Any> {

    companion object {

        /**
         * Stores the type under SHOW_TYPE and the self flag under "is_self_course", which
         * initialize reads back; type 1 selects finished courses and any other value, including
         * SHOW_TYPE_NO_FINISH_COURSE, selects unfinished ones.
         */
        fun newInstance(type: Int, mIsMySelfCourse: Boolean): ClassCourseMoreFragment {
            val fragment = ClassCourseMoreFragment()
            val bundle = Bundle()
            bundle.putInt(SHOW_TYPE, type)
            bundle.putBoolean("is_self_course", mIsMySelfCourse)
            fragment.arguments = bundle
            return fragment
        }

        const val SHOW_TYPE = "show_type"
        const val SHOW_TYPE_FINISH_COURSE = 1
        const val SHOW_TYPE_NO_FINISH_COURSE = 2
    }

    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val mAdapter by lazy {
        ClassCourseAdapter(arrayListOf<Any>(), requireContext())
    }

    val mViewModel: SuperViewModel by lazy {
        getViewModel<SuperViewModel>()
    }

    /**
     * 是否显示自己的
     */
    private var mISMySelfCourse = false

    /**
     *  1 已结束的，其他 正在上课的
     */
    private var mCurrentType: Int = 0

    private var mCurrentPage = 1

    /**
     * Holds only the course items collected across pages; the empty marker and the logo entry are
     * added to each adapter list separately and never stored here.
     */
    private val mArrayOfCourseData = arrayListOf<Any>()

    override fun layoutId(): Int = R.layout.fragment_class_course_more

    /**
     * Arguments must be read before initData runs, since initData depends on mCurrentType and
     * mISMySelfCourse.
     */
    override fun initialize(rootView: View) {

        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST", this)
        ObservableManager.get().registerObserver("key_refresh_class_course", this)

        mISMySelfCourse = arguments?.getBoolean("is_self_course") ?: false
        // If there are no arguments this falls back to 1 (finished), but if arguments exist
        // without the key, getInt returns 0, which is treated as unfinished.
        mCurrentType = arguments?.getInt(SHOW_TYPE) ?: 1
        initViewModel()
        initView()
        initData()
    }

    private fun initView() {
        // 配置基础属性
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setNoMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMoreData()
            }
        })

        courseRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        courseRecyclerView.adapter = mAdapter
        mAdapter.removeFooterView()

        // Only course items navigate; clicks on the empty or logo entries do nothing, and a null
        // teaching_method is passed as "".
        mAdapter.setOnItemClickListener {
            if (it is CourseItemBean) {
                Navigator.showClassCourseDetailPage(requireActivity(), it.course_id, it.teaching_method
                        ?: "")
            }
        }
    }

    private fun initViewModel() {
        with(mViewModel) {
            observe(courseDatas, ::handleCourseList)
            observe(courseDataFailure, ::handleCourseFailure)
        }
    }

    private fun initData() {

        // Resetting to page 1 makes handleCourseList replace the list instead of appending, and
        // re-enabling load-more undoes the disable applied after an empty first page.
        mCurrentPage = 1
        refreshView.setPullLoadEnable(true)
        refreshView.setNoMoreData(false)

        // Sends the logged-in user id only when showing the teacher's own courses, otherwise null.
        val teacherUserId = if (mISMySelfCourse) {
            LoginManager.getUserId()
        } else {
            null
        }

        if (mCurrentType == 1) {
            // 已结束
            mViewModel.getClassCoursesForLecturer(unfinished = null, finished = "1",
                    teacherUserId, page = mCurrentPage)
        } else {
            // 正在上课
            mViewModel.getClassCoursesForLecturer(unfinished = "1", finished = null,
                    teacherUserId, page = mCurrentPage)
        }
    }

    private fun loadMoreData() {

        // The page is advanced before the request; handleCourseFailure steps it back so the next
        // load-more asks for the same page again.
        mCurrentPage += 1

        val teacherUserId = if (mISMySelfCourse) {
            LoginManager.getUserId()
        } else {
            null
        }

        if (mCurrentType == 1) {
            // 已结束
            mViewModel.getClassCoursesForLecturer(unfinished = null, finished = "1",
                    teacherUserId, page = mCurrentPage)
        } else {
            // 正在上课
            mViewModel.getClassCoursesForLecturer(unfinished = "1", finished = null,
                    teacherUserId, page = mCurrentPage)
        }
    }

    /**
     * A failed first page shows an error view whose retry reloads from page 1; a failed later page
     * only rolls the counter back, for example a failure on page 3 leaves mCurrentPage at 2.
     */
    private fun handleCourseFailure(failure: Failure) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        refreshView.stopLoadMore()

        if (mCurrentPage == 1) {
            mAdapter.showErrorView {
                initData()
            }
        } else {
            mCurrentPage -= 1
        }
        handleRequestFailure(failure)
    }

    private fun handleCourseList(list: ArrayList<CourseItemBean>?) {

        refreshView.stopRefresh()
        refreshView.stopLoadMore()

        // Marks each item with the list it came from before it reaches the adapter.
        list?.forEach {
            it.mIsFromFinishCoursePage = mCurrentType == 1
        }
        val resultList = ArrayList<Any>()
        if (mCurrentPage == 1) { // 是第一页

            // 刷新，清除所有的数据;加载更多，应该追加数据

            mArrayOfCourseData.clear()
            if (!list.isNullOrEmpty()) {
                mArrayOfCourseData.addAll(list) // 追加数据
            }

            if (list.isNullOrEmpty()) {
                // 刷新后 显示 无数据页面
                resultList.add(CourseEmptyBean())

                // 禁用加载更多
                refreshView.setPullLoadEnable(false)
            }

            if (!list.isNullOrEmpty()) {
                // 如果有数据就直接刷新之后的数据
                resultList.addAll(list)
            }
        } else {
            // 不是第一页
            // 加载更多 时第n次加载因为是像上面加，所以不需要将之前的数据移除
            if (!list.isNullOrEmpty()) {
                mArrayOfCourseData.addAll(list) // 追加数据
            }
            // On later pages the whole accumulated list is rebuilt and set again, not just the new
            // items.
            resultList.addAll(mArrayOfCourseData)
        }

        // 封装 OrgLogoBean
        val orgBean = OrgLogoBean()
        // The logo entry is appended last on every update, after the courses or the empty marker.
        resultList.add(orgBean)

        mAdapter.setData(resultList)

        // Treats fewer than 20 items as the last page: 19 items, an empty list or a null list all
        // set no-more-data, while exactly 20 keeps load-more available.
        if ((list?.size
                        ?: 0) < 20) {
            // 少于20条  没有更多数据
            refreshView.setNoMoreData(true)
        }
    }

    /**
     * Both keys trigger a full reload from page 1; the payload is ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_refresh_class_course" -> {
                initData()
            }
            "KEY_REFRESH_COURSE_LIST" -> {
                initData()
            }
        }
    }

    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }
}
