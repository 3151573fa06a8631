/*
 * A full-screen search panel for video materials. show() makes it visible and opens the keyboard
 * after a delay. The search key sends the typed keyword to the bound view model, and the result
 * fills a three-column grid plus a footer row, or shows the empty text instead. Tapping a video
 * item hands it to the select callback. bindViewModel and setOnSlectMaterial must both run before
 * the first search or tap, since their properties are lateinit.
 */
package com.dalvator.teacher.modules.live.panels.selectvideo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.showSoftInput
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesDetailBean
import com.dalvator.teacher.modules.material.bean.SelectVideoFooterBean
import kotlinx.android.synthetic.main.view_live_class_search_video_material_layout.view.*

class SCSearchVideoMaterialsLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Created on first use inside initView, where both the span lookup and the RecyclerView read
    // it.
    private val mAdapter by lazy {
        SCVideoMaterialAdapter(context, mutableListOf())
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_search_video_material_layout, this)
        initView()
    }

    fun show() {
        this.beVisible()
        // The one-second delay gives the layout time to become visible before the keyboard is
        // requested.
        this.searchET.postDelayed({
            searchET.showSoftInput()
        }, 1000L)
    }

    fun hide() {
        this.beGone()
    }

    private fun initView() {
        val gridLayoutManager = GridLayoutManager(context, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Footer rows span all 3 columns, so they sit alone on a full-width row. Every
                // other item takes one cell.
                return when (mAdapter.getItemData(position)) {
                    is SelectVideoFooterBean -> 3
                    else -> 1
                }
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = mAdapter
        // No footer is kept from the adapter's setup; the search result appends its own footer
        // bean as a data item instead.
        mAdapter.removeFooterView()

        backIV.setNoDoubleClickCallback {
            searchET.hideSoftInput()
            this.hide()
        }

        // Swallow clicks so they don't reach the views behind this layout
        setNoDoubleClickCallback {
        }

        cancelTV.setNoDoubleClickCallback {
            // Reuses the back handler, so cancel also hides the keyboard and the panel.
            backIV.callOnClick()
        }

        searchET.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchET.hideSoftInput()
                val keyword = searchET.text.toString()
                // An empty keyword starts no request and leaves the previous results on screen.
                if (keyword.isNotEmpty()) {
                    searchVideoMaterials(keyword)
                }
                // Returning true consumes the search action even when nothing was searched.
                return@setOnEditorActionListener true
            }
            false
        }

        // Footer beans and non-video materials land in the else branch and only log and toast.
        mAdapter.setOnItemClickListener {
            if (it is MaterialDetailBean && it.isVideoFile()) {
                handleSelectMaterial(it)
            } else {
                Logger.d("你选择的文件不是一个视频文件")
                context.toast("此文件不是一个视频文件请重新选择")
            }
        }
    }

    fun setOnSlectMaterial(onSelect: (MaterialDetailBean) -> Unit) {
        handleSelectMaterial = onSelect
    }

    // It is accessed on a video-item tap, so it must be set before then or the access throws.
    lateinit var handleSelectMaterial: (MaterialDetailBean) -> Unit

    lateinit var mViewModel: SCLiveMaterialViewModel


    fun bindViewModel(viewModel: SCLiveMaterialViewModel) {
        mViewModel = viewModel
    }

    private fun searchVideoMaterials(keyword: String) {
        mViewModel.searchVideoMaterial(keyword, ::handleSearchMaterialSuccess, ::handleFailure)
    }

    // The view model calls this on success; a null bean or an empty material list shows the empty
    // text.
    private fun handleSearchMaterialSuccess(dataBean: SCVideoMaterialCategoriesDetailBean?) {
        (context as? BaseActivity)?.hideProgress()
        val materials = dataBean?.materials
        if (materials.isNullOrEmpty()) {
            emptyTextView.beVisible()
            recyclerView.beGone()
        } else {
            emptyTextView.beGone()
            recyclerView.beVisible()
            val list = mutableListOf<Any?>()
            list.addAll(materials)
            // The size counts only materials at this point. Five materials get the first footer
            // text, while one to four get the second.
            if (list.size > 4) {
                list.add(SelectVideoFooterBean("已经到低了"))
            } else {
                list.add(SelectVideoFooterBean("没有更多内容了"))
            }
            mAdapter.setData(list)
        }
    }


    // Hides the progress and delegates error handling to the hosting activity. Nothing happens if
    // the context is not a BaseActivity.
    private fun handleFailure(failure: Failure) {
        (context as? BaseActivity)?.let {
            it.hideProgress()
            it.handleRequestFailure(failure)
        }
    }
}
