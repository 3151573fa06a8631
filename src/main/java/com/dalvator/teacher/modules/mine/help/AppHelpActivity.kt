/*
 * Builds a help screen from the remotely configured help data: a vertical list of help videos, a
 * text tip or an image preview above it, and a contact note below. initialize sets up the list and
 * content first, then wires the close button. Tapping a video opens the video player with that
 * item's file URL.
 */
package com.dalvator.teacher.modules.mine.help

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.HelpVideoBean
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_app_help.*

/***
 * 使用指引
 */
class AppHelpActivity : BaseActivity(){
    override fun layoutId() = R.layout.activity_app_help

    // Starts empty and is filled only when RemoteConfig.appHelpData is present, so with no remote
    // data the list stays empty.
    val mAdapter by lazy { AppHelpListAdapter(ArrayList(0),this) }
    override fun initialize() {
        super.initialize()
        initView()
        initListener()
    }

    private fun initView(){
        titleTextView.text = getStringExt(R.string.used_to_guide)
        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        recyclerView.addItemDecoration(DividerDecoration(R.color.transparent,10f))
        recyclerView.layoutManager = linearLayoutManager
        mAdapter.removeFooterView()
        recyclerView.adapter = mAdapter
        RemoteConfig.appHelpData?.let {
            // A null or empty help_image_url shows the text tip and hides the image. Otherwise the
            // image is loaded and the text hidden, so only one of the two is visible.
            if(it.help_image_url.isNullOrEmpty()){
                infoTextView.beVisible()
                helpPreviewIV.beGone()
                infoTextView.text = it.help_tips
            }else{
                infoTextView.beGone()
                helpPreviewIV.beVisible()
                helpPreviewIV.loadFromUrl(it.help_image_url)
            }
            mAdapter.setData(it.videos)
            remarkTextView.text = it.contact_tips
        }
        mAdapter.setOnItemClickListener {
            // The handler receives the item as Any, so it is cast back to HelpVideoBean.
            Navigator.showVideoPlayerActivity(this,(it as HelpVideoBean).file_url)
        }
    }

    private fun initListener(){
        closeBtn.setNoDoubleClickCallback {
            finish()
        }
    }

}
