/*
 * Binds a row that, on tap, opens the course snapshot management screen for the row's course
 * schedule id. Taps go through the no-double-click helper, and navigation needs the adapter's
 * context to be a BaseActivity.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.platform.navigation.Navigator

class CourseScreenShotManagerViewHolder(val rootView:View, val mAdapter: BaseAdapter):RecyclerView.ViewHolder(rootView){
    companion object {
        const val layoutId = R.layout.item_of_course_screenshot_manager
    }
    fun setViewData(dataBean:CourseScreenshotData){
        rootView.setNoDoubleClickCallback {
            // With any other kind of context the tap does nothing.
            if (mAdapter.context is BaseActivity){
                Navigator.showCourseSnapShotManageActivity(mAdapter.context as BaseActivity, dataBean.mCourseScheduleId)
            }

        }
    }

}
