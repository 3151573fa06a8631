/*
 * Shows a dialog that lists a series' courses, with cancel and complete buttons. The caller chains
 * setData and setOnCompleteListener, then calls show. initView reads mOriginData once, when the
 * view is built, to create the adapter, so data must be set before the dialog is shown.
 * contentHeight uses that adapter's row height to size the dialog. Complete runs the listener and
 * then dismisses; cancel only dismisses.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import com.dalvator.teacher.modules.coach.bean.CourseBean

import java.util.Collections

class SeriesCourseDeleteManager : BaseFragmentDialog() {

    // 课程列表
    private var mOriginData: List<CourseBean>? = null

    /**
     * Assigned in initView. contentHeight reads it, so it must be assigned before contentHeight
     * runs; otherwise reading the lateinit property throws.
     */
    private lateinit var mRecyclerViewAdapter: SeriesCourseDeleteListAdapter

    /**
     * Invoked only from the complete button.
     */
    private var mCompleteListener: (() -> Unit)? = null

    companion object {
        fun newInstance(): SeriesCourseDeleteManager {
            return SeriesCourseDeleteManager()
        }
    }

    override fun layoutId(): Int {
        return R.layout.panel_series_course_delete
    }

    override fun initialize(view: View) {
        super.initialize(view)
        initView(view)
    }

    /**
     * The height is rows × row height plus 160dp (40+80+40), capped at 70% of the screen. An empty
     * list also gets the 70% value. For example, 3 rows give 3×67.5 + 160 = 362.5dp, in pixels.
     */
    override fun contentHeight(): Int {
        val list: List<CourseBean> = mOriginData ?: arrayListOf()
        var contentHeight = if (mRecyclerViewAdapter != null && list.isNotEmpty()) {
            mRecyclerViewAdapter.getItemHeight() * list.size + DisplayUtils.dp2px(requireContext(),40f+80f+40f)
        } else {
            0
        }
        val screenHeight = (DisplayUtils.getScreenHeightPixels(requireContext()) * 0.7).toInt()
        if (contentHeight == 0 || contentHeight > screenHeight) {
            contentHeight = screenHeight
        }
        return contentHeight
    }

    private fun initView(view: View) {

        // Cancel dismisses without calling the completion listener.
        requireView().findViewById<TextView>(R.id.cancelTV).setNoDoubleClickCallback {
            dismiss()
        }
        // The listener runs before dismiss, while the dialog is still attached.
        requireView().findViewById<TextView>(R.id.completeTV).setNoDoubleClickCallback {
            mCompleteListener?.invoke()
            dismiss()
        }
        // Pull-to-refresh and load-more are both turned off, so the list shows only the rows it
        // was given.
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setPullRefreshEnable(false)
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setPullLoadEnable(false)
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)

        view.findViewById<RecyclerView>(com.dalvator.wuyiteacher.R.id.recycleView).apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // A null list becomes an empty one. The adapter keeps this list, so setData calls made
            // after this point do not change the rows.
            val mData: List<CourseBean> = mOriginData ?: Collections.emptyList()
            mRecyclerViewAdapter = SeriesCourseDeleteListAdapter(mData,requireContext())
            // Removes the base adapter's footer view, leaving only course rows.
            mRecyclerViewAdapter.removeFooterView()
            adapter =mRecyclerViewAdapter
        }
    }

    fun show(activity: FragmentActivity) {
        // Uses a fixed tag, so every instance is added under the same name.
        super.show(activity.supportFragmentManager, "SeriesCourseDeleteManager")
    }

    fun setOnCompleteListener(listener: (() -> Unit)): SeriesCourseDeleteManager {
        this.mCompleteListener = listener
        return this
    }

    /**
     * Call this before show; the list is read only when the view is built.
     */
    fun setData(schedulesInCourse: List<CourseBean>?): SeriesCourseDeleteManager {
        mOriginData = schedulesInCourse
        return this
    }

}
