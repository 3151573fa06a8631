/*
 * Shows team members as avatar-and-name cells, plus add and delete cells, all built from one
 * shared layout. getAdapterItemViewType picks the cell kind from each item's class, and onBindVH
 * fills the single ViewHolder to match. Member cells get their icon and nickname, while add and
 * delete cells get a fixed icon, an emptied name and a tap callback. The add and delete callbacks
 * come from setAddClickListener and setDeleteClickListener and are read at tap time, so they can
 * be set after binding.
 */
package com.dalvator.teacher.modules.material.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.clear
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserAddBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserDeleteBean

class MaterialTeamMemberListAdapter(list: List<MaterialTeamUserBean>, context: Context) : BaseAdapter(list, context) {

    companion object {
        const val VIEW_TYPE_CONTENT = 0
        const val VIEW_TYPE_ADD = 1
        const val VIEW_TYPE_DELETE = 2
    }

    /**
     * This stays null until setAddClickListener runs, and until then tapping the add cell does
     * nothing.
     */
    private var mAddClickListener: (() -> Unit)? = null

    private var mDeletedClickListener: (() -> Unit)? = null

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        // Every type shares this layout, so viewType is ignored and one holder class serves all
        // cells.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_of_material_team_detail_member_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        when (getAdapterItemViewType(position)) {
            VIEW_TYPE_CONTENT -> {
                val userInfo = getItemData(position) as MaterialTeamUserBean
                viewHolder.headIV.loadUserIcon(userInfo.imageFileAddr)
                viewHolder.nameTV.text = userInfo.userNickName
            }
            VIEW_TYPE_ADD -> {
                viewHolder.rootView.setNoDoubleClickCallback { mAddClickListener?.invoke() }
                viewHolder.headIV.setImageResource(R.drawable.ic_add_blue_3)
                // The name is emptied so that a recycled member cell shows no leftover nickname
                // under the add icon.
                viewHolder.nameTV.clear()
            }
            VIEW_TYPE_DELETE -> {
                viewHolder.rootView.setNoDoubleClickCallback { mDeletedClickListener?.invoke() }
                viewHolder.headIV.setImageResource(R.drawable.ic_delete_blue_2)
                // Same reason as for the add cell: the fixed icon replaces any loaded avatar, and
                // the name is emptied.
                viewHolder.nameTV.clear()
            }
        }
    }

    fun setAddClickListener(addClickListener: () -> Unit) {
        mAddClickListener = addClickListener
    }

    fun setDeleteClickListener(deleteClickListener: () -> Unit) {
        mDeletedClickListener = deleteClickListener
    }

    /**
     * Items of any other class, or a null data list, fall back to the member type.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        return when (getData()?.get(position)) {
            is MaterialTeamUserBean -> VIEW_TYPE_CONTENT
            is MaterialTeamUserAddBean -> VIEW_TYPE_ADD
            is MaterialTeamUserDeleteBean -> VIEW_TYPE_DELETE
            else -> VIEW_TYPE_CONTENT
        }
    }

    /**
     * Both views are looked up once at creation and reused by every cell type.
     */
    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headImageView)
        var nameTV: TextView = rootView.findViewById(R.id.nameTextView)
    }

}
