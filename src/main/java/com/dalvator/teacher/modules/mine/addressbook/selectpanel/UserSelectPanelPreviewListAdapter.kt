/*
 * Shows selected users as avatar items with a delete icon, optionally followed by one trailing
 * search entry. setData appends a SearchView marker when isShowSearch is set.
 * getAdapterItemViewType picks the holder type from each item's class, and onCreateVH inflates the
 * matching layout. onBindVH sends delete taps on ContactBean or ParticipantBean items to
 * mItemClickHandler, and sizes the search entry to the width left beside the avatars.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * isShowSearch decides whether setData appends the search entry, and searchCallBack runs when that
 * entry is tapped.
 */
class UserSelectPanelPreviewListAdapter(
    list: List<Any>?,
    context: Context,
    val isShowSearch: Boolean = false,
    val searchCallBack: (() -> Unit)? = null
) : BaseAdapter(list, context) {

    companion object {
        const val VIEW_USER: Int = 0
        const val VIEW_SEARCH: Int = 1
    }

    /**
     * Both widths are read once, in pixels, from the application context, and are used only to
     * size the search entry.
     */
    val mScreenWidth = DisplayUtils.getScreenWidthPixels(DalvaTorApplication.appContext)
    val mStudentItemWidth = DisplayUtils.dp2px(DalvaTorApplication.appContext, 50f)

    /**
     * Copies into a new list so the caller's list never receives the marker; null input gives an
     * empty list, or just the search entry.
     */
    override fun setData(datas: List<Any>?) {
        val list = mutableListOf<Any>()
        datas?.let {
            list.addAll(it)
        }
        if (isShowSearch) {
            list.add(SearchView())
        }

        super.setData(list)
    }

    /**
     * Only SearchView items map to VIEW_SEARCH; any other item, of whatever class, gets the avatar
     * holder.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        val itemData = getItemData(position)
        if (itemData is SearchView) {
            return VIEW_SEARCH
        }
        return VIEW_USER
    }

    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        if (viewType == VIEW_SEARCH) {
            return SearchViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_search_user_of__list, parent, false
                )
            )
        }

        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_of_user_selected_pre_list, parent, false
            )
        )
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // Items that are neither ContactBean nor ParticipantBean get no listener and no icon.
            when (val itemData = getItemData(position)) {
                is ContactBean -> {
                    // The tapped item is handed to mItemClickHandler if one is set; the adapter
                    // does not remove it from its data.
                    setNoDoubleClickCallback(holder.deleteImageView){
                        mItemClickHandler?.invoke(itemData)
                    }

                    loadUserIcon(holder.headImageView , itemData.userImageUrl )
                }
                is ParticipantBean -> {
                    setNoDoubleClickCallback(holder.deleteImageView){
                        mItemClickHandler?.invoke(itemData)
                    }

                    // userBriefInfo may be null, in which case loadUserIcon receives a null
                    // address.
                    loadUserIcon(holder.headImageView , itemData.userBriefInfo?.imageFileAddr )
                }
            }
        } else if (holder is SearchViewHolder) {
            // number of user items, excluding the search entry itself
            val num = (data?.size ?: 0) - 1

            // With a 1080 px screen and 150 px items: no avatars gives 1080, two avatars give 780,
            // and five give 1080 - 375 = 705.
            if (num <= 0) {
                adjustWidth(holder.rootView, mScreenWidth)
            } else if (num < 3) {
                adjustWidth(holder.rootView, mScreenWidth - mStudentItemWidth * num)
            } else {
                // Multiplying by 2.5 produces a Double, which toInt truncates.
                adjustWidth(holder.rootView, (mScreenWidth - mStudentItemWidth * 2.5).toInt())
            }

            // The whole search entry is the tap target.
            setNoDoubleClickCallback(holder.rootView){
                searchCallBack?.invoke()
            }
        }

    }

    /**
     * Marker item whose class alone selects VIEW_SEARCH.
     */
    inner class SearchView(val showText: String = "\u6dfb\u52a0\u65b0\u5b66\u751f/\u641c\u7d22")

    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headImageView)
        var deleteImageView: ImageView = rootView.findViewById(R.id.deleteImageView)
    }

    inner class SearchViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

}
