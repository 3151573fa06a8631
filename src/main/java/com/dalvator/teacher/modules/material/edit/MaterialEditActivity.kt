/*
 * Loads one material's detail through MaterialDetailViewModel and shows it in a list. The list's
 * first row, TitleViewHolder, pages through the material's pages, and the rows below show the
 * plans of the page in view. Edits change the page and plan beans in place. A drawing edit stores
 * its item in mEditingBean, and onActivityResult writes the returned image back to that item.
 * Saving is a chain of LiveData callbacks: save starts the first upload, each upload success
 * starts the next, the last success sends the pages, and the final success notifies listeners and
 * closes the screen.
 */
package com.dalvator.teacher.modules.material.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.Correlation
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.edit.sort.MaterialEditSortManager
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import kotlinx.android.synthetic.main.activity_material_edit.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Edits the pages of one material and the plans of the page shown: a page or a plan can be drawn
 * on, rotated, copied or deleted, and the pages sorted. Nothing reaches the server until the title's
 * right button: the edited images are uploaded one after another, then the whole page list is sent.
 */
class MaterialEditActivity : BaseActivity() {

    /**
     * onActivityResult picks the item to update from mEditingBean's type, not from these request
     * codes. KEY_HOMEWORK_EDIT_PICTURE_URL names the extra that holds the returned image path.
     */
    companion object {
        const val KEY_MATERIAL_ID = "material_id"
        const val KEY_HOMEWORK_EDIT_PICTURE_URL = "homework_edit_picture_url"
        const val REQUEST_CODE_EDIT_PAGE = 1001
        const val REQUEST_CODE_EDIT_PLAN = 1002
    }

    private val mViewModel: MaterialDetailViewModel by viewModel()
    private var mMaterialId: String? = null
    private var mDetailBean: MaterialDetailOutClassBean? = null
    private lateinit var mRecyclerViewAdapter: MaterialEditMainListAdapter
    private lateinit var mTitleViewHolder: TitleViewHolder

    // The page or plan that the drawing screen returns an image for
    private var mEditingBean: Any? = null

    // Edited images still to upload; an upload's position is its index here
    private var mUploadList: ArrayList<Any> = arrayListOf()

    override fun layoutId(): Int = R.layout.activity_material_edit

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mMaterialId = intent.getStringExtra(KEY_MATERIAL_ID)
        ARouter.getInstance().inject(this)
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        initView()
        // No request is made for a missing or empty id; mDetailBean then stays null and save does
        // nothing.
        mMaterialId?.takeIf { it.isNotEmpty() }?.let {
            mViewModel.requestMaterialDetail(it)
        }
    }

    private fun initView() {
        titleView.setOnBackClickListener { finish() }
        titleView.setOnRightBtnClickListener { save() }
        recycleView.layoutManager = LinearLayoutManager(applicationContext)
        mRecyclerViewAdapter = MaterialEditMainListAdapter(emptyList(), applicationContext)
        mTitleViewHolder = TitleViewHolder(
            LayoutInflater.from(applicationContext).inflate(R.layout.item_title_of_material_edit_list, recycleView, false)
        )
        mRecyclerViewAdapter.addTitleViewHolder(mTitleViewHolder)
        mRecyclerViewAdapter.removeFooterView()
        mRecyclerViewAdapter.setMaterialPlanOperateListener(object : MaterialEditMainListAdapter.IMaterialPlanEditAction {
            override fun edit(position: Int, correlation: Correlation, view: View) {
                editImage(correlation, correlation.data?.fileUrl, REQUEST_CODE_EDIT_PLAN)
            }

            override fun rotate(position: Int, correlation: Correlation, view: View) {
                // The view must be an ImageView, as the cast throws otherwise. When no image is
                // shown or the save gives no file, the plan is left as it was.
                rotateImage(view as ImageView)?.let {
                    correlation.data?.fileUrl = it
                    // Every edit path here, rotation or drawing, sets this same status on the
                    // changed page or plan.
                    correlation.editStatus = FileOutClassBean.EDIT_STATUS_ROTATE_AFTER
                    mTitleViewHolder.showPlans()
                }
            }

            override fun copy(position: Int, correlation: Correlation) {
                // A copied plan is appended at the end of the page's plans, not placed beside its
                // original.
                mTitleViewHolder.currentPage()?.correlations?.add(FileOutClassBean.copy(correlation))
                mTitleViewHolder.showPlans()
            }

            override fun delete(position: Int, correlation: Correlation) {
                // remove drops the first plan equal to this one.
                mTitleViewHolder.currentPage()?.correlations?.remove(correlation)
                mTitleViewHolder.showPlans()
            }
        })
        recycleView.adapter = mRecyclerViewAdapter
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
        observe(mViewModel.uploadSingleImageSuccess, ::handleUploadImageSuc)
        observe(mViewModel.uploadSingleImageFailure, ::handleUploadImageFail)
        observe(mViewModel.requestEditMaterialCorrelationSuccess, ::handleEditCorrelationSuc)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Any failure, including one in the save chain, ends the progress shown by save.
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun handleReqMaterialDetailSuc(bean: MaterialDetailOutClassBean?) {
        bean ?: return
        mDetailBean = bean
        if (bean.fileItems == null) {
            // An empty list takes the place of a missing one, so later page edits and the upload
            // check have a list to work on.
            bean.fileItems = arrayListOf()
        }
        mRecyclerViewAdapter.initData(bean)
    }

    /**
     * Uploads the first edited image, or sends the page list at once when none was edited.
     */
    private fun save() {
        val bean = mDetailBean ?: return
        showProgress()
        // The list is rebuilt on each save, so a retry after a failed upload starts again at index
        // 0.
        mUploadList = mViewModel.getNeedUploadImageList(bean.fileItems)
        if (mUploadList.isEmpty()) {
            sendPages()
        } else {
            // Only the first upload starts here; handleUploadImageSuc chains the rest.
            mViewModel.uploadSingleImageFile(0, mUploadList[0])
        }
    }

    private fun sendPages() {
        val bean = mDetailBean ?: return
        // Missing ids are sent as empty strings.
        mViewModel.requestEditMaterialCorrelation(bean.materialId ?: "", bean.rawMaterialId ?: "", bean.fileItems)
    }

    private fun handleUploadImageSuc(position: Int?) {
        position ?: return
        val next = position + 1
        // Uploads run one at a time. With three images, success at 0 starts 1 and success at 1
        // starts 2. Success at 2 gives next = 3, which is not below 3, so the pages are sent.
        if (next < mUploadList.size) {
            mViewModel.uploadSingleImageFile(next, mUploadList[next])
        } else {
            sendPages()
        }
    }

    private fun handleUploadImageFail(position: Int?) {
        position ?: return
        // A failure ends the chain: later images are not uploaded, and the pages are not sent
        // until the next save.
        hideProgress()
        toast("图片上传失败，请重试")
    }

    private fun handleEditCorrelationSuc(isSuccess: Boolean?) {
        // Only null is ignored; any non-null value, false included, leads to the notify and the
        // close.
        isSuccess ?: return
        hideProgress()
        // Other screens listening on this key receive the material id, or an empty string if it is
        // missing.
        ObservableManager.get().notify("KEY_SINGLE_MATERIAL_CONTENT_CHANGE", mMaterialId ?: "")
        toast("保存成功")
        // The screen closes 500 ms later, posted on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 500)
    }

    private fun editImage(bean: Any, url: String?, requestCode: Int) {
        // With no url nothing opens, and mEditingBean keeps its previous item.
        if (url.isNullOrEmpty()) return
        // Kept so that onActivityResult knows which page or plan the returned image belongs to.
        mEditingBean = bean
        Navigator.showCorrectHomeworkActivity(this, requestCode, arrayListOf(url), 3)
    }

    /**
     * Saves the image shown, turned a quarter clockwise, to a local file and returns its path;
     * null while no image is shown.
     */
    private fun rotateImage(imageView: ImageView?): String? {
        val bitmap = (imageView?.drawable as? BitmapDrawable)?.bitmap ?: return null
        val matrix = Matrix()
        // A quarter turn swaps the sides: a 400 × 300 bitmap becomes 300 × 400. The result is also
        // null when saving yields no file.
        matrix.postRotate(90f)
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return FileUtils.saveBitmapToLocal(rotated)?.absolutePath
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit returns here before mEditingBean is cleared; the next editImage call
        // replaces it.
        if (resultCode != Activity.RESULT_OK) return
        val path = data?.extras?.getString(KEY_HOMEWORK_EDIT_PICTURE_URL) ?: return
        when (val bean = mEditingBean) {
            is FileOutClassBean -> {
                bean.fileUrl = path
                bean.editStatus = FileOutClassBean.EDIT_STATUS_ROTATE_AFTER
                mTitleViewHolder.showPages()
            }
            is Correlation -> {
                bean.data?.fileUrl = path
                bean.editStatus = FileOutClassBean.EDIT_STATUS_ROTATE_AFTER
                mTitleViewHolder.showPlans()
            }
        }
        // Cleared so that a later result cannot be written to this item.
        mEditingBean = null
    }

    /**
     * The list's first row: the pages in a pager, the position of the page shown, and the panel
     * that edits that page.
     */
    inner class TitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val viewPager: ViewPager = rootView.findViewById(R.id.viewPager)
        private val currPosInAllTV: TextView = rootView.findViewById(R.id.currPosInAllTV)
        private val pageOperatePanel: MaterialEditOperatePanel = rootView.findViewById(R.id.pageOperatePanel)
        private val viewPagerAdapter = MaterialEditPageAdapter(applicationContext, arrayListOf())
        /**
         * The bean whose fileItems the pager shows. Page copy, delete and rotation change that
         * list in place, and sort replaces it.
         */
        private var materialBean: MaterialDetailOutClassBean? = null

        init {
            viewPager.adapter = viewPagerAdapter
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // Turning the page updates the counter and loads the new page's plans into the
                    // list below.
                    showPosition(position)
                    showPlans()
                }
            })
            pageOperatePanel.showSortBtn(true)
            pageOperatePanel.setActionListener(object : MaterialEditOperatePanel.IMaterialEditAction {
                override fun edit() {
                    currentPage()?.let { editImage(it, it.fileUrl, REQUEST_CODE_EDIT_PAGE) }
                }

                override fun rotate() {
                    val page = currentPage() ?: return
                    rotateImage(viewPagerAdapter.getCurrShowImageView())?.let {
                        page.fileUrl = it
                        page.editStatus = FileOutClassBean.EDIT_STATUS_ROTATE_AFTER
                        showPages()
                    }
                }

                override fun copy() {
                    val pages = pages() ?: return
                    val page = currentPage() ?: return
                    // The copy lands at currentItem + 1, right after the page it copies.
                    pages.add(viewPager.currentItem + 1, FileOutClassBean.copy(page))
                    showPages()
                }

                override fun delete() {
                    val pages = pages() ?: return
                    if (currentPage() == null) return
                    // On the last of three pages (index 2), removal leaves two, and showPages
                    // clamps the counter to 2/2. showPlans then lists the plans of whatever page
                    // is now current.
                    pages.removeAt(viewPager.currentItem)
                    showPages()
                    showPlans()
                }

                override fun sort() {
                    val pages = pages() ?: return
                    MaterialEditSortManager(this@MaterialEditActivity, pages)
                        .setOnCompleteListener { list, lastMovePos ->
                            materialBean?.fileItems = list
                            showPages()
                            if (lastMovePos in list.indices) {
                                viewPager.currentItem = lastMovePos
                            }
                            showPlans()
                        }.show()
                }
            })
        }

        fun update(bean: MaterialDetailOutClassBean) {
            // A second update with the same instance does nothing; only a different bean redraws
            // the pages.
            if (materialBean === bean) return
            materialBean = bean
            showPages()
        }

        private fun pages(): ArrayList<FileOutClassBean>? = materialBean?.fileItems

        /**
         * Null when there are no pages or when the pager's index lies past the end of the list.
         */
        fun currentPage(): FileOutClassBean? = pages()?.getOrNull(viewPager.currentItem)

        fun showPages() {
            val current = viewPager.currentItem
            viewPagerAdapter.setData(pages())
            // The position shown is clamped to the list: a current item of 4 with three pages
            // shows 3/3.
            showPosition(current.coerceAtMost((pages()?.size ?: 1) - 1).coerceAtLeast(0))
        }

        private fun showPosition(position: Int) {
            currPosInAllTV.text = "${position + 1}/${pages()?.size ?: 0}"
        }

        /**
         * Shows the plans of the page in the pager below this row.
         */
        fun showPlans() {
            // With no current page, null is passed to the list.
            mRecyclerViewAdapter.updateSubList(currentPage()?.correlations)
        }
    }
}
