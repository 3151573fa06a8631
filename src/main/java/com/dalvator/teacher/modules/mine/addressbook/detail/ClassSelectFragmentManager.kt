/*
 * A selection dialog that lists classes from a caller-supplied list and hands the tapped entry to
 * a callback. Callers chain setDataList and setOnCompleteListener, then call show with a title.
 * When the view is built, initialize reads the stored title, list and listener once, fills the
 * header, turns the refresh view into a static container and attaches a ClassSelectListAdapter.
 * The data therefore has to be set before the view is created, and a null list becomes an empty
 * one.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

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

/**
 * @Description: 班级通讯录选择框
 */
class ClassSelectFragmentManager : BaseFragmentDialog() {
    companion object {
        /**
         * Creates an empty dialog; data, listener and title are all supplied afterwards through
         * the chained setters and show.
         */
        fun newInstance() = ClassSelectFragmentManager()
    }

    override fun layoutId(): Int = R.layout.panel_user_select_with_class
    private lateinit var mRecyclerViewAdapter: ClassSelectListAdapter
    /**
     * Default header text, which show overwrites before the view exists.
     */
    private var mTitleStr = "添加学生"
    /**
     * Stays null unless setOnCompleteListener is called, and then taps on rows do nothing.
     */
    private var mCompleteListener: ((ClassSelectFragmentManager, Any) -> Unit)? = null
    /**
     * Read only once, in initView, so later calls to setDataList do not refresh a list that is
     * already shown.
     */
    private var mList: List<Any>? = null

    fun setDataList(list: List<Any>): ClassSelectFragmentManager {
        this.mList = list
        return this
    }

    /**
     * The full content height minus 30dp in pixels; for example, at density 3 a helper result of
     * 1800 px gives 1800 - 90 = 1710.
     */
    override fun contentHeight(): Int {
        return DisplayUtils.getContentHeightOutStatusAndStatus(requireContext()) - DisplayUtils.dp2px(
            requireContext(),
            30f
        )
    }

    override fun initialize(view: View) {
        super.initialize(view)
        initView(view)
    }

    private fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.title_textView).text = mTitleStr
        // Only closes the dialog; the complete listener is not called.
        requireView().findViewById<TextView>(R.id.cancelBtn).setNoDoubleClickCallback {
            this@ClassSelectFragmentManager.dismiss()
        }
        // Pull-to-refresh and load-more are both disabled because the list is fixed.
        requireView().findViewById<MyRefreshView>(R.id.refreshView).apply {
            setPullRefreshEnable(false)
            setPullLoadEnable(false)
            setloadMoreData(false)
        }
        view.findViewById<RecyclerView>(com.dalvator.wuyiteacher.R.id.recycleView).run {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = RecyclerView.VERTICAL
            }
            mRecyclerViewAdapter =
                ClassSelectListAdapter(mList ?: emptyList(), requireContext()).apply {
                    setOnItemClickListener {
                        // Passes the dialog itself so the listener can dismiss it, since a
                        // selection does not close the dialog on its own.
                        mCompleteListener?.invoke(this@ClassSelectFragmentManager, it)
                    }
                    // Removes the adapter's footer so no load-more row follows the items.
                    removeFooterView()
                }
            adapter = mRecyclerViewAdapter
        }
    }

    /**
     * 显示弹框
     */
    fun show(activity: FragmentActivity, titleStr: String) {
        // Stored before super.show so the header text is ready when initView runs.
        mTitleStr = titleStr
        super.show(activity.supportFragmentManager, "UserSelectWithClassFragmentManager")
    }

    /**
     * Returns this so the setters can be chained before show.
     */
    fun setOnCompleteListener(listener: (ClassSelectFragmentManager, Any) -> Unit): ClassSelectFragmentManager {
        this.mCompleteListener = listener
        return this
    }
}
