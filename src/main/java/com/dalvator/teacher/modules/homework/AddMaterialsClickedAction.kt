/*
 * When invoked, builds a material picker, connects it to the fragment's material list view model
 * and its selection handler, then adds it to the fragment's add-material layout and shows that
 * layout.
 */
package com.dalvator.teacher.modules.homework

import android.widget.RelativeLayout

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.material.SCMaterialContainerLayout

internal class AddMaterialsClickedAction(val fragment: HomeworkCreateVideoFragment):Function0<Unit> {
    override fun invoke() {
        val materialContainerLayout = SCMaterialContainerLayout(fragment.context!!)
        materialContainerLayout.initViewModel(fragment.mMaterialListViewModel)
        materialContainerLayout.setSelectedMaterialListener(fragment::handleUserSelectedMaterial)
        // Closing only hides the host layout and leaves the picker attached, so every later invoke
        // adds another picker to the same layout.
        materialContainerLayout.setOnCloseListener {
            fragment.view!!.findViewById<RelativeLayout>(R.id.addMaterialLayout).beGone()
        }
        fragment.view!!.findViewById<RelativeLayout>(R.id.addMaterialLayout).addView(materialContainerLayout)
        fragment.view!!.findViewById<RelativeLayout>(R.id.addMaterialLayout).beVisible()
    }
}
