/*
 * Hands an edited MaterialEditBean back from the series base-info edit screen through a static
 * field. The caller chains setOnCompleteListener and, when editing, initEditInfo, then calls
 * show(). The screen reads instance and getInitEditInfo and ends with complete, which runs the
 * listener, sets finish and clears the field.
 */
package com.dalvator.teacher.modules.material.detail.seriesdetail

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.platform.navigation.Navigator

class MaterialSeriesBaseInfoEditManager(private val activity: Activity) {

    /**
     * Stays true unless initEditInfo runs, and nothing on this object sets it back to true.
     */
    var mIsCreateNew = true

    var finish = MutableLiveData<Boolean>()
    private var mMaterialSeriesEditBean: MaterialEditBean? = null

    private lateinit var mOnCompleteListener: (MaterialEditBean) -> Unit

    fun setOnCompleteListener(onCompleteListener: (MaterialEditBean) -> Unit):MaterialSeriesBaseInfoEditManager {
        this.mOnCompleteListener = onCompleteListener
        return this
    }

    fun show() {
        mMaterialSeriesBaseInfoEditManager = this
        Navigator.showMaterialSeriesBaseInfoEditActivity(activity)
    }

    fun initEditInfo(editInfo: MaterialEditBean):MaterialSeriesBaseInfoEditManager {
        mIsCreateNew = false
        mMaterialSeriesEditBean = editInfo
        return this
    }

    fun getInitEditInfo():MaterialEditBean?{
        return mMaterialSeriesEditBean
    }


    companion object {

        private var mMaterialSeriesBaseInfoEditManager: MaterialSeriesBaseInfoEditManager? = null
        val FINISH_DELAY: Long = 200

        val instance: MaterialSeriesBaseInfoEditManager?
            get() = mMaterialSeriesBaseInfoEditManager
    }


    fun complete(editInfo: MaterialEditBean) {
        // Throws if setOnCompleteListener was never called, because the listener is lateinit.
        mOnCompleteListener(editInfo)
        finish.value = true
        mMaterialSeriesBaseInfoEditManager = null
    }
}
