package com.dalvator.teacher.modules.coach.course.edit

import android.view.MotionEvent
import android.view.View
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager

/**
 * 资料选择视图的触摸事件
 */
internal class MaterialViewTouchListener(val activity: CourseEdit3Activity) :
    View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // Only ACTION_UP is consumed. Other events return false so the view still handles them.
        if (event?.action == MotionEvent.ACTION_UP) {
            // A tap opens the panel when none is shown and closes it when one is shown.
            if (activity.mMaterialSelectPanelManager == null) {
                //构建选项面板
                val courseDetailBean = activity.mCourseDetailBean
                if (courseDetailBean != null) {
                    //弹出资料选择窗口
                    activity.mMaterialSelectPanelManager = MaterialSelectPanelManager
                        .newInstance(activity)
                        .setAddMaterialClickHandler(MaterialAddHandler(this))
                        .setDeleteMaterialClickHandler(MaterialDeleteHandler(this))
                        .setOnPanelDismissHandler(MaterialPanelDismissHandler(this))
                        .setDataProvider(MaterialListProvider(this))
                        .show()
                } else {
                    activity.toast("课程信息尚未加载完成，请稍后再试")
                }
            } else {
                activity.mMaterialSelectPanelManager?.closePanel()
            }
            return true
        }
        return false
    }

}
