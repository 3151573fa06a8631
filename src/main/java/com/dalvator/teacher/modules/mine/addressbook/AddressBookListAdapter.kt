/*
 * Renders one mixed contact list in which each item's class picks its row: ContactBean items
 * become service-contact rows, PhoneContacts items become phone-contact rows,
 * CourseStudentPinYinData items become letter rows, and anything else becomes an empty-view row.
 * getAdapterItemViewType maps the item's class to a view-type constant, onCreateVH inflates the
 * layout for that constant, and onBindVH fills the holder by checking its class. Row taps go to
 * the item click handler, and taps on the add button go to the child click handler.
 */
package com.dalvator.teacher.modules.mine.addressbook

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
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.PhoneContacts
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentPinYinData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseStudentPinYinViewHolder
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

class AddressBookListAdapter(list: List<Any?>?, context: Context) : BaseAdapter(list, context) {

    /**
     * Any type other than the three constants, including the -1 fallback, gets the empty holder.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SERVICE_CONTACT -> {
                ServiceContactsViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_address_book_list, parent, false)
                )
            }
            VIEW_TYPE_PHONE_CONTACT -> {
                PhoneContactsViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_phone_address_book_list, parent, false)
                )
            }

            // The letter-row holder is given this adapter as well as its view.
            VIEW_TYPE_PINYIN -> CourseStudentPinYinViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_of_course_student_pinyin, parent, false), this
            )

            else -> CourseEmptyHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_of_course_empty_view, parent, false)
            )
        }
    }

    /**
     * A holder that is none of the three checked classes, such as the empty holder, is left
     * unbound.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ServiceContactsViewHolder) {
            val data = getItemData(position) as ContactBean
            // The listener is set again on every bind, so a recycled row reports the item it shows
            // now, not an earlier one.
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(data)
            }
            holder.headImageView.loadUserIcon(data.imageFileAddr)
            holder.nameTextView.text = data.userName
            // Letter header is shown only where the initial differs from the previous item
            if (position == 0) {
                holder.pinYinTextView.beVisible()
            } else {
                // The previous item must also be a ContactBean, or this cast throws. For initials
                // A, A, B the header is shown at 0, hidden at 1 and shown at 2.
                val beforeData = getItemData(position - 1) as ContactBean
                if (data.pinYinFirst == beforeData.pinYinFirst) {
                    holder.pinYinTextView.beGone()
                } else {
                    holder.pinYinTextView.beVisible()
                }
            }
            // pinYinFirst must be non-empty, or first() throws. Only its first character is shown,
            // even when the field is longer.
            holder.pinYinTextView.text = data.pinYinFirst.first().toString()
            holder.phoneTextView.text = data.mobilePhone
        } else if (holder is PhoneContactsViewHolder) {
            val data = getItemData(position) as PhoneContacts
            holder.setViewData(data)
        } else if (holder is CourseStudentPinYinViewHolder) {
            val data = getItemData(position) as CourseStudentPinYinData
            holder.setViewData(data)
        }
    }

    /**
     * Order matters only in that each item matches at most one branch. Null or unknown items fall
     * through to -1.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        val data = getItemData(position)
        if (data is ContactBean) {
            return VIEW_TYPE_SERVICE_CONTACT
        }
        if (data is PhoneContacts) {
            return VIEW_TYPE_PHONE_CONTACT
        }
        if (data is CourseStudentPinYinData) {
            return VIEW_TYPE_PINYIN
        }
        return -1
    }

    inner class PhoneContactsViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.head_imageView)
        var nameTextView: TextView = rootView.findViewById(R.id.name_textView)
        var phoneTextView: TextView = rootView.findViewById(R.id.phoneTextView)
        var addTextView: TextView = rootView.findViewById(R.id.addTextView)
        var stateTextView: TextView = rootView.findViewById(R.id.stateTextView)

        fun setViewData(dataBean: PhoneContacts) {
            nameTextView.text = dataBean.name
            phoneTextView.text = dataBean.phone
            // A null or empty imgUrl falls back to the default user icon.
            if (dataBean.imgUrl.isNullOrEmpty()) {
                headImageView.loadFromUrl(R.drawable.icon_user_default)
            } else {
                headImageView.loadUserIcon(dataBean.imgUrl)
            }
            // The clicked view and the contact are both passed, so the handler can tell which
            // child was tapped.
            addTextView.setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(it, dataBean)
            }
            // Both branches set both views' visibility, because a recycled holder keeps whatever
            // the last bound item left. Contacts already inserted show the state text instead of
            // the add button.
            if (dataBean.isInsertServiceContacts) {
                addTextView.beGone()
                stateTextView.beVisible()
            } else {
                stateTextView.beGone()
                addTextView.beVisible()
            }
        }
    }

    inner class ServiceContactsViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.head_imageView)
        var nameTextView: TextView = rootView.findViewById(R.id.name_textView)
        var pinYinTextView: TextView = rootView.findViewById(R.id.pinYinTextView)
        var phoneTextView: TextView = rootView.findViewById(R.id.phoneTextView)
    }

    companion object {
        /**
         * These values must stay distinct from each other and from -1, because onCreateVH treats
         * every unmatched value as the empty row.
         */
        const val VIEW_TYPE_SERVICE_CONTACT = 1
        const val VIEW_TYPE_PHONE_CONTACT = 2
        const val VIEW_TYPE_PINYIN = 3
    }
}
