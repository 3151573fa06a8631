/*
 * Intent extras are read in beforeOnCreate, before initialize builds the title bar and the WebView
 * from them. The WebView runs JavaScript and DOM storage and keeps navigation in this screen. Back
 * presses walk its history before the screen closes, and it is destroyed in onDestroy.
 */
package com.dalvator.teacher.modules.html

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_html.*

/**
 * 公共H5页面: shows the page at KEY_URL under the title KEY_TITLE, opened through
 * Navigator.showH5Activity. With key_can_share the title bar offers to share the page, with
 * key_share_message as the shared text.
 */
class HtmlActivity : BaseActivity() {

    // Missing extras become empty strings, so later code never deals with null.
    private var mUrl: String = ""
    private var mTitle: String = ""
    private var mCanShare: Boolean = false
    // Stays nullable: the share action falls back to mTitle when no message was passed.
    private var mShareMessage: String? = null

    override fun layoutId(): Int = R.layout.activity_html

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mUrl = intent.getStringExtra(KEY_URL) ?: ""
        mTitle = intent.getStringExtra(KEY_TITLE) ?: ""
        mCanShare = intent.getBooleanExtra(KEY_CAN_SHARE, false)
        mShareMessage = intent.getStringExtra(KEY_SHARE_MESSAGE)
    }

    override fun initialize() {
        super.initialize()
        initTitle()
        initWebView()
    }

    fun canShare() = mCanShare

    private fun initTitle() {
        titleView.setTitle(mTitle)
        // The back arrow goes through onBackPressedSupport, so it steps back through page history
        // like the system back key.
        titleView.setOnBackClickListener { onBackPressedSupport() }
        if (canShare()) {
            titleView.setRightButtonListener("分享") {
                ShareHelper.showShareDialogWithShareWeb(
                    this,
                    ShareInfo.newH5ShareInfo(mUrl, mShareMessage ?: mTitle, null, mTitle)
                )
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this screen rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Callers that pass an empty title show the page's own title.
                if (mTitle.isEmpty()) titleView.setTitle(title)
            }
        }
        // Loaded last, after both clients are set, so the first page already uses them.
        webView.loadUrl(mUrl)
    }

    // The screen closes only once the WebView has no earlier page left.
    override fun onBackPressedSupport() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy, while the view is still attached to this activity.
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val KEY_TITLE = "KEY_TITLE"
        const val KEY_URL = "KEY_URL"
        const val KEY_CAN_SHARE = "key_can_share"
        const val KEY_SHARE_MESSAGE = "key_share_message"
    }
}
