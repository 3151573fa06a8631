/*
 * Carries a material list from a calling activity to MaterialEditSortActivity and carries the
 * reordered result back. show() stores the instance in a static field and starts the activity,
 * which reads the list through getDataList(). compelte() clears that field and then invokes the
 * listener set with setOnCompleteListener.
 */
package com.dalvator.teacher.modules.material.edit.sort

import android.app.Activity

import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.dalvator.teacher.platform.navigation.Navigator

class MaterialEditSortManager(private val activity: Activity, private val mlist:ArrayList<FileOutClassBean>) {


    private var mOnCompleteListener: ((ArrayList<FileOutClassBean>, lastMovePos:Int) -> Unit)? = null

    /**
     * Returns this so that calls can be chained before show().
     */
    fun setOnCompleteListener(onCompleteListener: (ArrayList<FileOutClassBean>, lastMovePos:Int) -> Unit):MaterialEditSortManager{
        mOnCompleteListener = onCompleteListener
        return this
    }

    fun show() {
        mMaterialEditSortManager = this
        Navigator.showMaterialEditSortActivity(activity)
    }

    fun getDataList() = mlist

    fun compelte(list: ArrayList<FileOutClassBean> , lastMovePos: Int) {
        mMaterialEditSortManager = null
        mOnCompleteListener?.invoke(list, lastMovePos)
    }

    companion object {
        // Instance shared with MaterialEditSortActivity while it is shown
        private var mMaterialEditSortManager: MaterialEditSortManager? = null
        fun getMaterialEditSortManager(): MaterialEditSortManager? {
            return mMaterialEditSortManager
        }
    }
}
