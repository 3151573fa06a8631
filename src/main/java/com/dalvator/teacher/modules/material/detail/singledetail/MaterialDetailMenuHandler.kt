/*
 * Opens a popup menu on each click: intro, edit, copy, move, download and delete, in that order.
 * Each action receives this handler and, through its activity, reads the shown material and calls
 * the view model. A new dialog and new action objects are built on every click.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.view.View

import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.teacher.R

class MaterialDetailMenuHandler(val activity: MaterialDetailActivity): (View) -> Unit{
    override fun invoke(view: View) {
        // 创建一个菜单
        MyMenuDialog
            .newInstance()
            .addMenuItem(MyMenuDialog.MenuItem("简介",MaterialDetailIntroAction(this)))
            .addMenuItem(MyMenuDialog.MenuItem("编辑", MaterialDetailEditAction(this)))
            .addMenuItem(MyMenuDialog.MenuItem(activity.getString(R.string.copy), MaterialDetailCopyAction(this)))
            .addMenuItem(MyMenuDialog.MenuItem( activity.getString(R.string.move), MaterialDetailMoveAction(this)))
            .addMenuItem(MyMenuDialog.MenuItem( activity.getString(R.string.download), MaterialDetailDownloadAction(this)))
            .addMenuItem(MyMenuDialog.MenuItem( activity.getString(R.string.delete), MaterialDetailDeleteAction(this)))
            .show(activity)
    }
}
