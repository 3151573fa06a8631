/*
 * Shows the pages of one material as a swipeable ViewPager with a horizontal thumbnail strip below
 * it. The material id comes from the launching intent, and the view model returns the detail as
 * observable results. The detail's fileItems list feeds both adapters. Page changes, strip taps
 * and the previous/next buttons all pass through changeRecycleViewMark, which keeps the selection
 * mark, the caption and the buttons in step. A title-bar menu asks the view model to delete, copy
 * or move the current page. After a delete or a move succeeds, the detail is requested again.
 */
package com.dalvator.teacher.modules.material.image

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.CollectionUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.pathselect.MaterialPathSelectManager
import kotlinx.android.synthetic.main.activity_material_images_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialImagesDetailActivity : BaseActivity() {

    companion object {

        const val ANIMATION_DURATION = 200L

        const val KEY_MATERIAL_ID = "material_id"

        const val KEY_MATERIAL_RAW_ID = "material_raw_id"
    }

    /**
     * Read from the intent in beforeOnCreate; initData sends it with every detail request.
     */
    private lateinit var mMaterialId: String

    /**
     * Latest detail from the view model; it stays null until the first load, and the menu actions
     * do nothing until then.
     */
    private var mDetailBean: MaterialDetailOutClassBean? = null

    private lateinit var mViewPagerAdapter: MaterialImagesDetailPageAdapter

    private lateinit var mMarkRecycleViewAdapter: MaterialImagesDetailMarkListAdapter

    /**
     * Index whose thumbnail is currently marked; -1 means nothing has been marked yet, so there is
     * nothing to clear.
     */
    private var mLastSelectPos = -1

    private val mViewModel: MaterialDetailViewModel by viewModel()

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mMaterialId = intent.getStringExtra(KEY_MATERIAL_ID)
        // ARouter fills any @Autowired fields of this activity from the intent extras.
        ARouter.getInstance().inject(this)
        //初始化viewmodel
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestMaterialDetail(mMaterialId)
    }

    private fun initView() {
        titleView.setOnBackClickListener { finish() }
        titleView.setOnRightBtnClickListener {
            // The menu opens only when the adapter has a page at the current index. The page is
            // captured now, so every action targets the page shown when the menu opened.
            getCurrentPageBean()?.let { pageDetail ->
                MyMenuDialog.newInstance()
                    .addMenuItem(MyMenuDialog.MenuItem("删除本页截图", {
                        mDetailBean?.let { detail ->
                            //请求删除
                            showProgress()
                            // Missing ids are sent as empty strings rather than aborting the
                            // request.
                            mViewModel.requestDeleteMaterialPage(pageDetail.materialPageId ?: "", detail.rawMaterialId ?: "")
                        }
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem("复制本页截图", {
                        // Opens a directory picker; its completion listener gets the chosen
                        // target, whose dirId becomes the destination.
                        MaterialPathSelectManager(this)
                            .setOnCompleteListener { bean ->
                                mDetailBean?.let { detail ->
                                    showProgress()
                                    mViewModel.requestCopyBookPage(
                                            pageDetail.materialPageId ?: "",
                                            detail.rawMaterialId ?: "",
                                            bean.dirId ?: ""
                                    )
                                }
                            }
                            .show()
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem("移动本页截图", {
                        MaterialPathSelectManager(this)
                            .setOnCompleteListener { bean ->
                                mDetailBean?.let { detail ->
                                    showProgress()
                                    mViewModel.requestMoveBookPage(
                                            pageDetail.materialPageId ?: "",
                                            detail.rawMaterialId ?: "",
                                            bean.dirId ?: ""
                                    )
                                }
                            }
                            .show()
                    }))
                    .show(this)
            }
        }

        // The buttons do no range check here: ViewPager clamps the index, and
        // changeRecycleViewMark hides each button at its end.
        preBtn.setOnClickListener { viewPager.currentItem = viewPager.currentItem - 1 }

        nextBtn.setOnClickListener { viewPager.currentItem = viewPager.currentItem + 1 }

        // Keeps one page on each side of the visible page alive.
        viewPager.offscreenPageLimit = 1
        // The adapter starts with no data; handleReqMaterialDetailSuc fills it.
        mViewPagerAdapter = MaterialImagesDetailPageAdapter(applicationContext, null)
        viewPager.adapter = mViewPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Every page change, whether swiped, from a button or from a strip tap, updates
                // the strip, caption and buttons here.
                changeRecycleViewMark(position)
            }

        })

        mViewPagerAdapter.setViewPage(viewPager)

        val manager  = LinearLayoutManager(applicationContext)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        markRecycleView.layoutManager = manager
        mMarkRecycleViewAdapter = MaterialImagesDetailMarkListAdapter(mutableListOf<FileOutClassBean>(), applicationContext)
        mMarkRecycleViewAdapter.removeFooterView()
        // The listener receives an untyped value, and only Int positions are acted on; false jumps
        // straight to the page without a scroll animation.
        mMarkRecycleViewAdapter.setOnItemClickListener {
            if (it is Int) {
                viewPager.setCurrentItem(it, false)
            }
        }
        markRecycleView.adapter = mMarkRecycleViewAdapter
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
        observe(mViewModel.requestDeleteMaterialPageSuc, ::handleReqDeleteMaterialPageSuc)
        observe(mViewModel.requestCopyBookPageSuc, ::handleReqCopyBookPageSucSuc)
        observe(mViewModel.requestMoveBookPageSuc, ::handleReqMoveBookPageSucSuc)
    }

    private fun handleReqCopyBookPageSucSuc(isSuccess: Boolean?) {
        // A null result is ignored. Unlike delete and move, copy does not reload the detail.
        isSuccess?: return
        hideProgress()
        toast("复制成功")
    }

    private fun handleReqMoveBookPageSucSuc(isSuccess: Boolean?) {
        isSuccess?: return
        hideProgress()
        toast("移动成功")
        // Moving takes the page out of this material, so the detail is reloaded to drop it.
        initData()
    }

    private fun handleReqDeleteMaterialPageSuc(isSuccess: Boolean?) {
        isSuccess?: return
        hideProgress()
        toast("删除本页成功")
        // Reloads so the deleted page disappears from both the pager and the strip.
        initData()
    }

    private fun handleReqMaterialDetailSuc(bean: MaterialDetailOutClassBean?) {
        bean?: return
        mDetailBean = bean
        titleView.setTitle(bean.materialName)
        //初始化viewpager
        mViewPagerAdapter.setData(bean.fileItems)
        //初始化recycleview
        mMarkRecycleViewAdapter.setData(bean.fileItems)
        //选中第一项
        changeRecycleViewMark(0)
    }

    private fun getPageList() = mViewPagerAdapter.getData<FileOutClassBean>()

    internal fun getCurrentPageBean() =
            getPageList()?.getOrNull(viewPager.currentItem)


    /**
     * Moves the selection mark to currPos. Example: with 5 pages, a previous index of 2 and
     * currPos 4, item 2 is unmarked, item 4 is marked, the counter reads "5/5", preBtn is shown
     * and nextBtn is hidden. With a single page, both buttons are hidden.
     */
    private fun changeRecycleViewMark(currPos: Int) {
        if (mLastSelectPos >= 0) {
            // The old index may be past the end after a reload has shrunk the list, so it is
            // cleared only if it is still in range.
            if (CollectionUtils.isInList(getPageList(), mLastSelectPos)) {
                getPageList()!![mLastSelectPos].isSelect = false
                mMarkRecycleViewAdapter.notifyItemViewChanged(mLastSelectPos)
            }
        }
        if (CollectionUtils.isInList(getPageList(), currPos)) {
            getPageList()!![currPos].isSelect = true
            mMarkRecycleViewAdapter.notifyItemViewChanged(currPos)

            markRecycleView.scrollToPosition(currPos)

            pageNameTV.text = getPageList()!![currPos].fileName
            currPosInAllTV.text = "${currPos+1}/${getPageList()?.size}"

            // mLastSelectPos is updated only for a valid index; in the else branch it keeps its
            // old value.
            mLastSelectPos = currPos



            if (currPos == 0) {
                preBtn.beGone()
            } else {
                preBtn.beVisible()
            }

            // With an empty or null list this compares against -1, but that case takes the else
            // branch instead.
            if (currPos == (getPageList()?.size ?: 0) - 1) {
                nextBtn.beGone()
            } else {
                nextBtn.beVisible()
            }


        } else {
            // Covers an empty list, or detail that has not loaded yet, with placeholder text and
            // both buttons hidden.
            pageNameTV.text = "暂无截图"
            currPosInAllTV.text = ""
            preBtn.beGone()
            nextBtn.beGone()
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Runs after the base handling and also hands the failure to handleRequestFailure.
        handleRequestFailure(failure)
    }

    override fun layoutId(): Int = R.layout.activity_material_images_detail
}
