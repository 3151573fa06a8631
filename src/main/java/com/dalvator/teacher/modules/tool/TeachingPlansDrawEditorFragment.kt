/*
 * Shows the drawing step of the teaching-plan editor by inflating
 * fragment_coach_teaching_plans_draw; initialize does no setup of its own.
 */
package com.dalvator.teacher.modules.tool

import android.view.View

import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment

class TeachingPlansDrawEditorFragment : BaseFragment() {
    companion object {
        fun newInstance(): TeachingPlansDrawEditorFragment = TeachingPlansDrawEditorFragment()
    }

    override fun initialize(rootView: View) {

    }

    override fun layoutId(): Int = R.layout.fragment_coach_teaching_plans_draw


}
