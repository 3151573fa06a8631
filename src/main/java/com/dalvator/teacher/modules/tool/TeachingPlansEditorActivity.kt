/*
 * Hosts the four teaching-plan editor fragments in one container and moves through them in a fixed
 * order with the title bar's right button, using step as the position of the shown fragment.
 */
package com.dalvator.teacher.modules.tool

import com.biivii.android.fragmentation.core.ISupportFragment
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_coach_teaching_plans.*

class TeachingPlansEditorActivity : BaseActivity() {
    var indexFragment = TeachingPlansEditorIndexFragment()
    var textFragment = TeachingPlansTextEditorFragment()
    var importFragment = TeachingPlansImportEditorFragment()
    var drawFragment = TeachingPlansDrawEditorFragment()
    private var step = 0
    override fun layoutId(): Int = R.layout.activity_coach_teaching_plans

    override fun initialize() {
        titleView.setTitle("新增教案")
        titleView.setRightTitle("下一步")
        // The right button advances to the next fragment in order.
        titleView.setOnRightBtnClickListener {
            val steps = listOf<ISupportFragment>(indexFragment, textFragment, importFragment, drawFragment)
            // Clamped to the last index, e.g. from step 3 minOf(4, 3) keeps drawFragment shown on
            // further clicks.
            step = minOf(step + 1, steps.size - 1)
            showHideFragment(steps[step])
        }
        // Position 0 shows indexFragment first, matching the initial step of 0.
        loadMultipleRootFragment(fragContainerID(), 0, indexFragment, textFragment, importFragment, drawFragment)
    }
}
