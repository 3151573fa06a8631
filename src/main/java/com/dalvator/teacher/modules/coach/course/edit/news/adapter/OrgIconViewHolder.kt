/*
 * Shows the organization logo in a list row. The URL comes from OrgConfigManagement, not from the
 * bound bean, and the bundled icon_logo_name drawable is used when no URL is configured.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.common.remoteconfig.OrgConfigManagement

class OrgIconViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    fun setViewData(bean: OrgLogoBean) {
        val orgLogoImage = OrgConfigManagement.getOrgLogoImageUrl()
        if (orgLogoImage.isNullOrEmpty()) {
            // For a null or empty URL the local drawable is set directly. The ImageView is looked
            // up on each bind rather than kept in a field.
            rootView.findViewById<ImageView>(R.id.logoImageView).setImageResource(R.drawable.icon_logo_name)
        } else {
            rootView.findViewById<ImageView>(R.id.logoImageView).loadFromUrl(orgLogoImage, R.drawable.icon_logo_name)
        }
    }

    companion object {
        @LayoutRes
        @JvmField
        val layoutId = R.layout.item_of_org_logo
    }
}
