/*
 * Opens the local file picker limited to its audio type and, once a file is chosen, opens the
 * material creation screen with mode 4 and that file's path.
 */
package com.dalvator.teacher.modules.material.mymaterial

import androidx.fragment.app.FragmentActivity
import com.dalvator.teacher.modules.material.localfileselect.MaterialLocalFileSelectManager
import com.dalvator.teacher.platform.navigation.Navigator

//本地文件导入
class AddMaterialAudioSelect(val activity: FragmentActivity): () -> Unit {
    override fun invoke() {
        val selector = MaterialLocalFileSelectManager(activity, MaterialLocalFileSelectManager.TYPE_AUDIO)
        selector.setOnCompleteListener {
            // A null result means nothing was picked, so no screen opens.
            if (it != null) {
                Navigator.showMaterialCreateActivity(activity, 4, it.filePath)
            }
        }.show()
    }
}
