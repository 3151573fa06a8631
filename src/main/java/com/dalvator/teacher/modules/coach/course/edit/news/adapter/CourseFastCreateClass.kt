/*
 * Binds the "quick start class" row of the course detail list: the holder looks up its button once
 * when it is built, and each call to setViewData makes a button click run the callback carried by
 * CourseFastCreateClassData.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

//课程详情 快捷开课
class CourseFastCreateClass(rootView: View, mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {

    val rootView = rootView

    /**
     * Calling this again with another bean registers that bean's callback on the button.
     */
    fun setViewData(bean: CourseFastCreateClassData) {
        fastCreateClassBtn.setNoDoubleClickCallback {
            bean.handleFastCreateClass.invoke()
        }
    }

    companion object {
        /**
         * The layout whose view ids this holder looks up in rootView.
         */
        @JvmField
        val layoutId = R.layout.item_of_course_fast_create_class
    }

    /**
     * Runs once at construction, so rootView must already contain this id.
     */
    var fastCreateClassBtn = rootView.findViewById<TextView>(R.id.fastCreateClassBtn)

}
