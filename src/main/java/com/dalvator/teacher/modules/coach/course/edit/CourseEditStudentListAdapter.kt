/*
 * Renders a course's student list in a RecyclerView where contact and participant entries become
 * student rows and any other entry becomes a footer row. Constructor flags choose which parts of
 * each row appear: the delete icon, the checkbox, the phone number and the parent block. onBindVH
 * resets every flag-driven view on each bind so recycled rows do not keep another item's state.
 * Participant rows write checkbox toggles back into the item's mIsSelected and report them through
 * onChangeSelectCallBack. Pinyin headers depend on the previous item in the list, so they are
 * computed from the adapter data at bind time.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseAllStudentFooterData
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseAllStudentFooterHolder
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * The flags are fixed for the adapter's lifetime and are read on every bind; deleteIconResource is
 * applied to endIV whether or not the icon is shown.
 */
class CourseEditStudentListAdapter(list: List<Any>, context: Context
, val isShowDelete: Boolean = true
, val isShowCheckbox:Boolean = false
, val isShowPhone:Boolean = true
, val onChangeSelectCallBack: ((participant:OutClassParticipantBean) -> Unit)? = null
, val deleteIconResource:Int = R.drawable.icon_student_delete
, val isShowParentView:Boolean = false
)  : BaseAdapter(list, context) {
    /**
     * Student rows and footer rows use separate view types, so a holder of one kind is never
     * rebound with the other kind's data.
     */
    companion object {
        const val COURSE_VIEW_TYPE_STUDENT_ITEM = 0
        const val COURSE_VIEW_TYPE_STUDENT_COUNT_ITEM = 1
    }

    /**
     * Read on every bind; after changing it through isShowPinYin, the list must be rebound before
     * headers appear or disappear.
     */
    var mIsShowPinYin = false

    /**
     * Zero means no height has been measured yet, so the first read of itemHeight triggers the
     * measurement.
     */
    private var mItemHeight = 0

    /**
     * Height of one student row, measured once from a row laid out at its natural size.
     */
    val itemHeight: Int
        get() {
            // The row is inflated without a parent and measured with UNSPECIFIED specs, so the
            // height is the layout's natural height. If that height is 0, every read measures
            // again.
            if (mItemHeight == 0) {
                val row = LayoutInflater.from(context).inflate(R.layout.item_of_course_detail_address_list, null, false)
                row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                mItemHeight = row.measuredHeight
            }
            return mItemHeight
        }

    /**
     * Any view type other than the two constants falls back to a student row.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean):RecyclerView.ViewHolder {
        return when (viewType) {
            COURSE_VIEW_TYPE_STUDENT_ITEM -> StudentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_course_detail_address_list, parent, false))
            COURSE_VIEW_TYPE_STUDENT_COUNT_ITEM -> CourseAllStudentFooterHolder(LayoutInflater.from(context).inflate(R.layout.item_of_course_all_student_footer, parent, false), this)
            else -> StudentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_course_detail_address_list, parent, false))
        }
    }

    fun isShowPinYin(isShow:Boolean) {
        mIsShowPinYin = isShow
    }


    /**
     * Both bean types share one row layout; anything else maps to the footer type, whose bind
     * casts the item to CourseAllStudentFooterData.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        return when(getItemData(position)) {
            is ContactBean -> COURSE_VIEW_TYPE_STUDENT_ITEM
            is OutClassParticipantBean -> COURSE_VIEW_TYPE_STUDENT_ITEM
            else -> COURSE_VIEW_TYPE_STUDENT_COUNT_ITEM
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CourseAllStudentFooterHolder) {
            holder.setViewData(getItemData(position) as CourseAllStudentFooterData)
        } else if (holder is StudentViewHolder) {
            // These views depend only on the constructor flags, but they are still set on every
            // bind because a recycled holder keeps whatever the previous bind left.
            if (isShowDelete) {
                holder.endIV.beVisible()
            } else {
                holder.endIV.beGone()
            }

            holder.endIV.setImageResource(deleteIconResource)
            if (isShowCheckbox) {
                holder.checkboxContainer.beVisible()
            } else {
                holder.checkboxContainer.beGone()
            }

            if (isShowPhone) {
                holder.phoneTV.beVisible()
            } else {
                holder.phoneTV.beGone()
            }

            // The item type decides which data is shown, which listeners are attached and which
            // views the item-specific code resets.
            val item = getItemData(position)
            if (item is ContactBean) {
                // Listeners are attached again on each bind so they capture this position's item
                // rather than the one the holder showed before.
                holder.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(item)
                }
                holder.endIV.setNoDoubleClickCallback {
                    mItemChildClickHandler?.invoke(holder.rootView, item)
                }
                holder.setData(item)

                if (mIsShowPinYin) {
                    holder.setPinYinShow(position, item)
                } else {
                    holder.pinYinTextView.beGone()
                }

                // Contact rows have no online time, parent data or selection, so views that a
                // participant bind may have turned on are switched back off here.
                holder.parentLayout.beGone()
                holder.studentLine.beVisible()
                holder.onlineTimeValueTV.beGone()
                holder.onlineTimeKeyTV.beGone()
                holder.isSelected(false)
                // Removes toggle listeners left from an earlier participant bind, so tapping a
                // contact row cannot flip another item's selection.
                holder.checkboxContainer.setOnClickListener(null)
                holder.payStatusMarkIV.setOnClickListener(null)
            } else if (item is OutClassParticipantBean) {
                if (mIsShowPinYin) {
                    holder.setPinYinShow(position, item)
                } else {
                    holder.pinYinTextView.beGone()
                }
                holder.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(item)
                }
                holder.endIV.setNoDoubleClickCallback {
                    mItemChildClickHandler?.invoke(holder.rootView, item)
                }
                holder.setData(item)
                // With deletion offered, endIV takes the place of the online-time text. Otherwise
                // the row shows either the absence label or the key and value pair from
                // getOnlineTimeStr.
                if (isShowDelete) {
                    holder.endIV.beVisible()
                    holder.onlineTimeValueTV.beGone()
                    holder.onlineTimeKeyTV.beGone()
                } else {
                    holder.endIV.beGone()
                    if (item.isUnAttended) {
                        // An unattended participant shows only this fixed text in the value view,
                        // and the key label stays hidden.
                        holder.onlineTimeValueTV.text = "缺勤"
                        holder.onlineTimeValueTV.beVisible()
                        holder.onlineTimeKeyTV.beGone()
                    } else {
                        holder.onlineTimeValueTV.beVisible()
                        holder.onlineTimeValueTV.text = item.getOnlineTimeStr()

                        holder.onlineTimeKeyTV.beVisible()
                    }

                }

                // The checkbox's selected state is restored from the item, because the view alone
                // would carry the previous item's state.
                holder.isSelected(item.mIsSelected)
                holder.checkboxContainer.setNoDoubleClickCallback {
                    // The new state is the opposite of what the checkbox currently shows. For
                    // example, a selected checkbox gives mIsSelected = false, the callback then
                    // sees the already-updated item, and only after that is the view redrawn.
                    item.mIsSelected = !holder.checkbox.isSelected
                    onChangeSelectCallBack?.invoke(item)
                    holder.isSelected(item.mIsSelected)
                }
                // When the checkbox is shown, the pay status mark also toggles selection, using
                // the same sequence of read, callback and redraw.
                if (isShowCheckbox) {
                        holder.payStatusMarkIV.setNoDoubleClickCallback {
                            item.mIsSelected = !holder.checkbox.isSelected
                            onChangeSelectCallBack?.invoke(item)
                        holder.isSelected(item.mIsSelected)
                    }
                }

                // The parent block replaces the student divider only when the flag is set and the
                // item carries parent data. In every other case the block is hidden, so a recycled
                // row loses any earlier parent details.
                if (isShowParentView && item.parentData != null) {
                    holder.studentLine.beGone()
                    holder.setParentData(item.parentData!!)
                } else {
                    holder.studentLine.beVisible()
                    holder.parentLayout.beGone()
                }


            }
        }
    }


    /**
     * The holder is an inner class so that setPinYinShow can read the adapter's list through
     * getData and getItemData.
     */
    inner class StudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var payStatusMarkIV: ImageView = rootView.findViewById(R.id.payStatusMarkIV)
        var pinYinTextView = rootView.findViewById<TextView>(R.id.pinYinTextView)
        var headIV = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.headIV)
        var nameTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.nameTV)
        var phoneTV = rootView.findViewById<TextView>(R.id.phoneTV)
        var newUserMarkTV  = rootView.findViewById<TextView>(R.id.newUserMarkTV)
        var onlineTimeValueTV = rootView.findViewById<TextView>(R.id.onlineTimeValueTV)
        var checkbox = rootView.findViewById<ImageView>(R.id.checkbox)

        var checkboxContainer = rootView.findViewById<LinearLayout>(R.id.checkboxContainer)
        var studentLine = rootView.findViewById<View>(R.id.studentLine)

        var endIV = rootView.findViewById<ImageView>(R.id.endIV)
        var parentLayout = rootView.findViewById<RelativeLayout>(R.id.parentLayout)

        var payStatusParentIV = rootView.findViewById<ImageView>(R.id.payStatusParentIV)

        var parentHeadIV = rootView.findViewById<ImageView>(R.id.parentHeadIV)
        var parentUserName = rootView.findViewById<TextView>(R.id.parentUserName)
        var parentUserPhone= rootView.findViewById<TextView>(R.id.parentUserPhone)

        var onlineTimeKeyTV = rootView.findViewById<TextView>(R.id.onlineTimeKeyTV)

        /**
         * The bean passed in here is the participant's parentData, so the avatar, name and phone
         * shown come from the parent, not from the student.
         */
        fun setParentData(item:OutClassParticipantBean) {
            parentLayout.beVisible()

            parentHeadIV.loadFromUrl(item.imageFileAddr)
            parentUserName.text = item.getUserRemarkName()
            parentUserPhone.text = "电话:${item.getPhoneNumberStr()}"

        }

        // Shows the pinyin initial header only where it changes from the previous item
        fun setPinYinShow(position: Int, data: Any) {
            // A list with exactly one entry never shows a header, whatever that entry's pinyin is.
            if (getData() != null && getData()!!.size == 1) {
                pinYinTextView.beGone()
                return
            }
            // The first row always gets a header when it is one of the two bean types, and it
            // shows the whole pinYinFirst value as stored.
            if (position == 0) {
                if (data is ContactBean) {
                    pinYinTextView.beVisible()
                    pinYinTextView.text = data.pinYinFirst
                } else if (data is OutClassParticipantBean) {
                    pinYinTextView.beVisible()
                    pinYinTextView.text = data.pinYinFirst
                } else {
                    pinYinTextView.beGone()
                }

            } else {
                // A header appears only where the letter changes from the row above. For the
                // sequence "A", "A", "B", headers show at positions 0 and 2. If the two neighbours
                // are of different bean types, the header is hidden.
                val nextData = getItemData(position - 1)
                if (data is ContactBean && nextData is ContactBean) {
                    if (data.pinYinFirst == nextData.pinYinFirst) {
                        pinYinTextView.beGone()
                    } else {
                        pinYinTextView.beVisible()
                        pinYinTextView.text = data.pinYinFirst.first().toString()
                    }
                } else {
                    if (data is OutClassParticipantBean && nextData is OutClassParticipantBean) {
                        if (data.pinYinFirst == nextData.pinYinFirst) {
                            pinYinTextView.beGone()
                        } else {
                            pinYinTextView.beVisible()
                            pinYinTextView.text = data.pinYinFirst.first().toString()
                        }

                    } else {
                        pinYinTextView.beGone()
                    }

                }



            }

        }

        /**
         * Participant names come from getUserRemarkName, and the phone is shown with a fixed
         * prefix. newUserMarkTV is always hidden.
         */
        fun setData(data: OutClassParticipantBean) {
            headIV.loadUserIcon(data.imageFileAddr)
            nameTV.text = data.getUserRemarkName()
            phoneTV.text = "电话:${data.getPhoneNumberStr()}"
            markStudentStyle(data.isBystand)

            // The badge background is chosen from both the pay status and the bystander flag.
            payStatusMarkIV.setBackgroundResource(CourseStudnetPayStatus.getBgDrawableByStatus(data.payStatus
                , data.isBystand))
            newUserMarkTV.beGone()
        }

        /**
         * For contacts the phone number is shown as stored, without the prefix that participant
         * rows get.
         */
        fun setData(data: ContactBean) {
            headIV.loadUserIcon(data.getUserImageUrl())
            nameTV.text = data.getUserName()
            phoneTV.text = data.mobilePhone
            markStudentStyle(data.isBystand)

            payStatusMarkIV.setBackgroundResource(CourseStudnetPayStatus.getBgDrawableByStatus(data.payStatus
                , data.isBystand))
            newUserMarkTV.beGone()
        }

        /**
         * The checkbox's selected state serves as the row's selection state: both toggle handlers
         * read it back to work out the next value.
         */
        fun isSelected(isSelected:Boolean) {
            checkbox.isSelected = isSelected
        }

        fun markStudentStyle(isBystand:Boolean) {
        }
    }
}
