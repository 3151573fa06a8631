/*
 * Shows a fixed description screen for the video tool: it injects routing arguments, loads the
 * activity_tools_video_description layout and closes when the title bar's back button is tapped.
 */
package com.dalvator.teacher.modules.tool.video

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity

class VideoDescriptionActivity : BaseActivity() {


    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        super.initialize()
        initListener()

    }

    private fun initListener() {
        findViewById<TitleView>(R.id.title_view).setOnBackClickListener {
            finish()
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_tools_video_description
    }
}
