/*
 * Binds one mixed list of homework items to the matching RecyclerView rows: picked attachments and
 * an add button, course homework cards with date headers, student submission rows with section
 * titles, submitted images, local audio, text input and a per-student image summary.
 * getItemViewTypes picks a view-type code from each item's runtime class, onCreateVH inflates the
 * holder for that code, and onBindVH casts the item back to its bean class for that holder's
 * setter. Clicks are not handled here but forwarded to callbacks stored on each bean, or to the
 * base adapter's child-click handler.
 */
package com.dalvator.teacher.modules.homeworknew

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.AudioItemViewHolder
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.EditTextViewHolder
import com.dalvator.teacher.modules.homeworknew.bean.AllStudentImgBean
import com.dalvator.teacher.modules.homeworknew.bean.CourseHomeworkBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkTitleBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkUserBean
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileBean
import com.dalvator.teacher.modules.tool.qa.bean.EditTextBean

import java.io.File

/**
 * The list may hold beans of any of the classes matched in getItemViewTypes; the list and context
 * are handed to BaseAdapter, whose getItemData and context the holders below read.
 */
class AssignsHomeworkAdapter(list: List<Any>?, context: Context) :
    BaseAdapter(list, context) {
    
    /**
     * View-type codes shared by getItemViewTypes and onCreateVH; each must stay distinct, or two
     * bean classes would get the same holder and the cast in onBindVH would fail.
     */
    companion object {
        const val VIEW_TYPE_HOMEWORK_IMG = 1
        const val VIEW_TYPE_ADD_HOMEWORK_IMG = 2
        const val VIEW_TYPE_COURSE_HOMEWORK = 3
        const val VIEW_TYPE_COURSE_HOMEWORK_TITLE = 4
        const val VIEW_TYPE_STUDENT_HOMEWORK_TITLE = 5
        const val VIEW_TYPE_STUDENT_HOMEWORK_Data = 6
        const val VIEW_TYPE_STUDENT_HOMEWORK_IMAGE = 7
        const val VIEW_TYPE_LOCAL_AUDIO = 9
        const val VIEW_TYPE_EDIT_TEXT = 10
        const val VIEW_TYPE_CORRECT_All_IMG = 11
    }

    /**
     * Chooses the row type from the item's class alone. Any object not listed gets 100000, which
     * matches no constant and so falls into the else branch of onCreateVH.
     */
    override fun getItemViewTypes(position: Int): Int {
        val data = getItemData(position)
        return when (data) {
            is HomeworkImgBean -> VIEW_TYPE_HOMEWORK_IMG
            is AddHomeworkImgBean -> VIEW_TYPE_ADD_HOMEWORK_IMG
            is CourseHomeworkBean -> VIEW_TYPE_COURSE_HOMEWORK
            is CourseHomeworkTitleBean -> VIEW_TYPE_COURSE_HOMEWORK_TITLE
            is StudentHomeworkTitleBean -> VIEW_TYPE_STUDENT_HOMEWORK_TITLE
            is StudentHomeworkUserBean -> VIEW_TYPE_STUDENT_HOMEWORK_Data
            is FileBaseBean -> VIEW_TYPE_STUDENT_HOMEWORK_IMAGE
            is AudioFileBean -> VIEW_TYPE_LOCAL_AUDIO
            is EditTextBean -> VIEW_TYPE_EDIT_TEXT
            is AllStudentImgBean -> VIEW_TYPE_CORRECT_All_IMG
            else -> 100000
        }
    }

    /**
     * Each layout is inflated with attachToRoot false, because RecyclerView attaches the item view
     * itself. The audio and text-input holders also receive this adapter.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HOMEWORK_IMG -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_assigns_homework, parent, false)
                HomeworkImgViewHolder(view)
            }
            VIEW_TYPE_ADD_HOMEWORK_IMG -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_add_homework_img, parent, false)
                AddHomeworkImgViewHolder(view)
            }
            VIEW_TYPE_COURSE_HOMEWORK -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_course_homework_list, parent, false)
                CourseHomeworkViewHolder(view)
            }
            VIEW_TYPE_COURSE_HOMEWORK_TITLE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_course_homework_title, parent, false)
                return CourseHomeworkTitleViewHolder(view)
            }
            VIEW_TYPE_STUDENT_HOMEWORK_TITLE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_student_homework_title, parent, false)
                return StudentHomeworkTitleViewHolder(view)
            }
            VIEW_TYPE_STUDENT_HOMEWORK_Data -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_student_homework_item, parent, false)
                return StudentHomeworkItemViewHolder(view)
            }
            VIEW_TYPE_STUDENT_HOMEWORK_IMAGE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_student_homework_img, parent, false)
                return StudentHomeworkImgViewHolder(view)
            }
            VIEW_TYPE_LOCAL_AUDIO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_local_audio_play, parent, false)
                return AudioItemViewHolder(view, this)
            }
            VIEW_TYPE_EDIT_TEXT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_edit_text, parent, false)
                return EditTextViewHolder(view, this)
            }
            VIEW_TYPE_CORRECT_All_IMG -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_all_student_homework_img, parent, false)
                return HomeworkAllImgViewHolder(view)
            }
            else -> {
                // Fallback for unknown items; onBindVH has no branch for CourseEmptyHolder, so
                // this row is inflated but never bound.
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false)
                return CourseEmptyHolder(view)
            }
        }
    }

    /**
     * Each cast holds only while a holder class is created solely for the view type of the same
     * bean class; changing one side of that pairing without the other makes the cast throw a
     * ClassCastException.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HomeworkImgViewHolder -> holder.setData(getItemData(position) as HomeworkImgBean)
            is AddHomeworkImgViewHolder -> holder.setData(getItemData(position) as AddHomeworkImgBean)
            is CourseHomeworkViewHolder -> holder.setData(getItemData(position) as CourseHomeworkBean)
            is CourseHomeworkTitleViewHolder -> holder.setData(getItemData(position) as CourseHomeworkTitleBean)
            is StudentHomeworkTitleViewHolder -> holder.setData(getItemData(position) as StudentHomeworkTitleBean)
            is StudentHomeworkItemViewHolder -> holder.setData(getItemData(position) as StudentHomeworkUserBean)
            is StudentHomeworkImgViewHolder -> holder.setData(getItemData(position) as FileBaseBean)
            is AudioItemViewHolder -> holder.setViewData(getItemData(position) as AudioFileBean)
            is EditTextViewHolder -> holder.setViewData(getItemData(position) as EditTextBean)
            is HomeworkAllImgViewHolder -> holder.setViewData(getItemData(position) as AllStudentImgBean)
        }
    }

    /**
     * The inflated layout's root is expected to be a TextView, and the cast below depends on it.
     */
    inner class CourseHomeworkTitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setData(bean: CourseHomeworkTitleBean) {
            (rootView as TextView).text = bean.createTime
        }
    }

    /**
     * Row for one student in a homework's submission list, showing avatar, nickname and a
     * review-status label.
     */
    inner class StudentHomeworkItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var userHead: ImageView
        var userNameTextView: TextView
        var homeworkStatusTV: TextView

        init {
            userHead = rootView.findViewById(R.id.userHead)
            userNameTextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userNameTextView)
            homeworkStatusTV = rootView.findViewById(R.id.homeworkStatusTV)
        }

        fun setData(bean: StudentHomeworkUserBean) {
            // The label shows only for submitted work. State "4" gives the grey reviewed text and
            // "2" the orange not-reviewed text; any other state, or an unsubmitted item, hides it.
            // For example, isSubmitted true with state "3" shows no label.
            if (bean.isSubmitted){
                when(bean.state){
                    "4" -> {
                        homeworkStatusTV.beVisible()
                        homeworkStatusTV.text = "已批阅"
                        homeworkStatusTV.setTextColorRes(R.color.color_text_666666)
                    }
                    "2" -> {
                        homeworkStatusTV.beVisible()
                        homeworkStatusTV.text = "未批阅"
                        homeworkStatusTV.setTextColorRes(R.color.color_text_ff6321)
                    }else -> {
                        homeworkStatusTV.beGone()
                    }
                }
            }else{
                homeworkStatusTV.beGone()
            }
            userHead.loadUserIcon(bean.image_file_addr)
            userNameTextView.text = bean.user_nick_name
            // The listener is set again on every bind so it captures the current bean. Only
            // submitted work passes user_id on to the bean's callback; otherwise a toast says the
            // student has not yet submitted.
            rootView.setNoDoubleClickCallback {
                if (bean.isSubmitted) bean.handleItemClicked?.invoke(bean.user_id) else context.toast("学生还未提交作业")
            }
        }
    }

    /**
     * Preview of a file attached to new homework, with a delete button and, for videos, a play
     * icon.
     */
    inner class HomeworkImgViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imgPreviewIV: ImageView
        var deleteBtn: ImageView
        var playIconIV: ImageView

        init {
            imgPreviewIV = rootView.findViewById(R.id.imgPreviewIV)
            deleteBtn = rootView.findViewById(com.dalvator.wuyiteacher.R.id.deleteBtn)
            playIconIV = rootView.findViewById(R.id.playIconIV)
        }

        fun setData(bean: HomeworkImgBean) {
            // Both stay 0 unless the stored size is positive, so an unknown size skips resizing.
            // Example: a 1080px-wide screen at density 3 gives 1080 - 90 = 990; for a 2000x1500
            // image the height is 990 / 2000 * 1500 = 742.5, truncated to 742.
            var targetWidth = 0
            var targetHeight = 0f
            // Scale the preview to the screen width minus a 30dp margin, keeping the image's aspect ratio
            if (bean.imgSize.width > 0 && bean.imgSize.height > 0) {
                targetWidth =
                    DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(context, 30f)
                targetHeight = targetWidth.toFloat() / bean.imgSize.width * bean.imgSize.height
            }
            if (targetWidth > 0 && targetHeight > 0) {
                // The resize and load are posted to the view's message queue and run after this
                // bind returns, not during it.
                imgPreviewIV.post {
                    imgPreviewIV.adjustSize(targetWidth, targetHeight.toInt())
                    imgPreviewIV.loadFromUrl(bean.path)
                }
            } else {
                imgPreviewIV.loadFromUrl(bean.path)
            }
            // The play icon is shown only for video files; its click listener is set either way
            // but can only be reached while the icon is visible.
            if (bean.isVideoFile) playIconIV.beVisible() else playIconIV.beGone()
            deleteBtn.setNoDoubleClickCallback {
                bean.handleDeleteFile.invoke(bean)
            }
            // handlePlayVideo is nullable and is skipped when absent, while handleDeleteFile above
            // is always invoked.
            playIconIV.setNoDoubleClickCallback {
                bean.handlePlayVideo?.invoke(bean)
            }
        }
    }

    /**
     * The whole row acts as the add button and forwards the click to the bean's callback.
     */
    inner class AddHomeworkImgViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setData(bean: AddHomeworkImgBean) {
            rootView.setNoDoubleClickCallback {
                bean.handleAddHomeworkImg.invoke()
            }
        }
    }

    /**
     * Card for one assigned homework with its submission count, a new-submission marker and the
     * linked course, if any.
     */
    inner class CourseHomeworkViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var homeworkNameTV: TextView
        var submitCountTV: TextView
        var courseNameTV: TextView
        var courseTimeTV: TextView
        var newView: ImageView
        var emptyCourseTV: TextView

        init {
            homeworkNameTV = rootView.findViewById(R.id.homeworkNameTV)
            submitCountTV = rootView.findViewById(R.id.submitCountTV)
            courseNameTV = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNameTV)
            courseTimeTV = rootView.findViewById(R.id.courseTimeTV)
            newView = rootView.findViewById(R.id.newView)
            emptyCourseTV = rootView.findViewById(R.id.emptyCourseTV)
        }

        fun setData(bean: CourseHomeworkBean) {
            // Only the submitted count is coloured blue, followed by "/" and the reach count; for
            // example, 3 of 20 renders "3/20" plus the suffix text.
            val str =
                "<font color = \"#3a78e6\">${bean.submit_num}</font>/${bean.reach_num}人已提交作业"
            // The two-argument fromHtml exists only from API 24 (N), so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                submitCountTV.text = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
            } else {
                submitCountTV.text = Html.fromHtml(str)
            }
            // An empty or non-numeric new_submit parses as 0 and hides the marker.
            val newCount = bean.new_submit.toIntOrNull() ?: 0
            if (newCount > 0) newView.beVisible() else newView.beGone()
            // A null or non-numeric schedule_id counts as 0, which means no linked course: the
            // course name and time are hidden and the empty-course text is shown instead.
            val scheduleId = bean.schedule_id?.toIntOrNull() ?: 0
            if (scheduleId > 0) {
                emptyCourseTV.beGone()
                courseNameTV.beVisible()
                courseTimeTV.beVisible()
                courseNameTV.text = bean.course_content
                courseTimeTV.text =
                    "${bean.created_at} · 正式生${bean.current_size}旁听生${bean.bystander_size}"
            } else {
                emptyCourseTV.beVisible()
                courseNameTV.beGone()
                courseTimeTV.beGone()
            }
            homeworkNameTV.text = bean.title
            rootView.setNoDoubleClickCallback {
                // A null title is passed on as an empty string, so the callback always receives a
                // non-null title.
                bean.handleItemClicked.invoke(bean.homework_id, bean.title ?: "")
            }
        }
    }

    /**
     * Section header; like the course title holder, it depends on the layout root being a
     * TextView.
     */
    inner class StudentHomeworkTitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setData(bean: StudentHomeworkTitleBean) {
            (rootView as TextView).text = bean.titleStr
        }
    }

    /**
     * Image from a student's submission, sized from the width and height strings in the file's
     * attribute.
     */
    inner class StudentHomeworkImgViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imgPreviewIV: ImageView

        init {
            imgPreviewIV = rootView.findViewById(R.id.imgPreviewIV)
        }

        fun setData(bean: FileBaseBean) {
            // The click goes to the base adapter's child-click handler with the view and bean, and
            // only when a handler is set.
            imgPreviewIV.setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(it, bean)
            }
            var targetWidth = 0
            var targetHeight = 0f
            // A null attribute, a missing field or a non-numeric string each count as 0, which
            // skips sizing and loads the image as is. Otherwise the same screen-width scaling as
            // HomeworkImgViewHolder applies.
            if ((bean.attribute?.width?.toIntOrNull() ?: 0) > 0 && (bean.attribute?.height?.toIntOrNull()
                    ?: 0) > 0
            ) {
                targetWidth =
                    DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(context, 30f)
                targetHeight = targetWidth.toFloat() / (bean.attribute?.width?.toIntOrNull() ?: 0) *
                        (bean.attribute?.height?.toIntOrNull() ?: 0)
            }
            if (targetWidth > 0 && targetHeight > 0) {
                imgPreviewIV.post {
                    imgPreviewIV.adjustSize(targetWidth, targetHeight.toInt())
                    imgPreviewIV.loadFromUrl(bean.fileUrl)
                }
            } else {
                imgPreviewIV.loadFromUrl(bean.fileUrl)
            }

        }
    }
    /**
     * Summary card for one student's submitted images, with a correct button and an
     * add-other-correction action.
     */
    inner class HomeworkAllImgViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView){
        private var imgPreviewIV: ImageView =rootView.findViewById(R.id.imgPreviewIV)
        private var correctBtn: TextView =rootView.findViewById(com.dalvator.wuyiteacher.R.id.correctBtn)
        private var pageSizeTV: TextView =rootView.findViewById(R.id.pageSizeTV)
        private var addOtherCorrectLayout: LinearLayout =rootView.findViewById(R.id.addOtherCorrectLayout)

        fun setViewData(bean: AllStudentImgBean){
           // Only the first image is previewed. A locally edited copy is shown when its path is
           // set and the file exists on disk; otherwise the remote imgUrl is loaded.
           var firstImg=bean.arrayOfImgList.get(0)
            if (!firstImg.mEditLocalUrl.isNullOrEmpty() && File(firstImg.mEditLocalUrl).exists()) imgPreviewIV.loadFromUrl(
                firstImg.mEditLocalUrl
            ) else imgPreviewIV.loadFromUrl(firstImg.imgUrl)
            // Both callbacks are optional and are ignored when null.
            correctBtn.setNoDoubleClickCallback {
                bean.onClickedCorrectHomework?.invoke()
            }
            addOtherCorrectLayout.setNoDoubleClickCallback {
                bean.onClickedAddOtherCorrect?.invoke()
            }
            // Shows the number of images followed by a counter character, for example "3张" for
            // three images.
            pageSizeTV.text = "${bean.arrayOfImgList.size}张"
        }
    }
}
