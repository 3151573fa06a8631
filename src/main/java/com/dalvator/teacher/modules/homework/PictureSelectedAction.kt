/*
 * Handles the album library's selection result by using only its first file: an empty or null path
 * shows an error toast, and any other path is sent to the homework editor manager for compositing.
 */
package com.dalvator.teacher.modules.homework

import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.draws.SCDrawLayout

internal class PictureSelectedAction<T>(val fragment: HomeworkCreateVideoFragment):Action<ArrayList<AlbumFile>> {
    override fun onAction(it: ArrayList<AlbumFile>) {
        // first() throws on an empty list, so at least one file must be delivered.
        if (it.first().path.isNullOrEmpty()) {
            fragment.toast("选择图片有误")
        } else {
            HomeworkEditorManager.compositePicture(
                fragment.requireActivity(),
                it.first().path,
                callback = cb@{
                    // The compositing callback can arrive after the view is gone, and a null view
                    // ends it before any fragment state changes.
                    val view = fragment.view ?: return@cb
                    fragment.mMasked = true
                    fragment.resetDataSource(it)
                    view.findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mMaxScalingRatio =
                        3.0f
                }
            )
        }
    }
}
