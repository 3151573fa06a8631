package com.dalvator.teacher.modules.tool

import com.biivii.android.fragmentation.core.ISupportFragment
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_coach_teaching_plans.*

import kotlin.random.Random

class TeachingPlansEditorActivity : BaseActivity() {
    var indexFragment = TeachingPlansEditorIndexFragment()
    var textFragment = TeachingPlansTextEditorFragment()
    var importFragment = TeachingPlansImportEditorFragment()
    var drawFragment = TeachingPlansDrawEditorFragment()
    override fun layoutId(): Int = R.layout.activity_coach_teaching_plans

    override fun initialize() {
        titleView.setTitle("新增教案")
        titleView.setRightTitle("下一步")
        // The right button switches between the fragments already added to the manager.
        titleView.setOnRightBtnClickListener {
            val fragment = supportFragmentManager.fragments[Random.nextInt(0, supportFragmentManager.fragments.size)]
            showHideFragment(fragment as ISupportFragment)
        }
        // All four fragments are loaded into one container together. Position 0, the index
        // fragment, is shown first.
        loadMultipleRootFragment(fragContainerID(), 0, indexFragment, textFragment, importFragment, drawFragment)
    }
}
