/*
 * Holds the mode and callbacks for moving or copying into a chosen material directory. Callers set
 * listeners through the chained setters and then call show. show stores this instance in a
 * companion field, which the picker screen reads through materiaMoveManager, and then opens the
 * picker activity. The field stays set until cancel runs or complete is handled.
 */
package com.dalvator.teacher.modules.material.dirselect

import android.app.Activity

import com.dalvator.teacher.platform.navigation.Navigator

class MaterialDirSelectManager(private val activity: Activity,val operateType: Int){

    companion object{
        const val OPERATE_TYPE_MOVE = 0
        const val OPERATE_TYPE_COPY = 1

        const val FILE_TYPE_VALUE_DIR = 0
        const val FILE_TYPE_VALUE_MATERIAL = 1

        const val ROOT_DIR_ID=""

        const val FINISH_DELAY=200L

        /**
         * Only one manager is shared at a time, and a later show replaces it.
         */
        private var mMaterialMoveManager:MaterialDirSelectManager?=null

        val materiaMoveManager get() = mMaterialMoveManager
    }

    var nextDirId=""

    private var mOnCancelListener:(()->Unit)?=null
    fun setOnCancelListener(onCancelListener: () -> Unit):MaterialDirSelectManager{
        mOnCancelListener=onCancelListener
        return this
    }

    private var mOnDirItemClickListener:((String)->Boolean)?=null
    fun setOnDirItemClickListener(listener:(String)->Boolean):MaterialDirSelectManager{
        mOnDirItemClickListener=listener
        return this
    }
    private var mOnCompleteListener:((String)->Boolean)?=null
    fun setOnCompleteListener(onFinishListener:(String)->Boolean):MaterialDirSelectManager{
        mOnCompleteListener=onFinishListener
        return this
    }

    fun show(){
        mMaterialMoveManager=this
        Navigator.showMaterialDirSelectActivity(activity)
    }

    fun isRootDir(dirId:String)= dirId== ROOT_DIR_ID
    /**
     * Gives the title word for the mode: move, copy, or unknown for any other operateType.
     */
    fun getOperateTile()= when(operateType){
        OPERATE_TYPE_MOVE->
            "移动"
        OPERATE_TYPE_COPY->
            "复制"
        else-> "未知"
    }

    fun cancel(){
        mOnCancelListener?.invoke()
        mMaterialMoveManager=null
    }

    fun onDirItemClick(dirId:String):Boolean{
        // With no listener set, a click reports false.
        return mOnDirItemClickListener?.invoke(dirId)?:false
    }

    fun complete(targetDirId:String):Boolean{
        val  isHandle=mOnCompleteListener?.invoke(targetDirId)
        // A false or null result leaves the shared instance in place, so complete can be called
        // again.
        if(isHandle==true) {
            mMaterialMoveManager=null
        }
        return isHandle ?:false
    }
}
