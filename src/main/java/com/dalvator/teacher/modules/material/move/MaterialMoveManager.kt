/*
 * Carries a move or copy request from a caller to the folder picker. show() stores this manager in
 * a static slot and opens the move screen, which reads materiaMoveManager and walks folders
 * through nextDirId. The screen ends the request with complete() or cancel(). Either ending sets
 * finish to true, calls the matching listener and clears the slot, so the manager can no longer be
 * reached through materiaMoveManager.
 */
package com.dalvator.teacher.modules.material.move

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.dalvator.teacher.platform.navigation.Navigator

typealias OnFinishListener = ((String) -> Unit)
typealias OnCancelListener = (() -> Unit)

class MaterialMoveManager(private val activity: Activity,
                          val operateType: Int,
                          val needMoveId: String,
                          val fileType:Int,
                          private val originDirId:String) {

    companion object {
        val materiaMoveManager: MaterialMoveManager?
            get() = mMaterialMoveManager

        const val OPERATE_TYPE_MOVE = 0
        const val OPERATE_TYPE_COPY = 1

        //根目录id的设置
        const val ROOT_DIR_ID = ""

        const val FILE_TYPE_VALUE_DIR = 0

        const val FILE_TYPE_VALUE_MATERIAL = 1

        private var mMaterialMoveManager: MaterialMoveManager? = null

        const val FINISH_DELAY = 200L

    }

    private var mOnCompleteListener: OnFinishListener? = null
    private var mOnCancelListener: OnCancelListener? = null


    fun setOnCompleteListener(onFinishListener: OnFinishListener): MaterialMoveManager {
        mOnCompleteListener = onFinishListener
        return this
    }

    fun setOnCancelListener(onCancelListener: OnCancelListener): MaterialMoveManager {
        mOnCancelListener = onCancelListener
        return this
    }


    fun show() {
        mMaterialMoveManager = this
        Navigator.showMaterialMoveActivity(activity)
    }

    //当前所在目录的id
    var nextDirId: String = ROOT_DIR_ID

    // Observed by the screen. It is written with value, so cancel() and complete() must run on the
    // main thread.
    var finish = MutableLiveData<Boolean>()


    // True while nextDirId still equals ROOT_DIR_ID, its starting value.
    fun isRootDir(): Boolean {
        return nextDirId.equals(ROOT_DIR_ID)
    }

    fun getOperateTile(): String {
        when (operateType) {
            OPERATE_TYPE_MOVE -> return "移动"
            OPERATE_TYPE_COPY -> return "复制"
        }
        return "未知"
    }

    //是否在当前的目录下
    fun isInDir(dirId:String):Boolean{
        // Compares against the folder the item came from, so the screen can tell when the chosen
        // target is the source folder itself.
        return dirId==originDirId
    }

    fun cancel() {
        finish.value = true
        mOnCancelListener?.invoke()
        mMaterialMoveManager = null
    }

    fun complete(targetDirId: String) {
        finish.value = true
        mOnCompleteListener?.invoke(targetDirId)
        mMaterialMoveManager = null
    }
}
