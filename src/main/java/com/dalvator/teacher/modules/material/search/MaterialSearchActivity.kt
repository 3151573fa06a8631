/*
 * Runs a material search screen: the user types a query, it is saved to the search history, and
 * pages of results come from MaterialViewModel. startSearch trims and stores the query, adds it to
 * history, then initData resets the page counter and asks for page 1. loadMore asks for the next
 * page with the same query. Results come back through observed LiveData to
 * handleSerachMaterialSuccess, which replaces or appends list data, turns load-more on or off, and
 * picks which of three panels to show: results, no results, or history. mCurrentPage and
 * mSearchText are shared by the request side and the response side.
 */
package com.dalvator.teacher.modules.material.search

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.flowlayout.FlowLayoutAdapter
import com.dalvator.common.view.flowlayout.FlowLayoutScrollView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.MaterialViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSearchActivity: BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_material_search

    /**
     * Injected lazily through Koin.
     */
    private val mViewModel by viewModel<MaterialViewModel>()

    /**
     * Number of result pages received for the current query, so the next request is always for
     * page mCurrentPage + 1, and 0 means the next response is the first page.
     */
    private var mCurrentPage = 0

    private lateinit var mRecycleViewAdapter: MaterialSearchListAdapter

    private lateinit var mHistoryItemAdapter: FlowLayoutAdapter<String>

    /**
     * Trimmed query last submitted, which loadMore and refresh reuse so that later pages follow
     * the same query even if the text field has since changed.
     */
    private var mSearchText = ""

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Hooks up the failure and success observers at the beforeOnCreate stage.
        initViewModel()
    }

    override fun initialize() {
        initView()
        initHistory()
    }

    private fun initHistory() {
        // The manager is initialised before any history items are read from it.
        SearchHistoryManager.init()
        SearchHistoryManager.getHistoryItems()
        // Clears both the stored history and the adapter so the chips match the store.
        findViewById<TextView>(R.id.clearSearchHistoryTV).setNoDoubleClickCallback {
            SearchHistoryManager.clearAll()
            mHistoryItemAdapter.clear()
        }
        mHistoryItemAdapter = object : FlowLayoutAdapter<String>(SearchHistoryManager.getHistoryItems()) {
            override fun bindDataToView(holder: FlowLayoutAdapter<String>.ViewHolder, position: Int, bean: String) {
                holder.setText(R.id.tv, bean)
            }

            // A tapped chip fills the field, puts the cursor at its end, hides the keyboard, and
            // searches that same text.
            override fun onItemClick(position: Int, bean: String) {
                findViewById<EditText>(R.id.searchEditTV).setText(bean)
                findViewById<EditText>(R.id.searchEditTV).setSelection(bean.length)
                findViewById<EditText>(R.id.searchEditTV).hideSoftInput()

                startSearch(bean)
            }

            override fun getItemLayoutID(position: Int, bean: String) =  R.layout.item_search_history_base

        }
        findViewById<FlowLayoutScrollView>(R.id.flowLayoutScrollView).setAdapter(mHistoryItemAdapter)
    }


    private fun initData() {
        // Resetting to 0 makes the success handler treat the next response as the first page and
        // replace the list; load-more is enabled again because an earlier query may have turned it
        // off.
        mCurrentPage = 0
        findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(true)
        mViewModel.searchMaterial("$mSearchText", mCurrentPage + 1)
    }

    private fun initView() {
        // Starting state: only the history panel is visible.
        findViewById<MyRefreshView>(R.id.refreshView).beGone()
        findViewById<ConstraintLayout>(R.id.searchHistoryLayout).beVisible()
        findViewById<TextView>(R.id.noSearchResultLayout).beGone()
        findViewById<TextView>(R.id.searchCancelBtn).setNoDoubleClickCallback {
            finish()
        }
        // Text that is empty after trimming goes back to the history panel and hides the clear
        // button; non-empty text only shows the clear button, and existing results stay until a
        // search is submitted.
        findViewById<EditText>(R.id.searchEditTV).setOnTextChanged {
            val searchText = findViewById<EditText>(R.id.searchEditTV).text?.toString()?.trim()
            if (searchText.isNullOrEmpty()) {
                findViewById<TextView>(R.id.noSearchResultLayout).beGone()
                findViewById<MyRefreshView>(R.id.refreshView).beGone()
                findViewById<ConstraintLayout>(R.id.searchHistoryLayout).beVisible()
                findViewById<ImageView>(R.id.editTextClearBtn).beGone()
            }
            else {
                findViewById<ImageView>(R.id.editTextClearBtn).beVisible()
            }
        }
        // Shows the keyboard 300 ms after setup, posted on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            findViewById<EditText>(R.id.searchEditTV).showSoftInput()
        }, 300)
        findViewById<ImageView>(R.id.editTextClearBtn).setNoDoubleClickCallback {
            findViewById<EditText>(R.id.searchEditTV).clear()
        }
        findViewById<EditText>(R.id.searchEditTV).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action starts a search; returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(findViewById<EditText>(R.id.searchEditTV).text.toString())
                }
                return false
            }
        })
        findViewById<MyRefreshView>(R.id.refreshView).apply {
            setPullRefreshEnable(true)
            setPullLoadEnable(true)
            // Pull-to-refresh runs the current query again from page 1, and pulling up fetches the
            // next page.
            setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {

                override fun onRefresh() {
                    initData()
                }

                override fun onLoadMore(isSlience: Boolean) {
                    loadMore()
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(applicationContext)
        // Starts empty; rows are filled only by the success handler.
        mRecycleViewAdapter = MaterialSearchListAdapter(ArrayList(0),applicationContext, false)
        mRecycleViewAdapter.setEmptyMarkRes(R.drawable.ic_empty_like_material, "暂无喜欢的资料")
        // Clicks pass the bound item, and only MaterialBriefBean items open the detail screen.
        mRecycleViewAdapter.setOnItemClickListener(::handleItemViewClick)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mRecycleViewAdapter
    }

    fun startSearch(searchText: String?) {
        // Null becomes an empty string, so input of only spaces trims to "" and shows a toast
        // without making a request.
        mSearchText = searchText?.trim() ?: ""
        if (mSearchText.isEmpty()) {
            toast("请输入搜索内容")
        }
        else {
            updateSearchHistory()
            initData()
        }
    }

    private fun updateSearchHistory() {
        SearchHistoryManager.addSearchItem(mSearchText)
        // Refreshes the chips so the new query shows up in the history panel.
        mHistoryItemAdapter.notifyDataSetChanged()


    }

    private fun loadMore() {
        // Example: after two pages mCurrentPage is 2, so this asks for page 3 of mSearchText.
        mViewModel.searchMaterial(mSearchText, mCurrentPage +1)
    }

    private fun handleItemViewClick(bean: Any) {
        if (bean is MaterialBriefBean) {
            MaterialNavigator.showMaterialDetail(this, bean)
        }
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.serachMaterialSuccess, ::handleSerachMaterialSuccess)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // With no page received yet, the failure belongs to a first-page request, so the refresh
        // stops and load-more is turned off; otherwise only the load-more spinner stops. The page
        // counter is not changed on failure.
        if (mCurrentPage ==0) {
            findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
            findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)
        } else{
            findViewById<MyRefreshView>(R.id.refreshView).stopLoadMore()
        }
        handleRequestFailure(failure)
    }

    private fun handleSerachMaterialSuccess(allMaterialBean: MaterialSearchBriefListBean?) {
        // Incremented before branching, so a value of 1 means this response is the first page of
        // the current query.
        mCurrentPage++
        if (mCurrentPage == 1) {
            findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
            mRecycleViewAdapter.setData(allMaterialBean?.materials)
            // The end is reached when count, converted with toInt, equals the size of this page.
            // For example, count 20 with 20 items disables load-more. A null count or null
            // materials also disables it.
            if (allMaterialBean?.count != null && allMaterialBean?.materials != null) {
                val totalCount = allMaterialBean?.count?.toInt()
                val currentCount = allMaterialBean?.materials?.size
                if (totalCount == currentCount) {
                    findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)
                }
            } else {
                findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)
            }
        }
        else{
            mRecycleViewAdapter.addAllData(allMaterialBean?.materials)
            if (allMaterialBean?.count != null && allMaterialBean?.materials != null) {
                val totalCount = allMaterialBean?.count?.toInt()
                // Compares the total against the accumulated adapter size. Example: count 45 after
                // pages of 20 and 20 gives 40, so only the spinner stops; a third page of 5 makes
                // 45 and disables load-more.
                val currentCount = mRecycleViewAdapter.getData()?.size
                if (totalCount == currentCount) {
                    findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)
                }
                else{
                    findViewById<MyRefreshView>(R.id.refreshView).stopLoadMore()
                }
            } else {
                findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)
            }
        }
        // A null list counts as size 0. An empty result shows the no-result view; otherwise the
        // list is shown, and the history panel is hidden either way.
        if (mRecycleViewAdapter.getData()?.size ?: 0 == 0) {
            findViewById<TextView>(R.id.noSearchResultLayout).beVisible()
            findViewById<MyRefreshView>(R.id.refreshView).beGone()
            findViewById<ConstraintLayout>(R.id.searchHistoryLayout).beGone()
        } else {
            findViewById<TextView>(R.id.noSearchResultLayout).beGone()
            findViewById<MyRefreshView>(R.id.refreshView).beVisible()
            findViewById<ConstraintLayout>(R.id.searchHistoryLayout).beGone()
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the activity is paused.
        findViewById<EditText>(R.id.searchEditTV).hideSoftInput()
    }

}
