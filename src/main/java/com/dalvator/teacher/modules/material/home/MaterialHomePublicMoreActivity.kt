/*
 * Shows a paged, pull-to-refresh grid of public materials or books for one tab, with optional
 * grade and subject filters. The tab description arrives as publicMoreBean through ARouter
 * injection in beforeOnCreate, which also subscribes to the view model's failure and list-success
 * streams. initialize then builds the views and requests the first page. Each request asks the
 * view model for page mCurrPage + 1, and each success increments mCurrPage, so the counter tracks
 * pages received. The filter panel edits mSelectGrade and mSelectSubject, and confirming it
 * restarts loading from page one with those selections.
 */
package com.dalvator.teacher.modules.material.home

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.data.OptionItemEntity
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.CollectionUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.MySelectRecycleView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialHomeViewModel
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.bean.Filters
import com.dalvator.teacher.modules.material.bean.MaterialBookBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabMoreBean
import kotlinx.android.synthetic.main.activity_material_home_public_more.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Collections

class MaterialHomePublicMoreActivity : BaseActivity() {

    companion object {
        const val MATERIAL_MORE_DATA = "publicMoreBean"
        /**
         * Shared by every instance of this activity; beforeOnCreate resets it to null on each
         * launch.
         */
        var filter: Filters? = null
    }

    /**
     * 跳转到本页时传入的bean
     */
    @JvmField
    var publicMoreBean: MaterialHomeTabMoreBean? = null

    /**
     * Number of pages received so far; 0 means nothing has loaded since the last reset, which
     * handleFailure uses to tell a first load or refresh from a load-more.
     */
    private var mCurrPage = 0

    private lateinit var mRecycleAdapter: MaterialCommonListAdapter

    /**mCategories 存放筛选分类, mSelectGrade 存放选择的年级数据, mSelectSubject 存放选择的科目数据, mSelectTerm 存放选择的学期数据*/
    private var mCategories: Filters? = null
    private var mSelectTerm: ArrayList<OptionItemEntity>? = null
    private var mSelectGrade: ArrayList<OptionItemEntity>? = null
    private var mSelectSubject: ArrayList<OptionItemEntity>? = null
    /**
     * True when the subject panel was opened last; the confirm button reads it to decide whether
     * to rewrite the subject label or the grade label.
     */
    private var mIsSubjectFilerShowing = false

    private lateinit var mGradeFilterRecycleAdapter: MySelectRecycleView.MySelectOptionAdapter
    private lateinit var mSubjectFilterRecycleAdapter: MySelectRecycleView.MySelectOptionAdapter


    private val mViewModel: MaterialHomeViewModel by viewModel()

    override fun beforeOnCreate() {
        super.beforeOnCreate()

        // Fills publicMoreBean from the intent extra; without it the page finishes before any
        // observer is registered.
        ARouter.getInstance().inject(this)
        if (publicMoreBean == null) {
            finish()
            return
        }
        mCategories = publicMoreBean?.filters
        filter = null
        initViewModel()

    }

    override fun initialize() {
        super.initialize()

        // Selections start empty, so the first request carries no grade, subject or term filter.
        mCategories?.clearStatus()
        mSelectTerm = null
        mSelectGrade = null
        mSelectSubject = null
        initView()
        initData()
    }

    private fun initData() {
        refreshView.setloadMoreData(true)
        // Resetting to 0 makes the next request ask for page 1, which the success handler treats
        // as a replacement of the list rather than an append.
        mCurrPage = 0
        loadMore()
    }

    private fun loadMore() {
        // tabType picks the request; a value other than NORMAL or BOOKS sends nothing.
        when(publicMoreBean!!.tabType){
            MaterialHomeTabMoreBean.NORMAL ->{
                mViewModel.requestPublicMaterials(mCurrPage+1,mSelectGrade, mSelectSubject, mSelectTerm)
            }
            // Book requests also pass the tab's subItemTypes, falling back to an empty string when
            // the request data or that field is null.
            MaterialHomeTabMoreBean.BOOKS ->{
                //读取type
                mViewModel.requestPublicBooks(mCurrPage+1,publicMoreBean!!.requestParamData?.subItemTypes?:"",mSelectGrade, mSelectSubject, mSelectTerm)
            }
        }
    }

    private fun initView() {
        titleView.setOnBackClickListener { finish() }
        titleView.setTitle(publicMoreBean?.title)

        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setloadMoreData(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                // Pull-to-refresh restarts from page 1 and re-enables load-more, which a short
                // page may have switched off.
                initData() }
            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
                }
        })

        /**列表适配器*/
        mRecycleAdapter = MaterialCommonListAdapter(ArrayList(), applicationContext,false)
        mRecycleAdapter.setOnItemClickListener(this::handleItemViewClick)

        recyclerView.layoutManager = mRecycleAdapter.getGridLayoutManager()
        recyclerView.adapter = mRecycleAdapter

        initFilterView()
    }


    private fun initFilterView(){
        // English-book tabs hide the whole filter bar and return before any listener is set or the
        // two filter adapters are created, so those lateinit adapters stay unassigned on that path
        // but are never reached.
        if (publicMoreBean!!.isEnglishBook()) {
            filterLayout.beGone()
            return
        }
        // The labels' starting texts are kept so a confirm with nothing selected can restore them.
        val defaultGradeText = gradeTV.text
        val defaultSubjectText = subjectTV.text
        // 年级
        gradeTV.setNoDoubleClickCallback {
            // 年级adapter刷新
            mCategories?.filterItems?.takeIf { CollectionUtils.isInList(it,0) }?.let {
                // The first filter group feeds the grade panel, and the shared filterRecyclerView
                // is switched to the grade adapter.
                it[0].items?.let {
                    mGradeFilterRecycleAdapter.setList(it)
                    filterRecyclerView.adapter = mGradeFilterRecycleAdapter
                }
            }
            // 箭头
            mIsSubjectFilerShowing = false
            // Opening the grade panel highlights the grade label with an up arrow and resets the
            // subject label to the normal color with a down arrow.
            val upDrawable = getDrawable(R.drawable.ic_mark_more_up)!!
            upDrawable.setBounds(0, 0, upDrawable.minimumWidth, upDrawable.minimumHeight)
            gradeTV.setTextColor(getColorExt(R.color.color_theme))
            gradeTV.setCompoundDrawables(null, null, upDrawable, null)

            val downDrawable = getDrawable(R.drawable.ic_mark_more_down)!!
            downDrawable.setBounds(0, 0, downDrawable.minimumWidth, downDrawable.minimumHeight)
            subjectTV.setTextColor(getColorExt(R.color.text_color))
            subjectTV.setCompoundDrawables(null, null, downDrawable, null)

            showFilter(true)
        }

        // 科目
        subjectTV.setNoDoubleClickCallback {
            // 科目adapter刷新
            mCategories?.filterItems?.takeIf { CollectionUtils.isInList(it, 1) }?.get(1)?.items?.let {
                // The second filter group feeds the subject panel through the same recycler view.
                mSubjectFilterRecycleAdapter.setList(it)
                filterRecyclerView.adapter = mSubjectFilterRecycleAdapter
            }
            // 箭头
            mIsSubjectFilerShowing = true
            // Mirror of the grade case: the subject label is highlighted with an up arrow and the
            // grade label is reset.
            subjectTV.setTextColor(getColorExt(R.color.color_theme))
            val upDrawable = getDrawable(R.drawable.ic_mark_more_up)!!
            upDrawable.setBounds(0, 0, upDrawable.minimumWidth, upDrawable.minimumHeight)
            subjectTV.setCompoundDrawables(null, null, upDrawable, null)

            val downDrawable = getDrawable(R.drawable.ic_mark_more_down)!!
            downDrawable.setBounds(0, 0, downDrawable.minimumWidth, downDrawable.minimumHeight)
            gradeTV.setTextColor(getColorExt(R.color.text_color))
            gradeTV.setCompoundDrawables(null, null, downDrawable, null)

            showFilter(true)
        }

        confirmBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // 刷新表单
                mCategories?.clearStatus()
                // Both adapters' current selections are read, whichever panel is open, and each
                // chosen item is marked selected after clearStatus has run on the categories.
                mSelectSubject = mSubjectFilterRecycleAdapter.getAllSelectData()
                mSelectSubject?.let {
                    for (item in it) {
                        item.setSelect(true)
                    }
                }
                mSelectGrade = mGradeFilterRecycleAdapter.getAllSelectData()
                mSelectGrade?.let{
                    for (item in it) {
                        item.setSelect(true)
                    }
                }
                // Only the label of the panel that was open is rewritten; the other label keeps
                // its text.
                if (mIsSubjectFilerShowing) {
                    if (!mSelectSubject.isNullOrEmpty()) {
                        // At most the first two names are shown: selecting A, B and C gives "A,B",
                        // while a single selection A gives "A".
                        val listSize = if (mSelectSubject?.size?:0 > 2) 2 else mSelectSubject?.size?:0
                        val buffer = StringBuffer()
                        for (i in 0 until listSize) {
                            buffer.append(mSelectSubject!![i].getItemName())
                            buffer.append(",")
                        }
                        // The list is non-empty here, so the buffer always ends with a comma,
                        // which this removes.
                        buffer.deleteCharAt(buffer.length - 1)
                        subjectTV.text = buffer
                    } else {
                        subjectTV.text = defaultSubjectText
                    }
                } else {
                    if (!mSelectGrade.isNullOrEmpty()) {
                        val listSize = if (mSelectGrade?.size?:0 > 2) 2 else mSelectGrade?.size?:0
                        val buffer = StringBuffer()
                        for (i in 0 until listSize) {
                            buffer.append(mSelectGrade!![i].getItemName())
                            buffer.append(",")
                        }
                        buffer.deleteCharAt(buffer.length - 1)
                        gradeTV.text = buffer
                    } else {
                        gradeTV.text = defaultGradeText
                    }
                }
                // The new selections apply from page 1, then the panel closes.
                initData()
                showFilter(false)
            }
        })

        filterBgView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showFilter(false)
            }
        })

        cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showFilter(false)
            }
        })

        // 筛选列表
        val gridLayoutManager = GridLayoutManager(applicationContext, 4)
        // Filter options are laid out four per row.
        filterRecyclerView.layoutManager = gridLayoutManager

        mGradeFilterRecycleAdapter = MySelectRecycleView.MySelectOptionAdapter(
            Collections.emptyList(), applicationContext, false
        )
        mSubjectFilterRecycleAdapter = MySelectRecycleView.MySelectOptionAdapter(
            Collections.emptyList(), applicationContext, false
        )
        mGradeFilterRecycleAdapter.removeFooterView()
        mSubjectFilterRecycleAdapter.removeFooterView()

    }

    /**
     * Closing also resets both labels to the normal color with down arrows, so neither stays
     * highlighted after cancel, a background tap or confirm.
     */
    private fun showFilter(isShow: Boolean) {
        if (isShow) {
            filterBgView.beVisible()
            filterContentLayout.beVisible()
        } else {
            filterBgView.beGone()
            filterContentLayout.beGone()

            val downDrawable = getDrawable(R.drawable.ic_mark_more_down)!!
            downDrawable.setBounds(0, 0, downDrawable.minimumWidth, downDrawable.minimumHeight)
            subjectTV.setCompoundDrawables(null, null, downDrawable, null)
            gradeTV.setCompoundDrawables(null, null, downDrawable, null)
            gradeTV.setTextColor(getColorExt(R.color.text_color))
            subjectTV.setTextColor(getColorExt(R.color.text_color))
        }
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.reqMaterialPublicBriefListSuc, ::handleReqMaterialPublicListSuc)
    }

    private fun handleReqMaterialPublicListSuc(bean: Any?) {
        // Incremented before the branch, so mCurrPage is 1 exactly when this is the first response
        // after a reset.
        mCurrPage++
        when {
            // A null result takes this branch, where the missing materials list switches load-more
            // off.
            bean == null || bean is MaterialBriefListBean -> {
                if (mCurrPage == 1) {
                    refreshView.stopRefresh()
                    val data: MaterialBriefListBean? = bean as? MaterialBriefListBean?
                    mRecycleAdapter.setData(data?.materials)

                    // A page shorter than 20 items is taken as the last: 20 items keeps load-more
                    // on, 7 switches it off.
                    if (data?.materials == null || data.materials!!.size < 20) {
                        refreshView.setloadMoreData(false)
                    }
                } else {
                    val data: MaterialBriefListBean? = bean as? MaterialBriefListBean?
                    mRecycleAdapter.addAllData(data?.materials)
                    if (data?.materials == null || data.materials!!.size < 20) {
                        refreshView.setloadMoreData(false)
                    } else {
                        // A full page only ends the spinner, leaving further pages loadable.
                        refreshView.stopLoadMore()
                    }
                }

            }
            // Book lists follow the same rules (replace on page 1, append later, 20-item cutoff),
            // using the books field.
            bean == null || bean is MaterialBookBriefListBean -> {
                if (mCurrPage == 1) {
                    refreshView.stopRefresh()
                    val data: MaterialBookBriefListBean? = bean as? MaterialBookBriefListBean?
                    mRecycleAdapter.setData(data?.books)

                    if (data?.books == null || data.books!!.size < 20) {
                        refreshView.setloadMoreData(false)
                    }
                } else {
                    val data: MaterialBookBriefListBean? = bean as? MaterialBookBriefListBean?
                    mRecycleAdapter.addAllData(data?.books)
                    if (data?.books == null || data.books!!.size < 20) {
                        refreshView.setloadMoreData(false)
                    } else {
                        refreshView.stopLoadMore()
                    }
                }

            }

        }

    }

    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        // With no page loaded yet, the refresh spinner stops and load-more is disabled; otherwise
        // only the load-more spinner ends.
        if (mCurrPage == 0) {
            refreshView.stopRefresh()
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)

    }

    /**
     * Only MaterialBriefBean items open a detail page; clicks on any other item type do nothing.
     */
    private fun handleItemViewClick(entity: Any) {
        when(entity){
            is MaterialBriefBean ->{
                MaterialNavigator.showMaterialDetail(this,entity)
            }
        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_material_home_public_more
    }
}
