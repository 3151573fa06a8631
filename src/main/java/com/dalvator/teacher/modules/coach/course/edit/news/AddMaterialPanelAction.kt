/*
 * Opens a multi-select material panel for the course fragment and links its callbacks back to that
 * fragment's state. The new panel is stored in mAddMaterialPanelManager and then shown. Choices
 * are passed to addMaterials, single deletions go to removeSelectMaterial, and both completion and
 * exit refresh mMaterialSelectPanelManager.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.extensions.toArrayList
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager

class AddMaterialPanelAction(private val fragment: CourseCreateNew2Fragment) : () -> Unit {
    override fun invoke() {
        fragment.mAddMaterialPanelManager = MaterialSelectPanelManager(fragment.requireActivity() as BaseActivity,
                true, true, false, true)
                .setIsSingleSelect(false)
                .setDisableSelectListGeter {
                    // The lambda runs whenever the panel calls it, so it copies prepareMaterials
                    // as they are at that moment.
                    fragment.mCourseCreateBean.prepareMaterials.toArrayList()
                }
                .setSingleDeleteListener { material: MaterialBriefBean ->
                    fragment.removeSelectMaterial(material)
                }
                .setOnCompleteListener { list ->
                    fragment.addMaterials(list)
                    fragment.mAddMaterialPanelManager?.exit()
                    fragment.mMaterialSelectPanelManager?.updateMaterialListFragment()
                }
                .setOnExitListener {
                    fragment.mAddMaterialPanelManager = null
                    fragment.mMaterialSelectPanelManager?.updateMaterialListFragment()
                }
        // The assertion relies on the assignment just above, since this code clears the field only
        // in the exit listener.
        fragment.mAddMaterialPanelManager!!.show(true)
    }
}
