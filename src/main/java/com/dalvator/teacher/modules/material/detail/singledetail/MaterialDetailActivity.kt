/*
 * Shows one library material and lets the user act on it. Details are loaded through
 * MaterialDetailViewModel, and every reply arrives through the LiveData observers attached in
 * initViewModel, whose handlers update the cached materialDetail, the like and copy counters, or
 * the header. The list's header, TitleViewHolder, pages through the material's files with a
 * ViewPager and a synced thumbnail strip. Choosing a page requests that page's comments, which
 * come back into the outer list adapter. Two ObservableManager keys link it to other screens: a
 * content-change key carrying this material id reloads it, and a deletion key carrying its parent
 * directory id closes it.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.HorizontalProgressDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.common.download.MaterialDownloadHelper
import com.dalvator.teacher.common.download.ProgressDownloadListener
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDownloadUrlBean
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentBean
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentsWrapBean
import com.dalvator.teacher.modules.material.bean.MaterialShareBean
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask

import java.io.File

import kotlinx.android.synthetic.main.activity_material_detail.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * introduction: 资料库子资料详情
 */
class MaterialDetailActivity : BaseActivity(), ObserverFunction<Any> {
    
    /**
     * Intent and result keys: the material id and edit flag are read in beforeOnCreate, while the
     * picture-url key and request code are matched in onActivityResult.
     */
    companion object {
        const val KEY_MATERIAL_ID = "material_id"
        /**
         * When this extra is absent, getBooleanExtra falls back to true, so the screen opens in
         * owner mode with the edit menu shown and liking refused.
         */
        const val KEY_IS_CAN_EDIT = "is_can_edit"
        const val KEY_HOMEWORK_EDIT_PICTURE_URL = "homework_edit_picture_url"
        /**
         * A result comes back with this code only when it was launched from this activity;
         * onActivityResult ignores every other code.
         */
        const val REQUEST_CODE_HOMEWORK_EDIT = 1001
    }
    
    override fun layoutId() = R.layout.activity_material_detail
    
    /**
     * Compared against raw_material_id in handleGetDownloadUrlSuccess to pick which returned URL
     * to download; while it is null, only a bean whose raw_material_id is also null can match.
     */
    internal var currentRawMaterialId: String? = null
    /**
     * Every request for details, reactions, page comments and new plans uses this id; initData
     * does nothing while it is null or empty.
     */
    private var mMaterialId: String? = null
    
    /**
     * Filled from the creator's userId each time details load.
     */
    private var mUserId: String? = null
    internal val mViewModel: MaterialDetailViewModel by viewModel()
    /**
     * Local like state, set from the server in handleReqMaterialDetailSuc and flipped only in
     * handleMaterialReactionSuccess after the server confirms.
     */
    private var mIsHearted = false
    /**
     * Drives three choices: the edit menu's visibility, refusing to like one's own material, and
     * always showing the copy button.
     */
    internal var mIsCanEdit = true //是否是自己的资料
    /**
     * Stays null until the first details reply; share and base-info edits do nothing until it is
     * set.
     */
    internal var materialDetail: MaterialDetailOutClassBean? = null
    private lateinit var mRecyclerViewAdapter: MaterialDetailMainListAdapter
    private lateinit var mTitleViewHolder: TitleViewHolder
    
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Extras are read before initViewModel so the id is in place before any reply handler or
        // initData uses it.
        mMaterialId = intent.getStringExtra(KEY_MATERIAL_ID)
        mIsCanEdit = intent.getBooleanExtra(KEY_IS_CAN_EDIT, true)
        ARouter.getInstance().inject(this)

        // Every ViewModel result handler is attached here, so replies to requests made later in
        // initialize have a handler.
        initViewModel()
    }
    
    override fun initialize() {
        super.initialize()
        // Both keys are dispatched in observerFunction; onDestroy removes this observer from every
        // key.
        ObservableManager.get().registerObserver("KEY_SINGLE_MATERIAL_CONTENT_CHANGE", this)
        ObservableManager.get().registerObserver("KEY_MATERIAL_DELETED", this)
        initView()
        // Runs after initView because the details handler writes into mRecyclerViewAdapter and the
        // counters, which initView sets up.
        initData()
    }
    
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }
    
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_SINGLE_MATERIAL_CONTENT_CHANGE" -> {
                // Only a change to this same material triggers a reload; payloads that are not
                // Strings are ignored.
                if (data is String && data == mMaterialId) {
                    initData()
                }
            }
            
            "KEY_MATERIAL_DELETED" -> {
                // The close check compares against the parent directory id of the loaded material.
                // Before details arrive, materialDetail is null, so a String payload never
                // matches.
                if (data is String && data == materialDetail?.parentDirId) {
                    finish()
                }
            }
        }
    }
    
    private fun initData() {
        if (!mMaterialId.isNullOrEmpty()) {
            mViewModel.requestMaterialDetail(mMaterialId!!)
        }
    }
    
    private fun initView() {
        backBtn.setNoDoubleClickCallback {
            finish()
        }
        // The edit menu is shown only on one's own material; its click is handled by
        // MaterialDetailMenuHandler with this activity passed in.
        if (mIsCanEdit) {
            ctrlMaterialTV.beVisible()
        } else {
            ctrlMaterialTV.beGone()
        }
        ctrlMaterialTV.setNoDoubleClickCallback(MaterialDetailMenuHandler(this))
        likeTV.setNoDoubleClickCallback {
            if (mIsCanEdit) {
                toast("不能喜欢自己的资料")
            } else {
                // The code sent depends on the current mIsHearted, which flips only once the
                // server confirms. A second tap before that reply sends the same code again.
                if (!mMaterialId.isNullOrEmpty()) {
                    if (mIsHearted) { //已收藏-》则取消收藏
                        mViewModel.requestMaterialReaction(mMaterialId!!, "1")
                    } else {
                        mViewModel.requestMaterialReaction(mMaterialId!!, "0")
                    }
                }
            }
        }
        copyTV.setNoDoubleClickCallback(MaterialDetailSaveAction(this))
        
        shareButton.setNoDoubleClickCallback {
            // Sharing starts only after details have loaded; showProgress here is cleared in
            // handleRequestShareUrlSuccess or handleFailure.
            materialDetail?.materialId?.let {
                showProgress()
                mViewModel.requestMaterialShareUrl(it)
            }
            
        }
        
        val mLayoutManager = LinearLayoutManager(applicationContext)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recycleView.layoutManager = mLayoutManager
        
        // Starts empty; the details reply fills it through initData.
        mRecyclerViewAdapter = MaterialDetailMainListAdapter(emptyList(), applicationContext)
        // The header view is inflated without a parent and wrapped in TitleViewHolder, which the
        // adapter uses as its title row.
        val headView = LayoutInflater.from(applicationContext)
            .inflate(R.layout.item_title_of_material_detail_list, null)
        mTitleViewHolder = TitleViewHolder(headView)
        
        mRecyclerViewAdapter.setTitleViewHolder(mTitleViewHolder)
        mRecyclerViewAdapter.removeFooterView()
        // Taps on child views in list rows, such as a comment's delete control, go to
        // MaterialDetailCommentDeleteHandler.
        mRecyclerViewAdapter.setOnItemChildClickListener(MaterialDetailCommentDeleteHandler(this))
        recycleView.adapter = mRecyclerViewAdapter
    }
    
    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
        observe(mViewModel.mMaterialReactionSuccess, ::handleMaterialReactionSuccess)
        observe(mViewModel.mSaveMaterialSuccess, ::handleMaterialSaveSuccess)
        observe(mViewModel.requestDeleteMaterialSuccess, ::handleReqDeleteMaterialSuc)
        observe(mViewModel.materialBaseInfoChange, ::handleMaterialBaseInfoChange)
        observe(mViewModel.requestMaterialPageCommentsSuc, ::handleReqMaterialPageCommentsSuc)
        observe(mViewModel.requestCreateNewPanSuccess, ::handleCreateNewPlanSuc)
        observe(mViewModel.getMaterialDownloadUrlSuccess, ::handleGetDownloadUrlSuccess)
        observe(mViewModel.requestMaterialShareUrlSuccess, ::handleRequestShareUrlSuccess)
        observe(mViewModel.deleteMaterialPageCommentsSuccess, ::handleDeleteMaterialPageCommentsSuccess)
    }
    
    private fun handleDeleteMaterialPageCommentsSuccess(isSuccess: Boolean?) {
        isSuccess ?: return
        // After a comment is deleted, the current page is selected again, which requests its
        // comment list afresh.
        mTitleViewHolder.updateCurrPagePlan()
    }
    
    private fun handleRequestShareUrlSuccess(shareData: MaterialShareBean?) {
        // Cleared first so the spinner from the share tap goes away even when the detail or reply
        // is missing.
        hideProgress()
        val materialDetail = materialDetail ?: return
        shareData?.apply {
            val shareName = materialDetail.materialName
            val shareThumb = materialDetail.previewImage?.fileUrl
            // The shared web card uses link_url from the reply, with the material name as title
            // and its preview image URL as thumbnail.
            ShareHelper.showShareDialogWithShareWeb(
                this@MaterialDetailActivity,
                ShareInfo.newH5ShareInfo(
                    link_url,
                    shareName,
                    shareThumb, "分享资料"
                )
            )
        }
    }
    
    private fun handleGetDownloadUrlSuccess(beans: List<MaterialDownloadUrlBean>?) {
        // A null or empty reply leaves the screen unchanged with no message.
        if (beans.isNullOrEmpty()) return
        //find
        val currentRawDownloadBean =
            beans.firstOrNull { it.raw_material_id == currentRawMaterialId }
        if (currentRawDownloadBean == null) {
            // Several URLs can come back; only the one for currentRawMaterialId is used, and when
            // none matches, the first one's id is logged.
            Logger.d("服务器返回的下载文件raw_material_id= ${beans[0].raw_material_id}")
            toast("数据错误")
            return
        }
        // Only state 4 allows the download. Every other state, including 1 and 2, shows the
        // server's process_state_message instead.
        val canDownload = when (currentRawDownloadBean.process_state) {
            4 -> true
            1, 2 -> false
            else -> false
        }
        if (!canDownload) {
            toast(currentRawDownloadBean.process_state_message, Toast.LENGTH_LONG)
            return
        }
        // A missing name falls back to the current time in milliseconds, so each such download
        // gets a new file name.
        val materialName: String = materialDetail?.materialName ?: System.currentTimeMillis()
            .toString()
        var materialTempName: String = materialName
        // The download goes to a temporary name and is renamed only on completion. For example,
        // "Unit1" downloads as "Unit1.temporary" and becomes "Unit1.pdf", so an unfinished file
        // never takes the final name.
        materialTempName += ".temporary"
        var materialTrueName = materialName
        materialTrueName += ".pdf"
        val alreadLocalFile = File(FileUtils.getMyMaterialDownloadPath(materialTrueName))
        // The check uses the final .pdf name, so a leftover .temporary file does not block a new
        // download.
        if (alreadLocalFile.exists()) {
            toast("文件已下载", Toast.LENGTH_LONG)
            return
        }
        val progressDialog = HorizontalProgressDialog(this)
        val task = MaterialDownloadHelper.createMyMaterialDownloadTask(
            currentRawDownloadBean.url,
            materialTempName
        )
        // The first lambda is left empty; completion, error and progress each get a named
        // callback.
        val downloadListener = ProgressDownloadListener({},
            completedCallBack = {
                progressDialog.dismiss()
                FileUtils.renameFile(
                    FileUtils.getMyMaterialDownloadPath(materialTempName),
                    materialTempName, materialTrueName
                )
                toast(
                    "下载成功: ${FileUtils.getMyMaterialDownloadPath(materialTrueName)}",
                    Toast.LENGTH_LONG
                )
                Logger.d("文件下载成功 $materialTrueName   currentRawMaterialId=$currentRawMaterialId")
            },
            errorCallBack = {
                //删除文件
                FileUtils.deleteLocalFile(FileUtils.getMyMaterialDownloadPath(materialTempName))
                progressDialog.dismiss()
                SingleButtonDialog(this, "", "下载出错请重试", "确定") {}
            },
            progressCallback = { currentOffset: Long, totalLength: Long ->
                progressDialog.setLoadingProgress(
                    currentOffset.toInt(),
                    totalLength.toInt()
                )
            }
        )
        // Enqueues the single task through okdownload with the progress listener attached.
        DownloadTask.enqueue(
            arrayOf(
                task
            ),
            downloadListener
        )
    }
    
    private fun handleCreateNewPlanSuc(isSuccess: Boolean?) {
        isSuccess ?: return
        // A new plan was added to the current page, so its comment list is requested again to show
        // it.
        mTitleViewHolder.updateCurrPagePlan()
    }
    
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Any request failure also clears the share spinner, which would otherwise stay up.
        hideProgress()
        handleRequestFailure(failure)
    }
    
    private fun handleReqMaterialPageCommentsSuc(bean: MaterialPageCommentsWrapBean?) {
        bean ?: return
        // Updates the header's plan count and then writes the comments into the outer list adapter
        // through updatePlanList.
        mTitleViewHolder.updatePlanList(bean.materialPageComments)
    }
    
    private fun handleMaterialBaseInfoChange(bean: MaterialEditBean?) {
        bean ?: return
        // Edits received before details load are dropped, because there is no cached detail to
        // change and the title has nothing to refresh.
        materialDetail ?: return
        materialDetail?.apply {
            // A null new name is stored as an empty string; the other fields are copied as they
            // are, nulls included.
            materialName = bean.newMaterialName ?: ""
            introduce = bean.newMaterialIntroduce
            gradeName = bean.gradeName
            subjectName = bean.subjectName
            courseTermName = bean.courseTermName
            public = bean.getPublicStr()
        }
        // The cache is patched first so anything that reads materialDetail later sees the edited
        // values.
        mRecyclerViewAdapter.updateTitleBaseInfo(bean)
    }
    
    private fun handleReqDeleteMaterialSuc(isSuccess: Boolean?) {
        isSuccess ?: return
        // Tells all observers of the deletion key about this material's parent directory;
        // observerFunction closes any registered detail screen whose loaded material has the same
        // parentDirId.
        ObservableManager.get().notify("KEY_MATERIAL_DELETED", materialDetail?.parentDirId ?: "")
        toast("删除成功")
        // Closing waits one second on the main looper so the success toast is seen first.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 1000)
    }
    
    private fun handleMaterialSaveSuccess(isSuccess: Boolean?) {
        isSuccess ?: return
        toast("保存成功")
        materialDetail?.apply {
            try {
                // The save count is held as a String and parsed with myToInt(0). Any exception
                // while updating it or the label is swallowed, leaving the old text.
                var currentCopyNumber: Int = save.myToInt(0)
                currentCopyNumber++
                save = currentCopyNumber.toString()
                copyTV.text = String.format(getString(R.string.copy_x), currentCopyNumber)
            } catch (e: Exception) {
            }
        }
    }
    
    private fun handleMaterialReactionSuccess(isSuccess: Boolean?) {
        isSuccess ?: return
        materialDetail?.apply {
            try {
                // mIsHearted still holds the state before this reaction. With heart "5" and not
                // liked, the count becomes 6 and the hint dialog shows; with heart "5" and liked,
                // it becomes 4.
                var currentLikeNumber: Int = heart.myToInt(0)
                if (mIsHearted) {
                    currentLikeNumber--
                } else {
                    currentLikeNumber++
                }
                heart = currentLikeNumber.toString()
                likeTV.text = String.format(getString(R.string.like_x), currentLikeNumber)
            } catch (e: Exception) {
                Logger.d("转化失败")
            }
        }
        //喜欢操作-> 弹对话框提示
        if (!mIsHearted) {
            SingleButtonDialog(
                this, null,
                "你可以在上课中使用该资料，同时可以在我的喜欢里面找到该资料", "我知道了",
                false, null
            )
        }
        // The flip happens after the count update, so the branch above sees the old state.
        mIsHearted = !mIsHearted
        changeTextStyle(likeTV, mIsHearted)
        // Stored as the Boolean's text, "true" or "false", in the cached detail.
        materialDetail?.hearted = mIsHearted.toString()
    }
    
    private fun handleReqMaterialDetailSuc(bean: MaterialDetailOutClassBean?) {
        bean ?: return
        this.materialDetail = bean
        bean.createdByUser?.apply {
            userId?.let {
                mUserId = it
            }
        }
        // The adapter gets the whole bean; the counters and like style below come from the same
        // reply.
        mRecyclerViewAdapter.initData(bean)
        likeTV.text = String.format(getString(R.string.like_x), bean.heart.myToInt(0))
        copyTV.text = String.format(getString(R.string.copy_x), bean.save.myToInt(0))
        mIsHearted = bean.isHearted()
        changeTextStyle(likeTV, mIsHearted)
        // Likes are always visible. Copy is shown on one's own material, or otherwise only when
        // bean.canCopy() is true.
        if (mIsCanEdit) {
            copyTV.beVisible()
            likeTV.beVisible()
        } else {
            if (bean.canCopy()) {
                copyTV.beVisible()
                likeTV.beVisible()
            } else {
                copyTV.beGone()
                likeTV.beVisible()
            }
        }
    }
    
    /**
     * The selected style is white text on a filled background; otherwise theme-coloured text on a
     * bordered background.
     */
    private fun changeTextStyle(textView: TextView, isSelect: Boolean) {
        if (isSelect) {
            textView.setTextColor(getColorExt(R.color.white))
            textView.setBackgroundResource(R.drawable.bg_blue_material_title_operate)
        } else {
            textView.setTextColor(getColorExt(R.color.color_theme))
            textView.setBackgroundResource(R.drawable.bg_blue_material_title_operate_border)
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the request started with REQUEST_CODE_HOMEWORK_EDIT is
        // handled, and only when it carries a picture URL.
        if (REQUEST_CODE_HOMEWORK_EDIT == requestCode && Activity.RESULT_OK == resultCode) {
            var pictureUrl = data?.extras?.getString(KEY_HOMEWORK_EDIT_PICTURE_URL)
            pictureUrl?.apply {
                createNewMyPlan(this)
            }
        }
    }
    
    private fun createNewMyPlan(fileUrl: String) {
        // Nothing is sent when there is no current page or it has no materialPageId; success comes
        // back through handleCreateNewPlanSuc.
        mTitleViewHolder.getCurrPage()?.apply {
            materialPageId?.apply {
                mViewModel.requestCreateNewPan(mMaterialId!!, this, fileUrl)
            }
        }
    }
    
    
    /**
     * Header row of the main list. It holds the page ViewPager, a horizontal thumbnail strip kept
     * on the same selection, a page counter, the author and title block, and a collapsible
     * introduction.
     */
    inner class TitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val currPosInAllTV = itemView.findViewById<AppCompatTextView>(R.id.currPosInAllTV)
        private val planTitleTV = itemView.findViewById<TextView>(R.id.planTitleTV)
        private val myHeadIV = itemView.findViewById<ImageView>(R.id.myHeadIV)
        private val authorHeadIV = itemView.findViewById<ImageView>(R.id.authorHeadIV)
        private val introduceEndBtn = itemView.findViewById<View>(R.id.introduceEndBtn)
        lateinit var authorNameTV: TextView
        lateinit var materialTitleTV: TextView
        lateinit var introductionTV: TextView
        lateinit var writeBtn: Layer          //写作业
        lateinit var viewPager: ViewPager
        lateinit var recycleView: RecyclerView
        lateinit var prePageTV: TextView //执教内容上一页
        lateinit var nextPageTV: TextView
        private lateinit var viewPagerAdapter: MaterialPageAdapter
        private lateinit var recyclerViewAdapter: MaterialDetailSubListAdapter
        private var notElipseString: SpannableString? = null
        private var elipseString: SpannableString? = null
        /**
         * Index of the page marked selected in the strip; changeRecycleViewMark clears its mark
         * before marking a new one, and updateTitleView selects it again after a reload.
         */
        private var mLastSelectPos = 0    //上一次选中位置
        private lateinit var materialBean: MaterialDetailOutClassBean
        
        init {
            authorNameTV = itemView.findViewById(R.id.authorNameTV)
            materialTitleTV = itemView.findViewById(R.id.materialTitleTV)
            introductionTV = itemView.findViewById(R.id.introduceTV)
            writeBtn = itemView.findViewById(R.id.writeBtn)
            viewPager = itemView.findViewById(R.id.viewPager)
            recycleView = itemView.findViewById(R.id.recycleView)
            prePageTV = itemView.findViewById(R.id.prePageTV)
            nextPageTV = itemView.findViewById(R.id.nextPageTV)
            // Keeps one page on each side of the current one alive in the pager.
            viewPager.offscreenPageLimit = 1
            viewPagerAdapter = MaterialPageAdapter(applicationContext, null)
            viewPager.adapter = viewPagerAdapter
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }
                
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }
                
                override fun onPageSelected(position: Int) {
                    // Swipes and programmatic changes both pass through here, so the strip mark,
                    // counter and comment request follow every page change.
                    selectPage(position)
                }
            })
            
            val mLayoutManager = LinearLayoutManager(applicationContext)
            mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recycleView.layoutManager = mLayoutManager
            recyclerViewAdapter = MaterialDetailSubListAdapter(emptyList(), applicationContext)
            recyclerViewAdapter.removeFooterView()
            // A thumbnail tap moves the pager, which then runs selectPage through onPageSelected.
            recyclerViewAdapter.setOnItemClickListener { position ->
                viewPager.currentItem = position as Int
            }
            recycleView.adapter = recyclerViewAdapter
            
            prePageTV.setOnClickListener {
                if (viewPager.currentItem > 0) {
                    viewPager.currentItem = viewPager.currentItem - 1
                }
            }
            nextPageTV.setOnClickListener {
                // An empty or missing page list gives a count of 0, so the next button does
                // nothing.
                val pageCount = getPageList()?.size ?: 0
                if (viewPager.currentItem < pageCount - 1) {
                    viewPager.currentItem = viewPager.currentItem + 1
                }
            }
            writeBtn.setNoDoubleClickCallback {
            }
        }
        
        val lastSelectPosition: Int
            get() = mLastSelectPos
        
        fun selectPage(position: Int) {
            changeRecycleViewMark(position)
            // The strip mark is updated before the comments for that page are requested.
            requestPagePlans(position)
        }
        
        private fun requestPagePlans(position: Int) {
            getPageList()?.apply {
                this.getOrNull(position)?.materialPageId?.let {
                    // Replies arrive in handleReqMaterialPageCommentsSuc; a page without a
                    // materialPageId sends no request.
                    mViewModel.requestMaterialPageComments(mMaterialId!!, it)
                    return
                }
            }
        }
        
        
        private fun getPageList(): ArrayList<FileOutClassBean>? {
            // The pager adapter's list is the page source for counting, marking and current-page
            // lookup.
            return viewPagerAdapter.getData()
        }
        
        fun updatePlanList(list: List<MaterialPageCommentBean>?) {
            // A null list shows a count of 0 and is passed on to the outer adapter as it is.
            planTitleTV.text = String.format(
                getString(R.string.current_plan_count),
                list?.size ?: 0
            )
            mRecyclerViewAdapter.updateSubList(list)
        }
        
        /**
         * 上或者下一页
         */
        private fun changeRecycleViewMark(currPos: Int) {
            // With no pages there is nothing to mark, so this guard also keeps the get calls below
            // in range. A reload can leave the last index past a shorter new list, whose pages
            // carry no old mark.
            if (getPageList().isNullOrEmpty()) return
            //先取消上一次选中
            if (mLastSelectPos in getPageList()!!.indices) {
                (getPageList()?.get(mLastSelectPos) as FileOutClassBean).isSelect = false
                // The isSelect flag is set on the pager adapter's items, and the strip adapter is
                // told to redraw that position.
                recyclerViewAdapter.notifyItemViewChanged(mLastSelectPos)
            }
            //然后接着更改当前选中
            (getPageList()?.get(currPos) as FileOutClassBean).isSelect = true
            recyclerViewAdapter.notifyItemViewChanged(currPos)
            // Scrolls the strip so the newly marked thumbnail is on screen.
            recycleView.scrollToPosition(currPos)
            // Counter is 1-based: with currPos 2 and 10 pages it reads "3/10".
            currPosInAllTV.text = "${currPos + 1}/${getPageList()?.size}"
            //保存
            mLastSelectPos = currPos
        }
        
        fun updateTitleView(bean: MaterialDetailOutClassBean) {
            // Saved so updateBaseInfo can rebuild the title and introduction later without a bean
            // argument.
            materialBean = bean
            bean.createdByUser?.getUserImage()?.apply {
                authorHeadIV.loadUserCircleIcon(this, 20f)
            }
            authorNameTV.text = bean.createdByUser?.getUserName()
            updateBaseInfo()
            // Both the pager and the strip are given the same fileItems, so their positions line
            // up.
            viewPagerAdapter.setData(bean.fileItems)
            recyclerViewAdapter.setData(bean.fileItems)
            myHeadIV.loadUserCircleIcon(LoginManager.getUserImageUrl(), 20f)
            // Reselects the last chosen page instead of page 0, so a reload keeps the user's place
            // and fetches that page's comments.
            selectPage(mLastSelectPos)
        }
        
        fun updateBaseInfo() {
            //标题
            materialTitleTV.text = materialBean.getMaterialNameWithTagSpanStr()
            //简介
            if (materialBean.introduce.isNullOrEmpty()) {
                // With no introduction, a placeholder is shown and the collapse logic is skipped.
                introductionTV.text = "暂无简介"
                return
            }
            val maxLineNum = 3
            val introString = StringBuffer()
                .append("资料简介（")
                .append(
                    TimeUtils.getMDHMStr(materialBean.updatedAt)
                )
                .append(" 更新）：")
                .append(materialBean.introduce)
                .toString()
            // The text joins a fixed prefix, the update time from TimeUtils.getMDHMStr and the
            // introduction, then is fitted to three lines.
            getLastIndexForLimit(introductionTV, maxLineNum, introString)
        }
        
        private fun getLastIndexForLimit(
            tv: TextView,
            maxLine: Int,
            content: String
        ) {
            val paint: TextPaint = tv.paint
            // Text width is measured as the screen width minus 30dp, not the TextView's own width,
            // so it can be computed before layout.
            val contentWidth: Float = DisplayUtils.getScreenWidthPixels(applicationContext) -
                DisplayUtils.dp2px(applicationContext, 30f).toFloat()
            val staticLayout = StaticLayout(
                content,
                paint,
                contentWidth.toInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false
            )
            // Only text that wraps past maxLine lines gets a collapse toggle; shorter text is
            // shown in full with the toggle hidden.
            if (staticLayout.getLineCount() > maxLine) {
                //收起
                val introContent = "$content 收起"
                // Full form: the content plus a two-character suffix, coloured so the suffix reads
                // as clickable.
                notElipseString = SpannableString(introContent)
                notElipseString?.setSpan(
                    ForegroundColorSpan(getColorExt(R.color.color_can_click_text)),
                    introContent.length - 2,
                    introContent.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                //折叠
                val subBegin = staticLayout.getLineStart(maxLine) - 1
                val newContent = StringBuilder()
                    .append(
                        content
                            .substring(0, subBegin - 4)
                    )
                    .append("...")
                    .append("查看全部")
                    .toString()
                elipseString = SpannableString(newContent)
                // Only the four-character label at the end is coloured.
                elipseString?.setSpan(
                    ForegroundColorSpan(getColorExt(R.color.color_can_click_text)),
                    newContent.length - 4,
                    newContent.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv.text = elipseString
                // The selected flag records which form is shown: true means collapsed, false means
                // expanded.
                tv.isSelected = true
                introduceEndBtn.beVisible()
                // 点击在折叠与展开之间切换
                introduceEndBtn.setOnClickListener {
                    if (introductionTV.isSelected) {
                        introductionTV.text = notElipseString
                        introductionTV.isSelected = false
                    } else {
                        introductionTV.text = elipseString
                        introductionTV.isSelected = true
                    }
                }
            } else {
                introduceEndBtn.beGone()
                tv.text = content
            }
        }
        
        fun getCurrPage(): FileOutClassBean? {
            // Returns the item at the pager's current index in the pager adapter's list.
            return getPageList()?.get(viewPager.currentItem)
        }
        
        fun updateCurrPagePlan() {
            // Selects the current page again, so its comment list is requested afresh after a plan
            // is added or removed.
            selectPage(viewPager.currentItem)
        }
        
    }

}
