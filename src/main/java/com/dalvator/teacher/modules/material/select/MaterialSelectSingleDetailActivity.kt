/*
 * Shows one material's detail screen, reading the material id from the launch intent and asking
 * MaterialDetailViewModel for its detail. A successful result fills the vertical main list and the
 * like and copy counts. The list's header, TitleViewHolder, holds a ViewPager of the material's
 * files and a horizontal strip of thumbnails that stay in step with it. Selecting a page marks its
 * thumbnail, updates the counters and loads that file's correlations into the main list. The id is
 * read and the LiveData observers are bound in beforeOnCreate, before initialize builds the views
 * and sends the first request. The detail is fetched again whenever a content-change broadcast
 * carries this same id.
 */
package com.dalvator.teacher.modules.material.select

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailSubListAdapter
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialPageAdapter

import kotlinx.android.synthetic.main.activity_material_select_single_detail.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * ObserverFunction lets ObservableManager call observerFunction with broadcasts, keyed by name,
 * for the keys this activity registers.
 */
class MaterialSelectSingleDetailActivity : BaseActivity(), ObserverFunction<Any> {

    companion object {
        const val KEY_MATERIAL_ID: String = "material_id"
    }

    /**
     * Null when the extra is missing, in which case initData never sends a request.
     */
    private var mMaterialId: String? = null

    private val mViewModel by viewModel<MaterialDetailViewModel>()

    private lateinit var mTitleViewHolder: TitleViewHolder

    private lateinit var mRecyclerViewAdapter: MaterialSelectSingleDetailMainListAdapter

    private var materialDetail: MaterialDetailOutClassBean? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()

        // Read here, ahead of initialize, so initData already has the id when it runs.
        mMaterialId = intent.getStringExtra(KEY_MATERIAL_ID)

        ARouter.getInstance().inject(this)

        // The observers are bound before initialize sends the first request for the detail.
        initViewModel()
    }

    override fun initialize() {
        super.initialize()

        // This registration is undone in onDestroy through removeObserver.
        ObservableManager.get().registerObserver("KEY_SINGLE_MATERIAL_CONTENT_CHANGE", this)

        initView()

        initData()
    }

    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)

        super.onDestroy()
    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_SINGLE_MATERIAL_CONTENT_CHANGE" -> {
                // Only a String payload equal to this page's id triggers a reload; broadcasts
                // about other materials or other payload types are ignored.
                if (data is String && data == mMaterialId) {
                    initData()
                }
            }
        }
    }

    private fun initData() {
        // A null or empty id sends no request, so the list stays empty.
        mMaterialId?.takeIf { it.isNotEmpty() }?.also {
            mViewModel.requestMaterialDetail(it)
        }
    }

    private fun initView() {
        backBtn.setNoDoubleClickCallback {
            finish()
        }

        recycleView.layoutManager = LinearLayoutManager(applicationContext).apply {
            orientation = RecyclerView.VERTICAL
        }
        // Starts with an empty list; handleReqMaterialDetailSuc fills it once the detail arrives.
        mRecyclerViewAdapter =
            MaterialSelectSingleDetailMainListAdapter(emptyList(), applicationContext)
        // The header is inflated once here and passed to the adapter through setTitleViewHolder.
        mTitleViewHolder = TitleViewHolder(
            LayoutInflater.from(applicationContext)
                .inflate(R.layout.item_title_of_material_detail_list, null)
        )
        mRecyclerViewAdapter.apply {
            setTitleViewHolder(mTitleViewHolder)
            removeFooterView()
        }
        recycleView.adapter = mRecyclerViewAdapter
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)

        // The base class handles the failure first, then handleRequestFailure runs.
        handleRequestFailure(failure)
    }

    override fun layoutId(): Int = R.layout.activity_material_select_single_detail


    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
    }

    private fun handleReqMaterialDetailSuc(data: MaterialDetailOutClassBean?) {
        // A null result is ignored, so whatever was shown before stays on screen.
        if (null == data) {
            return
        }

        materialDetail = data

        mRecyclerViewAdapter.initData(data)

        // The heart and save values go through myToInt, with 0 given as its argument, before they
        // are formatted into the string resources.
        likeTV.text = String.format(getString(R.string.like_x), data.heart.myToInt(0))
        copyTV.text = String.format(getString(R.string.copy_x), data.save.myToInt(0))
    }

    /**
     * It is an inner class so it can reach applicationContext, getString and the activity's
     * mRecyclerViewAdapter.
     */
    inner class TitleViewHolder constructor(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        // Some of these ids come from the com.dalvator.wuyiteacher resources
        private val currPosInAllTV: AppCompatTextView =
            rootView.findViewById(com.dalvator.wuyiteacher.R.id.currPosInAllTV)
        private val planTitleTV: TextView = rootView.findViewById(R.id.planTitleTV)
        var authorHeadIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.authorHeadIV)
        var authorNameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.authorNameTV)
        var materialTitleTV: TextView = rootView.findViewById(R.id.materialTitleTV)
        var introductionTV: TextView = rootView.findViewById(R.id.introduceTV)
        var viewPager: ViewPager =
            rootView.findViewById(com.dalvator.wuyiteacher.R.id.viewPager)
        var recycleView: RecyclerView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.recycleView)
        var prePageTV: TextView = rootView.findViewById(R.id.prePageTV)
        var nextPageTV: TextView = rootView.findViewById(R.id.nextPageTV)
        lateinit var viewPagerAdapter: MaterialPageAdapter
        private lateinit var recyclerViewAdapter: MaterialDetailSubListAdapter
        private lateinit var materialBean: MaterialDetailOutClassBean
        /**
         * Index of the thumbnail that is currently marked; it starts at the first file.
         */
        private var mLastSelectPos: Int = 0

        init {
            viewPager.apply {
                offscreenPageLimit = 1
                // Created without data; update supplies the files later.
                viewPagerAdapter = MaterialPageAdapter(applicationContext, null)
                adapter = viewPagerAdapter
                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Swipes and changes to currentItem made in code both land here, so
                        // thumbnail taps and the previous and next buttons all end in
                        // handleMaterialItemClick.
                        handleMaterialItemClick(position)
                    }
                })
            }

            recycleView.apply {
                layoutManager = LinearLayoutManager(applicationContext).apply {
                    orientation = RecyclerView.HORIZONTAL
                }
                recyclerViewAdapter =
                    MaterialDetailSubListAdapter(emptyList(), applicationContext)
                recyclerViewAdapter.apply {
                    removeFooterView()
                    // A thumbnail tap only moves the pager; the page-change listener then does the
                    // marking and the list update.
                    setOnItemClickListener { position ->
                        viewPager.currentItem = position as Int
                    }
                }
                adapter = recyclerViewAdapter
            }

            prePageTV.setOnClickListener {
                // ViewPager clamps an out-of-range index, so at the first or last page the buttons
                // stay on that page.
                viewPager.currentItem = viewPager.currentItem - 1
            }
            nextPageTV.setOnClickListener {
                viewPager.currentItem = viewPager.currentItem + 1
            }
        }

        val lastSelectPosition: Int
            get() {
                return mLastSelectPos
            }

        /**
         * update must have run first, because materialBean is lateinit. The main list gets the
         * correlations of file pos, or null when there are no fileItems.
         */
        fun handleMaterialItemClick(pos: Int) {
            this.changeRecycleViewMark(pos)
            this@MaterialSelectSingleDetailActivity.mRecyclerViewAdapter.updateSubList(
                this.materialBean.fileItems?.get(pos)?.correlations
            )
        }

        /**
         * Clears the old mark, sets the new one, scrolls the strip to it, updates both counters
         * and then stores currPos.
         */
        private fun changeRecycleViewMark(currPos: Int) {
            // With no files there is nothing to mark, and the counters are left as they are.
            if (recyclerViewAdapter.data.isNullOrEmpty()) {
                return
            }

            // The old index is checked, because setData may have replaced the list with a shorter
            // one.
            if (mLastSelectPos >= 0 && mLastSelectPos < (recyclerViewAdapter.data?.size ?: 0)) {
                (recyclerViewAdapter.data?.get(mLastSelectPos) as FileOutClassBean).isSelect = false
                recyclerViewAdapter.notifyItemViewChanged(mLastSelectPos)
            }

            (recyclerViewAdapter.data?.get(currPos) as FileOutClassBean).isSelect = true
            recyclerViewAdapter.notifyItemViewChanged(currPos)
            recycleView.scrollToPosition(currPos)

            // For example, the third of five files shows "3/5".
            currPosInAllTV.text = "${currPos + 1}/${recyclerViewAdapter.data?.size}"
            planTitleTV.text = String.format(
                getString(R.string.current_plan_count),
                this.materialBean.fileItems?.get(currPos)?.correlations?.size ?: 0
            )

            // Saved last, so the next call clears the mark on this item.
            mLastSelectPos = currPos
        }

        fun update(bean: MaterialDetailOutClassBean) {
            this.materialBean = bean
            bean.createdByUser?.getUserImage()?.let {
                authorHeadIV.loadUserCircleIcon(
                    it,
                    20f
                )
            }
            authorNameTV.text = bean.createdByUser?.getUserName()
            // A null name is shown as a fixed fallback text.
            updateBaseInfo(bean.materialName ?: "暂无名称", bean.introduce)

            viewPagerAdapter.setData(bean.fileItems)
            recyclerViewAdapter.setData(bean.fileItems)
            // Keeps the previous selection after a reload, clamped to the last index. A saved
            // position of 4 with three new files gives 2. An empty list gives -1, which the empty
            // check in changeRecycleViewMark stops.
            this.changeRecycleViewMark(minOf(mLastSelectPos, (recyclerViewAdapter.data?.size ?: 0) - 1))
        }

        fun updateBaseInfo(name: String, introduce: String?) {
            materialTitleTV.text = name
            // A null or empty introduction shows fixed placeholder text; otherwise the text is
            // shown after a fixed label.
            if (introduce.isNullOrEmpty()) {
                introductionTV.text = "暂无简介"
            } else {
                introductionTV.text = "资料简介：${introduce}"
            }
        }
    }

}
