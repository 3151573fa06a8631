/*
 * Carries out the edit, rename, copy, move, delete and introduction actions of a material
 * operation panel for a SelfMaterialListFragment. It reads the selected directories and materials
 * from the fragment's two selection arrays. Single-item actions use only the entry at index 0 and
 * return early when the matching array is empty. Copy and move open a MaterialDirSelectManager,
 * refuse selected directories as targets, and send both selections to the fragment's detail view
 * model once a target is confirmed. Rename and delete call showProgress before their request, and
 * nothing here hides it again.
 */
package com.dalvator.teacher.modules.material.mymaterial

import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.dirselect.MaterialDirSelectManager
import com.dalvator.teacher.platform.navigation.Navigator

/**
 * Holds no state of its own beyond the fragment reference; every call reads the fragment's
 * selection as it is at that moment.
 */
class SelfMaterialEditAction(val fragment: SelfMaterialListFragment): MaterialMultOperatePanel.IMaterialEditAction {

    /**
     * Only TYPE_SINGLE_MATERIAL opens the material editor; any other type does nothing.
     */
    override fun edit(type: Int) {
        when (type) {
            MaterialMultOperatePanel.TYPE_SINGLE_MATERIAL -> {
                if (fragment.mSelectMaterialSparesArray.size() == 0) {
                    return
                }
                val bean = fragment.mSelectMaterialSparesArray.valueAt(0) as MaterialBriefBean
                // A material without an id is skipped silently rather than opening the editor with
                // an empty id.
                if (bean.materialId != null) {
                    Navigator.showMaterialEditActivity(fragment.requireActivity(), bean.materialId ?: "")
                }
            }
        }
    }

    /**
     * A single directory is renamed through the fragment's mViewModel and a single material
     * through mMaterialDetailViewModel; any other type does nothing.
     */
    override fun rename(type: Int) {
        when (type) {
            MaterialMultOperatePanel.TYPE_SINGLE_DIR -> {
                if (fragment.mSelectDirSparesArray.size() == 0) {
                    return
                }
                val bean = fragment.mSelectDirSparesArray.valueAt(0) as DirBean
                MyEditDialog(fragment.requireActivity())
                        .setTitle("重命名文件夹")
                        .setDefaultContentText(bean.dirName)
                        .setEditFinishListener { content ->
                            if (content.isEmpty()) {
                                // An empty name only shows a toast, so no progress is shown and no
                                // request is sent.
                                ToastUtils.showToast("文件夹名不能为空")
                            } else {
                                // A directory with a null or empty id is only logged, without
                                // showing progress; the !! below depends on this check.
                                if (bean.dirId.isNullOrEmpty()) {
                                    Logger.d("dirId  is  null")
                                } else {
                                    fragment.showProgress()
                                    fragment.mViewModel.requestUpdateDirName(bean.dirId!!, content)
                                }
                            }
                        }
                        .show()
            }
            MaterialMultOperatePanel.TYPE_SINGLE_MATERIAL -> {
                if (fragment.mSelectMaterialSparesArray.size() == 0) {
                    return
                }
                val bean = fragment.mSelectMaterialSparesArray.valueAt(0) as MaterialBriefBean
                MyEditDialog(fragment.requireActivity())
                        .setTitle("重命名")
                        .setDefaultContentText(bean.materialName)
                        .setEditFinishListener { content ->
                            if (content.isEmpty()) {
                                ToastUtils.showToast("文件名不能为空")
                            } else {
                                fragment.showProgress()
                                // The material id and raw material id fall back to empty strings
                                // when null, and the new name is passed last with null as the
                                // third argument.
                                fragment.mMaterialDetailViewModel.requestEditRawMaterial(bean.materialId ?: "",
                                        bean.rawMaterialId ?: "",null,content)
                            }
                        }
                        .show()
            }
        }

    }

    /**
     * The type only affects which clicked directories are refused; the completion request always
     * sends both selection arrays.
     */
    override fun copy(type: Int) {
        MaterialDirSelectManager(fragment.requireActivity(), MaterialDirSelectManager.OPERATE_TYPE_COPY)
                .setOnDirItemClickListener { dirId ->
                    // a selected directory can't be picked as the target
                    when (type) {
                        MaterialMultOperatePanel.TYPE_MULT,
                        MaterialMultOperatePanel.TYPE_SINGLE_DIR,
                        MaterialMultOperatePanel.TYPE_MULT_DIR -> {
                            var res = true
                            val array = fragment.mSelectDirSparesArray
                            // Compares the key of each selected directory, turned into a string,
                            // with the clicked id. For example, with selected keys 12 and 40,
                            // clicking "40" returns false and clicking "7" returns true.
                            for (index in 0 until array.size()) {
                                val key = array.keyAt(index)
                                val value = (array.valueAt(index) as DirBean)
                                if (key.toString() == dirId) {
                                    res = false
                                }
                            }
                            return@setOnDirItemClickListener res
                        }
                        else -> {
                            // When only materials are selected there is no directory to exclude,
                            // so every clicked directory is accepted.
                            return@setOnDirItemClickListener true
                        }
                    }
                }.setOnCompleteListener { dirId ->
                    if(dirId == fragment.mCurrDirId){
                        // Picking the directory currently shown returns false and sends no
                        // request; the boolean is handed back to MaterialDirSelectManager as the
                        // listener's result.
                        false
                    }else{
                        fragment.mMaterialDetailViewModel.requestCopyDirsContents(dirId,
                                fragment.mSelectDirSparesArray.toArrayList(),
                                fragment.mSelectMaterialSparesArray.toArrayList())

                        true}
                }.show()
    }

    /**
     * Uses the same target checks as copy, but a confirmed target triggers requestMoveDirsContents
     * instead.
     */
    override fun move(type: Int) {
        MaterialDirSelectManager(fragment.requireActivity(), MaterialDirSelectManager.OPERATE_TYPE_MOVE)
                .setOnDirItemClickListener { dirId ->
                    // a selected directory can't be picked as the target
                    when (type) {
                        MaterialMultOperatePanel.TYPE_MULT,
                        MaterialMultOperatePanel.TYPE_SINGLE_DIR,
                        MaterialMultOperatePanel.TYPE_MULT_DIR -> {
                            var res = true
                            val array = fragment.mSelectDirSparesArray
                            for (index in 0 until array.size()) {
                                val key = array.keyAt(index)
                                val value = (array.valueAt(index) as DirBean)
                                if (key.toString() == dirId) {
                                    res = false
                                }
                            }
                            return@setOnDirItemClickListener res
                        }
                        else -> {
                            return@setOnDirItemClickListener true
                        }
                    }
                }.setOnCompleteListener { dirId ->
                    if(dirId == fragment.mCurrDirId){
                    false
                    }else{
                    fragment.mMaterialDetailViewModel.requestMoveDirsContents(dirId,
                            fragment.mSelectDirSparesArray.toArrayList(),
                            fragment.mSelectMaterialSparesArray.toArrayList())
                    true}
                }.show()
    }

    /**
     * Ignores the type and deletes everything in both selection arrays in one request, after
     * showing progress.
     */
    override fun delete(type: Int) {
        fragment.showProgress()
        fragment.mViewModel.deleteDirContents(fragment.mSelectDirSparesArray.toArrayList(), fragment.mSelectMaterialSparesArray.toArrayList())
    }

    override fun introduction(type: Int) {
        when(type){
            // Only TYPE_SINGLE_MATERIAL opens the base-info editor; any other type does nothing.
            MaterialMultOperatePanel.TYPE_SINGLE_MATERIAL ->{
                if (fragment.mSelectMaterialSparesArray.size() == 0) {
                    return
                }
                val bean = fragment.mSelectMaterialSparesArray.valueAt(0) as MaterialBriefBean
                if (bean.materialId != null) {
                    // The MaterialEditBean is filled from the selected brief bean, so the editor
                    // opens with its current name, introduction, grade, subject, term and public
                    // flag.
                    Navigator.showMaterialBaseInfoEditActivity(fragment.requireActivity(), MaterialEditBean(
                            bean.materialId ?: "",
                            newMaterialName = bean.materialName,
                            newMaterialIntroduce = bean.introduce,
                            gradeName = bean.gradeName,
                            subjectName = bean.subjectName,
                            courseTermName = bean.courseTermName,
                            isPublic = bean.isPublic()
                            )
                    )
                }
            }
        }
    }

}
