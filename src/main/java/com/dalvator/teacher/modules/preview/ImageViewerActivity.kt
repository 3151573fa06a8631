/*
 * Displays a swipeable pager of images named by the "imageList" string list in the intent's
 * "bundle" extra. Tapping an image or the close button leaves the screen the same way.
 */
package com.dalvator.teacher.modules.preview

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.StatusBarHelper
import com.dalvator.supercoaching.features.preview.ImagePreviewAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher
import kotlinx.android.synthetic.main.activity_preview_image.*

class ImageViewerActivity: BaseActivity() {

    var bundle: Bundle? = null
    var imageList :ArrayList<String>? = null
    lateinit var imagePreviewAdapter:ImagePreviewAdapter

    override fun layoutId(): Int = R.layout.activity_preview_image

    override fun enableSwipeBack(): Boolean = true

    override fun initialize() {
        super.initialize()

        // The status bar becomes translucent, so the title bar is pushed down by the status bar's
        // height to stay visible below it.
        StatusBarHelper.translucentStatusBar(this,false)
        (titleBar.layoutParams as FrameLayout.LayoutParams).topMargin = DisplayUtils.getStatusBarHeight(this@ImageViewerActivity)

        bundle = intent.getBundleExtra("bundle")

        this.imageList = bundle?.getStringArrayList("imageList")

        // A missing bundle or list gives an empty adapter rather than a crash.
        imagePreviewAdapter = ImagePreviewAdapter(this, imageList ?: ArrayList())
        // A tap on a photo closes the viewer like the back action.
        imagePreviewAdapter.mViewTabListener = (object : PhotoViewAttacher.OnViewTapListener{
            override fun onViewTap(view: View?, x: Float, y: Float) {
                onBackPressedSupport()
            }
        })

        imagePreViewViewPager.adapter =imagePreviewAdapter
        closeBtn.setOnClickListener {
            onBackPressedSupport()
        }

    }

}
