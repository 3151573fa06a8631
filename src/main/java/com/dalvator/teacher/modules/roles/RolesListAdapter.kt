/*
 * Renders OrgRoles entries as role cards in two layouts, picked per item by its isFromLogin flag,
 * and renders any other item as an empty-state view. Both card holders fill in the background,
 * name, role names and logo visibility from the bean, and show a fixed individual-teacher card
 * when isMySelf is set. Only the card used when isFromLogin is false also shows a selection mark,
 * by matching the stored selected org id. Clicks on either card pass the bean to the base
 * adapter's mItemClickHandler.
 */
package com.dalvator.teacher.modules.roles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.login.OrgRoles

class RolesListAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {

    companion object {
        const val TYPE_FROM_MINE = 1
        const val TYPE_LOGIN_FROM = 2
    }

    /**
     * An item with isFromLogin true gets TYPE_LOGIN_FROM (2) and one with it false gets
     * TYPE_FROM_MINE (1); any non-OrgRoles item, such as a placeholder row, gets 110, which
     * onCreateVH sends to its else branch.
     */
    override fun getItemViewTypes(position: Int): Int {
        val itemData = getItemData(position)
        return if (itemData is OrgRoles) {
            if(itemData.isFromLogin){
                TYPE_LOGIN_FROM
            }else{
                TYPE_FROM_MINE
            }
        } else {
            // empty view
            110
        }
    }

    /**
     * Each card type maps to its own layout and holder; any unrecognised type, not only 110, falls
     * through to the empty view.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FROM_MINE -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_of_switch_roles,parent,false)
                MineRolesViewHolder(view)
            }

            TYPE_LOGIN_FROM -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_of_roles,parent,false)
                RolesViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(this.context).inflate(R.layout.item_of_course_empty_view,parent,false)
                return CourseEmptyHolder(view,this)
            }
        }
    }

    /**
     * The holder and the item are both type-checked, so the empty holder and any item that is not
     * OrgRoles are left unbound.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        if (holder is RolesViewHolder) {
            if(itemData is OrgRoles){
                holder.setViewData(itemData)
            }
        }else if(holder is MineRolesViewHolder){
            if(itemData is OrgRoles){
                holder.setViewData(itemData)
            }
        }
    }

    inner class MineRolesViewHolder(val rootView:View):RecyclerView.ViewHolder(rootView){
        fun setViewData(bean:OrgRoles){
            if (bean.isMySelf){
                // The individual entry is marked selected when the stored org id is "0", the value
                // SwitchRolesActivity passes to saveSelectRoles when that entry is chosen.
                if(LoginManager.getSelectOrgId() == "0"){
                    rootView.findViewById<ImageView>(R.id.selectRoleIV).beVisible()
                } else {
                    rootView.findViewById<ImageView>(R.id.selectRoleIV).beGone()
                }
                rootView.findViewById<ImageView>(R.id.imageBg).setImageResource(R.drawable.bg_mine_roles_me)
                rootView.findViewById<TextView>(R.id.orgName).text = "个体老师"
                rootView.findViewById<TextView>(R.id.orgIdentity).beGone()
                rootView.findViewById<ImageView>(R.id.orgLogoIV).beGone()
            }else{
                // An org entry is marked selected when the stored id equals its user_id, the same
                // field SwitchRolesActivity saves when an org is picked.
                if (LoginManager.getSelectOrgId() == bean.user_id) {
                    rootView.findViewById<ImageView>(R.id.selectRoleIV).beVisible()
                } else {
                    rootView.findViewById<ImageView>(R.id.selectRoleIV).beGone()
                }
                rootView.findViewById<ImageView>(R.id.imageBg).setImageResource(bean.bgResForMinePage)
                rootView.findViewById<TextView>(R.id.orgName).text = bean.org_name
                rootView.findViewById<TextView>(R.id.orgIdentity).beVisible()
                rootView.findViewById<ImageView>(R.id.orgLogoIV).beVisible()
                rootView.findViewById<TextView>(R.id.orgIdentity).text = bean.getRoleNames()
            }

            // The listener is attached again on every bind, so a recycled view reports the bean it
            // currently shows.
            rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(bean)
            }
        }

    }

    inner class RolesViewHolder(val rootView:View):RecyclerView.ViewHolder(rootView){

        fun setViewData(bean:OrgRoles){
            if (bean.isMySelf){
                rootView.findViewById<ImageView>(R.id.imageBg).setImageResource(R.drawable.bg_identity_me)
                rootView.findViewById<TextView>(R.id.orgName).text = "个体老师"
                rootView.findViewById<TextView>(R.id.orgIdentity).beGone()
                rootView.findViewById<ImageView>(R.id.orgLogoIV).beGone()
            }else{
                // bgResForSwitchRolesPage alternates between two drawables;
                // SwitchRolesActivity.setData assigns them before the list is handed to the
                // adapter.
                rootView.findViewById<ImageView>(R.id.imageBg).setImageResource(bean.bgResForSwitchRolesPage)
                rootView.findViewById<TextView>(R.id.orgName).text = bean.org_name
                rootView.findViewById<TextView>(R.id.orgIdentity).beVisible()
                rootView.findViewById<ImageView>(R.id.orgLogoIV).beVisible()
                rootView.findViewById<TextView>(R.id.orgIdentity).text = bean.getRoleNames()
            }

            rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(bean)
            }
        }

    }
}
