/*
 * Passes a series' item list to the sort screen and hands the reordered result back to the caller.
 * show stores this instance in a static slot and opens the activity, and the activity reaches the
 * manager through getInstance. compelte clears the slot and calls the listener with the new list
 * and the last move position. cancel only clears the slot. Set the listener before the screen
 * completes.
 */
package com.dalvator.teacher.modules.material.detail.seriesdetail.sort

import android.app.Activity

import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.platform.navigation.Navigator

import java.util.ArrayList

class MaterialSeriesSortManager(
    private val activity: Activity,
    private val materialSerialId: String,
    private val mlist: ArrayList<MaterialBriefBean>
) {

    companion object {

        /**
         * Only one sort session is reachable at a time, and a second show replaces the first.
         */
        private var mMaterialSeriesSortManager: MaterialSeriesSortManager? = null

        fun getInstance():MaterialSeriesSortManager?{
            return mMaterialSeriesSortManager
        }

    }

    fun getMaterialSerialId():String{
        return materialSerialId
    }



    private var mOnCompleteListener: ((ArrayList<MaterialBriefBean>, Int) -> Unit)? = null

    fun setOnCompleteListener(onCompleteListener: (ArrayList<MaterialBriefBean>, Int) -> Unit):MaterialSeriesSortManager{
        this.mOnCompleteListener = onCompleteListener
        return this
    }


    fun show(){
        mMaterialSeriesSortManager = this;
        Navigator.showMaterialSeriesSortActivity(activity)
    }

    fun getDataList():ArrayList<MaterialBriefBean>{
        return mlist
    }

    fun compelte(list: ArrayList<MaterialBriefBean>, lastMovePos:Int){
        mMaterialSeriesSortManager = null
        mOnCompleteListener?.invoke(list,lastMovePos)
    }

    fun cancel(){
        mMaterialSeriesSortManager = null
    }
}
