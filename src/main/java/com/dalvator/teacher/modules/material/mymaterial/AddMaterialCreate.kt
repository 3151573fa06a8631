/*
 * Opens the material creation screen with mode 0 and no file path whenever this no-argument action
 * is invoked.
 */
package com.dalvator.teacher.modules.material.mymaterial

import androidx.fragment.app.FragmentActivity
import com.dalvator.teacher.platform.navigation.Navigator

// 创建新的讲义
class AddMaterialCreate(private val activity: FragmentActivity):()->Unit {
    override fun invoke() {
        Navigator.showMaterialCreateActivity(activity, 0)
    }
}
