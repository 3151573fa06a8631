/*
 * Takes the folder name typed in the dialog and asks the view model to create it.
 */
package com.dalvator.teacher.modules.material.mymaterial

class CreateFolderCallback(private val owner: AddMaterialFolderCreate) : (String)->Unit {
    override fun invoke(contentStr: String) {
        // With no current directory id, no request is made.
        owner.fragment.mCurrDirId?.let {
            owner.fragment.mViewModel.requestCreateFolder(it, contentStr)
        }
    }
}
