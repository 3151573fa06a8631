/*
 * Adapter for a selection panel list that mixes contacts (ContactBean), classes (ClassBriefBean)
 * and plain String section titles. getAdapterItemViewType maps each item's runtime type to a view
 * type, onCreateVH inflates the matching holder, and onBindVH casts the item back and binds it.
 * For a selectable row, a click flips the bean's isSelect in place, redraws the radio icon through
 * checkItem and passes the bean to mItemClickHandler. mSelectManager supplies the note shown on
 * rows that cannot be selected locally. The two show flags are read only while binding, so they
 * must be set before rows bind or the rows rebound.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean

/**
 * mSelectManager is used here only for its disSelectNoteStr, the note and toast text for rows
 * whose bean has isCanLocalSelect false.
 */
class UserSelectPanelListAdapter(list: List<Any>?, context: Context, val mSelectManager: UserSelectPanelManager) :
    BaseAdapter(list, context) {

    /**
     * Read in StudentViewHolder.setData: true shows courseCountStr, false shows recentCourseStr.
     */
    private var mIsShowCount = false

    fun setIsShowCount(isShow : Boolean) {
        mIsShowCount = isShow
    }

    /**
     * Read in setPinYinShow; when false, no contact row shows a pinyin index header.
     */
    private var mIsShowIndex = false
    fun setIsShowIndex(isShow : Boolean){
        mIsShowIndex = isShow
    };
    
    /**
     * Values returned by getAdapterItemViewType and matched in onCreateVH; any other value falls
     * through to the empty holder.
     */
    companion object {
        const val VIEW_TYPE_CONTACT = 2
        const val VIEW_TYPE_CLASS = 1
        const val VIEW_TYPE_CLASS_TITLE = 3
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {

        return when (viewType) {
            VIEW_TYPE_CONTACT -> {
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_of_user_select_panel_user_list, parent, false)
                StudentViewHolder(rootView)
            }
            VIEW_TYPE_CLASS -> {
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_of_select_class, parent, false)
                ClassViewHolder(rootView)
            }
            VIEW_TYPE_CLASS_TITLE -> {
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_of_class_title, parent, false)
                ClassTitleViewHolder(rootView)
            }
            else -> {
                // 兼容行为，返回一个空的View。
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false)
                // Every view type other than the three constants, including the 110 returned for
                // unrecognised items, gets this holder. onBindVH matches none of its type checks
                // for it, so it is never bound.
                CourseEmptyHolder(rootView,this)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StudentViewHolder) {
            // The cast holds because getAdapterItemViewType gives StudentViewHolder only to
            // ContactBean items.
            val bean = getItemData(position) as ContactBean

            setPinYinShow(position,holder,bean)

            holder.setData(bean)
            // Branch order matters: isCanLocalSelect is checked first, so a bean that is both not
            // locally selectable and has payStatus 4 shows the manager's note rather than the
            // fixed paid note.
            when {
                //如果不能在本地选中，则在图标显示由户选择不能
                !bean.isCanLocalSelect -> {
                    holder.checkIV.setImageResource(R.drawable.radio_disable_select)
                    beVisible(holder.noteTextView)
                    holder.noteTextView.text = mSelectManager.disSelectNoteStr
                    // A disabled row's click only shows a toast; isSelect is left unchanged and
                    // mItemClickHandler is not called.
                    holder.rootView.setNoDoubleClickCallback {
                        ToastUtils.showToast(mSelectManager.disSelectNoteStr)
                    }
                }
                //如果学生已付费则提示已付费
                bean.payStatus == 4 -> {
                    holder.checkIV.setImageResource(R.drawable.radio_disable_select)
                    beVisible(holder.noteTextView)
                    holder.noteTextView.text = "该学生已付费"
                    holder.rootView.setNoDoubleClickCallback {
                        ToastUtils.showToast("该学生已付费")
                    }

                }
                else -> {
                    // Holders are recycled, so this branch hides a note left visible by an earlier
                    // disabled binding and shows the check icon again.
                    beGone(holder.noteTextView)
                    val checkIV = holder.checkIV
                    beVisible(checkIV)
                    if (bean.isSelect) {
                        holder.checkIV.setImageResource(R.drawable.radio_selected)
                    } else {
                        holder.checkIV.setImageResource(R.drawable.radio_unselected)
                    }
                    // The click changes the bean itself and redraws only the icon, without a
                    // rebind. Example: isSelect false becomes true, the icon becomes
                    // radio_selected, and the handler receives the bean with isSelect already
                    // true.
                    holder.rootView.setNoDoubleClickCallback {
                        bean.isSelect = !bean.isSelect
                        checkItem(holder.checkIV, bean.isSelect)
                        mItemClickHandler?.invoke(bean)

                    }
                }
            }

        } else if (holder is ClassViewHolder) {
            val bean = getItemData(position) as ClassBriefBean
            holder.setData(bean)

        } else if (holder is ClassTitleViewHolder) {
            // String items are section titles, bound as the text of the title row.
            val bean = getItemData(position) as String
            holder.setViewData(bean)
        }
    }

    /**
     * Shows the pinyin header on the first contact of each group of equal pinYinFirst values.
     * Beans with isShowPinyin false always hide it. When mIsShowIndex is off, the header is hidden
     * for every row.
     */
    private fun setPinYinShow(
        position: Int,
        holder: StudentViewHolder,
        bean: ContactBean
    ) {
        //如果此学生不能显示拼音则隐藏拼音
        if(!bean.isShowPinyin){
            beGone(holder.pinYinTextView)
            return
        }else{
            beVisible(holder.pinYinTextView)
        }

        //如果设置了显示拼音
        if (mIsShowIndex) {
            // data comes from BaseAdapter. When it is null, the single-item check is skipped and
            // the position rules below still apply.
            val data = data
            //如果列表只有一个则不显示
            if (data != null && data.size == 1) {
                // A list holding only one item never shows a header, even when that item is a
                // contact.
                beGone(holder.pinYinTextView)
                return
            }
            //如果是第一则显示
            if (position == 0) {
                beVisible(holder.pinYinTextView)
            } else {
                //获取上一个
                val prePosition = position - 1
                // The previous item may be a class or a title String, not only a contact.
                val preContactBean = getItemData(prePosition)
                // After a non-contact item the header is always shown. Example: [title "A",
                // contact "Li"] shows the header on the contact because the item before it is a
                // String.
                if(preContactBean !is ContactBean){
                    beVisible(holder.pinYinTextView)
                }
                //如果上一个与现在不一样则显示
                else if (bean.pinYinFirst == preContactBean.pinYinFirst) {
                    beGone(holder.pinYinTextView)
                } else {
                    beVisible(holder.pinYinTextView)
                }
            }

            // The comparison above uses the whole pinYinFirst string, while the header shows only
            // its first character. pinYinFirst must be non-empty here, since first() throws on an
            // empty string. The text is set even when the header was hidden.
            holder.pinYinTextView.text = bean.pinYinFirst.first().toString()

        } else {
            beGone(holder.pinYinTextView)
        }
    }


    /**
     * The type is chosen by the item's runtime class, so the list may mix beans and Strings in any
     * order.
     */
    override fun getAdapterItemViewType(position: Int): Int {

        val bean = getItemData(position)

        return when (bean) {
            is ContactBean -> VIEW_TYPE_CONTACT
            is ClassBriefBean -> VIEW_TYPE_CLASS
            is String -> VIEW_TYPE_CLASS_TITLE
            else -> 110
        }

    }

    /**
     * Binds one class row: its name, the counts, a selection radio, and up to nine student avatars
     * in three rows of three (userIconGroup1 to userIconGroup3).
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

        var userIconGroup1: LinearLayout = rootView.findViewById(R.id.userIconGroup1)
        var userIconGroup2: LinearLayout = rootView.findViewById(R.id.userIconGroup2)
        var userIconGroup3: LinearLayout = rootView.findViewById(R.id.userIconGroup3)

        fun setData(bean: ClassBriefBean) {
            classNameTV.text = bean.className
            // The total is the size of uid, and a null uid counts as 0. Example: 30 uids and
            // alreadySelectNumber 2 give "共30人（已选择2人）".
            selectNumber.text = "共" + (bean.uid?.size ?: 0) + "人（已选择${bean.alreadySelectNumber}人）"
            // When isCanLocalSelect is false, clicking shows a toast only if studentList has
            // entries; an empty class gives no feedback.
            if (!bean.isCanLocalSelect) {
                checkIV.setImageResource(R.drawable.radio_disable_select)
                rootView.setNoDoubleClickCallback {
                    if (!bean.studentList.isNullOrEmpty()) {
                        ToastUtils.showToast(mSelectManager.disSelectNoteStr)
                    }
                }
            } else {
                if (bean.isSelect) {
                    checkIV.setImageResource(R.drawable.radio_selected)
                } else {
                    checkIV.setImageResource(R.drawable.radio_unselected)
                }
                rootView.setNoDoubleClickCallback {
                    bean.isSelect = !bean.isSelect
                    checkItem(checkIV, bean.isSelect)
                    mItemClickHandler?.invoke(bean)
                }
            }
            // A null or empty studentList hides all three avatar rows.
            if ((bean.studentList?.size ?: 0) == 0) {
                beGone(userIconGroup1)
                beGone(userIconGroup2)
                beGone(userIconGroup3)
            } else {
                // The list size picks how many rows to show: 1–3 shows one row, 4–6 shows two, 7
                // or more shows three. Icons are set visible or gone each time because recycled
                // holders keep visibility from earlier bindings.
                when (bean.studentList!!.size) {
                    in 1..3 -> {
                        beVisible(userIconGroup1)
                        beGone(userIconGroup2)
                        beGone(userIconGroup3)

                        userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)


                        // Example with 2 students: icons 1 and 2 are loaded and icon 3 is hidden
                        // by the next check.
                        if (bean.studentList!!.size > 1) {
                            beVisible(userIcon2)
                            userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                        } else {
                            beGone(userIcon2)
                            beGone(userIcon3)
                        }

                        if (bean.studentList!!.size > 2) {
                            beVisible(userIcon3)
                            userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)
                        } else {
                            beGone(userIcon3)
                        }
                    }
                    in 4..6 -> {
                        // Example with 5 students: row 1 is full, row 2 shows icons 4 and 5, icon
                        // 6 is gone and row 3 is hidden. Icons 2 and 3 are made visible again in
                        // case a smaller class hid them earlier.
                        beGone(userIconGroup3)
                        beVisible(userIconGroup1)
                        beVisible(userIcon2)
                        beVisible(userIcon3)

                        userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)
                        userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                        userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)

                        beVisible(userIconGroup2)
                        userIcon4.loadUserIcon(bean.studentList!![3].userImageUrl)
                        if (bean.studentList!!.size > 4) {
                            beVisible(userIcon5)
                            userIcon5.loadUserIcon(bean.studentList!![4].userImageUrl)
                        } else {
                            beGone(userIcon5)
                            beGone(userIcon6)
                        }
                        if (bean.studentList!!.size > 5) {
                            beVisible(userIcon6)
                            userIcon6.loadUserIcon(bean.studentList!![5].userImageUrl)
                        } else {
                            beGone(userIcon6)
                        }

                    }
                    in 7..Int.MAX_VALUE -> {
                        // All three rows are shown, and icons that a smaller class may have hidden
                        // are restored. Only the first nine students are drawn. Example: 12
                        // students load icons 1 to 9.
                        beVisible(userIconGroup1)
                        beVisible(userIconGroup2)
                        beVisible(userIconGroup3)
                        beVisible(userIcon2)
                        beVisible(userIcon3)
                        beVisible(userIcon5)
                        beVisible(userIcon6)
                        userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)
                        userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                        userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)
                        userIcon4.loadUserIcon(bean.studentList!![3].userImageUrl)
                        userIcon5.loadUserIcon(bean.studentList!![4].userImageUrl)
                        userIcon6.loadUserIcon(bean.studentList!![5].userImageUrl)
                        userIcon7.loadUserIcon(bean.studentList!![6].userImageUrl)
                        if (bean.studentList!!.size > 7) {
                            beVisible(userIcon8)
                            userIcon8.loadUserIcon(bean.studentList!![7].userImageUrl)
                        } else {
                            beGone(userIcon8)
                            beGone(userIcon9)
                        }
                        if (bean.studentList!!.size > 8) {


                            beVisible(userIcon9)

                            userIcon9.loadUserIcon(bean.studentList!![8].userImageUrl)
                        } else {
                            beGone(userIcon9)
                        }
                    }
                }
            }
        }

    }

    /**
     * setViewData casts rootView to TextView, so item_of_class_title must have a TextView as its
     * root.
     */
    inner class ClassTitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {


        fun setViewData(title: String) {
            (rootView as TextView).text = title
        }
    }

    /**
     * Shared by the student and class click handlers to redraw the radio after isSelect flips,
     * without rebinding the row.
     */
    fun checkItem(checkImageView: ImageView, isSelect: Boolean) {
        if (isSelect) {
            checkImageView.setImageResource(R.drawable.radio_selected)
        } else {
            checkImageView.setImageResource(R.drawable.radio_unselected)
        }
    }


    /**
     * Some view ids come from com.dalvator.wuyiteacher.R and others from this module's R, so the
     * inflated layout must contain both.
     */
    inner class StudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var headIV = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.headIV)
        var nameTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.nameTV)
        var phoneTV = rootView.findViewById<TextView>(R.id.phoneTV)
        var courseCountInfoTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.courseCountInfoTV)
        var checkIV = rootView.findViewById<ImageView>(R.id.checkIV)
        var pinYinTextView: TextView = rootView.findViewById(R.id.pinYinTextView)
        var noteTextView: TextView = rootView.findViewById(R.id.noteTV)


        /**
         * Fills the avatar, name and phone. The info line shows either the course count or the
         * most recent course text, chosen by mIsShowCount at bind time.
         */
        fun setData(bean: ContactBean) {

            headIV.loadUserIcon(bean.userImageUrl)
            nameTV.text = bean.userName
            phoneTV.text = bean.mobilePhone

            if (mIsShowCount) {
                //显示课程数
                courseCountInfoTV.text = bean.courseCountStr

            } else {
                //显示最近上课时间
                courseCountInfoTV.text = bean.recentCourseStr
            }
        }


    }


}
