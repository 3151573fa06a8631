/*
 * Turns a mixed list of beans into RecyclerView rows, one layout per bean class, with material
 * items further split by materialType. getAdapterItemViewType picks a view-type constant from each
 * item's runtime class, and onCreateVH inflates the matching holder for that constant. onBindVH
 * then casts the holder back and fills it from getItemData, routing taps to mItemClickHandler and
 * selection toggles to mItemChildClickHandler. getGridLayoutManager reads the same view types, so
 * book items sit three to a row while every other row spans the full width. Selection state lives
 * on the beans themselves, so it survives holder recycling and rebinding.
 */
package com.dalvator.teacher.modules.material

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CommonListTitleBean
import com.dalvator.teacher.bean.CommonListTitleViewHolder
import com.dalvator.teacher.bean.DefaultDirBean
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.RecordBean
import com.dalvator.teacher.bean.StudentQuestionBean
import com.dalvator.teacher.modules.material.bean.BinaryRecordBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabMoreBean
import com.dalvator.teacher.modules.material.selectpanel.EmptyMaterialsBean

/**
 * mIsMoreViewShow turns on the selection radio for both materials and folders, while
 * mIsSelectMaterial turns it on for material rows only; both default to false, which hides the
 * radio everywhere.
 */
class MaterialCommonListAdapter(
    list: List<Any>, context: Context, private val mIsMoreViewShow: Boolean = false, private val mIsSelectMaterial: Boolean = false
) : BaseAdapter(list, context) {

    /**
     * The values only have to be distinct, because they key both holder creation and span lookup;
     * VIEW_TYPE_DEFAULT_FOLDER is 0, which is also the value RecyclerView uses when an adapter
     * does not override view types.
     */
    companion object {
        const val VIEW_TYPE_FOLDER: Int = 1
        const val VIEW_TYPE_DEFAULT_FOLDER: Int = 0
        const val VIEW_TYPE_MATERIAL_BASE: Int = 2
        const val VIEW_TYPE_MATERIAL_BOOK: Int = 3
        const val VIEW_TYPE_SHOW_MORE: Int = 4

        //标题
        const val VIEW_TYPE_TITLE: Int = 5

        //问题
        const val VIEW_TYPE_STUDENT_QUESTION: Int = 6

        //视频资料
        const val VIEW_TYPE_VIDEO: Int = 7

        //其他资料
        const val VIEW_TYPE_OTHER: Int = 8

        //课件无数据布局
        const val VIEW_TYPE_EMPTY_MATERIALS: Int = 9
    }

    /**
     * Optional callback given the adapter position of each row as it is bound; it stays null until
     * setTitleSelectListener is called.
     */
    private var mTitleSelectListener:((Int)->Unit)?=null



    /**
     * The grid has 3 columns, and the span lookup maps each position's view type to a width: a
     * book item takes 1 span, so three consecutive books share a row. The base material type and
     * every other type take all 3 spans and sit alone on their row.
     */
    fun getGridLayoutManager(): GridLayoutManager {
        val manager = GridLayoutManager(context, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (this@MaterialCommonListAdapter.getItemViewType(position)) {
                    VIEW_TYPE_MATERIAL_BASE -> {
                        3
                    }
                    VIEW_TYPE_MATERIAL_BOOK -> {
                        1
                    }
                    else -> {
                        3
                    }
                }
            }
        }
        return manager
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setTitleSelectListener(listener:((Int)->Unit)){
        mTitleSelectListener=listener
    }


    /**
     * Each branch inflates with attachToRoot false, because RecyclerView attaches the row itself;
     * an unknown viewType falls back to the plain material layout.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DEFAULT_FOLDER -> {
                DefaultFolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_material_course_folder, parent, false))
            }
            VIEW_TYPE_FOLDER -> {
                FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_material_folder, parent, false))
            }
            VIEW_TYPE_MATERIAL_BASE -> {
                MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_material_list, parent, false))
            }
            VIEW_TYPE_MATERIAL_BOOK -> {
                BookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_book_list, parent, false))
            }
            VIEW_TYPE_SHOW_MORE -> {
                MoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_foot_of_list, parent, false))
            }
            VIEW_TYPE_TITLE -> {
                CommonListTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title_of_common_list, parent, false))
            }
            VIEW_TYPE_STUDENT_QUESTION -> {
                QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_folder_question, parent, false))
            }
            // Video rows reuse the material row layout and holder, so onBindVH fills only the
            // subset of its views that RecordBean supplies.
            VIEW_TYPE_VIDEO -> {
                MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_material_list, parent, false))
            }
            VIEW_TYPE_OTHER -> {
                OtherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_folder_other, parent, false))
            }
            VIEW_TYPE_EMPTY_MATERIALS -> {
                MaterialEmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_self_material_empty, parent, false))
            }
            else -> {
                MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_material_list, parent, false))
            }
        }
    }

    /**
     * Binding switches on getAdapterItemViewType again and casts the holder. The cast matches the
     * holder onCreateVH built for the same type, but each branch still checks the data class
     * before touching views.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // Runs for every bound row, before the view type is looked up, so the listener sees
        // positions of all row kinds, not only title rows.
        mTitleSelectListener?.invoke(position)
        when (getAdapterItemViewType(position)) {
            VIEW_TYPE_MATERIAL_BASE -> {
                (holder as MaterialViewHolder).let {
                    val materialInfo: Any? = getItemData(position)
                    // A row that got the base type through the fallback in getAdapterItemViewType,
                    // with data that is not a MaterialBriefBean, is left with whatever the
                    // recycled holder last showed.
                    if (materialInfo is MaterialBriefBean) {
                        it.rootView.setNoDoubleClickCallback {
                            mItemClickHandler?.invoke(materialInfo)
                        }
                        // materialType "6" shows a bundled drawable in place of a remote preview
                        // image; every other value loads getPreViewImageUrl.
                        when (materialInfo.materialType) {
                            "6" -> {
                                it.headIV.loadFromUrl(R.drawable.ic_material_audio_preview)
                            }
                            else -> {
                                it.headIV.loadFromUrl(materialInfo.getPreViewImageUrl())
                            }
                        }

                        it.seriesMark.text = materialInfo.getTypeWordStr()
                        it.seriesMark.setBackgroundResource(materialInfo.getTypeColor())
                        it.titleTV.text = materialInfo.materialName
                        it.descriptionTV.text = materialInfo.introduce
                        it.updateTimeTV.text = materialInfo.getUpdateMoreInfo()
                        it.likeCountTV.text = materialInfo.heart
                        it.downloadCountTV.text = materialInfo.save
                        // Either flag shows the radio. The radio image comes from checkItem, and a
                        // null isLocalSelect is drawn as unselected.
                        if (mIsMoreViewShow || mIsSelectMaterial) {
                            beVisible(it.moreIV)
                            it.checkItem(
                                materialInfo.isCanLocalSelect, materialInfo.isLocalSelect
                                    ?: false
                            )
                            // For a selectable item, tapping the radio and long-pressing the row
                            // do the same thing. Each flips isLocalSelect on the bean, where null
                            // counts as false so the first toggle sets true. Each redraws the
                            // radio and passes the view that was touched, plus the bean, to
                            // mItemChildClickHandler.
                            if (materialInfo.isCanLocalSelect) {
                                it.moreIV.setNoDoubleClickCallback { iv ->
                                    materialInfo.isLocalSelect = !(materialInfo.isLocalSelect?:false)
                                    it.checkItem(
                                        true, materialInfo.isLocalSelect
                                            ?: false
                                    )
                                    mItemChildClickHandler?.invoke(iv, materialInfo)
                                }
                                it.rootView.setOnLongClickListener { view ->
                                    materialInfo.isLocalSelect = !(materialInfo.isLocalSelect?:false)
                                    it.checkItem(
                                        true, materialInfo.isLocalSelect
                                            ?: false
                                    )
                                    mItemChildClickHandler?.invoke(view, materialInfo)
                                    // Returning true consumes the long press.
                                    true
                                }
                            } else {
                                // A recycled holder may still carry toggle listeners from a
                                // selectable item. Setting no-op handlers here stops an
                                // unselectable item from being toggled by them.
                                it.moreIV.setNoDoubleClickCallback {}
                                it.rootView.setOnLongClickListener { true }
                            }
                        } else {
                            beGone(it.moreIV)
                        }
                    }
                }
            }
            // Book rows delegate drawing to BookViewHolder.updateView and only add the tap handler
            // here; they never show a selection radio.
            VIEW_TYPE_MATERIAL_BOOK -> {
                (holder as BookViewHolder).let {
                    val info = getItemData(position)
                    if (info is MaterialBriefBean) {
                        it.updateView(info)
                        it.rootView.setNoDoubleClickCallback {
                            mItemClickHandler?.invoke(info)
                        }
                    }
                }
            }
            // The default folder layout has no bound fields, so the only per-row work is passing
            // the DefaultDirBean to the item click handler.
            VIEW_TYPE_DEFAULT_FOLDER -> {
                (holder as DefaultFolderViewHolder).let {
                    val info = getItemData(position)
                    if (info is DefaultDirBean) {
                        it.rootView.setNoDoubleClickCallback {
                            mItemClickHandler?.invoke(info)
                        }
                    }
                }
            }

            VIEW_TYPE_FOLDER -> {
                (holder as FolderViewHolder).let {
                    val info = getItemData(position)
                    if (info is DirBean) {
                        it.rootView.setNoDoubleClickCallback {
                            mItemClickHandler?.invoke(info)
                        }
                        it.folderName.text = info.dirName

                        // For folders only mIsMoreViewShow counts, and the end arrow and the radio
                        // swap places: one is shown and the other gone in each branch.
                        if (mIsMoreViewShow) {
                            beGone(it.endArrowIV)
                            beVisible(it.moreIV)
                            // The folder's isLocalSelect is non-null here, unlike the material
                            // bean, so it is toggled and passed directly without a fallback.
                            it.checkItem(info.isCanLocalSelect(), info.isLocalSelect)
                            if (info.isCanLocalSelect()) {
                                it.moreIV.setNoDoubleClickCallback { iv ->
                                    info.isLocalSelect = !info.isLocalSelect
                                    it.checkItem(true, info.isLocalSelect)
                                    mItemChildClickHandler?.invoke(iv, info)
                                }
                                it.rootView.setOnLongClickListener { view ->
                                    info.isLocalSelect = !info.isLocalSelect
                                    it.checkItem(true, info.isLocalSelect)
                                    mItemChildClickHandler?.invoke(view, info)
                                    true
                                }
                            } else {
                                it.moreIV.setNoDoubleClickCallback {}
                                it.rootView.setOnLongClickListener { true }
                            }
                        } else {
                            beGone(it.moreIV)
                            beVisible(it.endArrowIV)
                        }
                    }
                }
            }
            // The footer row shows the bean's formMoreStr and hands the whole
            // MaterialHomeTabMoreBean to the item click handler.
            VIEW_TYPE_SHOW_MORE -> {
                (holder as MoreViewHolder).let { moreViewHolder ->
                    val info = getItemData(position)
                    if (info is MaterialHomeTabMoreBean) {
                        moreViewHolder.titleView.text = info.formMoreStr
                        moreViewHolder.rootView.setNoDoubleClickCallback {
                            mItemClickHandler?.invoke(info)
                        }
                    }
                }
            }
            // Title rows only set text and get no click handler here.
            VIEW_TYPE_TITLE -> {
                (holder as CommonListTitleViewHolder).let {
                    val info = getItemData(position)
                    if (info is CommonListTitleBean) {
                        it.titleTV.text = info.title
                    }
                }
            }
            // A StudentQuestionBean fills avatar, name line and time. The name line appends a
            // fixed suffix to the student's display name, and the avatar URL comes from the same
            // student object.
            VIEW_TYPE_STUDENT_QUESTION -> {
                (holder as QuestionViewHolder).let {
                    val info = getItemData(position)
                    if (info is StudentQuestionBean) {
                        it.headImageView.loadFromUrl(info.student?.getUserImage())
                        it.nameTextView.text = "${info.student?.getUserName()}提了一个问题"
                        it.timeTextView.text = info.createdAt
                    }
                }
            }
            // The RecordBean's fileUrl doubles as the head image, and updateTimeTV shows the file
            // size from getFileShowSize. The series mark gets fixed text and colour, and the radio
            // is always hidden.
            VIEW_TYPE_VIDEO -> {
                (holder as MaterialViewHolder).let {
                    val info = getItemData(position)
                    if (info is RecordBean) {
                        it.rootView.setNoDoubleClickCallback {
                            mItemClickHandler?.invoke(info)
                        }
                        it.headIV.loadFromUrl(info.fileUrl)
                        it.titleTV.text = info.fileName
                        it.updateTimeTV.text = info.getFileShowSize()
                        it.seriesMark.text = "视频"
                        it.seriesMark.setBackgroundResource(R.color.color_material_single_bg)
                        beGone(it.moreIV)
                    }
                }
            }
            // Here the holder is cast inside the data check, and the smart cast on that first use
            // lets the following lines reach its views without casting again.
            VIEW_TYPE_OTHER -> {
                val binaryRecordBean = getItemData(position)
                if (binaryRecordBean is BinaryRecordBean) {
                    (holder as OtherViewHolder).rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(binaryRecordBean)
                    }
                    holder.headImageView.loadFromUrl(binaryRecordBean.fileUrl)
                    holder.nameTextView.text = binaryRecordBean.getFileName()
                }
            }
            // A safe cast is used here, so a holder of another class skips binding instead of
            // throwing. The row data is passed as-is, possibly null, along with the tapped view.
            VIEW_TYPE_EMPTY_MATERIALS -> {
                (holder as? MaterialEmptyViewHolder)?.let {
                    val info = getItemData(position)
                    it.addMaterialLayout.setNoDoubleClickCallback {view->
                        mItemChildClickHandler?.invoke(view,info)
                    }
                }
            }
        }
    }

    /**
     * Chooses a row type by testing the item's class in a fixed order, and the first match wins. A
     * null data list, or an item of any other class, falls through to VIEW_TYPE_MATERIAL_BASE.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        val bean = data?.get(position)

        return when {
            // materialType "21" becomes a one-span book tile; any other value, including null,
            // becomes a full-width material row.
            bean is MaterialBriefBean -> {
                when (bean.materialType) {
                    "21" -> {
                        VIEW_TYPE_MATERIAL_BOOK
                    }
                    else -> {
                        VIEW_TYPE_MATERIAL_BASE
                    }
                }
            }
            // DefaultDirBean is tested before DirBean, so an object that matched both would get
            // the default-folder layout.
            bean is DefaultDirBean -> {
                VIEW_TYPE_DEFAULT_FOLDER
            }
            bean is DirBean -> {
                VIEW_TYPE_FOLDER
            }
            bean is MaterialHomeTabMoreBean -> {
                VIEW_TYPE_SHOW_MORE
            }
            bean is CommonListTitleBean -> {
                VIEW_TYPE_TITLE
            }
            bean is StudentQuestionBean -> {
                VIEW_TYPE_STUDENT_QUESTION
            }
            // BinaryRecordBean is tested before RecordBean, so an object that matched both would
            // be drawn as an other-file row instead of a video row.
            bean is BinaryRecordBean -> {
                VIEW_TYPE_OTHER
            }
            bean is RecordBean -> {
                VIEW_TYPE_VIDEO
            }
            bean is EmptyMaterialsBean -> {
                VIEW_TYPE_EMPTY_MATERIALS
            }
            else -> {
                VIEW_TYPE_MATERIAL_BASE
            }
        }
    }

    /**
     * Holds the views of the material row layout, looked up once when the holder is created; both
     * the base material type and the video type bind into it.
     */
    inner class MaterialViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headIV: ImageView = rootView.findViewById(R.id.headIV)
        var seriesMark: TextView = rootView.findViewById(R.id.seriesMark)
        var titleTV: TextView = rootView.findViewById(R.id.titleTV)
        var descriptionTV: TextView = rootView.findViewById(R.id.descriptionTV)
        var updateTimeTV: TextView = rootView.findViewById(R.id.updateTimeTV)
        var moreIV: ImageView = rootView.findViewById(R.id.moreIV)
        var likeCountTV: TextView = rootView.findViewById(R.id.likeCountTV)
        var downloadCountTV: TextView = rootView.findViewById(R.id.downloadCountTV)

        /**
         * Draws one of three radio states. If isCanSelect is false the disabled image wins
         * whatever isSelect says: for example, (false, true) still shows disabled. Otherwise
         * isSelect picks selected or unselected.
         */
        fun checkItem(isCanSelect: Boolean, isSelect: Boolean) {
            if (!isCanSelect) {
                moreIV.setImageResource(R.drawable.radio_disable_select)
            } else {
                if (isSelect) {
                    moreIV.setImageResource(R.drawable.radio_selected)
                } else {
                    moreIV.setImageResource(R.drawable.radio_unselected)
                }
            }
        }
    }


    /**
     * No child views are looked up; only the root is needed, for the click handler.
     */
    inner class DefaultFolderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * Folder rows carry both a radio and an end arrow, and onBindVH shows exactly one of them
     * depending on mIsMoreViewShow.
     */
    inner class FolderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var folderName: TextView = rootView.findViewById(R.id.folderName)
        var moreIV: ImageView = rootView.findViewById(R.id.moreIV)
        var endArrowIV: ImageView = rootView.findViewById(R.id.endArrowIV)


        /**
         * Same three-state rule as MaterialViewHolder.checkItem, using the same drawables, so
         * folder and material radios look alike.
         */
        fun checkItem(isCanSelect: Boolean, isSelect: Boolean) {
            if (!isCanSelect) {
                moreIV.setImageResource(R.drawable.radio_disable_select)
            } else {
                if (isSelect) {
                    moreIV.setImageResource(R.drawable.radio_selected)
                } else {
                    moreIV.setImageResource(R.drawable.radio_unselected)
                }
            }
        }
    }

    /**
     * Holds the cover image and name of the one-span book tile.
     */
    inner class BookViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imageView: ImageView = rootView.findViewById(R.id.imageView)
        var nameTV: TextView = rootView.findViewById(R.id.nameTV)

        /**
         * A null previewImage passes a null URL to loadFromUrl. A null materialName is replaced by
         * a fixed string, so the name view never receives null.
         */
        fun updateView(bean: MaterialBriefBean) {
            imageView.loadFromUrl(bean.previewImage?.fileUrl)
            nameTV.text = bean.materialName
                ?: "这是一个假名！这是一个假名！这是一个假名！这是一个假名！"
        }
    }

    /**
     * The footer text view is found by the course_list_foot id, not by a name matching the field.
     */
    inner class MoreViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleView: TextView = rootView.findViewById(R.id.course_list_foot)
    }

    /**
     * Holds the views for a student question row: avatar, name line and time.
     */
    inner class QuestionViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.headImageView)
        var nameTextView: TextView = rootView.findViewById(R.id.nameTextView)
        var timeTextView: TextView = rootView.findViewById(R.id.timeTextView)
    }

    /**
     * Holds the icon and file name views for a BinaryRecordBean row.
     */
    inner class OtherViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.headImageView)
        var nameTextView: TextView = rootView.findViewById(R.id.nameTextView)
    }

    /**
     * Only the add-material area is looked up, because it is the only view onBindVH wires to a
     * handler.
     */
    inner class MaterialEmptyViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var addMaterialLayout: LinearLayout = rootView.findViewById(R.id.addMaterialLayout)
    }


}
