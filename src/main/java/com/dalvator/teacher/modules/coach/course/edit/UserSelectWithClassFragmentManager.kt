/*
 * Shows a bottom panel with a list of items to pick from. The caller chains setDataList and
 * setOnCompleteListener, then calls show, which stores the title and adds the dialog to the
 * activity's fragment manager. When the base dialog calls initialize, initView sets the title, the
 * cancel button, the refresh view and the recycler view, and builds the adapter from the stored
 * list. Tapping a row passes the dialog and the tapped item to the completion listener. The click
 * does not close the panel: that is left to the listener or the cancel button.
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

class UserSelectWithClassFragmentManager:BaseFragmentDialog() {
    private lateinit var mRecyclerViewAdapter: CourseAddStudentWithClassListAdapter
    private var mTitleStr = "添加学生"
    /**
     * Must be set before the view is initialized, because initView reads it once to build the
     * adapter and later changes never reach the adapter.
     */
    private var mList:List<Any>? = null
    /**
     * Receives this dialog and the tapped item. While it is null, row taps do nothing.
     */
    private var mCompleteListener : ((sheet:UserSelectWithClassFragmentManager, contectModel:Any) -> Unit)? = null
    override fun layoutId(): Int {
        return R.layout.panel_user_select_with_class
    }

    fun setDataList(list:List<Any>):UserSelectWithClassFragmentManager{
        this.mList = list
        return this
    }

    override fun contentHeight(): Int {
        var  height = 0
        if (mRecyclerViewAdapter != null && (mList != null && mList!!.isNotEmpty())){
            // Allows one 50dp row per item plus one extra row, and a fixed 115dp on top. For
            // example, 4 items at 2 px per dp give 100*5+230=730px.
            height = DisplayUtils.dp2px(requireContext(),50f)* (mList!!.size + 1) + DisplayUtils.dp2px(requireContext(),115f)
        }
        val maxHeight = (DisplayUtils.getScreenHeightPixels(requireContext()) * 0.7).toInt()
        // A null or empty list falls back to half the screen height. Any other height is capped at
        // 70% of the screen.
        if (height == 0) {
            return (DisplayUtils.getScreenHeightPixels(requireContext()) * 0.5).toInt()
        }
        if (height > maxHeight) {
            return maxHeight
        }
        return height
    }

    override fun initialize(view: View) {
        super.initialize(view)

        initView(view)


    }

    private fun initView(mView: View) {
        view!!.findViewById<TextView>(R.id.title_textView).text = mTitleStr

        view!!.findViewById<TextView>(R.id.cancelBtn).setNoDoubleClickCallback {
            dismiss()
        }
        // Pull-to-refresh and load-more are switched off because the list comes only from
        // setDataList.
        view!!.findViewById<MyRefreshView>(R.id.refreshView).setPullRefreshEnable(false)

        view!!.findViewById<MyRefreshView>(R.id.refreshView).setPullLoadEnable(false)

        view!!.findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)

        // 设置recyclerView
        val recyclerView = mView.findViewById<RecyclerView>(com.dalvator.wuyiteacher.R.id.recycleView)
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager

        // A null list becomes an empty one, so the adapter always receives a list.
        var list  =  mList
        if (list == null) {
            list = listOf()
        }

        // 设置适配器
        mRecyclerViewAdapter = CourseAddStudentWithClassListAdapter(list, requireContext())
        mRecyclerViewAdapter.setOnItemClickListener {
            mCompleteListener?.invoke(this,it)
        }

        mRecyclerViewAdapter.removeFooterView()
        recyclerView.adapter = mRecyclerViewAdapter

    }


    companion object {
        fun newInstance(): UserSelectWithClassFragmentManager {
            return UserSelectWithClassFragmentManager()
        }

    }

    fun show(activity: FragmentActivity, titleStr:String) {
        // The title must be stored before the view is built, since initView reads it then. The
        // fragment tag is the class name.
        mTitleStr = titleStr
        show(activity.supportFragmentManager, "UserSelectWithClassFragmentManager")
        return
    }


    fun  setOnCompleteListener(listener : (sheet:UserSelectWithClassFragmentManager, contectModel:Any) -> Unit):UserSelectWithClassFragmentManager{
        mCompleteListener = listener
        return this
    }

}
