/*
 * Handles the image picker's result using only the first picked file, opening the creation screen
 * in mode 2 when that file exists and otherwise showing a toast.
 */
package com.dalvator.teacher.modules.material.mymaterial

import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile

class ImageSelectAction(private val owner: AddMaterialImageSelect): Action<ArrayList<AlbumFile>> {
    override fun onAction(it: ArrayList<AlbumFile>) {
        // The emptiness check comes first so it[0] is never read from an empty list.
        if (it.isNotEmpty() && FileUtils.isExist(it[0].path)) {
            //选中了图片且图片文件存在
            Navigator.showMaterialCreateActivity(owner.activity, 2, it[0].path)
        } else {
            //选中的图片不存在，或者图片路径不存在
            owner.fragment.toast("所选择的图片不存在，请重新选择")
        }
    }
}
