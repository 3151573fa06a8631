/*
 * On a view click, builds a menu with three entries labelled from string resources, each bound to
 * an action that sets the fragment's material type and reloads data.
 */
package com.dalvator.teacher.modules.material.mymaterial

import android.view.View
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.teacher.R

//菜单点击选择讲义类型
class MaterialTypeMenuClick(val fragment: SelfMaterialListFragment):(View)->Unit{
    override fun invoke(it: View) {
        // Each action receives this object to reach the fragment, and requireActivity means the
        // fragment must be attached when clicked.
        MyMenuDialog.newInstance()
                .addMenuItem(MyMenuDialog.MenuItem(fragment.getString(R.string.all_material), MaterialTypeAllSelect(this)))
                .addMenuItem(MyMenuDialog.MenuItem(fragment.getString(R.string.document), MaterialTypeDocumentSelect(this)))
                .addMenuItem(MyMenuDialog.MenuItem(fragment.getString(R.string.video), MaterialTypeVideoSelect(this)))
                .show(fragment.requireActivity())
    }
}
