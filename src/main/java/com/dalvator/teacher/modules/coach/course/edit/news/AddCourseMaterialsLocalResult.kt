/*
 * Passes locally selected material items to the fragment as upload tasks; an empty selection adds
 * nothing.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

internal class AddCourseMaterialsLocalResult(val parent: AddCourseMaterialsLocalSelect) :
    (List<MaterialLocalSelectItem>) -> Unit {
    override fun invoke(it: List<MaterialLocalSelectItem>) {
        if (it.isNullOrEmpty()) {
            return
        }
        parent.fragment.addMaterialsUploadTaskList(it)
    }

}
