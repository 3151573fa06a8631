/*
 * Searches the students of one organization's address book by phone number or name, and swaps
 * between a search-history panel, a result list and a no-result message. The organization id comes
 * from the launching intent, and the view-model observers are registered before the views exist.
 * Pressing the keyboard's search action or tapping a history entry goes through startSearch.
 * startSearch trims the text, stores it in history and asks AddressBookViewModel for matching
 * students and classes. The success observer then fills the list adapter and picks which panel is
 * visible. mSearchText and mOrgId are shared between these steps.
 */
package com.dalvator.teacher.modules.mine.addressbook.studentsearch

import android.os.Handler
import android.os.Looper
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.clear
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.extensions.showSoftInput
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.flowlayout.FlowLayoutAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_material_search.*
import org.koin.android.viewmodel.ext.android.viewModel

class StudentSearchActivity : BaseActivity() {

    private lateinit var mRecycleViewAdapter: StudentSearchListAdapter
    private val mViewModel: AddressBookViewModel by viewModel()
    private lateinit var mHistoryItemAdapter: FlowLayoutAdapter<String>

    /**
     * This starts as the login manager's selected organization and is replaced by the intent extra
     * in beforeOnCreate.
     */
    private var mOrgId = LoginManager.getSelectOrgId()
    private var mCurrentPage = 0
    private var mSearchText = ""

    override fun layoutId(): Int = R.layout.activity_material_search

    override fun beforeOnCreate() {
        super.beforeOnCreate()

        // This runs before initialize, so the organization id and the observers are in place
        // before any search can start.
        mOrgId = intent.getStringExtra(KEY_ORG_ID)
        initViewModel()
    }

    override fun initialize() {
        initView()
        initHistory()
    }

    private fun initHistory() {
        // The history store is initialized before its items are read to build the adapter below.
        StudentSearchHistoryManager.apply { init(); getHistoryItems() }

        // The click handler uses mHistoryItemAdapter, which is only assigned a few lines later;
        // this works because a click can only arrive after initHistory has finished.
        clearSearchHistoryTV.setNoDoubleClickCallback {
            StudentSearchHistoryManager.clearAll()
            mHistoryItemAdapter.clear()
        }
        mHistoryItemAdapter = object : FlowLayoutAdapter<String>(StudentSearchHistoryManager.getHistoryItems()) {

            override fun getItemLayoutID(index: Int, bean: String): Int {
                return R.layout.item_search_history_base
            }

            override fun bindDataToView(holder: ViewHolder, index: Int, bean: String) {
                holder.setText(R.id.tv, bean)
            }

            // Tapping an entry fills the field, puts the cursor at the end and hides the keyboard,
            // then searches exactly like the keyboard's search action.
            override fun onItemClick(index: Int, bean: String) {
                searchEditTV.setText(bean)
                searchEditTV.setSelection(bean.length)
                searchEditTV.hideSoftInput()
                startSearch(bean)
            }
        }
        flowLayoutScrollView.setAdapter(mHistoryItemAdapter)
    }

    private fun initData() {
        mViewModel.searchStudentWithClass(mOrgId, mSearchText)
    }

    private fun initView() {
        refreshView.beGone()
        searchHistoryLayout.beVisible()
        noSearchResultLayout.beGone()

        searchEditTV.hint = "输入学生手机号、名字"
        noSearchResultLayout.text = "在你的通讯录中未搜到相关学生"

        searchCancelBtn.setNoDoubleClickCallback { finish() }
        // Blank or whitespace-only text brings back the history panel and hides the clear button.
        // Non-blank text only shows the clear button, so the old results stay visible until a new
        // search runs.
        searchEditTV.setOnTextChanged {
            val content = searchEditTV.text?.toString()?.trim()

            if (content.isNullOrEmpty()) {
                noSearchResultLayout.beGone()
                refreshView.beGone()
                searchHistoryLayout.beVisible()
                editTextClearBtn.beGone()
            } else {
                editTextClearBtn.beVisible()
            }
        }
        // The soft keyboard is requested 300 ms after setup rather than immediately.
        Handler(Looper.getMainLooper()).postDelayed({
            searchEditTV.showSoftInput()
        },300)
        editTextClearBtn.setNoDoubleClickCallback {
            searchEditTV.clear()
        }
        // Returning false leaves the editor action to its default handling after the search
        // starts.
        searchEditTV.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch(searchEditTV.text.toString())
            }
            false
        }

        // Pull-to-refresh and load-more are both off, so each search shows the list from a single
        // request.
        refreshView.setPullRefreshEnable(false)
        refreshView.setPullLoadEnable(false)

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecycleViewAdapter = StudentSearchListAdapter(arrayListOf(), applicationContext)
        mRecycleViewAdapter.apply {
            setEmptyMarkRes(R.drawable.ic_empty_like_material, "暂无学生")
            setOnItemClickListener(::handleItemViewClick)
        }
        recyclerView.adapter = mRecycleViewAdapter
    }

    fun startSearch(searchText: String?) {
        // Null becomes an empty string and whitespace is trimmed; for example "  Li " becomes
        // "Li". Empty text only shows a toast, with no history entry and no request.
        mSearchText = searchText?.trim() ?: ""
        if (mSearchText.isEmpty()) {
            toast("请输入搜索内容")
            return
        }
        updateSearchHistory()
        initData()
    }

    private fun updateSearchHistory() {
        // The term is saved before the request is sent, so a search that later fails is still in
        // history.
        StudentSearchHistoryManager.addSearchItem(mSearchText)
        mHistoryItemAdapter.notifyDataSetChanged()
    }

    /**
     * The result list mixes class and contact items. A class without an id and any item of another
     * type do nothing on click.
     */
    private fun handleItemViewClick(item: Any) {
        if (item is ClassBriefBean) {
            item.classId?.let {
                Navigator.showClassDetailActivity(this, mOrgId,
                    it,item.className)
            }
        } else if (item is ContactBean) {
            //跳到个人信息
            Navigator.showStudentInfoDetailActivity(this, mOrgId, item)
        }
    }

    private fun initViewModel() {
        observe(mViewModel.failure) {
            handleFailure(it)
        }
        observe(mViewModel.searchStudentWithClassSuccess) {
            handleSearchStudentWithClassSuccess(it)
        }
    }

    /**
     * Emptiness is read back from the adapter after setData. Either way the history panel is
     * hidden, and only the no-result message or the list is shown.
     */
    private fun handleSearchStudentWithClassSuccess(mData: List<Any>?) {
        mRecycleViewAdapter.setData(mData)

        if (mRecycleViewAdapter.data.isNullOrEmpty()) {
            noSearchResultLayout.beVisible()
            refreshView.beGone()
            searchHistoryLayout.beGone()
        } else {
            noSearchResultLayout.beGone()
            refreshView.beVisible()
            searchHistoryLayout.beGone()
        }
    }


    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // The first branch resets the refresh state for a first-page request; otherwise only the
        // load-more spinner is stopped.
        if (mCurrentPage == 0) {
            refreshView.stopRefresh()
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)
    }


    override fun onPause() {
        super.onPause()
        searchEditTV.hideSoftInput()
    }

    companion object {
        const val KEY_ORG_ID = "key_org_id"
    }
}
