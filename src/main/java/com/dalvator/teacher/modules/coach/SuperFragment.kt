/*
 * Shows a screen that sits below the status bar, opens the calendar from a header button and hosts
 * a course list fragment in its content container.
 */
package com.dalvator.teacher.modules.coach

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.coach.course.CourseFragment
import com.dalvator.teacher.platform.navigation.Navigator

class SuperFragment : BaseFragment() {
    companion object {
        fun newInstance(): SuperFragment {
            return SuperFragment()
        }
    }

    /**
     * The layout must contain parentView, btnSuperToCalendar and the content container that the
     * code below looks up.
     */
    override fun layoutId(): Int {
        return R.layout.fragment_super
    }

    override fun initialize(rootView: View) {
        // The top padding equals the status bar height. view!! throws if no view has been created
        // yet.
        view!!.findViewById<LinearLayout>(R.id.parentView).setPadding(0,DisplayUtils.getStatusBarHeight(requireContext()),0,0)
        initView()
        initData()
    }

    private fun initView() {
        view!!.findViewById<ImageView>(R.id.btnSuperToCalendar).setOnClickListener {
            Navigator.showCalendarActivity(requireActivity().applicationContext)
        }
        // This R comes from com.dalvator.wuyiteacher, not the imported com.dalvator.teacher.R, so the
        // container id is taken from that package.
        loadRootFragment(com.dalvator.wuyiteacher.R.id.contentContainer,CourseFragment())

    }

    private fun initData() {

    }

}
