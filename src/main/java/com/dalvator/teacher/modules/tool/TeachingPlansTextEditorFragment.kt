/*
 * Shows the text step of the teaching-plan editor by inflating fragment_coach_teaching_plans_text;
 * initialize does no setup of its own.
 */
package com.dalvator.teacher.modules.tool

import android.view.View

import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment

class TeachingPlansTextEditorFragment : BaseFragment() {
    companion object {
        fun newInstance(): TeachingPlansTextEditorFragment = TeachingPlansTextEditorFragment()
    }

    override fun initialize(rootView: View) {


    }

    override fun layoutId(): Int = R.layout.fragment_coach_teaching_plans_text
}
