/*
 * Takes a chosen audio file and, if it is not null, shows the fragment's progress indicator and
 * uploads the file at its path through mMaterialUploadViewModel.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.material.bean.MaterialLocalFileBean

import java.io.File

class AudioSelectCallback(private val fragment: CourseCreateNew2Fragment) : (MaterialLocalFileBean?) -> Unit{
    override fun invoke(audioFile: MaterialLocalFileBean?) {
        audioFile?.apply {
            fragment.showProgress()
            fragment.mMaterialUploadViewModel.uploadMaterialAudio(File(audioFile.filePath), null)
        }
    }
}
