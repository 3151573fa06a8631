/*
 * Holds one pending local-file pick across screens. show() parks this object in a static slot and
 * opens the picking screen, which can reach it through instance. That screen records a choice with
 * select() and ends the pick with compelte(). compelte() clears the slot, hands the last selected
 * bean (or null if nothing was selected) to the listener, then drops the listener so it fires at
 * most once.
 */
package com.dalvator.teacher.modules.material.localfileselect

import android.app.Activity
import com.dalvator.teacher.modules.material.bean.MaterialLocalFileBean
import com.dalvator.teacher.platform.navigation.Navigator

typealias OnCompleteListener = ((MaterialLocalFileBean?) -> Unit)

class MaterialLocalFileSelectManager(private val activity: Activity,val type:Int = TYPE_FILE) {

    companion object {
        /**
         * Non-null only between show() and compelte(); a later show() on another manager replaces
         * the one stored here.
         */
        val instance: MaterialLocalFileSelectManager?
            get() = mMaterialLocalFileSelectManager


        const val TYPE_FILE = 0

        const val TYPE_AUDIO = 1

        private var mMaterialLocalFileSelectManager: MaterialLocalFileSelectManager? = null

    }


    private var mOnCompleteListener: OnCompleteListener? = null

    private var mSelectFileBean: MaterialLocalFileBean? = null


    fun setOnCompleteListener(onCompleteListener: OnCompleteListener): MaterialLocalFileSelectManager {
        mOnCompleteListener = onCompleteListener
        return this
    }

    fun getTitle():String{
        when(type){
            TYPE_FILE->return  "全部文件"
            TYPE_AUDIO->return "全部音频"
        }
        return "全部文件"
    }

    fun show() {
        mMaterialLocalFileSelectManager = this
        Navigator.showMaterialAddLocalFileActivity(activity)
    }

    fun select(fileBean: MaterialLocalFileBean) {
        // Each call overwrites the earlier choice, so only the last selected file reaches the
        // listener.
        mSelectFileBean = fileBean
    }

    fun compelte() {
        mMaterialLocalFileSelectManager = null
        mOnCompleteListener?.invoke(mSelectFileBean)
        mOnCompleteListener = null
        mMaterialLocalFileSelectManager=null
    }

}
