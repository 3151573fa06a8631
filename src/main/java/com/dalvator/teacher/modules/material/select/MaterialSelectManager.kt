/*
 * Holds the state of one material selection session, which the screens share through a static
 * instance: show publishes it and compelte clears it. Callers chain the setters before show: hint
 * list, disabled list, single-select mode and completion callback. The screens then call
 * updateSelection, isAlreadySelect and isCanSelect, and each keys beans by materialId parsed as an
 * Int. compelte passes the selection to the callback and sets finish to true, and both activities
 * observe finish and close.
 */
package com.dalvator.teacher.modules.material.select

import android.app.Activity
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.platform.navigation.Navigator

class MaterialSelectManager(private val activity: Activity) {
    companion object {
        private var mMaterialSelectManager: MaterialSelectManager?=null
        fun getMaterialSelectManager() = mMaterialSelectManager

        /**
         * Both activities read it as their closing delay. Only this class can assign it, and the
         * code here never does.
         */
        var FINISH_DELAY = 200L
            private set
    }

    var finish = MutableLiveData<Boolean>()
    /**
     * Gets the materialId of every bean passed to updateSelection, whether it was added, removed
     * or failed to parse.
     */
    var singleSelectChange = MutableLiveData<String>()

    fun setOnCompleteListener(callback: (result: ArrayList<MaterialBriefBean>) -> Unit): MaterialSelectManager { mOnCompleteListener = callback
        return this
    }

    fun show(isFromEditCoursePage:Boolean = false) {
        // Published before navigating so that the activity's beforeOnCreate finds the instance.
        mMaterialSelectManager = this
        Navigator.showMaterialSelectMainActivity(activity, isFromEditCoursePage)
    }

    var mIsSelectImgOrPptMaterials: Boolean = false

    fun setSelectPptOrImgMaterials(isSelectImgOrPptMaterials: Boolean) :MaterialSelectManager{
        mIsSelectImgOrPptMaterials = isSelectImgOrPptMaterials
        return this
    }
    /**
     * 已经存在的
     */
    fun isAlreadySelect(bean: MaterialBriefBean): Boolean {
        // A materialId that does not parse as an Int is logged and counts as not selected.
        bean?.let {
            bean.materialId?.let {
                try {
                    val id = bean.materialId!!.toInt()
                    if (mSelectSparseArray.indexOfKey(id) >= 0) {
                        return true
                    }
                } catch (e: Exception) {
                    Logger.e("toInt()    error")
                }
            }
        }
        return false
    }

    private lateinit var mOnCompleteListener: (ArrayList<MaterialBriefBean>) -> Unit
    private var mIsSingleSelect = false
    private val mSelectSparseArray = SparseArray<MaterialBriefBean>()
    private val mDisenableSparseArray = SparseArray<MaterialBriefBean>()

    /**
     * 进入时已经有的选择的列表
     */
    fun setHintSelectList(list: List<MaterialBriefBean>?): MaterialSelectManager {
        // Each bean goes through updateSelection, so only beans whose isLocalSelect is true are
        // added. In single-select mode each one replaces the one before it, so setIsSingleSelect
        // must be called first.
        list?.let {
            for (bean in list) {
                //添加内部mSelectSparseArray，可能已经存在的文档，最后返回和覆盖
                updateSelection(bean!!)
            }
        }
        return this
    }

    /**
     * Adds the bean when isLocalSelect is true, with null counting as false; otherwise it removes
     * the bean's id. Returns true only when it added. In single-select mode, with id 5 selected,
     * selecting id 7 sets 5's flag to false, empties the array and stores 7.
     */
    fun updateSelection(bean: MaterialBriefBean): Boolean {
        var added = false
        if (bean.isLocalSelect ?: false) {
            if (mIsSingleSelect) {
                for (i in 0..(mSelectSparseArray.size() - 1)) {
                    //设置 已经选择 为 false
                    mSelectSparseArray.valueAt(i).isLocalSelect = false
                }
                mSelectSparseArray.clear()
            }
            bean?.let {
                bean.materialId?.let {
                    try {
                        // If an equal id is already present, the new bean replaces the stored one.
                        mSelectSparseArray.append(bean.materialId!!.toInt(), bean)
                        added = true
                    } catch (e: Exception) {
                        Logger.e("toInt()    error")
                    }
                }
            }
        } else {
            bean?.let {
                bean.materialId?.let {
                    try {
                        val id = bean.materialId!!.toInt()
                        if (mSelectSparseArray.indexOfKey(id) >= 0) {
                            // Clears the flag on the stored instance, which can be a different
                            // object from the bean passed in.
                            mSelectSparseArray.get(id).isLocalSelect = false
                            mSelectSparseArray.remove(id)
                        }
                    } catch (e: Exception) {
                        Logger.e("toInt()    error")
                    }
                }
            }
        }
        // Runs even when nothing changed. LiveData's value setter must run on the main thread.
        singleSelectChange.value = bean.materialId
        return added
    }

    fun getSelectedList(): List<MaterialBriefBean> = mSelectSparseArray.toArrayList()

    fun setIsSingleSelect(isSingleSelect: Boolean): MaterialSelectManager {
        mIsSingleSelect = isSingleSelect
        return this
    }

    fun setDisenableSelectList(disableSelect: List<MaterialBriefBean>?): MaterialSelectManager {
        disableSelect?.let {
            for (bean in disableSelect) {
                bean?.let {
                    bean.materialId?.let {
                        try {
                            mDisenableSparseArray.append(bean.materialId!!.toInt(), bean)
                        } catch (e: Exception) {
                            Logger.e("toInt()    error")
                        }
                    }
                }
            }
        }
        return this
    }

    /**
     * Ids in the disabled list give false. A null id or one that does not parse gives true.
     */
    fun isCanSelect(bean: MaterialBriefBean): Boolean {
        bean?.let {
            bean.materialId?.let {
                try {
                    val id = bean.materialId!!.toInt()
                    val isDisabled = mDisenableSparseArray.indexOfKey(id) >= 0
                    return !isDisabled
                } catch (e: Exception) {
                    Logger.e("toInt()    error")
                }
            }
        }
        return true
    }

    fun compelte() {
        // Cleared first, so getMaterialSelectManager returns null to both screens from here on.
        // mOnCompleteListener is lateinit, so calling compelte without setOnCompleteListener
        // throws.
        mMaterialSelectManager = null
        mOnCompleteListener.invoke(mSelectSparseArray.toArrayList())
        // Makes the screen whose button was pressed close after the posted delay, and the other
        // one close at once.
        finish.value = true
    }

    fun showSelectedList(activity: Activity){
        Navigator.showMaterialSelectSelectedListMainActivity(activity)
    }

}
