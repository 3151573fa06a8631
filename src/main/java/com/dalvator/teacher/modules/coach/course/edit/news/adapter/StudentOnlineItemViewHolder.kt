/*
 * Binds one student row in a RecyclerView list. The holder finds its avatar, name and two status
 * rows once, when it is built, and setViewData then fills them from a StudentOnlineStatusBean.
 * Each status row, for the earlier and the recent time, shows an online or offline icon, label and
 * colour when its Boolean is set, and is hidden when that Boolean is null.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R

// 学生在线状态
class StudentOnlineItemViewHolder( val rootView: View,  val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {

     /**
      * Views are looked up once here, so each rebind only sets values and does not search the view
      * tree again.
      */
     private val userHeadIv = rootView.findViewById<ImageView>(R.id.userHeadIv)
    private val userNameTextView = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.userNameTextView)
    private val beforeTimeLayout = rootView.findViewById<LinearLayout>(R.id.beforeTimeLayout)
    private val beforeOnlineStatusIconIv = rootView.findViewById<ImageView>(R.id.beforeOnlineStatusIconIv)
    private val beforeTimeStatusTV = rootView.findViewById<TextView>(R.id.beforeTimeStatusTV)
    private val currentTimeLayout = rootView.findViewById<LinearLayout>(R.id.currentTimeLayout)
    private val currentOnlineStatusIconIv = rootView.findViewById<ImageView>(R.id.currentOnlineStatusIconIv)
    private val currentStatusTV = rootView.findViewById<TextView>(R.id.currentStatusTV)


    companion object {
        @JvmField
        val layoutId = R.layout.item_of_student_online_status
    }

    /**
     * Every branch sets the row's visibility, and a visible row always gets a new icon, text and
     * colour, so a recycled holder keeps nothing from its previous bean.
     */
    fun setViewData(bean: StudentOnlineStatusBean) {

        userHeadIv.loadUserIcon(bean.userImageUrl)
        userNameTextView.text = bean.userName

        // There are three cases: null hides the row; true gives the online icon, "在线" and
        // c_4bc54d; false gives the offline icon, "离线" and color_text_999999.
        bean.preStatus?.also {
            beforeTimeLayout.beVisible()
            if (bean.preStatus == true) {
                beforeOnlineStatusIconIv.setImageResource(R.drawable.icon_student_online)
                beforeTimeStatusTV.text = "在线"
                beforeTimeStatusTV.setTextColorRes(R.color.c_4bc54d)
            } else {
                beforeOnlineStatusIconIv.setImageResource(R.drawable.icon_student_offline)
                beforeTimeStatusTV.text = "离线"
                beforeTimeStatusTV.setTextColorRes(R.color.color_text_999999)
            }
        } ?: run {
            beforeTimeLayout.beInvisible()
        }

        // The same three-way mapping is applied to recentStatus in the current-time row, so
        // preStatus = false with recentStatus = null shows an offline earlier row and hides the
        // current one.
        bean.recentStatus?.also {
            currentTimeLayout.beVisible()
            if (bean.recentStatus == true) {
                currentOnlineStatusIconIv.setImageResource(R.drawable.icon_student_online)
                currentStatusTV.text = "在线"
                currentStatusTV.setTextColorRes(R.color.c_4bc54d)
            } else {
                currentOnlineStatusIconIv.setImageResource(R.drawable.icon_student_offline)
                currentStatusTV.text = "离线"
                currentStatusTV.setTextColorRes(R.color.color_text_999999)
            }


        } ?: run {
            currentTimeLayout.beInvisible()

        }

    }

}
