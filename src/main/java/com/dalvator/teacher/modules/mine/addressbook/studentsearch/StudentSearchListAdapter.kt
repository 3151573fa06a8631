/*
 * Builds the rows of a search result list that mixes section titles, student contacts and classes.
 * getAdapterItemViewType picks a view type from the runtime class of each item:
 * CommonListTitleBean, ContactBean, or a Pair whose first value is a ClassBriefBean and whose
 * second is a ContactBean. onCreateVH inflates the holder for that type, and onBindVH casts the
 * holder back and fills it. Student and class rows send their bean to mItemClickHandler when
 * clicked. Class rows draw a grid of up to nine student avatars.
 */
package com.dalvator.teacher.modules.mine.addressbook.studentsearch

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
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CommonListTitleBean
import com.dalvator.teacher.bean.CommonListTitleViewHolder
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * Items are plain Any values, so a row's type is decided only by the class of its list entry.
 */
class StudentSearchListAdapter(list: List<Any>, context: Context) :
    BaseAdapter(list, context) {

    /**
     * getAdapterItemViewType returns these values and onCreateVH and onBindVH match on them, so
     * all three places must agree on each value.
     */
    companion object {
        /**
         * 标题视图
         */
        const val VIEW_TYPE_TITLE = 0

        /**
         * 学生视图
         */
        const val VIEW_TYPE_STUDENT_ITEM = 1

        /**
         * 班级视图
         */
        const val VIEW_TYPE_CLASS_ITEM = 3

    }

    /**
     * 选择标题
     */
    private var mTitleSelectListener: ((header: Int) -> Unit?)? = null

    /**
     * Each known view type gets its own layout and holder; onBindVH casts to the holder type
     * created here.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_TITLE -> {
                return CommonListTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title_of_common_list,parent,false))
            }
            VIEW_TYPE_STUDENT_ITEM -> {
                return StudentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_student_contact_list,parent,false))
            }
            VIEW_TYPE_CLASS_ITEM-> {
                return ClassViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_select_class,parent,false))
            }
        }
        // Any unmatched view type falls back to a title holder, so this method always returns a
        // holder.
        return CommonListTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title_of_common_list,parent,false))
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // Called with the bound position on every bind, including rebinds of recycled rows, before
        // the row type is checked.
        mTitleSelectListener?.invoke(position)
        when (getAdapterItemViewType(position)) {
            VIEW_TYPE_TITLE -> {
                // This cast depends on onCreateVH having built the holder for the same view type
                // that getAdapterItemViewType gives for this position.
                val headerViewHolder = holder as CommonListTitleViewHolder
                val headerBean = getItemData(position)
                // If the item is not a title bean, the recycled title text from an earlier row
                // stays unchanged.
                if(headerBean is CommonListTitleBean){
                    headerViewHolder.titleTV.text = headerBean.title
                }
            }
            VIEW_TYPE_STUDENT_ITEM -> {
                val studentViewHolder = holder as StudentViewHolder
                val bean = getItemData(position)
                if(bean is ContactBean){
                    studentViewHolder.setData(bean)
                    // The click callback is replaced on each bind, so a recycled row reports the
                    // contact it now shows.
                    studentViewHolder.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(bean)
                    }
                }
            }
            VIEW_TYPE_CLASS_ITEM-> {
                val viewHolder = holder as ClassViewHolder
                val data = getItemData(position)
                // A class row holds the class as first and the matched student as second.
                if(data is Pair<*, *>){
                    val itemData = data.first
                    if(itemData is ClassBriefBean){
                        viewHolder.rootView.setNoDoubleClickCallback {
                            // Clicking a class row passes on only the ClassBriefBean, not the
                            // whole Pair.
                            mItemClickHandler?.invoke(data.first!!)
                        }
                        viewHolder.setData(itemData)
                    }
                    // If second is not a ContactBean, studentTV keeps the text from the row's
                    // previous bind.
                    val studentBean = data.second
                    if(studentBean is ContactBean){
                        viewHolder.setStudent(studentBean)
                    }
                }
            }
        }
    }

    /**
     * Checks run in order; a null list, a null item or any other class maps to the title type.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        val item = data?.get(position)
        return when {
            item is CommonListTitleBean -> VIEW_TYPE_TITLE
            item is ContactBean -> VIEW_TYPE_STUDENT_ITEM
            item is Pair<*, *> -> VIEW_TYPE_CLASS_ITEM
            else -> VIEW_TYPE_TITLE
        }
    }


    /**
     * Shows a class name, its member count and avatars laid out in three rows of three: icons 1 to
     * 3, 4 to 6 and 7 to 9.
     */
    inner class ClassViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var checkIV: ImageView = rootView.findViewById(R.id.checkIV)
        var classNameTV: TextView = rootView.findViewById(R.id.classNameTV)
        var selectNumber: TextView = rootView.findViewById(R.id.selectNumber)

        var classIconLayout: LinearLayout = rootView.findViewById(R.id.classIconLayout)
        var userIconGroup1: LinearLayout = rootView.findViewById(R.id.userIconGroup1)
        var userIcon1: ImageView = rootView.findViewById(R.id.userIcon1)
        var userIcon2: ImageView = rootView.findViewById(R.id.userIcon2)
        var userIcon3: ImageView = rootView.findViewById(R.id.userIcon3)
        var userIconGroup2: LinearLayout = rootView.findViewById(R.id.userIconGroup2)
        var userIcon4: ImageView = rootView.findViewById(R.id.userIcon4)
        var userIcon5: ImageView = rootView.findViewById(R.id.userIcon5)
        var userIcon6: ImageView = rootView.findViewById(R.id.userIcon6)
        var userIconGroup3: LinearLayout = rootView.findViewById(R.id.userIconGroup3)
        var userIcon7: ImageView = rootView.findViewById(R.id.userIcon7)
        var userIcon8: ImageView = rootView.findViewById(R.id.userIcon8)
        var userIcon9: ImageView = rootView.findViewById(R.id.userIcon9)


        var studentTV: TextView = rootView.findViewById(R.id.studentTV)

        fun setStudent(bean: ContactBean) {
            // Puts a fixed label before the matched student's name.
            studentTV.text = "包含：${bean.userName}"
        }

        fun setData(bean: ClassBriefBean) {
            classNameTV.text = bean.className
            // The count comes from the size of uid, not studentList; a null uid shows "0人".
            selectNumber.text = "${bean.uid?.size ?: 0}人"

            // The check mark is hidden on every bind, and the icon block gets a left margin of
            // 15dp converted to pixels.
            checkIV.beGone()

            classIconLayout.setMarginLeft(DisplayUtils.dp2px(context, 15f))

            // Picks the number of visible avatar rows from the studentList size (null counts as
            // 0). For example, 5 students show rows 1 and 2 and load icons 1 to 5, and icon6 is
            // hidden.
            if ((bean.studentList?.size ?: 0) == 0) {
                userIconGroup1.beGone()
                userIconGroup2.beGone()
                userIconGroup3.beGone()
            } else if ((bean.studentList?.size ?: 0) in 1..3) {
                userIconGroup1.beVisible()
                userIconGroup2.beGone()
                userIconGroup3.beGone()
                userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)
                // With one student, icon2 and icon3 are both hidden; with two, only icon3 is
                // hidden by the next check.
                if ((bean.studentList?.size ?: 0) > 1) {
                    userIcon2.beVisible()
                    userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                }else{
                    userIcon2.beGone()
                    userIcon3.beGone()
                }
                if ((bean.studentList?.size ?: 0) > 2) {
                    userIcon3.beVisible()
                    userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)
                }else{
                    userIcon3.beGone()
                }
            } else if ((bean.studentList?.size ?: 0) in 4..6) {
                userIconGroup1.beVisible()
                userIconGroup2.beVisible()
                userIconGroup3.beGone()
                // Icons 2 and 3 are shown again because a bind of this recycled holder in the 1..3
                // branch may have hidden them; icon4 is never hidden, so it needs no reset.
                userIcon2.beVisible()
                userIcon3.beVisible()

                userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)
                userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)
                userIcon4.loadUserIcon(bean.studentList!![3].userImageUrl)

                if ((bean.studentList?.size ?: 0) > 4) {
                    userIcon5.beVisible()
                    userIcon5.loadUserIcon(bean.studentList!![4].userImageUrl)
                }else{
                    userIcon5.beGone()
                    userIcon6.beGone()
                }
                if ((bean.studentList?.size ?: 0) > 5) {
                    userIcon6.beVisible()
                    userIcon6.loadUserIcon(bean.studentList!![5].userImageUrl)
                }else{
                    userIcon6.beGone()
                }
            } else if ((bean.studentList?.size ?: 0) in 7..Int.MAX_VALUE) {
                userIconGroup1.beVisible()
                userIconGroup2.beVisible()
                userIconGroup3.beVisible()
                // Reset icons that the smaller branches may have hidden on an earlier bind of this
                // holder.
                userIcon2.beVisible()
                userIcon3.beVisible()
                userIcon5.beVisible()
                userIcon6.beVisible()

                userIcon1.loadUserIcon(bean.studentList!![0].userImageUrl)
                userIcon2.loadUserIcon(bean.studentList!![1].userImageUrl)
                userIcon3.loadUserIcon(bean.studentList!![2].userImageUrl)
                userIcon4.loadUserIcon(bean.studentList!![3].userImageUrl)
                userIcon5.loadUserIcon(bean.studentList!![4].userImageUrl)
                userIcon6.loadUserIcon(bean.studentList!![5].userImageUrl)
                userIcon7.loadUserIcon(bean.studentList!![6].userImageUrl)

                // With exactly seven students, icons 8 and 9 are hidden.
                if ((bean.studentList?.size ?: 0) > 7) {
                    userIcon8.beVisible()
                    userIcon8.loadUserIcon(bean.studentList!![7].userImageUrl)
                }else{
                    userIcon8.beGone()
                    userIcon9.beGone()
                }
                if ((bean.studentList?.size ?: 0) > 8) {
                    userIcon9.beVisible()
                    userIcon9.loadUserIcon(bean.studentList!![8].userImageUrl)
                }else{
                    userIcon9.beGone()
                }
            }
        }
    }

    /**
     * Binds a single student contact row.
     */
    inner class StudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var pinYinTextView: TextView = rootView.findViewById(R.id.pinYinTextView)
        /**
         * These IDs are resolved from the com.dalvator.wuyiteacher.R class rather than the
         * module's own R.
         */
        var headIV = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.headIV)
        var nameTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.nameTV)
        var phoneTV = rootView.findViewById<TextView>(R.id.phoneTV)
        var courseTimeTV: TextView = rootView.findViewById(R.id.courseTimeTV)
        var courseNameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNameTV)
        var deleteIV = rootView.findViewById<ImageView>(R.id.deleteIV)

        /**
         * Runs once per holder, not per bind; setData never shows these views, so they stay hidden
         * for the life of the holder.
         */
        init {
            deleteIV.beGone()
            pinYinTextView.beGone()
        }

        /**
         * Each field is copied as given; the course time comes from recentCourseAt, and a null
         * value is written into the TextView as it is.
         */
        fun setData(bean: ContactBean) {
            headIV.loadFromUrl(bean.userImageUrl)
            nameTV.text = bean.userName
            phoneTV.text = bean.mobilePhone
            courseTimeTV.text = bean.recentCourseAt
            courseNameTV.text = bean.courseContent
        }

        /**
         * Sets the phone from the user info and fills the course views only when
         * lastCourseScheduleInfo exists. Otherwise the course views keep their earlier text.
         */
        private fun setCourseData(userInfoBean: UserBriefInfoBean?) {
            phoneTV.text = userInfoBean?.mobilePhone
            userInfoBean?.courseScheduleInfo?.let { course ->
                course.lastCourseScheduleInfo?.let { lastCourse ->
                    courseTimeTV.text = (lastCourse.courseTime)
                    courseNameTV.text = lastCourse.courseContent
                }
            }
        }

    }

}
