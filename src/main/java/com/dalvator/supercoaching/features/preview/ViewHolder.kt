package com.dalvator.supercoaching.features.preview

import com.yanzhenjie.album.widget.photoview.AttacherImageView

/**
 * Views of one page of ImagePreviewAdapter, kept as the page view's tag so a recycled page is
 * bound without another lookup.
 */
class ViewHolder {
    lateinit var mAttacherImageView: AttacherImageView
}
