/*
 * Coordinates a path-selection flow: callers chain the listener setters, then show() registers
 * this instance in the companion slot and opens the selection screen. The flow ends through
 * cancel() or complete(), which post true to finish, run the matching listener and clear the slot.
 */
package com.dalvator.teacher.modules.material.pathselect

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.platform.navigation.Navigator

class MaterialPathSelectManager(private val activity: Activity) {

    companion object {
        const val FINISH_DELAY = 200L
        const val ROOT_DIR_ID = ""
        /**
         * Holds the manager registered by the latest show(); getInstance() returns null before
         * that and again after cancel() or complete().
         */
        private var mMaterialPathSelectManager: MaterialPathSelectManager? = null
        fun getInstance(): MaterialPathSelectManager? {
            return mMaterialPathSelectManager
        }
    }

    /**
     * Starts at ROOT_DIR_ID, so isRootDir() stays true until another directory id is assigned.
     */
    var nextDirId: String = ROOT_DIR_ID

    // 退出页面通知
    var finish: MutableLiveData<Boolean> = MutableLiveData()

    private var mOnCompleteListener: ((targetDir: DirBean) -> Unit)? = null
    private var mOnCancelListener: (() -> Unit)? = null

    fun getOperateTile(): String = "路径选择"

    fun setOnCompleteListener(onFinishListener: ((targetDir: DirBean) -> Unit)): MaterialPathSelectManager {
        mOnCompleteListener = onFinishListener
        return this
    }

    fun setOnCancelListener(onCancelListener: (() -> Unit)): MaterialPathSelectManager {
        mOnCancelListener = onCancelListener
        return this
    }

    fun show() {
        mMaterialPathSelectManager = this
        Navigator.showMaterialPathSelectActivity(activity)
    }

    fun isRootDir(): Boolean {
        return nextDirId == ROOT_DIR_ID
    }

    fun cancel() {
        // Once the slot is empty, cancel does nothing, so a repeated call does not run the cancel
        // listener again.
        if (mMaterialPathSelectManager != null) {
            finish.value = true
            mOnCancelListener?.invoke()
            mMaterialPathSelectManager = null
        }
    }


    fun complete(targetDir: DirBean) {
        finish.value = true
        mOnCompleteListener?.invoke(targetDir)
        mMaterialPathSelectManager = null
    }

}
