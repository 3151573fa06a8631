/*
 * Coordinates a material-picking dialog by holding the current picks and the materials that may
 * not be picked, each kept in a SparseArray keyed by the material id as an Int, and by switching
 * which child fragment the dialog shows. Callers set it up through chained setters and then call
 * show(), which stores the instance in the companion so the companion getter returns it while the
 * dialog is open. Picks pass through updateSelection, and compelte gives the completion listener a
 * list built from the picks. The disabled set is rebuilt from the supplier lambda each time it is
 * refreshed.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseDialogFragment
import java.util.Collections

class MaterialSelectPanelManager(
    private val activity: BaseActivity,
    private val isCanEdit: Boolean = true,//是否可编辑
    private val isAddNew: Boolean = false,//直接显示cc或本地
    val isShowAddButton: Boolean = false,
    val isFromCreateCoursePage: Boolean = false,
    val isRecordCourse: Boolean = false,
    val isOnlySelectVideoMaterial: Boolean = false,
) {
    /**
     * Set to true by compelte after the completion listener has run; setting value must happen on
     * the main thread.
     */
    var finish = MutableLiveData<Boolean>()
    /**
     * Receives the materialId of every bean passed to updateSelection, whether it was picked or
     * unpicked.
     */
    var singleSelectChange = MutableLiveData<String>()//更新单选
    /**
     * Keys come from String.toInt(), so an id that does not parse throws in updateSelection; the
     * same id twice replaces the earlier bean.
     */
    private val mSelectSparseArray = SparseArray<MaterialBriefBean>()//选中的资料  key = materialId
    /**
     * Keys come from myToInt(0); rebuilt from scratch by setDisenableSelectList.
     */
    private val mDisenableSparseArray: SparseArray<MaterialBriefBean> = SparseArray<MaterialBriefBean>()//不可选的资料
    private var mIsSingleSelect = false//单选
    private var mOnCompleteListener: ((ArrayList<MaterialBriefBean>) -> Unit)? = null
    private var mDialog: MaterialSelectFragmentDialog? = null
    private var mOnExitListener: (() -> Unit)? = null
    private var mOnClickedAddMaterials: (() -> Unit)? = null
    private var mOnSingleDeleteListener: ((bean: MaterialBriefBean) -> Unit)?=null
    private var mDisableSelectListGeter: (() -> ArrayList<MaterialBriefBean>)? = null
    private var mOnRequestUpdateDisSelectListListener:(()->Unit)?=null


    companion object {
        val FINISH_DELAY = 200L
        /**
         * Set by show and updateMaterialListFragment, and cleared in the dismiss listener; while
         * set it keeps this manager and its activity reachable.
         */
        private var mMaterialSelectPanelManager: MaterialSelectPanelManager?=null
        fun getMaterialSelectPanelManager():MaterialSelectPanelManager?{
            return mMaterialSelectPanelManager
        }
    }


    fun setOnCompleteListener(onCompleteListener:(list:ArrayList<MaterialBriefBean>)->Unit): MaterialSelectPanelManager {
        this.mOnCompleteListener = onCompleteListener
        return this
    }

    fun updateMaterialListFragment() {
        mMaterialSelectPanelManager=this
        updateDisableSelectList()
    }


    fun show(isFromEditCoursePage:Boolean=false) {
        mMaterialSelectPanelManager=this
        mDialog = MaterialSelectFragmentDialog()
        // After dismissal, a later compelte has no completion listener to call; the exit listener
        // runs last, after the state is reset.
        mDialog?.setOnDismissListener {
           mOnCompleteListener=null
            mMaterialSelectPanelManager=null
            mDialog=null
            mOnExitListener?.invoke()
        }
        mDialog?.show(
            activity.supportFragmentManager, "00"
        )

    }

    fun isAlreadySelect(bean: MaterialBriefBean): Boolean {
        return try {
            // The elvis binds tighter than >=, so this reads (index ?: -1) >= 0; a null id gives
            // false, and an id such as "abc" makes toInt throw, which is logged and gives false.
            bean.materialId?.let { mSelectSparseArray?.indexOfKey(it.toInt())?:-1 >= 0 }?:false
        } catch (e: Exception) {
            Logger.e("toInt()    error")
            false
        }
    }

    fun setHintSelectList(list: List<MaterialBriefBean>?): MaterialSelectPanelManager {
        if (!list.isNullOrEmpty()) {
            for (bean in list) {
                // Each bean goes through updateSelection, so setIsSingleSelect must be called
                // first; in single-select mode only the last bean of the list stays picked.
                bean.isLocalSelect = true
                updateSelection(bean)
            }
        }
        return this
    }


    fun updateSelection(bean: MaterialBriefBean): Boolean {
        // A null isLocalSelect counts as unpicking.
        val isSelectDone = if (bean.isLocalSelect==true) {
            // Earlier beans get their flag cleared before the array is emptied, so no bean is left
            // marked as picked without being stored.
            if (mIsSingleSelect) {
                val size = mSelectSparseArray.size()
                for (i in 0 until size) {
                    mSelectSparseArray.valueAt(i).isLocalSelect = false
                }
                mSelectSparseArray.clear()
            }
            // Returns true only when the bean was stored; a null id returns false, although in
            // single-select mode earlier picks have already been dropped.
            bean.materialId?.let {
                mSelectSparseArray.append(it.toInt(),bean)
                true
            }?:false
        } else {
            // Unpicking always returns false, even when the id was found and removed.
            bean.materialId?.let {
                val id = it.toInt()
                val isSelected = mSelectSparseArray.indexOfKey(id) >= 0
                if (isSelected) {
                    mSelectSparseArray[id].isLocalSelect = false
                    mSelectSparseArray.remove(id)
                }
            }
            false
        }
        singleSelectChange.value=bean.materialId
        return isSelectDone


    }


    fun getSelectedList(): List<MaterialBriefBean> {
        return mSelectSparseArray.toArrayList()
    }

    /**
     * Disabled beans come first, then picks; an id found in both arrays appears twice.
     */
    fun getDisenableSelectAndSelectedList(): List<MaterialBriefBean> {
        return ArrayList<MaterialBriefBean>().apply {
            addAll(mDisenableSparseArray.toArrayList())
            addAll(mSelectSparseArray.toArrayList())
        }
    }

    fun setIsSingleSelect(isSingleSelect: Boolean): MaterialSelectPanelManager {
        this.mIsSingleSelect = isSingleSelect
        return this
    }

    /**
     * Also rebuilds the disabled array as a side effect; with no supplier the array is emptied and
     * an empty list is returned.
     */
    fun getDisableSelectList():List<MaterialBriefBean>{
        val list = mDisableSelectListGeter?.invoke()
        setDisenableSelectList(list)
        return list ?: Collections.emptyList()
    }

    fun setDisenableSelectList(list: List<MaterialBriefBean>?): MaterialSelectPanelManager {
        // Clearing first drops stale entries; beans with a null id are skipped and left untouched,
        // and the others get isCanLocalSelect set to false.
        mDisenableSparseArray?.clear()
        if (!list.isNullOrEmpty()) {
            for (bean in list) {
                bean?.let { material ->
                    material.materialId?.let {
                        material.isCanLocalSelect = false
                        try {
                            mDisenableSparseArray.append(it.myToInt(0), material)
                        } catch (e: Exception) {
                            Logger.e("toInt()    error")
                        }


                    }
                }

            }
        }
        return this
    }

    fun isCanSelect(bean: MaterialBriefBean): Boolean {
        return try {
            // Reads !((index ?: 0) >= 0), so the result is true only when the id is absent; for
            // example, with "12" in the disabled array this returns false, while a null id or a
            // parse failure returns true.
            bean.materialId?.let { !(mDisenableSparseArray?.indexOfKey(it.myToInt(0)) ?: 0 >= 0) }
                ?: true
        } catch (e: Exception) {
            Logger.e("toInt()    error")
            true
        }
    }

    /**
     * The listener gets the list before finish is set; unless the dialog was opened from the
     * create-course page, it then switches to the selected-list fragment.
     */
    fun compelte() {
        mOnCompleteListener?.invoke(mSelectSparseArray.toArrayList())
        finish.value=true
        if(!isFromCreateCoursePage)
        showSelectedListFragment()
    }

    fun showAlreadySelectedList(selfFragment: BaseDialogFragment) {
        // Pairs with backFormAlreadySelectedFragment, which removes the same selfFragment again.
        mDialog?.addFragment(selfFragment, MaterialSelectPanelSelectedListFragment())
    }

    fun showAddMain() {
        mDialog?.showFragment(MaterialSelectPanelMainFragment())
    }

    fun showSelectPanelCourseFolders(fromEditCoursePage:Boolean) {
        mDialog?.showFragment(MaterialSelectPanelCourseFoldersFragment.newInstance(fromEditCoursePage))
    }

    fun showDirFragment(dirId: String, dirTitle: String = "",isfromEditCoursePage:Boolean) {
        mDialog?.showFragment(MaterialSelectPanelSingleListFragment.newInstance(dirId, dirTitle,isfromEditCoursePage))
    }

    fun showCourseFolderDetailFragment(courseScheduleId: String, titleStr: String, isFromEditCoursePage: Boolean) {
        mDialog?.showFragment(MaterialSelectPanelCourseFolderDetailFragment.newInstance(courseScheduleId, titleStr, isFromEditCoursePage))
    }

    fun showSelectedListFragment() {
        // The disabled array is refreshed before the fragment is built.
        setDisenableSelectList(mDisableSelectListGeter?.invoke())
        val fragment = MaterialSelectedListFragment.newInstance(
            isCanEdit,
            isShowAddButton,
            isRecordCourse
        )
        mDialog?.showFragment(fragment)
      // The click handler only forwards to the listener set through setOnAddMaterialsListener.
      fragment.setOnAddMaterialsIconClicked {
          mOnClickedAddMaterials?.invoke()
      }
    }


    fun exit() {
        mDialog?.dismiss()
    }


    fun setOnExitListener(listener: (() -> Unit)?): MaterialSelectPanelManager {
        this.mOnExitListener = listener
        return this
    }


    fun setOnAddMaterialsListener(listener: (() -> Unit)?): MaterialSelectPanelManager {
        this.mOnClickedAddMaterials = listener
        return this
    }

    fun updateDisableSelectList() {
        // Refreshes only when a MaterialSelectedListFragment is among the dialog's child
        // fragments, and calls the supplier once for each match.
        mDialog?.childFragmentManager?.fragments?.let { fragments ->
            for (fragmet in fragments) {
                if (fragmet is MaterialSelectedListFragment) {
                    Logger.d("更新资料列表")
                    val list = mDisableSelectListGeter?.invoke()
                    setDisenableSelectList(list)
                    fragmet.updateList(list)

                }
            }
        }
    }

    fun backFormAlreadySelectedFragment(selfFragment: BaseDialogFragment) {
        mDialog?.removeFragment(selfFragment)
    }

    fun setSingleDeleteListener(listener: (bean: MaterialBriefBean) -> Unit): MaterialSelectPanelManager {
        this.mOnSingleDeleteListener = listener
        return this
    }

    /**
     * Only calls the listener; the bean stays in the selection array.
     */
    fun deleteSingleItem(bean: MaterialBriefBean) {
        mOnSingleDeleteListener?.invoke(bean)
    }

    fun setDisableSelectListGeter(geter: (() -> ArrayList<MaterialBriefBean>)?): MaterialSelectPanelManager {
        mDisableSelectListGeter=geter
        return this
    }

    /**
     * isAddNew decides whether the first screen is the add screen or the selected list.
     */
    fun initFirstFragment() {
        if (isAddNew) {
            showAddMain()
        } else {
            showSelectedListFragment()
        }

    }

    fun setOnRequestUpdateDisSelectListListener(listener:()->Unit):MaterialSelectPanelManager{
        mOnRequestUpdateDisSelectListListener=listener
        return this
    }

    /**
     * Only calls the registered listener; the refresh itself happens in updateDisableSelectList.
     */
    fun requestUpdateDisSelectList() {
        mOnRequestUpdateDisSelectListListener?.invoke()
    }
}
