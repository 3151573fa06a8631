/*
 * Shows a list that mixes section titles with team rows, choosing each row's kind from the item's
 * runtime class. getAdapterItemViewType maps CommonListTitleBean to the title type and every other
 * item to the content type. onCreateVH inflates the layout for that type, and onBindVH casts both
 * the holder and the item by the same type, so the three methods must stay in agreement. Tapping
 * either kind of row passes the bound item to the mItemClickHandler that BaseAdapter supplies.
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
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CommonListTitleBean
import com.dalvator.teacher.bean.CommonListTitleViewHolder
import com.dalvator.teacher.modules.material.bean.MaterialTeamBean

class MaterialTeamListAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {

    companion object {
        /**
         * Both onCreateVH and onBindVH switch on these values, so they must remain distinct.
         */
        const val VIEW_TYPE_TITLE = 0
        const val VIEW_TYPE_CONTENT = 1
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TITLE -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_title_of_common_list, parent, false)
                CommonListTitleViewHolder(itemView)
            }
            VIEW_TYPE_CONTENT -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_of_material_team_list, parent, false)
                ContentViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_of_material_team_list, parent, false)
                ContentViewHolder(itemView)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is looked up with the same method that creation used, so the casts below match
        // the holder built for this position.
        when (getAdapterItemViewType(position)) {
            VIEW_TYPE_TITLE -> {
                val viewHolder = holder as CommonListTitleViewHolder
                val data = getItemData(position) as CommonListTitleBean
                viewHolder.rootView.setNoDoubleClickCallback { mItemClickHandler?.invoke(data) }
                viewHolder.titleTV.text = data.title
            }
            VIEW_TYPE_CONTENT -> {
                val data = getItemData(position)
                // Content is also the fallback type for items of any other class. Such items get
                // the team layout, but nothing is bound to it.
                if (data is MaterialTeamBean) {
                    val viewHolder = holder as ContentViewHolder
                    viewHolder.rootView.setNoDoubleClickCallback { mItemClickHandler?.invoke(data) }
                    // The first member's avatar stands for the team
                    data.users?.data?.firstOrNull()?.imageFileAddr?.let { viewHolder.headIV.loadFromUrl(it) }
                    viewHolder.titleTV.text = data.teamName
                    viewHolder.descriptionTV.text = data.teamDescription
                    // member_count is a format string filled with users.count, and a missing users
                    // object shows 0. For example, a count of 5 puts 5 into the string.
                    viewHolder.userCountTV.text = String.format(context.getString(R.string.member_count), data.users?.count ?: 0)
                    viewHolder.materialCountTV.text = data.teamMaterialTips
                }
            }
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        // If getData() returns null, the when receives null and falls through to the content type.
        return when (getData()?.get(position)) {
            is CommonListTitleBean -> VIEW_TYPE_TITLE
            is MaterialTeamBean -> VIEW_TYPE_CONTENT
            else -> VIEW_TYPE_CONTENT
        }
    }

    /**
     * The views are looked up once when the holder is created, so binding only sets their values.
     */
    inner class ContentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
        var titleTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTV)
        var descriptionTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.descriptionTV)
        var userCountTV: TextView = rootView.findViewById(R.id.userCountTV)
        var materialCountTV: TextView = rootView.findViewById(R.id.materialCountTV)
    }
}
