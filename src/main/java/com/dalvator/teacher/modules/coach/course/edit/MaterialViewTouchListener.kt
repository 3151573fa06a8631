/*
 * Handles touches on the floating add-material button. A drag moves the button vertically by
 * setting its top margin, clamped so it stays inside the content area. A quick press toggles the
 * material select panel. When opened, the panel is wired to handlers that read the course's
 * existing materials, delete one, add the selected ones, and clear the activity's panel reference
 * on exit. The panel reference on the activity is the shared state that decides whether a tap
 * opens or closes the panel.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager

/**
 * 资料选择视图的触摸事件：拖动处理，短按打开或关闭资料选择面板
 */
internal class MaterialViewTouchListener(val activity: CourseEdit3Activity) :
    View.OnTouchListener {

    /**
     * Time of the latest ACTION_DOWN in milliseconds. It starts at construction time.
     */
    var lastClickTime = System.currentTimeMillis()

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastClickTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                // rawY is screen-relative, so subtracting the status bar height gives a
                // content-area position. Half the button height is then taken off so the finger
                // sits on the button's middle.
                var mt = event.rawY.toInt() - activity.mStatusHeight
                //本身是正常的中间位置
                mt -= (activity.findViewById<TextView>(R.id.addMaterialIV).height * 0.5).toInt()
                // Keeps the margin between two button heights and the content height minus two
                // button heights. For example, with a 50 px button and 1000 px content, mt stays
                // within 100..900.
                if (mt >= activity.mContentViewHeight - activity.findViewById<TextView>(R.id.addMaterialIV).height * 2) {
                    //超出底部
                    mt = activity.mContentViewHeight - activity.findViewById<TextView>(R.id.addMaterialIV).height * 2
                }
                // This check runs after the bottom clamp, so on content shorter than four button
                // heights the top limit wins.
                if (mt <= activity.findViewById<TextView>(R.id.addMaterialIV).height * 2) {
                    //超出顶部
                    mt = activity.findViewById<TextView>(R.id.addMaterialIV).height * 2
                }
                activity.findViewById<TextView>(R.id.addMaterialIV).setMarginTop(mt)
            }
            MotionEvent.ACTION_UP -> {
                // Release within 300 ms of ACTION_DOWN counts as a tap. A longer press is treated
                // as a drag and does nothing on release.
                if (System.currentTimeMillis() - lastClickTime < 300) {
                    //短时间内抬起
                    // A tap opens the panel when none is shown and closes it when one is shown.
                    if (activity.mMaterialSelectPanelManager == null) {
                        //构建选项面板
                        val courseDetailBean = activity.mCourseDetailBean
                        if (courseDetailBean != null) {
                            //弹出资料选择窗口
                            activity.mMaterialSelectPanelManager =
                                MaterialSelectPanelManager(activity)
                                    .setIsSingleSelect(false)
                                    .setDisableSelectListGeter(MaterialListProvider(this))
                                    .setSingleDeleteListener(MaterialDeleteHandler(this))
                                    .setOnCompleteListener(MaterialAddHandler(this))
                                    .setOnExitListener(MaterialPanelDismissHandler(this))
                            // Each handler receives this listener and reaches the activity through
                            // its activity property.
                            activity.mMaterialSelectPanelManager!!.show(true)
                        } else {
                            activity.toast("课程信息尚未加载完成，请稍后再试")
                        }
                    } else {
                        activity.mMaterialSelectPanelManager?.exit()
                    }
                }
            }
        }
        // Returning true for every event consumes it, so the view's own touch and click handling
        // never runs.
        return true
    }

}
