package com.dalvator.common.utils

import android.app.Activity
import com.yanzhenjie.album.Album

/**
 * The pickers for one photo or one video from the phone's album; callers add onResult and start.
 */
object ResourceSelectFactory {

    fun createSystemImageSingleSelect(activity: Activity) = Album.image(activity).singleChoice().camera(true)

    fun createSystemVideoSingleSelect(activity: Activity) = Album.video(activity).singleChoice().camera(false)
}
