/*
 * Shows a text-input dialog for a folder name and passes the entered text to CreateFolderCallback,
 * which reaches the list fragment through this object's fragment field.
 */
package com.dalvator.teacher.modules.material.mymaterial

import androidx.fragment.app.FragmentActivity
import com.dalvator.common.view.MyEditDialog

//新建文件夹
class AddMaterialFolderCreate(val fragment: SelfMaterialListFragment, val activity: FragmentActivity): () -> Unit {
    override fun invoke() {
        MyEditDialog(activity)
                .setTitle("新建文件夹")
                .setHint("请输入文件夹名称")
                .setEditFinishListener(CreateFolderCallback(this))
                .show()
    }
}
