/*
 * Displays a material book one page at a time in a ViewPager, with three overlays on top: the top
 * and bottom operation bars with a page seek bar, a side chapter directory, and a crop mode that
 * uploads a region of the current page. Observers are registered in beforeOnCreate, before
 * initialize sends the detail request, and the success handler fills the pager, the seek bar and
 * the directory list from one detail bean. Three flags record which overlay is showing; they gate
 * the toggle methods and decide what the back key closes. Pager positions are zero-based, while
 * page numbers sent to the view model and passed to getBookCurrDir are one-based.
 */
package com.dalvator.teacher.modules.material.book

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialBookDirBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialUploadCropImageResultBean
import com.dalvator.teacher.utils.FileUtils

import kotlinx.android.synthetic.main.activity_material_book_detail.*

import org.koin.android.viewmodel.ext.android.getViewModel

class MaterialBookDetailActivity : BaseActivity() {

    /**
     * Read from the intent and sent with the detail, copy-page and crop-upload requests.
     */
    private var mBookId = ""

    private var mRawMaterialId = ""

    /**
     * Stays null until the first successful detail response, so page-count labels and chapter
     * lookups show null or nothing before then.
     */
    private var mBookDetailBean: MaterialDetailOutClassBean? = null

    /**
     * Starts as true, so the first tap on a page hides the bars; showOperatePanel compares against
     * it to skip animations that would change nothing.
     */
    private var mIsOperatePanelShowing = true

    private var mIsDirPanelShowing = false

    private var mIsInEditMode = false

    private val mViewModel by lazy { getViewModel<MaterialBookViewModel>() }

    private lateinit var mViewPagerAdapter: MaterialBookDetailPageAdapter

    private lateinit var mRecycleViewAdapter: MaterialBookDirListAdapter

    companion object {
        /**
         * Duration in milliseconds shared by every slide and fade animation on this screen.
         */
        const val ANIMATION_DURATION = 200L
        const val KEY_MATERIAL_BOOK_ID = "material_book_id"
        const val KEY_MATERIAL_RAW_ID = "material_raw_id"
    }

    override fun layoutId(): Int = R.layout.activity_material_book_detail

    /**
     * The ids are read before initViewModel, so the observers exist before initialize sends the
     * first request.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        requestImmerse()
        mBookId = intent.getStringExtra(KEY_MATERIAL_BOOK_ID)
        mRawMaterialId = intent.getStringExtra(KEY_MATERIAL_RAW_ID)
        ARouter.getInstance().inject(this)
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestBookDetail(mBookId)
    }

    private fun initView() {

        //back
        backBtn.setNoDoubleClickCallback { finish() }
        viewPager.offscreenPageLimit = 1
        mViewPagerAdapter = MaterialBookDetailPageAdapter(applicationContext, null)
        viewPager.adapter = mViewPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Setting progress here calls onProgressChanged with fromUser false, which updates the
            // labels but leaves the drag note untouched.
            override fun onPageSelected(position: Int) {
                seekBar.progress = position
            }
        })
        mViewPagerAdapter.setViewPage(viewPager)
        // Taps on a page toggle the bars, but not in edit mode, where the bars stay hidden.
        mViewPagerAdapter.setOnItemViewClickListener {
            if (!mIsInEditMode) {
                showOperatePanel(!mIsOperatePanelShowing)
            }
        }
        initOperatePanel()
        initDirPanel()
        initEditPanel()
    }

    private fun initEditPanel() {

        cancelBtn.setNoDoubleClickCallback {
            changeToEditMode(false)
        }

        sendToBtn.setNoDoubleClickCallback {
            // The cropped bitmap comes back in the completion listener set just below.
            editImageView.getCroppedImageAsync()
        }

        // The edited bitmap is saved to a local file and then uploaded with a one-based page
        // number; for example, pager item 2 is sent as page 3.
        editImageView.setOnCropImageCompleteListener { _, result ->
            // 获取编辑后图片
            val editBitmap = result.bitmap
            //缓存到本地
            val file = FileUtils.saveBitmapToLocal(editBitmap)
            if (null == file) {
                toast("截图失败")
            } else {
                showProgress()
                mViewModel.requestUploadCropImage(
                    mBookId,
                    viewPager.currentItem + 1,
                    file.absolutePath
                )
            }

        }

    }

    private fun initOperatePanel() {

        // The seek bar's max equals the page count, so it has one more position than there are
        // pages, and the last position maps back onto the last page.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val bookCurrDir: MaterialBookDirBean? =
                    mBookDetailBean?.getBookCurrDir(progress + 1)
                // With 10 pages the max is 10, so progress 10 shows "10/10", and so does progress
                // 9 (9 + 1).
                if (seekBar != null && progress == seekBar.max) {
                    pageInAllIndexTV.text = "$progress/${mBookDetailBean?.fileItems?.size}"
                } else {
                    pageInAllIndexTV.text = "${progress + 1}/${mBookDetailBean?.fileItems?.size}"
                }
                pageDirNameTV.text = bookCurrDir?.nodeName
                // The floating note is filled only during user drags, because programmatic changes
                // come from page swipes.
                if (fromUser) {
                    indexNoteTV.text = "${pageDirNameTV.text} \n ${pageInAllIndexTV.text}"
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                indexNoteTV.beVisible()
            }

            override fun onStopTrackingTouch(seekBarIn: SeekBar) {
                indexNoteTV.beGone()
                // Progress 10 of max 10 moves to item 9, the last page.
                if (seekBar.progress != seekBar.max) {
                    viewPager.setCurrentItem(seekBar.progress, false)
                } else {
                    viewPager.setCurrentItem(seekBar.progress - 1, false)
                }

            }
        })
        //目录
        dirBtn.setNoDoubleClickCallback {
            showDirPanel(true)
        }
        //剪切
        cutBtn.setNoDoubleClickCallback {
            changeToEditMode(true)
        }
        //复制页
        copyPageBtn.setNoDoubleClickCallback {
            // Copying needs the current page's fileId; a null or empty id shows a toast and sends
            // no request.
            val fileId: String? = (mViewPagerAdapter.getCurrentData() as FileOutClassBean?)?.fileId
            if (fileId.isNullOrEmpty()) {
                toast("复制失败")
                Logger.d("copy   book    page  fail !")
            } else {
                showProgress()
                mViewModel.requestCopyBookPage(mBookId, viewPager.currentItem + 1, fileId)
            }
        }
        //previous
        preBtn.setOnClickListener {
            // At either end ViewPager clamps the index, so these buttons do nothing on the first
            // or last page.
            viewPager.setCurrentItem(viewPager.currentItem - 1)
        }
        //next
        nextBtn.setOnClickListener {
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        }
    }

    /**
     * Does nothing if already in the requested mode. Entering edit mode swaps the pager for the
     * crop view and loads the current page bitmap into it; if the adapter has no bitmap, the crop
     * view keeps its previous image. The flag is set only after the views are switched.
     */
    private fun changeToEditMode(isChange: Boolean) {
        if (mIsInEditMode == isChange) {
            return
        }
        if (isChange) {
            showOperatePanel(false)
            showEditPanel(true)
            editImageView.beVisible()
            viewPager.beGone()
            editImageView.resetCropRect()
            if (null != mViewPagerAdapter.getCurrentBitMap()) {
                editImageView.setImageBitmap(mViewPagerAdapter.getCurrentBitMap())
            }
        } else {
            showOperatePanel(true)
            showEditPanel(false)
            editImageView.beGone()
            viewPager.beVisible()
        }
        mIsInEditMode = isChange
    }

    private fun showEditPanel(isShow: Boolean) {
        // On the first show, the bars are placed off-screen by their own heights so they slide in;
        // hiding slides them out but leaves them visible.
        if (isShow) {
            if (!editTopLayout.isVisible()) {
                editTopLayout.beVisible()
                editBottomLayout.beVisible()
                editTopLayout.translationY = -editTopLayout.height.toFloat()
                editBottomLayout.translationY = editBottomLayout.height.toFloat()
            }
            editTopLayout.animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
            editBottomLayout.animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
        } else {
            editTopLayout.animate().translationY(-editTopLayout.height.toFloat())
                .setDuration(ANIMATION_DURATION).start()
            editBottomLayout.animate().translationY(editBottomLayout.height.toFloat())
                .setDuration(ANIMATION_DURATION).start()
        }
    }

    private fun initDirPanel() {

        backgroundView.setNoDoubleClickCallback {
            showDirPanel(false)
        }

        mRecycleViewAdapter =
            MaterialBookDirListAdapter(ArrayList(0), applicationContext).apply {
                setOnItemClickListener {
                    handleDirItemViewClick(it)
                }
            }

        recycleView.layoutManager = LinearLayoutManager(applicationContext)
        recycleView.adapter = mRecycleViewAdapter
    }

    /**
     * startPageNumber is a one-based string, so "5" opens item 4 and "0" is clamped to item 0; a
     * non-numeric value is only logged, and the panel stays open.
     */
    private fun handleDirItemViewClick(data: Any) {
        (data as? MaterialBookDirBean)?.let {
            it.startPageNumber?.let { pageNumStr ->
                try {
                    var toPageIndex = pageNumStr.toInt() - 1
                    if (toPageIndex < 0) {
                        toPageIndex = 0
                    }
                    viewPager.setCurrentItem(toPageIndex, false)
                    showDirPanel(false)
                } catch (e: Exception) {

                    Logger.e("toInt()    error！")
                }
            }
        }
    }

    /**
     * Back closes the directory panel first, then edit mode, and only then the activity.
     */
    override fun onBackPressedSupport() {
        if (mIsDirPanelShowing) {
            showDirPanel(false)
            return
        }
        if (mIsInEditMode) {
            changeToEditMode(false)
            return
        }
        super.onBackPressedSupport()
    }

    private fun showOperatePanel(isShow: Boolean) {
        if (mIsOperatePanelShowing == isShow) {
            return
        }
        // Hiding moves each bar by its own height: the top bar upward and the bottom bar downward.
        if (isShow) {
            topLayout.animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
            bottomLayout.animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
        } else {
            topLayout.animate().translationY(-topLayout.height.toFloat())
                .setDuration(ANIMATION_DURATION).start()
            bottomLayout.animate().translationY(bottomLayout.height.toFloat())
                .setDuration(ANIMATION_DURATION).start()
        }
        mIsOperatePanelShowing = isShow
    }

    private fun showDirPanel(isShow: Boolean) {
        // The listener is replaced on every call, so only the latest isShow decides whether the
        // dimmed background is removed once its fade ends.
        backgroundView.animate().setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!isShow) {
                    backgroundView.beGone()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        if (isShow) {
            backgroundView.beVisible()
            // The panel is placed its full width off the left edge before its first slide-in.
            if (!dirPanel.isVisible()) {
                dirPanel.translationX = -dirPanel.width.toFloat()
                dirPanel.beVisible()
            }
            // The bars are hidden when the directory opens, and closing the directory does not
            // bring them back.
            showOperatePanel(false)
            backgroundView.animate().alpha(0.5f).setDuration(ANIMATION_DURATION).start()
            dirPanel.animate().translationX(0f).setDuration(ANIMATION_DURATION).start()
            // The current chapter is looked up by the one-based page number so the list can mark
            // it.
            val bookCurrDir = mBookDetailBean?.getBookCurrDir(viewPager.currentItem + 1)
            mRecycleViewAdapter.setCurrDir(bookCurrDir)
        } else {
            backgroundView.animate().alpha(0.0f).setDuration(ANIMATION_DURATION).start()
            dirPanel.animate().translationX(-dirPanel.width.toFloat())
                .setDuration(ANIMATION_DURATION).start()
        }
        mIsDirPanelShowing = isShow
    }

    /**
     * Each LiveData stream is routed to its handler; copy-page results are not observed here.
     */
    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestBookDetailSuccess, ::handleReqBookDetailSuc)
        observe(mViewModel.requestUploadCropImageSuccess, ::handleUploadCropSucc)
    }

    /**
     * Null results are ignored, leaving the progress indicator shown. On success, edit mode is
     * left after a 500 ms delay posted to the main looper.
     */
    private fun handleUploadCropSucc(resultBean: MaterialUploadCropImageResultBean?) {
        resultBean ?: return
        hideProgress()
        toast("截图已发送到${resultBean.path}")
        if (mIsInEditMode) {
            Handler(Looper.getMainLooper()).postDelayed({
                changeToEditMode(false)
            }, 500L)
        }

    }


    /**
     * A null bean is ignored. Otherwise, the seek bar max becomes the page count, or 0 when
     * fileItems is null. The chapter count text uses bookDir, while the directory list is filled
     * from bookDirList.
     */
    private fun handleReqBookDetailSuc(bean: MaterialDetailOutClassBean?) {
        bean ?: return
        mBookDetailBean = bean
        mViewPagerAdapter.setData(bean.fileItems)
        seekBar.max = bean.fileItems?.size ?: 0
        bookHeadIV.loadFromUrl(bean.getPreViewImageUrl())
        bookNameTV.text = bean.materialName
        bookIntroduceTV.text = "共${bean.bookDir?.size ?: "0"}章"
        mRecycleViewAdapter.setData(bean.bookDirList)

    }

    /**
     * Runs the base failure handling first, then the request-specific handling.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)

        handleRequestFailure(failure)

    }

}
