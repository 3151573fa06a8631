/*
 * Shows a mixed list of class-creation entries, class summaries, a student-list header, student
 * contacts and plain text subtitles in one RecyclerView. getItemViewTypes picks a view type from
 * the runtime class of each item. onCreateVH inflates the matching holder, and onBindVH fills it
 * and wires its clicks to the shared mItemClickHandler. The handler gets a different payload for
 * each kind of click, so callers must check its runtime type. The mIsShowCount flag is read during
 * binding, so it must be set before the rows are bound or refreshed.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.infir.android.ktx.core.view.setMarginLeft

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactListTitleBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassCreateBean

/**
 * Takes the item list typed as ContactBean, but rows are picked by runtime class, so the list can
 * also hold ClassCreateBean, ClassBriefBean, ContactListTitleBean and String items;
 * deleteIconResource sets the image shown on every student row's delete button.
 */
class AddressBookStudentListAdapter(
    list: List<ContactBean>?,
    context: Context,
    val deleteIconResource: Int = R.drawable.icon_student_delete
) : BaseAdapter(list, context) {

    /**
     * When true, student rows show courseCountStr in recentCourseTV; when false they show
     * recentCourseStr. It is read only at bind time.
     */
    private var mIsShowCount = false
    /**
     * Only stores the flag and requests no redraw, so rows already on screen keep their old text
     * until they are rebound.
     */
    fun setIsShowCount(isShow: Boolean) {
        mIsShowCount = isShow
    }

    companion object {
        /**
         * The sort and filter keys are passed to the click handler as a bare Int, while the delete
         * key arrives paired with its ContactBean. These values overlap the view-type numbers
         * below but are never compared with them.
         */
        const val KEY_CLICK_SORT_VIEW = 0
        const val KEY_CLICK_FILTER_VIEW = 1
        const val KEY_CLICK_STUDENT_DELETE_VIEW = 2

        /**
         * View-type ids returned by getItemViewTypes and switched on in onCreateVH; the two sets
         * must stay in step.
         */
        const val VIEW_CLASS_CREATE_ITEM = 0
        const val VIEW_CLASS_ITEM = 1
        const val VIEW_STUDENT_ITEM_TITLE = 2
        const val VIEW_STUDENT_ITEM = 3
        const val VIEW_TYPE_SMALL_TITLE = 4
    }

    /**
     * Inflates each layout without attaching it to the parent, as RecyclerView requires. Unknown
     * view types fall back to a student row.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {

        when (viewType) {
            VIEW_CLASS_CREATE_ITEM -> {
                return ClassCreateViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.include_class_create, parent, false)
                )
            }
            VIEW_CLASS_ITEM -> {
                return ClassViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_select_class, parent, false)
                )
            }
            VIEW_STUDENT_ITEM_TITLE -> {
                return StudentTitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_student_list_title, parent, false)
                )
            }
            VIEW_STUDENT_ITEM -> {
                return StudentViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_student_contact_list, parent, false)
                )
            }
            VIEW_TYPE_SMALL_TITLE -> {
                return SmallTitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_class_title, parent, false)
                )
            }
            else -> {
                return StudentViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_of_student_contact_list, parent, false)
                )
            }
        }
    }

    /**
     * Checks holders in the same order as the view types. The class rows read their item again
     * when clicked, using the position captured at bind time, while the student row captures its
     * bean when bound.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ClassCreateViewHolder) {
            holder.rootView.setNoDoubleClickCallback {
                // Sends the raw list item, a ClassCreateBean when the view types line up, to the
                // handler.
                mItemClickHandler?.invoke(getItemData(position))
            }
        } else if (holder is ClassViewHolder) {
            val itemData = getItemData(position)
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(getItemData(position))
            }
            // An item that reached this holder through the fallback view type is not a
            // ClassBriefBean, so its row is left unfilled but still clickable.
            if (itemData is ClassBriefBean) {
                holder.setData(itemData)
            }
        } else if (holder is StudentTitleViewHolder) {
            // The sort and filter clicks send only their key constant, not the title bean.
            holder.orderTV.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(KEY_CLICK_SORT_VIEW)
            }
            holder.filterTV.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(KEY_CLICK_FILTER_VIEW)
            }
            val any = getItemData(position)
            if (any is ContactListTitleBean) {
                holder.setData(any)
            }
        } else if (holder is StudentViewHolder) {
            // A hard cast; it holds because ContactBean items map to VIEW_STUDENT_ITEM, the type
            // this holder is made for.
            val bean = getItemData(position) as ContactBean
            // Sets the letter header before setData. Both must run on every bind because holders
            // are recycled.
            setPinYinShow(position, holder, bean)
            holder.setData(bean)
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(bean)
            }
            holder.deleteIV.setNoDoubleClickCallback {
                // The Pair tells the handler a delete was tapped rather than the row itself.
                mItemClickHandler?.invoke(Pair(bean, KEY_CLICK_STUDENT_DELETE_VIEW))
            }
        } else if (holder is SmallTitleViewHolder) {
            // A hard cast that matches the String case in getItemViewTypes.
            val any = getItemData(position) as String
            holder.setViewData(any)
        }
    }

    /**
     * Shows a first-letter header only at the start of each letter run. The header is hidden if
     * the bean has isShowPinyin off, if the list has exactly one item, or if the previous item is
     * not a ContactBean. Otherwise it shows at position 0 or when the previous contact's
     * pinYinFirst differs. For example, contacts with letters L, M, M show headers L and M on the
     * first two rows and none on the third. The early returns leave the old header text in place,
     * but it is hidden.
     */
    private fun setPinYinShow(position: Int, holder: StudentViewHolder, bean: ContactBean) {
        if (!bean.isShowPinyin) {
            holder.pinYinTextView.beGone()
            return
        }
        holder.pinYinTextView.beVisible()
        //只有一个联系人时不显示
        if (data?.size == 1) {
            holder.pinYinTextView.beGone()
            return
        }
        if (position == 0) {
            holder.pinYinTextView.beVisible()
        } else {
            val preBean = getItemData(position - 1)
            if (preBean !is ContactBean) {
                holder.pinYinTextView.beGone()
                return
            }
            if (bean.pinYinFirst == preBean.pinYinFirst) {
                holder.pinYinTextView.beGone()
            } else {
                holder.pinYinTextView.beVisible()
            }
        }
        // Only the first character of pinYinFirst is displayed, so it must not be empty here.
        holder.pinYinTextView.setText(bean.pinYinFirst.first().toString())
    }


    /**
     * Expects the inflated title layout's root view to be a TextView, since the cast below depends
     * on it.
     */
    inner class SmallTitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(title: String) {
            (this.rootView as TextView).text = title
        }
    }

    /**
     * Holds a class summary row: name, member count and an avatar grid of up to nine icons in
     * three groups of three.
     */
    inner class ClassViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var checkIV: ImageView = rootView.findViewById(R.id.checkIV)
        var classNameTV: TextView = rootView.findViewById(R.id.classNameTV)
        var selectNumber: TextView = rootView.findViewById(R.id.selectNumber)

        var userIcon1: ImageView = rootView.findViewById(R.id.userIcon1)
        var userIcon2: ImageView = rootView.findViewById(R.id.userIcon2)
        var userIcon3: ImageView = rootView.findViewById(R.id.userIcon3)
        var userIcon4: ImageView = rootView.findViewById(R.id.userIcon4)
        var userIcon5: ImageView = rootView.findViewById(R.id.userIcon5)
        var userIcon6: ImageView = rootView.findViewById(R.id.userIcon6)
        var userIcon7: ImageView = rootView.findViewById(R.id.userIcon7)
        var userIcon8: ImageView = rootView.findViewById(R.id.userIcon8)
        var userIcon9: ImageView = rootView.findViewById(R.id.userIcon9)

        var classIconLayout: LinearLayout = rootView.findViewById(R.id.classIconLayout)
        var userIconGroup1: LinearLayout = rootView.findViewById(R.id.userIconGroup1)
        var userIconGroup2: LinearLayout = rootView.findViewById(R.id.userIconGroup2)
        var userIconGroup3: LinearLayout = rootView.findViewById(R.id.userIconGroup3)

        fun setData(bean: ClassBriefBean) {
            classNameTV.text = bean.className
            // The count comes from the uid list, not from studentList. A null list shows 0.
            selectNumber.text = "${bean.uid?.count() ?: 0}人"
            checkIV.beGone()
            // Sets a 15dp left margin, converted to pixels, on every bind.
            classIconLayout.setMarginLeft(
                DisplayUtils.dp2px(
                    context,
                    15f
                )
            )
            // The avatar grid is sized from studentList. Each branch resets the visibility of
            // every group and icon it uses, so a recycled row left over from a larger class keeps
            // no extra avatars.
            var size = bean.studentList?.count() ?: 0
            if (size == 0) {
                userIconGroup1.beGone()
                userIconGroup2.beGone()
                userIconGroup3.beGone()
            } else {
                userIconGroup1.beVisible()
                userIconGroup2.beVisible()
                userIconGroup3.beVisible()
                // Icons 1 to 7 are made visible up front, and the branches below hide the unused
                // ones. Icons 8 and 9 are set only in the 7+ branch.
                userIcon1.beVisible()
                userIcon2.beVisible()
                userIcon3.beVisible()
                userIcon4.beVisible()
                userIcon5.beVisible()
                userIcon6.beVisible()
                userIcon7.beVisible()
                // Fills rows of three. For example, size 5 shows groups 1 and 2, loads icons 1 to
                // 5 and hides icon 6. Size 12 shows all three groups and loads only the first nine
                // students.
                when (size) {
                    in 1..3 -> {
                        userIconGroup1.beVisible()
                        userIconGroup2.beGone()
                        userIconGroup3.beGone()

                        userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)
                        if (size > 1) {
                            userIcon2.beVisible()
                            userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                        } else {
                            userIcon2.beGone()
                            userIcon3.beGone()
                        }
                        if (size > 2) {
                            userIcon3.beVisible()
                            userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)
                        } else {
                            userIcon3.beGone()
                        }
                    }
                    in 4..6 -> {
                        userIconGroup1.beVisible()
                        userIconGroup2.beVisible()
                        userIconGroup3.beGone()
                        userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)
                        userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                        userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)
                        userIcon4.loadUserIcon(bean.studentList!![3].userImageUrl)
                        if (size > 4) {
                            userIcon5.beVisible()
                            userIcon5.loadUserIcon(bean.studentList!![4].userImageUrl)
                        } else {
                            userIcon5.beGone()
                            userIcon6.beGone()
                        }
                        if (size > 5) {
                            userIcon6.beVisible()
                            userIcon6.loadUserIcon(bean.studentList!![5].userImageUrl)
                        } else {
                            userIcon6.beGone()
                        }
                    }
                    in 7..Int.MAX_VALUE -> {
                        userIconGroup1.beVisible()
                        userIconGroup2.beVisible()
                        userIconGroup3.beVisible()
                        userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)
                        userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                        userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)
                        userIcon4.loadUserIcon(bean.studentList!![3].userImageUrl)
                        userIcon5.loadUserIcon(bean.studentList!![4].userImageUrl)
                        userIcon6.loadUserIcon(bean.studentList!![5].userImageUrl)
                        userIcon7.loadUserIcon(bean.studentList!![6].userImageUrl)
                        if (size > 7) {
                            userIcon8.beVisible()
                            userIcon8.loadUserIcon(bean.studentList!![7].userImageUrl)
                        } else {
                            userIcon8.beGone()
                            userIcon9.beGone()
                        }
                        if (size > 8) {
                            userIcon9.beVisible()
                            userIcon9.loadUserIcon(bean.studentList!![8].userImageUrl)
                        } else {
                            userIcon9.beGone()
                        }
                    }
                }
            }

        }
    }

    /**
     * Has no fields of its own; its binding only attaches the click callback to the root view.
     */
    inner class ClassCreateViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    }

    /**
     * These views are looked up with ids from the com.dalvator.wuyiteacher R class, not this
     * module's R.
     */
    inner class StudentTitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var orderTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.orderTV)
        var filterTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.filterTV)
        var studentCountTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.studentCountTV)

        fun setData(bean: ContactListTitleBean) {
            orderTV.text = bean.sortStr
            filterTV.text = bean.filterStr
            // Shows the student count in parentheses after a fixed label.
            studentCountTV.text = "全部(${bean.studentCount})"
        }


    }

    /**
     * The pinyin header view is managed by setPinYinShow; setData fills the remaining fields.
     */
    inner class StudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var pinYinTextView: TextView = rootView.findViewById(R.id.pinYinTextView)
        var headIV = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.headIV)
        var nameTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.nameTV)
        var phoneTV = rootView.findViewById<TextView>(R.id.phoneTV)
        var recentCourseTV: TextView = rootView.findViewById(R.id.recentCourseTV)
        var checkIV = rootView.findViewById<ImageView>(R.id.checkIV)
        var deleteIV = rootView.findViewById<ImageView>(R.id.deleteIV)

        fun setData(bean: ContactBean) {
            headIV.loadUserIcon(bean.userImageUrl)
            nameTV.text = bean.userName
            // Prefixes the phone number with a fixed label.
            phoneTV.text = "手机号:${bean.mobilePhone}"
            if (mIsShowCount) {
                recentCourseTV.text = bean.courseCountStr
            } else {
                recentCourseTV.text = bean.recentCourseStr
            }
            // Sets the icon from the constructor argument on every bind, so one adapter always
            // uses the same delete icon.
            deleteIV.setImageResource(deleteIconResource)
        }
    }

    /**
     * Switches an image between the selected and unselected radio drawables.
     */
    private fun checkItem(checkImageView: ImageView, isSelect: Boolean) {
        if (isSelect) {
            checkImageView.setImageResource(R.drawable.radio_selected)
        } else {
            checkImageView.setImageResource(R.drawable.radio_unselected)
        }
    }

    /**
     * Picks the view type from the item's runtime class. Any other class, including null, maps to
     * VIEW_CLASS_ITEM, whose binding skips items that are not ClassBriefBean.
     */
    override fun getItemViewTypes(position: Int): Int {
        val any = getItemData(position)
        return when (any) {
            is ClassCreateBean -> {
                VIEW_CLASS_CREATE_ITEM
            }
            is ClassBriefBean -> {
                VIEW_CLASS_ITEM
            }
            is ContactListTitleBean -> {
                VIEW_STUDENT_ITEM_TITLE
            }
            is ContactBean -> {
                VIEW_STUDENT_ITEM
            }
            is String -> {
                VIEW_TYPE_SMALL_TITLE
            }
            else -> VIEW_CLASS_ITEM

        }
    }
}
