/*
 * Shows a list of course materials, folders, titles, student questions and file records in a
 * RecyclerView. The backing data is read only through its first element, which can be a directory
 * bean, a material list bean, a serial detail bean or a plain List. getAdapterItemCount and
 * getItem both branch on that element's type to flatten it into rows. getAdapterItemViewType picks
 * a view type from each row's class, onCreateVH inflates the matching holder, and onBindVH
 * re-derives the type to cast the holder and call one bind helper. Row taps go to BaseAdapter's
 * mItemClickHandler, and taps on a material's select button go to the handler set through
 * setOnSelectedListender.
 */
package com.dalvator.teacher.modules.live.material

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CommonListTitleBean
import com.dalvator.teacher.bean.CommonListTitleViewHolder
import com.dalvator.teacher.bean.DefaultDirBean
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.bean.SCLiveMaterialDir
import com.dalvator.teacher.bean.StudentQuestionBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.material.bean.BinaryRecordBean
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialSerialDetailBean

/**
 * mIsMoreViewShow and mIsSelectMaterial default to false and are only stored here.
 */
class SCLiveMaterialListAdapter(list: List<Any>, context: Context, private val mIsMoreViewShow: Boolean = false, private val mIsSelectMaterial: Boolean = false)
    : BaseAdapter(list, context) {

    /**
     * View type ids returned by getAdapterItemViewType and matched in onCreateVH and onBindVH.
     * RecyclerView pools holders per id, so a recycled holder always comes back for a row of the
     * same id.
     */
    companion object {
        const val VIEW_TYPE_DEFAULT_FOLDER = 0
        const val VIEW_TYPE_FOLDER = 1
        const val VIEW_TYPE_MATERIAL = 2
        const val VIEW_TYPE_TITLE = 3
        const val VIEW_TYPE_STUDENT_QUESTION = 4
        const val VIEW_TYPE_OTHER = 5
        const val VIEW_TYPE_LIVE_MATERIAL_FOLDER = 6
        const val VIEW_TYPE_MATERIAL_COLLECTION = 7
    }

    /**
     * Holds the callback for the select button on material rows; it stays null until
     * setOnSelectedListender is called.
     */
    private var mItemSelectedClickHandler: ((item: Any) -> Unit)? = null

    /**
     * Counts only what is inside the first element of getData(), not the outer list. An empty
     * outer list gives 0, and so does a null first element or an unrecognized type.
     */
    override fun getAdapterItemCount(): Int {
        var count = 0
        if (getData()?.size == 0) return 0
        val data = getData()?.get(0)
        if (null != data) {
            when (data) {
                is MaterialDirsBean -> {
                    // A directory bean contributes its dirs plus its materials, with a null list
                    // counting as 0. For example, 3 dirs and 2 materials give 5 rows, in the order
                    // getItem uses.
                    count = if(data.dirs == null) 0 else data.dirs!!.size
                    if (null != data.materials) count += data.materials!!.size
                }
                is MaterialBriefListBean -> count = if (data.materials == null) 0 else data.materials!!.size
                is List<*> -> count = data.size
                is MaterialSerialDetailBean -> count = data.materials?.size ?: 0
                else -> count = 0
            }
        }
        return count
    }

    /**
     * The first matching branch wins, so an item that matches several classes gets the earliest
     * type in this order. A null item or an unlisted class falls through to VIEW_TYPE_MATERIAL.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is SCLiveMaterialDir -> VIEW_TYPE_LIVE_MATERIAL_FOLDER
            is DefaultDirBean -> VIEW_TYPE_DEFAULT_FOLDER
            is DirBean -> VIEW_TYPE_FOLDER
            is MaterialBriefBean -> {
                // Among MaterialBriefBean items, only materialType "11" is shown as a collection
                // row; any other value, including null, is a plain material row.
                when (item.materialType) {
                    "11" -> VIEW_TYPE_MATERIAL_COLLECTION
                    else -> VIEW_TYPE_MATERIAL
                }
            }
            is CommonListTitleBean -> VIEW_TYPE_TITLE
            is StudentQuestionBean -> VIEW_TYPE_STUDENT_QUESTION
            is BinaryRecordBean -> VIEW_TYPE_OTHER
            else -> VIEW_TYPE_MATERIAL
        }
    }

    /**
     * Plain material and collection rows share one layout and holder, and so do both folder kinds.
     * The else branch is the only place item_of_material_list is inflated.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_MATERIAL -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_live_material_material, parent, false)
                MaterialViewHolder(contentView)
            }
            VIEW_TYPE_MATERIAL_COLLECTION -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_live_material_material, parent, false)
                MaterialViewHolder(contentView)
            }
            VIEW_TYPE_FOLDER -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_live_material_folder, parent, false)
                FolderViewHolder(contentView)
            }
            VIEW_TYPE_LIVE_MATERIAL_FOLDER -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_live_material_folder, parent, false)
                FolderViewHolder(contentView)
            }
            VIEW_TYPE_DEFAULT_FOLDER -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_material_course_folder, parent, false)
                DefaultFolderViewHolder(contentView)
            }
            VIEW_TYPE_TITLE -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_title_of_common_list, parent, false)
                CommonListTitleViewHolder(contentView)
            }
            VIEW_TYPE_STUDENT_QUESTION -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_course_folder_question, parent, false)
                QuestionViewHolder(contentView)
            }
            VIEW_TYPE_OTHER -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_course_folder_other, parent, false)
                OtherViewHolder(contentView)
            }
            else -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_of_material_list, parent, false)
                MaterialViewHolder(contentView)
            }
        }
    }

    /**
     * Computes the type again from the position instead of using holder.itemViewType, so each cast
     * below depends on the item at this position still mapping to the type this holder was created
     * for.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when(getAdapterItemViewType(position)) {
            VIEW_TYPE_MATERIAL -> {
                val materialViewHolder = holder as MaterialViewHolder
                bindMaterialViewData(materialViewHolder, position)
            }
            VIEW_TYPE_MATERIAL_COLLECTION -> {
                val materialViewHolder = holder as MaterialViewHolder
                bindMaterialCollectionViewData(materialViewHolder, position)
            }
            VIEW_TYPE_FOLDER -> {
                val folderViewHolder = holder as FolderViewHolder
                bindFolderData(folderViewHolder, position)
            }
            VIEW_TYPE_LIVE_MATERIAL_FOLDER -> {
                val folderViewHolder = holder as FolderViewHolder
                bindSCLiveMaterialFolderData(folderViewHolder, position)
            }
            VIEW_TYPE_DEFAULT_FOLDER -> {
                val folderViewHolder = holder as DefaultFolderViewHolder
                bindDefaultFolderData(folderViewHolder, position)
            }
            VIEW_TYPE_TITLE -> {
                val titleViewHolder = holder as CommonListTitleViewHolder
                bindTitleData(titleViewHolder, position)
            }
            VIEW_TYPE_STUDENT_QUESTION -> {
                // The question and other-record branches pass the holder uncast; their helpers
                // cast it only after checking the item's class.
                bindQuestionView(holder, position)
            }
            VIEW_TYPE_OTHER -> {
                bindOtherView(holder, position)
            }
        }
    }

    inner class FolderViewHolder(val rootView: View)
        : RecyclerView.ViewHolder(rootView) {
        var folderName: TextView = rootView.findViewById(R.id.mTextView)
        var folderIcon: ImageView = rootView.findViewById(R.id.mIconImageView)
        /**
         * Captures the icon the layout inflates with, so that bindFolderData can restore it on a
         * recycled holder that last showed the special folder icon.
         */
        val defaultIcon = folderIcon.drawable
    }

    inner class MaterialViewHolder(val rootView: View)
        : RecyclerView.ViewHolder(rootView) {

        var titleTV: TextView = rootView.findViewById(R.id.mTextView)
        var selectedImageBtn: Button = rootView.findViewById(R.id.mSelectedBtn)
        var viewerImageBtn: Button = rootView.findViewById(R.id.mViewBtn)
        var mIconImageView: ImageView = rootView.findViewById(R.id.mIconImageView)
        var mCollectionIconImageView: ImageView = rootView.findViewById(R.id.mCollectionIconImageView)

        /**
         * Both branches set the same label and differ only in background and text color: blue when
         * preview is available, grey when it is not.
         */
        fun checkPreview(isPreview: Boolean) {
            if(isPreview) {
                viewerImageBtn.setBackgroundResource(R.drawable.btn_bg_border_blue)
                viewerImageBtn.text = "预览"
                viewerImageBtn.setTextColor(context.getColorExt(R.color.blue_3a78e6))
            } else {
                viewerImageBtn.setBackgroundResource(R.drawable.btn_bg_border_disable)
                viewerImageBtn.text = "预览"
                viewerImageBtn.setTextColor(context.getColorExt(R.color.color_text_999999))
            }
        }

        /**
         * Video is checked before audio, and anything that is neither gets the ppt icon.
         */
        fun setMaterialTypeIcon(bean: MaterialBriefBean) {
            if (bean.isVideoFile()) {
                mIconImageView.setImageResource(R.drawable.icon_material_type_video)
            } else if (bean.isAudioFile()) {
                mIconImageView.setImageResource(R.drawable.icon_material_type_audio)
            } else {
                mIconImageView.setImageResource(R.drawable.icon_material_type_ppt)
            }
        }

        /**
         * A selected material gets the grey label and an unselected one the blue label.
         */
        fun checkItem(isSelect: Boolean) {
            when(isSelect) {
                true -> {
                    selectedImageBtn.setBackgroundResource(R.drawable.btn_bg_border_disable)
                    selectedImageBtn.text = "已选用"
                    selectedImageBtn.setTextColor(context.getColorExt(R.color.color_text_999999))
                }
                else -> {
                    selectedImageBtn.setBackgroundResource(R.drawable.btn_bg_border_blue)
                    selectedImageBtn.text = "选取使用"
                    selectedImageBtn.setTextColor(context.getColorExt(R.color.blue_3a78e6))
                }
            }
        }
    }

    inner class DefaultFolderViewHolder(val rootView: View)
        : RecyclerView.ViewHolder(rootView)

    inner class QuestionViewHolder(val rootView: View)
        : RecyclerView.ViewHolder(rootView) {

        var headImageView: ImageView = rootView.findViewById(R.id.headImageView)
        var nameTextView: TextView = rootView.findViewById(R.id.nameTextView)
        var timeTextView: TextView = rootView.findViewById(R.id.timeTextView)
    }

    inner class OtherViewHolder(val rootView: View)
        : RecyclerView.ViewHolder(rootView) {

        var headImageView: ImageView = rootView.findViewById(R.id.headImageView)
        var nameTextView: TextView = rootView.findViewById(R.id.nameTextView)
    }

    /**
     * Mirrors getAdapterItemCount's layout, so a position valid there maps to the same row here. A
     * null first element or unknown type yields null.
     */
    private fun getItem(position: Int): Any? {
        val data = getData()?.get(0)
        if (null == data) return null

        when (data) {
            is MaterialDirsBean -> {
                // folders come first, then materials
                val size = data.dirs?.size ?: 0
                // Positions past the dirs are shifted down by the dir count. With 3 dirs, position
                // 4 reads materials[1].
                if (position < size) {
                    return data.dirs?.get(position)
                } else {
                    if (data.materials == null) return null
                    return data.materials?.get(position - size)
                }
            }
            is MaterialBriefListBean -> return data.materials?.get(position)
            is List<*> -> return data[position]
            is MaterialSerialDetailBean -> return data.materials?.get(position)
            else -> return null
        }
    }

    /**
     * Every listener is set again on each bind because holders are recycled, and each lambda
     * captures the item for this position.
     */
    private fun bindMaterialViewData(materialViewHolder: MaterialViewHolder, position: Int) {
        val item = getItem(position) as MaterialBriefBean

        /**
         * 判断是否选中
         */
        val isSelect = checkIsSelected(item)
        // Copies the course-level selection state onto the item, so the select button's click
        // handler can test it without asking the course again.
        item.isLocalSelect = isSelect
        materialViewHolder.checkItem(isSelect)
        // Plain material rows never show the collection icon.
        materialViewHolder.mCollectionIconImageView.beGone()

        materialViewHolder.rootView.setNoDoubleClickCallback {
            mItemClickHandler?.invoke(item)
        }
        materialViewHolder.titleTV.text = item.materialName
        materialViewHolder.setMaterialTypeIcon(item)

        // Video and audio items get a disabled row and preview button with the grey preview style;
        // all other items get them enabled and blue. The select button is not touched by this
        // branch.
        if(item.isVideoOrAudio()) {
            materialViewHolder.rootView.isEnabled = false
            materialViewHolder.viewerImageBtn.isEnabled = false
            materialViewHolder.checkPreview(false)
        } else {
            materialViewHolder.rootView.isEnabled = true
            materialViewHolder.viewerImageBtn.isEnabled = true
            materialViewHolder.checkPreview(true)
        }

        materialViewHolder.viewerImageBtn.setOnClickListener {
            mItemClickHandler?.invoke(item)
        }

        materialViewHolder.selectedImageBtn.setOnClickListener {
            // A second tap on an already selected item does nothing, so the handler fires at most
            // once until a later rebind resets isLocalSelect from the course.
            if(item.isLocalSelect ?: false) return@setOnClickListener
            // The flag and button style are updated before the handler runs, so the row shows the
            // selected state even if no handler is set.
            item.isLocalSelect = true
            materialViewHolder.checkItem(item.isLocalSelect ?: false)

            mItemSelectedClickHandler?.invoke(item)
        }
    }

    /**
     * Collection rows hide both buttons. Since these holders are pooled apart from plain material
     * rows, the hidden buttons never show up on a plain material row. The type icon is not set
     * here.
     */
    private fun bindMaterialCollectionViewData(materialViewHolder: MaterialViewHolder, position: Int) {
        val item = getItem(position) as MaterialBriefBean

        materialViewHolder.selectedImageBtn.beGone()
        materialViewHolder.viewerImageBtn.beGone()
        materialViewHolder.titleTV.text = item.materialName

        materialViewHolder.rootView.setNoDoubleClickCallback {
            mItemClickHandler?.invoke(item)
        }
    }

    private fun bindFolderData(folderViewHolder: FolderViewHolder, position: Int) {
        val item = getItem(position) as DirBean

        folderViewHolder.rootView.setNoDoubleClickCallback {
            mItemClickHandler?.invoke(item)
        }

        // Only dirType "2" gets the special folder icon; every other value restores the captured
        // default.
        if(item.dirType == "2")
            folderViewHolder.folderIcon.setImageResource(R.drawable.icon_live_material_near_folder)
        else
            folderViewHolder.folderIcon.setImageDrawable(folderViewHolder.defaultIcon)
        folderViewHolder.folderName.text = item.dirName
    }

    /**
     * Live material folders show only the name and keep the layout's icon.
     */
    private fun bindSCLiveMaterialFolderData(folderViewHolder: FolderViewHolder, position: Int) {
        val item = getItem(position) as SCLiveMaterialDir

        folderViewHolder.rootView.setNoDoubleClickCallback {
            mItemClickHandler?.invoke(item)
        }
        folderViewHolder.folderName.text = item.dirName
    }

    /**
     * Default folders bind only a click; the layout's own content stays as inflated.
     */
    private fun bindDefaultFolderData(folderViewHolder: DefaultFolderViewHolder, position: Int) {
        val item = getItem(position) as DefaultDirBean

        folderViewHolder.rootView.setNoDoubleClickCallback {
            mItemClickHandler?.invoke(item)
        }
    }

    private fun bindTitleData(titleViewHolder: CommonListTitleViewHolder, position: Int) {
        val item = getItem(position) as CommonListTitleBean
        titleViewHolder.titleTV.text = item.title
    }

    private fun bindQuestionView(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        // The class check guards the holder cast; an item of another class leaves the recycled
        // holder's previous content in place.
        if(data is StudentQuestionBean) {
            val questionViewHolder = holder as QuestionViewHolder
            questionViewHolder.headImageView.loadFromUrl(data.student?.userImage)
            // The text is built from the student's name through a string template.
            questionViewHolder.nameTextView.text = "${data.student?.userName}提了一个问题"
            questionViewHolder.timeTextView.text = data.createdAt
        }
    }

    private fun bindOtherView(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        if(data is BinaryRecordBean) {
            val questionViewHolder = holder as OtherViewHolder
            // Loads the record's fileUrl into the image view and shows the name from getFileName.
            questionViewHolder.headImageView.loadFromUrl(data.fileUrl)
            questionViewHolder.nameTextView.text = data.getFileName()
        }
    }

    /**
     * Passing null clears the handler, after which select taps only update the row.
     */
    fun setOnSelectedListender(onSelectedClick: ((path: Any) -> Unit)?) {
        this.mItemSelectedClickHandler = onSelectedClick
    }

    /**
     * Asks the ongoing course held in SCDataModelBean whether it already has this material. The
     * result is false when there is no ongoing course or the check returns null.
     */
    private fun checkIsSelected(bean: MaterialBriefBean): Boolean {
        return SCDataModelBean.mOngoingCourse?.checkHasSelectedMaterial(bean)?:false
    }
}
