/*
 * Binds a mixed list of question-and-answer items to RecyclerView rows, picking each row's layout
 * from the runtime class of its list element. getItemViewTypes maps a bean class to one of the
 * VIEW_TYPE constants, onCreateVH inflates the layout and holder for that constant, and onBindVH
 * casts the element back to the bean class its holder expects. These three methods must stay in
 * step: a new bean type needs a constant, a create branch and a bind branch. Row clicks go either
 * to the inherited mItemChildClickHandler or to callbacks carried on the bean itself.
 */
package com.dalvator.teacher.modules.tool.qa

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.QAFileBean
import com.dalvator.teacher.bean.QALineBean
import com.dalvator.teacher.bean.QAListBean
import com.dalvator.teacher.bean.QAUserInfoBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.AudioItemViewHolder
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.EditTextViewHolder
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileBean
import com.dalvator.teacher.modules.tool.qa.bean.EditTextBean
import com.dalvator.teacher.modules.tool.qa.bean.QAAddFileBean
import com.dalvator.teacher.modules.tool.qa.bean.QALocalFileBean

/**
 * The list and context go straight to BaseAdapter, which supplies getItemData, context and
 * mItemChildClickHandler used by every holder below.
 */
class QAAdapter(list: List<Any>?, context: Context) : BaseAdapter(list, context) {

    companion object {

        /**
         * View-type ids returned by getItemViewTypes and switched on in onCreateVH; the fallback
         * value 110 lies outside this set on purpose so it reaches the else branch there.
         */
        const val VIEW_TYPE_QA_LIST = 1
        const val VIEW_TYPE_QA_ADD_IMG = 2
        const val VIEW_TYPE_QA_IMG = 3
        const val VIEW_TYPE_QA_USER_INFO = 4
        const val VIEW_TYPE_QA_FILE_INFO = 5
        const val VIEW_TYPE_QA_LINE = 6
        const val VIEW_TYPE_LOCAL_AUDIO = 7
        const val VIEW_TYPE_EDIT_TEXT = 8
    }

    /**
     * Every branch inflates with attachToRoot false so RecyclerView attaches the row itself; the
     * audio and edit-text holders also receive this adapter.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_QA_LIST -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_of_qa_list, parent, false)
                QAListViewHolder(view)
            }
            VIEW_TYPE_QA_ADD_IMG -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_add_qa_img, parent, false)
                AddQAImgViewHolder(view)
            }
            VIEW_TYPE_QA_IMG -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_qa_local_file, parent, false)
                QAImgViewHolder(view)
            }
            VIEW_TYPE_QA_USER_INFO -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_of_qa_user_info, parent, false)
                QAUserInfoViewHolder(view)
            }
            VIEW_TYPE_QA_FILE_INFO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_student_qa_img, parent, false)
                QAServiceImgViewHolder(view)
            }
            VIEW_TYPE_QA_LINE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_qa_line, parent, false)
                QALineViewHolder(view)
            }
            VIEW_TYPE_LOCAL_AUDIO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_local_audio_play, parent, false)
                AudioItemViewHolder(view, this@QAAdapter)
            }
            VIEW_TYPE_EDIT_TEXT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_edit_text, parent, false)
                EditTextViewHolder(view, this@QAAdapter)
            }
            else -> {
                // Any unknown view type, including the fallback 110, gets an empty placeholder
                // row.
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false)
                CourseEmptyHolder(view)
            }
        }
    }

    /**
     * Each cast trusts getItemViewTypes: a holder only ever sees the bean class that produced its
     * view type, otherwise the cast throws ClassCastException. CourseEmptyHolder has no branch, so
     * placeholder rows are left unbound.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is QAImgViewHolder -> {
                holder.setData(getItemData(position) as QALocalFileBean)
            }
            is QAListViewHolder -> {
                holder.setData(getItemData(position) as QAListBean)
            }
            is AddQAImgViewHolder -> {
                holder.setData(getItemData(position) as QAAddFileBean)
            }
            is QAUserInfoViewHolder -> {
                holder.setData(getItemData(position) as QAUserInfoBean)
            }
            is QAServiceImgViewHolder -> {
                holder.setData(getItemData(position) as QAFileBean)
            }
            is AudioItemViewHolder -> {
                holder.setViewData(getItemData(position) as AudioFileBean)
            }
            is EditTextViewHolder -> {
                holder.setViewData(getItemData(position) as EditTextBean)
            }
            is QALineViewHolder -> {
                holder.setViewData(getItemData(position) as QALineBean)
            }
        }
    }

    /**
     * Checks run top to bottom and the first matching class wins; an element matching none of them
     * gets 110 and ends up as an empty row.
     */
    override fun getItemViewTypes(position: Int): Int {
        val data = getItemData(position)
        return when (data) {
            is QAListBean -> {
                VIEW_TYPE_QA_LIST
            }
            is QAAddFileBean -> {
                VIEW_TYPE_QA_ADD_IMG
            }
            is QALocalFileBean -> {
                VIEW_TYPE_QA_IMG
            }

            is QAFileBean -> {
                VIEW_TYPE_QA_FILE_INFO
            }
            is QAUserInfoBean -> {
                VIEW_TYPE_QA_USER_INFO
            }
            is QALineBean -> {
                VIEW_TYPE_QA_LINE
            }

            is AudioFileBean -> {
                VIEW_TYPE_LOCAL_AUDIO
            }
            is EditTextBean -> {
                VIEW_TYPE_EDIT_TEXT
            }
            else -> {
                110
            }
        }
    }


    /**
     * Shows the image, or the first frame of a video, for a file held on QAFileBean, with a play
     * icon for videos and a click routed to the shared child-click handler.
     */
    inner class QAServiceImgViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imgPreviewIV = rootView.findViewById<ImageView>(R.id.imgPreviewIV)
        var playView = rootView.findViewById<ImageView>(R.id.playView)
        fun setData(item: QAFileBean) {
            // Both colours are set explicitly because holders are recycled, so a gray row must be
            // reset when reused for a white one.
            if (item.mIsGrayBg) {
                itemView.setBackgroundColor(context.getColorExt(R.color.white_f8f8f8))
            } else {
                itemView.setBackgroundColor(context.getColorExt(R.color.white))
            }
            val file = item.file
            // With a null file the preview, click handler and play icon are cleared.
            if (file != null) {
                // Width and height come as strings; a missing or non-numeric value becomes 0,
                // which skips the sizing below and loads the image at its natural size.
                val imgWidth = file.attribute?.width?.toIntOrNull() ?: 0
                val imgHeight = file.attribute?.height?.toIntOrNull() ?: 0
                if (imgWidth > 0 && imgHeight > 0) {
                    // Fit the preview to the screen width while keeping the file's aspect ratio
                    val showWidth = DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(context, 30F)
                    val showHeight = showWidth.toFloat() / imgWidth * imgHeight
                    if (item.isVideoFile) {
                        Logger.d("imgWidth=${showWidth} imgHeight=${showHeight}  "+
                                "attWidth=${file.attribute?.width} attheith=${file.attribute?.height} ")
                    }
                    // Sizing and loading are queued with post so they run on the view's message
                    // queue after the current pass instead of during binding.
                    imgPreviewIV.post {
                        imgPreviewIV.adjustSize(showWidth, showHeight.toInt())
                        if (item.isVideoFile) {
                            imgPreviewIV.loadFromUrl(file.attribute?.previewImage?.fileUrl)
                        } else {
                            imgPreviewIV.loadFromUrl(file.fileUrl)
                        }
                    }
                } else {
                    if (item.isVideoFile) {
                        //如果是视频文件的话，需要显示视频的第一帧
                        imgPreviewIV.loadFromUrl(file.attribute?.previewImage?.fileUrl)
                    } else {
                        imgPreviewIV.loadFromUrl(file.fileUrl)
                    }
                }

                // The click passes the tapped preview view together with the bean, so the handler
                // can tell which file was chosen.
                imgPreviewIV.setNoDoubleClickCallback {
                    mItemChildClickHandler?.invoke(
                        it,
                        item
                    )
                }
                // Play icon visibility is set in both directions so a recycled row does not keep
                // the icon from a previous video.
                if (item.isVideoFile) {
                    playView.beVisible()
                } else {
                    playView.beGone()
                }
            } else {
                imgPreviewIV.setImageDrawable(null)
                imgPreviewIV.setOnClickListener(null)
                playView.beGone()
            }
        }
    }


    /**
     * Shows the author's avatar, name, formatted time and optional text; views are looked up on
     * every bind rather than cached as fields.
     */
    inner class QAUserInfoViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun setData(item: QAUserInfoBean) {
            if (item.mIsGrayBg) {
                rootView.setBackgroundColor(context.getColorExt(R.color.white_f8f8f8))
            } else {
                rootView.setBackgroundColor(context.getColorExt(R.color.white))
            }
            itemView.findViewById<ImageView>(R.id.userIconIV).loadUserIcon(item.userImgUrl)
            // Question entries get a suffix after the user name, other entries show the name
            // alone.
            if (item.isQuestion) {
                itemView.findViewById<TextView>(R.id.userNameTextView).text = item.userName + "的作业"
            } else {
                itemView.findViewById<TextView>(R.id.userNameTextView).text = "${item.userName}"
            }
            // An empty createTime clears the time text rather than formatting it.
            if (item.createTime.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.createTimeTV).text = TimeUtils.getMDWeekStr(item.createTime)
            } else {
                itemView.findViewById<TextView>(R.id.createTimeTV).text = ""
            }
            // Blank content hides the text view, and a later non-blank item makes it visible
            // again.
            if (item.qaContent.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.qaContentTV).beGone()
            } else {
                itemView.findViewById<TextView>(R.id.qaContentTV).beVisible()
                itemView.findViewById<TextView>(R.id.qaContentTV).text = item.qaContent
            }
        }
    }


    /**
     * Unlike the other holders, this one caches its views once at construction from a separate R
     * class.
     */
    inner class QAListViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var userIconIV = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.userIconIV)
        var userNameTextView = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.userNameTextView)
        var createTimeTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.createTimeTV)
        var qaContentTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.qaContentTV)
        fun setData(bean: QAListBean) {
            userIconIV.loadUserIcon(bean.asked_by_user?.image_file_addr)
            userNameTextView.text =
                bean.asked_by_user?.user_nick_name + "的提问"
            createTimeTV.text = bean.asked_at
            qaContentTV.text = bean.title
            // The whole row is clickable and hands the row view plus the bean to the shared
            // handler.
            rootView.setNoDoubleClickCallback() {
                mItemChildClickHandler?.invoke(rootView, bean)
            }
        }
    }


    /**
     * Only the divider's colour changes, matching the gray or white background of neighbouring
     * rows.
     */
    inner class QALineViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(bean: QALineBean) {
            if (bean.mIsGrayBg) {
                itemView.findViewById<View>(R.id.lineView)
                    .setBackgroundColor(context.getColorExt(R.color.white_f8f8f8))
            } else {
                itemView.findViewById<View>(R.id.lineView)
                    .setBackgroundColor(context.getColorExt(R.color.white))
            }
        }

    }


    /**
     * The add tile holds no data; tapping it calls the bean's own handleAddHomeworkImg callback.
     */
    inner class AddQAImgViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setData(bean: QAAddFileBean) {
            rootView.setNoDoubleClickCallback {
                bean.handleAddHomeworkImg()
            }
        }
    }

    /**
     * 根据相册图片或者视频来适配
     */
    inner class QAImgViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imgPreviewIV = rootView.findViewById<ImageView>(R.id.imgPreviewIV)
        var deleteBtn = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.deleteBtn)
        var playIconIV = rootView.findViewById<ImageView>(R.id.playIconIV)

        /**
         * Sizes the preview from the local file's dimensions, then loads it from its path;
         * deleting always goes through handleDeleteFile, while playing is offered only for videos.
         */
        fun setData(bean: QALocalFileBean) {
            var imgWidth: Int = 0
            var imgHeight: Float = 0F
            // For example, a 1080x1920 picture on a 990px-wide slot gives 990 / 1080 * 1920 =
            // 1760px of height; a zero dimension leaves both values at 0.
            if (bean.imgSize.width > 0 && bean.imgSize.height > 0) {
                imgWidth = DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(context, 30F)
                imgHeight =
                    imgWidth.toFloat() / bean.imgSize.width * bean.imgSize.height
            }
            // Both values must be positive to resize; otherwise the image loads into the existing
            // view size.
            if (imgHeight > 0 && imgWidth > 0) {
                imgPreviewIV.post {
                    imgPreviewIV.adjustSize(imgWidth, imgHeight.toInt())
                    imgPreviewIV.loadFromUrl(bean.path)
                }
            } else {
                imgPreviewIV.loadFromUrl(bean.path)
            }
            if (bean.isVideoFile) {
                playIconIV.beVisible()
            } else {
                playIconIV.beGone()
            }
            // The root click listener is cleared for images because a recycled row might still
            // hold a play handler from a previous video item.
            if (bean.isVideoFile) {
                rootView.setNoDoubleClickCallback {
                    bean.handlePlayVideo?.invoke(bean)
                }
            } else {
                rootView.setOnClickListener(null)
            }
            // The delete button passes the bean back so its owner can remove that exact entry from
            // the list.
            deleteBtn.setNoDoubleClickCallback {
                bean.handleDeleteFile(bean)
            }
        }
    }


}
