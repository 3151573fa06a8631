/*
 * Shows a popup menu that lists PopupMenuItem entries in a RecyclerView and closes after any item
 * is clicked.
 */
package com.dalvator.teacher.common.popupwindow

import android.util.Size
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

class MenuPopupwindow(anchorView: View, datas: ArrayList<PopupMenuItem>, allowedDirection: Int) :
    BasePopupWindowPanel(anchorView, allowedDirection, datas) {
    private lateinit var mAdapter: PopupMenuAdapter
    override fun layoutId(): Int {
        return R.layout.popup_right_menu_panel_layout
    }

    /**
     * Width is fixed at 148dp. Height is 43dp per item plus 10dp, so three items give 139dp. It
     * reads the list passed to the constructor through mCurrentData.
     */
    override fun size(): Size {
        return Size(
            DisplayUtils.dp2px(mContext, 148f),
            DisplayUtils.dp2px(mContext, 43f) * (mCurrentData as ArrayList<*>).size + DisplayUtils.dp2px(mContext, 10f)
        )
    }

    /**
     * Runs during base construction. The adapter starts empty, its footer is removed, and then it
     * gets the menu list; any item click reported by the adapter dismisses the panel.
     */
    override fun initialize() {
        super.initialize()
        mView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        mAdapter = PopupMenuAdapter(emptyList(), mContext)
        mView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.removeFooterView()
        mAdapter.setData(mCurrentData as ArrayList<PopupMenuItem>)
        mAdapter.setOnItemClickListener {
            dismiss()
        }
    }
}
