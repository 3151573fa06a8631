/*
 * Shows the screen after a video clip is made and lets the user share it. A material ID is read
 * from the launching intent, and MaterialDetailViewModel is asked for that material's details.
 * When the reply arrives, the first file URL, the name and the preview image are stored, and the
 * image is shown. Three share buttons build a web-link share from those stored values when tapped,
 * so a tap before the reply uses the default title and an empty preview.
 */
package com.dalvator.teacher.modules.tool.video

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.share.MINE_SHARE_MEDIA
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import kotlinx.android.synthetic.main.activity_video_edit_after.*
import org.koin.android.viewmodel.ext.android.getViewModel

class VideoEditAfterActivity : BaseActivity() {


    companion object {
        const val KEY_FILE_PATH = "key_file_path"
        /**
         * Both keys hold the same string, so the ID is found whichever of the two the caller used.
         */
        const val KEY_MATERIAL_ID = "key_file_path"

        const val WEIXIN = 0
        const val WEIXIN_CIRCLE = 1
        const val QQ = 2



    }

    //视频ID
    private lateinit var mMaterialId: String

    /**
     * Set only when the detail reply arrives; a share tap before that shares an empty link.
     */
    private var mFilePath: String = ""
    private val mViewModel: MaterialDetailViewModel by lazy {
        getViewModel(MaterialDetailViewModel::class)
    }

    /**
     * This is the default share title, used until a detail reply arrives.
     */
    private var mTitle = "我的课程剪辑"
    private var mPreviewImage = ""

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        mMaterialId = intent.getStringExtra(KEY_FILE_PATH)

    }

    override fun initialize() {
        super.initialize()
        // Observers are attached before initData sends the detail request, so the reply handler is
        // in place when the request starts.
        initViewModel()
        initView()
        initData()
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
    }

    /**
     * A null bean changes nothing; otherwise each field falls back to an empty string, e.g. an
     * empty fileItems list makes getOrNull(0) null so mFilePath becomes "", and a null
     * materialName overwrites the default title with "".
     */
    private fun handleReqMaterialDetailSuc(materialDetailOutClassBean: MaterialDetailOutClassBean?) {
        materialDetailOutClassBean?.let {
            mFilePath = it.fileItems?.getOrNull(0)?.fileUrl ?: ""
            mTitle = it.materialName ?: ""
            mPreviewImage = it.getPreViewImageUrl() ?: ""

            previewIV.loadFromUrl(mPreviewImage)
        }
    }

    private fun initData() {
        // With an empty ID no request is made, so shares keep the default title, an empty link and
        // an empty preview.
        if (mMaterialId.isNotEmpty()) {
            mViewModel.requestMaterialDetail(mMaterialId)
        }
    }

    private fun initView() {
        title_view.setOnBackClickListener {
            finish()
        }

        wx.setNoDoubleClickCallback {
            // Values are read at tap time, so a tap after the reply uses the loaded link, title
            // and image; the last text joins a fixed label with the title.
            val shareInfo = ShareInfo.newH5ShareInfo(
                mFilePath, mTitle, mPreviewImage, "我的视频剪辑：$mTitle"
            )
            ShareHelper.share(this, shareInfo, MINE_SHARE_MEDIA.WEIXIN)
        }
        // This sends the same content as the wx button, with the WEIXIN_CIRCLE target.
        wxCircle.setNoDoubleClickCallback {
            val shareInfo = ShareInfo.newH5ShareInfo(
                mFilePath,
                mTitle,
                mPreviewImage,
                "我的视频剪辑：$mTitle"
            )
            ShareHelper.share(this, shareInfo, MINE_SHARE_MEDIA.WEIXIN_CIRCLE)
        }

        // This sends the same content again, with the QQ target.
        qq.setNoDoubleClickCallback {
            val shareInfo = ShareInfo.newH5ShareInfo(
                mFilePath,
                mTitle,
                mPreviewImage,
                "我的视频剪辑：$mTitle"
            )
            ShareHelper.share(this, shareInfo, MINE_SHARE_MEDIA.QQ)
        }

    }


    override fun handleFailure(failure: Failure) {

    }

    override fun layoutId(): Int {
        return R.layout.activity_video_edit_after
    }
}
