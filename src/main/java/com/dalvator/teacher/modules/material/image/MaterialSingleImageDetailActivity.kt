/*
 * Shows one image material full screen. It reads the material id from the intent, asks
 * MaterialDetailViewModel for the detail, then shows the name and loads the first file into a
 * zoomable PhotoView. The toolbar offers share, plus a menu with delete, move and copy. Each
 * request's result comes back through the view model observers set up in initViewModel.
 * mDetailBean is the state these paths share: it is set when the detail arrives, and every action
 * does nothing until then. Delete, move and copy report to other screens through ObservableManager
 * keys.
 */
package com.dalvator.teacher.modules.material.image

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.github.chrisbanes.photoview.PhotoView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialShareBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.move.MaterialMoveManager

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSingleImageDetailActivity : BaseActivity() {

    companion object {
        const val KEY_MATERIAL_ID = "material_id"
        const val KEY_MATERIAL_RAW_ID = "material_raw_id"
        const val ANIMATION_DURATION = 200L
    }

    private lateinit var mMaterialId: String

    /**
     * Null until handleReqMaterialDetailSuc stores a result; the share, delete, move and copy
     * handlers all read it and skip their work while it is null.
     */
    private var mDetailBean: MaterialDetailOutClassBean? = null

    /**
     * Resolved lazily from Koin on first access, which here is initViewModel.
     */
    val mViewModel by viewModel<MaterialDetailViewModel>()

    override fun layoutId(): Int {
        return R.layout.activity_material_single_image_detail
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Must run before initData, which sends this id in the detail request.
        mMaterialId = intent.getStringExtra(KEY_MATERIAL_ID)
        ARouter.getInstance().inject(this)
        // Observers are bound to this activity's lifecycle, so callbacks arrive only while it is
        // active.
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
        findViewById<ImageView>(R.id.back_imageView).setNoDoubleClickCallback {
            finish()
        }

        findViewById<ImageView>(R.id.shareImageView).setNoDoubleClickCallback {
            mDetailBean?.let {
                // A missing id leaves the handler before showProgress, so no spinner is shown that
                // nothing would hide.
                val id = it.materialId ?: return@let
                showProgress()
                mViewModel.requestMaterialShareUrl(id)
            }
        }

        findViewById<ImageView>(R.id.rightImageView).setNoDoubleClickCallback {
            MyMenuDialog.newInstance()
                    .addMenuItem(MyMenuDialog.MenuItem("删除", {
                        mDetailBean?.let {
                            // Missing ids are sent as empty strings rather than skipping the
                            // request.
                            val materialId = it.materialId ?: ""
                            val resId = it.rawMaterialId ?: ""
                            mViewModel.requestDeleteMaterial(materialId, resId)
                        }
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.move), {
                        mDetailBean?.let {
                            it.materialId?.let { materialId ->
                                MaterialMoveManager(this, MaterialMoveManager.OPERATE_TYPE_MOVE, materialId, MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL, mDetailBean?.parentDirId
                                        ?: "")
                                        .setOnCompleteListener {
                                            // Move and copy both broadcast their result under the
                                            // same key, so listeners cannot tell the two apart by
                                            // key.
                                            ObservableManager.get<Any>().notify("KEY_MATERIAL_MOVED", it)
                                        }
                                        .show()
                            }
                        }
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem(getString(R.string.copy), {
                        mDetailBean?.let { item ->
                            item.materialId?.let { materialId ->
                                MaterialMoveManager(this, MaterialMoveManager.OPERATE_TYPE_COPY, materialId, MaterialMoveManager.FILE_TYPE_VALUE_MATERIAL, mDetailBean?.parentDirId
                                        ?: "")
                                        .setOnCompleteListener {
                                            ObservableManager.get<Any>().notify("KEY_MATERIAL_MOVED", it)
                                        }
                                        .show()
                            }
                        }
                    }))
                    .show(this)
        }
    }

    private fun initViewModel() {
        // Failures from any request end in handleFailure, which does not hide the progress shown
        // by the share action.
        observe(this, mViewModel.failure, ::handleFailure)
        observe(this, mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
        observe(this, mViewModel.requestDeleteMaterialSuccess, ::handleReqDeleteMaterialSuc)
        observe(this, mViewModel.requestMaterialShareUrlSuccess, ::handleRequestShareUrlSuccess)
    }

    private fun handleRequestShareUrlSuccess(shareData: MaterialShareBean?) {
        // The spinner is hidden before the null checks, so it is cleared even when no share data
        // or detail is available.
        hideProgress()
        shareData ?: return
        val materialDetailBean = mDetailBean ?: return
        val title = materialDetailBean.materialName
        val image = materialDetailBean.previewImage?.fileUrl
        // The share card's title and image come from the loaded detail, while only the link comes
        // from the share response.
        ShareHelper.showShareDialogWithShareWeb(this,
                ShareInfo.newH5ShareInfo(shareData.link_url, title, image, "分享资料"))
    }

    private fun handleReqDeleteMaterialSuc(isSuccess: Boolean?) {
        // Only a null value stops here; any non-null value, false included, runs the notify, toast
        // and finish below.
        isSuccess ?: return
        ObservableManager.get<Any>().notify("KEY_MATERIAL_DELETED", mDetailBean?.parentDirId ?: "")
        toast("删除成功")
        // Finishing is deferred by 1000 ms on the main looper, so the toast appears while the page
        // is still open.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 1000)
    }

    private fun handleReqMaterialDetailSuc(data: MaterialDetailOutClassBean?) {
        data ?: return
        // Stored before the UI update so the toolbar actions can use it from now on.
        mDetailBean = data
        findViewById<TextView>(R.id.title_textView).text = data.materialName
        val fileItems = data.fileItems
        // Only the first file item is loaded; a null or empty list leaves the image view unset.
        if (null != fileItems && fileItems.isNotEmpty()) {
            fileItems.first().let {
                // A missing size becomes "0", and myToLong gets a fallback of 0 for text it cannot
                // parse; a missing MD5 is passed as an empty string.
                CResourceManager.getResource(this, findViewById<PhotoView>(R.id.zoomIV), it.fileUrl
                        ?: "", (it.fileSize ?: "0").myToLong(0), it.fileMd5 ?: "")
            }
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // The base handling runs first, then the shared request-failure handling.
        handleRequestFailure(failure)
    }
}
