/*
 * Handles the result of the single-image picker: the first picked file is uploaded through the
 * fragment's material upload view model, with progress shown before the call.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.utils.FileUtils
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile
import java.io.File

internal class AddCourseMaterialsImageResult(val parent: AddCourseMaterialsImageSelect) :
    Action<ArrayList<AlbumFile>> {
    override fun onAction(it: ArrayList<AlbumFile>) {
        // An empty pick or a file that no longer exists stops here, and no progress is shown.
        if (it.isNullOrEmpty() || !FileUtils.isExist(it[0].path)) {
            parent.fragment.toast("选择的图片不存在，请重新选择")
            return
        }
        parent.fragment.showProgress()
        parent.fragment.mMaterialUploadViewModel.uploadMaterialImage(File(it[0].path), null)
    }

}
