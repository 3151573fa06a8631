/*
 * Opens the local file picker on the fragment's activity. When a file comes back, it shows
 * progress and uploads the file through uploadTextFileImage. A null result does nothing and shows
 * no progress.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.material.localfileselect.MaterialLocalFileSelectManager

import java.io.File

class LocalFileSelectAction(private val fragment: CourseCreateNew2Fragment) : () -> Unit {
    override fun invoke() {
        MaterialLocalFileSelectManager(fragment.requireActivity())
                .setOnCompleteListener { localFileBean ->
                    localFileBean?.apply {
                        fragment.showProgress()
                        fragment.mMaterialUploadViewModel.uploadTextFileImage(File(localFileBean.filePath), null)
                    }
                }
                .show()
    }
}
