/*
 * Opens the local file picker with its default type and, if a file is chosen, opens the material
 * creation screen with mode 1 and the file's path.
 */
package com.dalvator.teacher.modules.material.mymaterial

import androidx.fragment.app.FragmentActivity
import com.dalvator.teacher.modules.material.localfileselect.MaterialLocalFileSelectManager
import com.dalvator.teacher.platform.navigation.Navigator

//本地文件导入
class AddMaterialLocalFileSelect(val activity: FragmentActivity): () -> Unit {
    override fun invoke() {
        val selector = MaterialLocalFileSelectManager(activity)
        selector.setOnCompleteListener {
            // A null result leaves everything unchanged.
            if (it != null) {
                Navigator.showMaterialCreateActivity(activity, 1, it.filePath)
            }
        }.show()
    }
}
