/*
 * Screen for choosing course materials: it inflates its own layout and sets up the title bar. The
 * back button closes the screen, and the right icon is sized and given the add-materials image.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager

/**
 * 课程添加资料 -- 选择资料
 */
class CourseMaterialSelectActivity : BaseActivity() {
    companion object {
        const val COURSE_SCHEDULE_ID = "course_Schedule_Id"
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
    }

    override fun layoutId(): Int {
        return R.layout.activity_course_select_materials_new
    }

    /**
     * Runs the setup steps in a fixed order after the base class's initialization: view model
     * first, then view, list, and data last.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initRecyclerView()
        initData()
    }

    private var mMaterialSelectPanelManager: MaterialSelectPanelManager? = null
    private fun initViewModel() {

    }

    private fun initView() {
        findViewById<TitleView>(R.id.titleView).apply {
            setOnBackClickListener {
                // finish closes only this screen; it does not pass any result back.
                finish()
            }
            // The same 28f is passed for both dimensions, so the icon stays square.
            adjustRightImageSize(28f, 28f)

            setRightImageListener(R.drawable.icon_add_materials) {
            }
        }
    }

    /**
     * 添加资料
     */
    private fun addMaterials() {

    }

    private fun initRecyclerView() {

    }


    private fun initData() {

    }
}
