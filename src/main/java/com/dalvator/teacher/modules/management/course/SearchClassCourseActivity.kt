/*
 * Searches class courses by keyword and keeps a tappable search history. Typing plus an editor
 * action, the search button, or a tap on a history entry all lead to searchCourse. It records the
 * text with CourseSearchHistoryManager, hides the history panel, shows progress and asks
 * SuperViewModel for results. The observed course data and failure streams then reach
 * handleCourseList or handleSearchFailure, and both hide progress. Results, or an empty-result
 * marker, are followed by an OrgLogoBean and handed to ClassCourseAdapter.
 */
package com.dalvator.teacher.modules.management.course

import android.view.KeyEvent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.flowlayout.FlowLayoutAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.CourseItemBean
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.management.ClassCourseAdapter
import com.dalvator.teacher.modules.management.SuperViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_search_class_course.*
import org.koin.android.viewmodel.ext.android.viewModel

class SearchClassCourseActivity : BaseActivity() {
    val mViewModel: SuperViewModel by viewModel()
    private val mAdapter by lazy {
        ClassCourseAdapter(ArrayList(), this)
    }
    /**
     * Assigned only in initHistory, so reading it earlier, for example in updateSearchHistory
     * before initialize, throws.
     */
    private lateinit var mHistoryItemAdapter: FlowLayoutAdapter<String>

    override fun layoutId(): Int {
        return R.layout.activity_search_class_course
    }

    /**
     * Listeners are attached before the history adapter exists, but they only fire on later user
     * input, by which time initHistory has run.
     */
    override fun initialize() {
        initListener()
        initViewModel()
        initHistory()
        initView()
    }

    private fun initListener() {
        // Every editor action starts a search whatever its actionId, and returning true consumes
        // it.
        keywordET.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                searchCourse()
                return true
            }
        })
        searchButton.setNoDoubleClickCallback {
            searchCourse()
        }
        back_imageView.setNoDoubleClickCallback {
            finish()
        }
    }

    private fun initView() {
        refreshView.layoutManager = LinearLayoutManager(this)
        refreshView.adapter = mAdapter
        mAdapter.removeFooterView()
        // Own-organisation users get a hint without teacher names.
        if (LoginManager.isMySelfOrg()) {
            keywordET.hint = "班课名称、班课ID"
        } else {
            keywordET.hint = "班课名称、老师名称、班课ID"
        }
        mAdapter.setOnItemClickListener {
            if (it is CourseItemBean) {
                // A null teaching_method is passed on as an empty string.
                Navigator.showClassCourseDetailPage(this, it.course_id, (it.teaching_method ?: ""))
            }

        }
    }


    private fun initViewModel() {
        observe(mViewModel.courseDatas, ::handleCourseList)
        observe(mViewModel.courseDataFailure, ::handleSearchFailure)

    }

    private fun initHistory() {
        // Called before the adapter below reads the stored items.
        CourseSearchHistoryManager.init()
        (CourseSearchHistoryManager.getHistoryItems())
        clearSearchHistoryIV.setNoDoubleClickCallback {
            CourseSearchHistoryManager.clearAll()
            mHistoryItemAdapter.clear()
        }

        mHistoryItemAdapter = object : FlowLayoutAdapter<String>(CourseSearchHistoryManager.getHistoryItems()) {
            override fun getItemLayoutID(position: Int, bean: String): Int {
                return R.layout.item_search_history_base
            }

            override fun bindDataToView(holder: ViewHolder, position: Int, bean: String) {
                holder.setText(R.id.tv, bean)
            }

            override fun onItemClick(position: Int, bean: String) {
                keywordET.setText(bean)
                val length = bean.length

                // Moves the cursor to the end of the filled-in history text.
                keywordET.setSelection(length)
                keywordET.hideSoftInput()
                searchCourse()
            }
        }
        flowLayoutScrollView.setAdapter(mHistoryItemAdapter)
    }

    private fun searchCourse() {
        // The text is trimmed, so input of only spaces counts as empty and only shows a toast.
        val searchText = keywordET.text.toString().trim()
        if (searchText.isEmpty()) {
            toast("请输入搜索内容")
            return
        }
        keywordET.hideSoftInput()
        // Nothing in this screen shows the history panel again after the first search.
        searchHistoryLayout.beGone()
        showProgress()
        // History is updated before the request, so a search that later fails is still recorded.
        updateSearchHistory(searchText)
        mViewModel.getSearchClassCourse(searchText)
    }

    private fun updateSearchHistory(searchText: String) {
        CourseSearchHistoryManager.addSearchItem(searchText)
        mHistoryItemAdapter.notifyDataSetChanged()
    }

    private fun handleCourseList(dataList: ArrayList<CourseItemBean>) {
        hideProgress()
        checkAndShowOrgLogo(dataList)
    }

    private fun checkAndShowOrgLogo(dataList: List<CourseItemBean>) {
        val arrayList = ArrayList<Any>()
        // No results give [CourseEmptyBean, OrgLogoBean]; three results give those three items
        // plus the logo, four in all.
        if (dataList.isNullOrEmpty()) {
            arrayList.add(CourseEmptyBean("没有搜索到结果"))
        } else {
            dataList.forEach {
                // Each result is flagged as coming from this search page before the adapter shows
                // it.
                it.mIsFromSearchCoursePage = true
            }
            arrayList.addAll(dataList)
        }
        arrayList.add(OrgLogoBean())
        mAdapter.setData(arrayList)
    }

    private fun handleSearchFailure(failure: Failure) {
        hideProgress()
        // Error display is left to the base activity's shared handler.
        handleRequestFailure(failure)

    }
}
