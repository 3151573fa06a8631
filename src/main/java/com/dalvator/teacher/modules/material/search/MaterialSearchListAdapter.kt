/*
 * Renders a mixed search-result list in a RecyclerView: default folders, folders, material
 * entries, section titles, "more" footers, student questions and binary records.
 * getAdapterItemViewType maps each data object's class to one of the view-type constants (for
 * materials it also checks materialType). onCreateVH inflates the matching layout and holder for
 * that constant, and onBindVH fills the holder and routes taps to mItemClickHandler and selection
 * toggles to mItemChildClickHandler. getGridLayoutManager builds a three-column grid in which
 * book-type materials fill one column and every other row spans the full width. Selection state is
 * stored on the beans themselves, so it persists when holders are recycled and rebound.
 */
package com.dalvator.teacher.modules.material.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.dalvator.teacher.bean.StudentQuestionBean
import com.dalvator.teacher.modules.material.bean.BinaryRecordBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabMoreBean

/**
 * 模块：资料搜索列表adapter
 *
 */
class MaterialSearchListAdapter(
    list: List<Any>,
    context: Context,
    private val mIsMoreViewShow: Boolean = false, //是否显示more的view，并且不显示属性箭头
    private val mIsSelectMaterial: Boolean = false //选择资料时也显示more的view
) : BaseAdapter(list, context) {
    /**
     * 显示标题 需要滑动到当前 标题位置
     */
    private var mTitleSelectListener: ((position: Int) -> Unit)? = null
    /**
     * Builds a new three-span GridLayoutManager for this adapter, so the RecyclerView needs this
     * manager for book items to tile three per row. For example, a title followed by four book
     * items gives a full-width title row, a row of three books and a row holding one book.
     */
    fun getGridLayoutManager(): GridLayoutManager {
        val glm = GridLayoutManager(context, 3)
        glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The span is chosen from the view type that getItemViewType reports for the grid
            // position, so it must agree with the constants returned by getAdapterItemViewType.
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    VIEW_TYPE_MATERIAL_BASE -> {
                        3
                    }
                    // Book materials take one of the three spans. The else branch gives every
                    // remaining type, including types added later, a full row.
                    VIEW_TYPE_MATERIAL_BOOK -> {
                        1
                    }
                    else -> {
                        3
                    }
                }
            }
        }
        return glm
    }

    /**
     * Stores the callback that onBindVH invokes with each bound position, whatever that position's
     * type.
     */
    fun setTitleSelectListener(listener: (position: Int) -> Unit) {
        mTitleSelectListener = listener
    }

    /**
     * Picks the layout and holder class from the view type. The cast in each onBindVH branch
     * relies on this mapping, so the two must change together.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DEFAULT_FOLDER -> DefaultFolderViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_material_course_folder,
                    parent,
                    false
                )
            )
            VIEW_TYPE_FOLDER -> FolderViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_material_folder,
                    parent,
                    false
                )
            )
            // Base and book materials share one layout and holder class. Only the span from
            // getGridLayoutManager makes them look different.
            VIEW_TYPE_MATERIAL_BASE -> MaterialViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_list,
                    parent,
                    false
                )
            )
            //教材
            VIEW_TYPE_MATERIAL_BOOK -> MaterialViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_list,
                    parent,
                    false
                )
            )
            // View_TYPE_SHOW_MORE
            VIEW_TYPE_SHOW_MORE -> MoreViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_foot_of_list,
                    parent,
                    false
                )
            )
            VIEW_TYPE_TITLE -> CommonListTitleViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_title_of_common_list,
                    parent, false
                )
            )
            VIEW_TYPE_STUDENT_QUESTION -> QuestionViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_course_folder_question, parent, false)
            )
            //二进制文件（区别显示）
            VIEW_TYPE_OTHER -> OtherViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_course_folder_other, parent, false)
            )
            else -> {
                // Any unexpected view type falls back to the material row, which matches the
                // default that getAdapterItemViewType gives unknown objects.
                MaterialViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_of_material_list,
                        parent,
                        false
                    )
                )
            }
        }
    }

    /**
     * Each branch casts the holder to the class onCreateVH built for that type and then checks the
     * data class. If that check fails, nothing is bound and the recycled holder keeps its earlier
     * text and listeners.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // Fires on every bind, including rebinds during scrolling, with the raw position and no
        // check of the item's type.
        mTitleSelectListener?.invoke(position)
        val viewType = getAdapterItemViewType(position)
        when (viewType) {
            VIEW_TYPE_DEFAULT_FOLDER -> {
                val vh = holder as DefaultFolderViewHolder
                val item = getItemData(position)
                // Default folders only get a click handler, because their layout has no fields
                // filled from the bean.
                if (item is DefaultDirBean) {
                    vh.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(item)
                    }
                }
            }
            VIEW_TYPE_FOLDER -> {
                val vh = holder as FolderViewHolder
                val item = getItemData(position)
                // Folder selection uses the method isCanLocalSelect() and a non-null
                // isLocalSelect, unlike the nullable fields on material beans below.
                if (item is DirBean) {
                    vh.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(item)
                    }
                    vh.folderName.text = item.dirName
                    //设置更多view是否显示
                    if (mIsMoreViewShow) {
                        // In the more-view mode the trailing arrow is swapped for the selection
                        // icon. Outside that mode the reverse swap happens.
                        vh.endArrowIV.beGone()
                        vh.moreIV.beVisible()
                        //判断是否可以显示选择框
                        vh.checkItem(item.isCanLocalSelect(), item.isLocalSelect)
                        // When the item is selectable, a tap on moreIV and a long press on the row
                        // both run the same toggle.
                        if (item.isCanLocalSelect()) {
                            vh.moreIV.setNoDoubleClickCallback {
                                // The flag is flipped on the bean and the icon is redrawn
                                // directly, without notifying the adapter, and the clicked view
                                // plus the item are then reported to the child-click handler.
                                item.isLocalSelect = !item.isLocalSelect
                                vh.checkItem(true, item.isLocalSelect)
                                mItemChildClickHandler?.invoke(it, item)
                            }
                            vh.rootView.setOnLongClickListener {
                                item.isLocalSelect = !item.isLocalSelect
                                vh.checkItem(true, item.isLocalSelect)
                                mItemChildClickHandler?.invoke(it, item)
                                // Returning true consumes the long press, so the row's normal
                                // click callback does not also fire.
                                true
                            }
                        } else {
                            // Listeners are cleared because holders are reused. A holder last
                            // bound to a selectable folder would otherwise keep toggling this
                            // unselectable item.
                            vh.moreIV.setOnClickListener(null)
                            vh.rootView.setOnLongClickListener(null)
                        }
                    } else {
                        // Only visibility is reset here. The arrow shows instead of the selection
                        // icon.
                        vh.moreIV.beGone()
                        vh.endArrowIV.beVisible()
                    }
                }
            }
            VIEW_TYPE_MATERIAL_BASE -> {
                val vh = holder as MaterialViewHolder
                val item = getItemData(position)
                // Base materials show the selection icon when either constructor flag is set,
                // whereas folders show it only with mIsMoreViewShow.
                if (item is MaterialSearchBriefBean) {
                    vh.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(item)
                    }
                    // The header image, type badge text and badge colour all come from bean
                    // helpers. The badge background is set as a resource id returned by
                    // getTypeColor().
                    vh.headIV.loadFromUrl(item.getPreViewImageUrl())
                    vh.seriesMark.text = item.getTypeWordStr()
                    vh.seriesMark.setBackgroundResource(item.getTypeColor())
                    vh.titleTV.text = item.getSearchMarkName()
                    vh.descriptionTV.text = item.introduce
                    vh.updateTimeTV.text = item.getUpdateMoreInfo()
                    vh.likeCountTV.text = item.heart
                    vh.downloadCountTV.text = item.share
                    //设置更多view是否显示
                    if (mIsMoreViewShow || mIsSelectMaterial) {
                        // In selection mode, moreIV turns into the radio-style selection icon
                        // drawn by checkItem.
                        vh.moreIV.beVisible()
                        //判断是否可以显示选择框
                        vh.checkItem(item.isCanLocalSelect, item.isLocalSelect ?: false)
                        // A null isLocalSelect counts as unselected throughout. A first toggle
                        // evaluates !(null ?: false), which stores true.
                        if (item.isCanLocalSelect) {
                            vh.moreIV.setNoDoubleClickCallback {
                                // The toggle writes back a non-null value, so from then on the
                                // bean holds an explicit true or false.
                                item.isLocalSelect = !(item.isLocalSelect ?: false)
                                vh.checkItem(true, item.isLocalSelect ?: false)
                                mItemChildClickHandler?.invoke(it, item)
                            }
                            vh.rootView.setOnLongClickListener {
                                item.isLocalSelect = !(item.isLocalSelect ?: false)
                                vh.checkItem(true, item.isLocalSelect ?: false)
                                mItemChildClickHandler?.invoke(it, item)
                                // The long press is consumed so the click callback set on rootView
                                // above does not also open the item.
                                true
                            }
                        } else {
                            // Clears handlers left on a recycled holder from an earlier selectable
                            // material.
                            vh.moreIV.setOnClickListener(null)
                            vh.rootView.setOnLongClickListener(null)
                        }
                    } else {
                        vh.moreIV.beGone()
                    }
                }
            }
            // The binding is identical to the base-material branch. Only the grid span differs, so
            // any change to one branch has to be copied to the other.
            VIEW_TYPE_MATERIAL_BOOK -> {
                val vh = holder as MaterialViewHolder
                val item = getItemData(position)
                if (item is MaterialSearchBriefBean) {
                    vh.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(item)
                    }
                    vh.headIV.loadFromUrl(item.getPreViewImageUrl())
                    vh.seriesMark.text = item.getTypeWordStr()
                    vh.seriesMark.setBackgroundResource(item.getTypeColor())
                    vh.titleTV.text = item.getSearchMarkName()
                    vh.descriptionTV.text = item.introduce
                    vh.updateTimeTV.text = item.getUpdateMoreInfo()
                    vh.likeCountTV.text = item.heart
                    vh.downloadCountTV.text = item.share
                    //设置更多view是否显示
                    if (mIsMoreViewShow || mIsSelectMaterial) {
                        vh.moreIV.beVisible()
                        //判断是否可以显示选择框
                        vh.checkItem(item.isCanLocalSelect, item.isLocalSelect ?: false)
                        if (item.isCanLocalSelect) {
                            vh.moreIV.setNoDoubleClickCallback {
                                item.isLocalSelect = !(item.isLocalSelect ?: false)
                                vh.checkItem(true, item.isLocalSelect ?: false)
                                mItemChildClickHandler?.invoke(it, item)
                            }
                            vh.rootView.setOnLongClickListener {
                                item.isLocalSelect = !(item.isLocalSelect ?: false)
                                vh.checkItem(true, item.isLocalSelect ?: false)
                                mItemChildClickHandler?.invoke(it, item)
                                true
                            }
                        } else {
                            vh.moreIV.setOnClickListener(null)
                            vh.rootView.setOnLongClickListener(null)
                        }
                    } else {
                        vh.moreIV.beGone()
                    }
                }
            }
            VIEW_TYPE_SHOW_MORE -> {
                val vh = holder as MoreViewHolder
                val item = getItemData(position)
                // Footer rows show the bean's formMoreStr text and pass the whole bean to the
                // item-click handler, which can then tell footer clicks from material clicks by
                // type.
                if (item is MaterialHomeTabMoreBean) {
                    vh.titleView.text = item.formMoreStr
                    vh.rootView.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(item)
                    }
                }
            }
            // Title rows bind only their text and get no click handler.
            VIEW_TYPE_TITLE -> {
                val vh = holder as CommonListTitleViewHolder
                val item = getItemData(position)
                if (item is CommonListTitleBean) {
                    vh.titleTV.text = item.title
                }
            }
            // Question rows show the student's avatar, name and createdAt text as given, with no
            // formatting. The student field is read with safe calls.
            VIEW_TYPE_STUDENT_QUESTION -> {
                val vh = holder as QuestionViewHolder
                val item = getItemData(position)
                if (item is StudentQuestionBean) {
                    vh.headImageView.loadFromUrl(item.student?.getUserImage())
                    // The student's name is placed in front of the fixed suffix text inside one
                    // string template.
                    vh.nameTextView.text = "${item.student?.getUserName()}提了一个问题"
                    vh.timeTextView.text = item.createdAt
                }
            }
            // Unlike the other branches, this one checks the data class before it casts the
            // holder.
            VIEW_TYPE_OTHER -> {
                val item = getItemData(position)
                if (item is BinaryRecordBean) {
                    val vh = holder as OtherViewHolder
                    // The file URL is passed to loadFromUrl for the head image, and the name comes
                    // from getFileName() on the bean.
                    vh.rootView.setNoDoubleClickCallback { mItemClickHandler?.invoke(item) }
                    vh.headImageView.loadFromUrl(item.fileUrl)
                    vh.nameTextView.text = item.getFileName()
                }
            }
        }
    }

    /**
     * Maps each data object to a view type by its runtime class, in the order of the when
     * branches. DefaultDirBean is tested before DirBean, so an object matching both is shown as a
     * default folder.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        // If data is null, or the element is of a class not listed here, the row falls back to
        // VIEW_TYPE_MATERIAL_BASE.
        return when (val item = data?.get(position)) {
            is DefaultDirBean -> VIEW_TYPE_DEFAULT_FOLDER
            is DirBean -> VIEW_TYPE_FOLDER
            is MaterialSearchBriefBean -> {
                // Materials are split on an exact string comparison. Only materialType "21"
                // becomes a one-span book cell, and any other value, including null, becomes a
                // full-width base row.
                if (item.materialType == "21") {
                    VIEW_TYPE_MATERIAL_BOOK
                } else {
                    VIEW_TYPE_MATERIAL_BASE
                }
            }
            is MaterialHomeTabMoreBean -> VIEW_TYPE_SHOW_MORE
            is CommonListTitleBean -> VIEW_TYPE_TITLE
            is StudentQuestionBean -> VIEW_TYPE_STUDENT_QUESTION
            is BinaryRecordBean -> VIEW_TYPE_OTHER
            else -> VIEW_TYPE_MATERIAL_BASE
        }
    }

    /**
     * These ids must stay distinct, because onCreateVH, onBindVH and the span lookup all branch on
     * them.
     */
    companion object {
        const val VIEW_TYPE_DEFAULT_FOLDER = 0
        const val VIEW_TYPE_FOLDER = 1
        const val VIEW_TYPE_MATERIAL_BASE = 2
        const val VIEW_TYPE_MATERIAL_BOOK = 3
        const val VIEW_TYPE_SHOW_MORE = 4
        const val VIEW_TYPE_TITLE = 5
        const val VIEW_TYPE_STUDENT_QUESTION = 6
        const val VIEW_TYPE_OTHER = 7
    }

    /**
     * Holds the view lookups for both material types. The fields are resolved once per inflated
     * row and reused on every rebind.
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

        //检查是否可以选择，是否被选中
        fun checkItem(isCanSelect: Boolean, isSelect: Boolean) {
            // The cases are checked in order, so "cannot select" wins over "selected". For
            // example, checkItem(false, true) shows the disabled icon.
            when {
                !isCanSelect -> {
                    moreIV.setImageResource(R.drawable.radio_disable_select)
                }
                isSelect -> {
                    moreIV.setImageResource(R.drawable.radio_selected)
                }
                else -> {
                    moreIV.setImageResource(R.drawable.radio_unselected)
                }
            }
        }
    }

    /**
     * The folder row carries both an end arrow and a selection icon, and onBindVH shows exactly
     * one of them depending on mIsMoreViewShow.
     */
    inner class FolderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var folderName: TextView = rootView.findViewById(R.id.folderName)
        var moreIV: ImageView = rootView.findViewById(R.id.moreIV)
        var endArrowIV: ImageView = rootView.findViewById(R.id.endArrowIV)

        /**
         * Uses the same three-way icon rule as MaterialViewHolder.checkItem: the disabled icon
         * first, then the selected icon, then the unselected icon.
         */
        fun checkItem(isCanSelect: Boolean, isSelect: Boolean) {
            when {
                !isCanSelect -> {
                    moreIV.setImageResource(R.drawable.radio_disable_select)
                }
                isSelect -> {
                    moreIV.setImageResource(R.drawable.radio_selected)
                }
                else -> {
                    moreIV.setImageResource(R.drawable.radio_unselected)
                }
            }
        }
    }

    /**
     * Needs only rootView, because the default-folder layout is static and binding just attaches a
     * click handler.
     */
    inner class DefaultFolderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * Binds a material bean to an image and a name on its own through updateView, without going
     * through onBindVH.
     */
    inner class BookViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imageView: ImageView = rootView.findViewById(R.id.imageView)
        var nameTV: TextView = rootView.findViewById(R.id.nameTV)

        /**
         * The image URL comes from previewImage?.fileUrl. When materialName is null, the fixed
         * fallback text is shown in its place.
         */
        fun updateView(item: MaterialSearchBriefBean) {
            imageView.loadFromUrl(item.previewImage?.fileUrl)
            nameTV.text = item.materialName ?: "这是一个假名！这是一个假名！这是一个假名！这是一个假名！"
        }
    }

    /**
     * Wraps the footer layout's course_list_foot text view, which shows the "more" label.
     */
    inner class MoreViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleView: TextView = rootView.findViewById(R.id.course_list_foot)
    }

    /**
     * Provides the avatar, name and time views for student-question rows.
     */
    inner class QuestionViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.headImageView)
        var nameTextView: TextView = rootView.findViewById(R.id.nameTextView)
        var timeTextView: TextView = rootView.findViewById(R.id.timeTextView)
    }

    /**
     * Provides the icon and file-name views for binary record rows, with rootView used as the
     * click target.
     */
    inner class OtherViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.headImageView)
        var nameTextView: TextView = rootView.findViewById(R.id.nameTextView)
    }
}
