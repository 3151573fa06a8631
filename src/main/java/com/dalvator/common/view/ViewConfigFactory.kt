package com.dalvator.common.view

import android.graphics.Color
import com.dalvator.common.BaseCommonContext
import com.yanzhenjie.album.api.widget.Widget

/**
 * The looks the app gives to outside pickers.
 */
object ViewConfigFactory {

    /** The album picker when it picks videos: a light bar titled for videos. */
    fun createAlbumWidgetVideo(): Widget =
        Widget.newLightBuilder(BaseCommonContext.appContext)
            .title("选择视频")
            .statusBarColor(Color.WHITE)
            .toolBarColor(Color.WHITE)
            .build()
}
