/*
 * Full-screen overlay that walks through guide images with Previous and Next buttons, and closes
 * itself with Close or Finish. The buttons change a shared step index, and showGuide turns that
 * index into which image and buttons are visible. showGuide is not called when the view is built,
 * so the first screen's visibility comes from the inflated layout.
 */
package com.dalvator.teacher.modules.live.panels.guide.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.view_live_class_page_guide_layout.view.*

/**
 * 教室页面引导图显示
 */
class SCLiveClassPageGuideLayout: RelativeLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_page_guide_layout,this)
        // These params are used when a parent adds the overlay without passing params of its own.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        initListener()

        //防止穿透
        setOnClickListener {

        }
    }

    // Only 0 and 1 have a branch in showGuide; any other value leaves all visibility as it was.
    private var showIndex = 0

    private fun initListener() {

        previousButton.setNoDoubleClickCallback {
            showIndex -= 1
            showGuide()
        }

        nextButton.setNoDoubleClickCallback {
            showIndex += 1
            showGuide()
        }

        // Close and Finish both hide the overlay and then detach it from the ViewGroup that holds
        // it.
        closeButton.setNoDoubleClickCallback {
            beGone()
            (parent as ViewGroup).removeView(this)
        }

        finishButton.setNoDoubleClickCallback {
            beGone()
            (parent as ViewGroup).removeView(this)
        }
    }

    private fun showGuide() {
        when(showIndex) {
            // First step: the teacher image with Next only, since there is no earlier step.
            0 -> {
                teacherGuideImage.beVisible()
                teachingGuideImage.beGone()
                slideGuideImage.beGone()
                previousButton.beGone()
                nextButton.beVisible()
                finishButton.beGone()
            }

            // Last step: the slide image with Previous and Finish. Next is hidden, so the buttons
            // cannot move the index past 1. The teaching image stays hidden in both steps.
            1 -> {
                teacherGuideImage.beGone()
                teachingGuideImage.beGone()
                slideGuideImage.beVisible()
                previousButton.beVisible()
                nextButton.beGone()
                finishButton.beVisible()
            }
        }
    }

}
