/*
 * Shows a bottom share panel as a dialog. The user picks WeChat, WeChat Moments or QQ, or
 * downloads or copies the content. getInstance puts the share type and the cancel-button flag into
 * the fragment arguments. The chained setters then store the share view, web data, visible targets
 * and callbacks in fields. onViewCreated reads all of these once, so the setters must run before
 * the dialog's view is created. onResume sizes the window and plays the entry animation. onClick
 * turns the tapped icon into a ShareInfo for onShareIconClick, or does a local save or copy, and
 * then disMissShare animates the panel out before dismissing.
 */
package com.dalvator.teacher.share

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.common.share.ShareInfo
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.utils.FileUtils
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 分享icon 容器 dialog
 */
class ShareIconContainerPanel : DialogFragment(), View.OnClickListener {

    /**
     * Root of the inflated layout. A tap on it that no clickable child consumes dismisses the
     * panel at once, with no exit animation.
     */
    private lateinit var shareContent: View
    private lateinit var cancelBtn: TextView

    private lateinit var bottomView: View
    private lateinit var divider: View

    private lateinit var shareTitle: TextView
    private lateinit var lineView: View

    private lateinit var wx: View
    private lateinit var tvWx: TextView

    private lateinit var wxCircle: View
    private lateinit var tvWxCircle: TextView

    private lateinit var qq: View
    private lateinit var tvQQ: TextView

    private lateinit var download: View
    private lateinit var tvDownload: TextView

    private lateinit var copy: ImageView
    private lateinit var tvCopy: TextView

    /**
     * Hosts mShareView and is the view whose alpha fades in and out. It also has a click listener
     * so taps on the preview are consumed here instead of reaching the root's dismiss handler.
     */
    private lateinit var shareContentView: RelativeLayout

    /**
     * Set by setWebData or setShowImage. It stays null when only setShareView is used, so the web
     * and copy paths must tolerate null.
     */
    private var mShareInfo: ShareInfo? = null//这里ShareInfo有可能为空

    /**
     * Receives the content and target platform. When it is null, tapping a share icon only
     * dismisses the panel.
     */
    var onShareIconClick: ((ShareInfo, SHARE_MEDIA) -> Unit)? = null
    var onCancelClick: (() -> Unit)? = null
    /**
     * Overwritten from arguments in onViewCreated, so the value seen at display time comes from
     * getInstance.
     */
    var isShowCancelButton: Boolean = true

    /**
     * Only setWebData sets this. It gates the title row, so setShowImage never shows a title.
     */
    private var mIsWebShare: Boolean = false
    private var mShareView: View? = null
    /**
     * One of the SHARE_TYPE_* constants. It is 0 when arguments are absent, and then no share
     * branch in onClick matches, so taps just dismiss.
     */
    private var mShareType: Int = 0
    /**
     * Codes 1, 2 and 3 select WeChat, Moments and QQ. Null hides all three.
     */
    private var mShareTos: IntArray? = null
    private var mNeedDownload: Boolean = false
    private var mNeedCopy: Boolean = false
    private var currTheme = THEME_DAY

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.share_icon_container_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getInt yields 0 when the key is missing.
        mShareType = arguments?.getInt(SHARE_TYPE) ?: 0
        // The true fallback applies only when arguments is null. With arguments present but the
        // key missing, getBoolean yields false and the cancel button is hidden.
        isShowCancelButton = arguments?.getBoolean(IS_SHOW_CANCEL_BUTTON) ?: true
        shareContent = view

        cancelBtn = shareContent.findViewById(R.id.cancelBtn)
        cancelBtn.setOnClickListener(this)

        divider = shareContent.findViewById(R.id.diver)

        wx = shareContent.findViewById(R.id.wx)
        bottomView = shareContent.findViewById(R.id.bottomView)
        tvWx = shareContent.findViewById(R.id.wx_text)

        wxCircle = shareContent.findViewById(R.id.wxCircle)
        tvWxCircle = shareContent.findViewById(R.id.wx_circle_text)

        qq = shareContent.findViewById(R.id.qq)
        tvQQ = shareContent.findViewById(R.id.qq_text)

        download = shareContent.findViewById(R.id.download)
        tvDownload = shareContent.findViewById(R.id.download_text)

        copy = shareContent.findViewById(R.id.copy)
        tvCopy = shareContent.findViewById(R.id.copy_text)

        shareTitle = shareContent.findViewById(R.id.share_title)
        lineView = shareContent.findViewById(R.id.lineView)

        shareContentView = shareContent.findViewById(R.id.shareContentView)

        // A View can have only one parent, so mShareView is detached from any current parent
        // before it is added here. The indexOfChild check stops it being added twice when the view
        // is recreated.
        if (mShareView != null && shareContentView.indexOfChild(mShareView!!) == -1) {
            (mShareView!!.parent as? ViewGroup)?.removeView(mShareView)
            shareContentView.addView(mShareView)
        }

        // A non-empty showTitle implies mShareInfo is non-null, which the !! on the next line
        // relies on.
        if (mIsWebShare && !mShareInfo?.showTitle.isNullOrEmpty()) {//这里ShareInfo有可能为空
            shareTitle.text = mShareInfo!!.showTitle
            shareTitle.beVisible()
            lineView.beVisible()
        }

        // This must run after the findViewById calls above, because it toggles those views.
        initShareTo()

        shareContent.setNoDoubleClickCallback {
            dismiss()
        }

        // Each icon and its label share one click branch in onClick.
        wx.setViewClickListener()
        tvWx.setViewClickListener()

        wxCircle.setViewClickListener()
        tvWxCircle.setViewClickListener()

        qq.setViewClickListener()
        tvQQ.setViewClickListener()

        download.setViewClickListener()
        tvDownload.setViewClickListener()

        copy.setViewClickListener()
        tvCopy.setViewClickListener()

        shareContentView.setViewClickListener()

        setCancelBtnVisible(isShowCancelButton)
    }

    override fun onResume() {
        // The window is made transparent, full-screen and bottom-aligned, so the layout and the
        // animations alone decide where the panel sits.
        dialog!!.window!!.apply {
            setBackgroundDrawableResource(R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        // This runs on every resume, so returning to the screen replays the slide-in.
        begin()
        super.onResume()
    }

    private fun View.setViewClickListener() {
        this.setOnClickListener(this@ShareIconContainerPanel)
    }

    /**
     * 是否显示取消按钮
     * */
    private fun setCancelBtnVisible(visible: Boolean) {
        if (visible) {
            cancelBtn.beVisible()
            divider.beVisible()
        } else {
            divider.beGone()
            cancelBtn.beGone()
        }
    }

    fun showShare(act: BaseActivity) {
        show(act.supportFragmentManager, "share")
    }

    /**
     * Runs two 300 ms decelerating animations together: the container fades from alpha 0 to 1, and
     * bottomView slides from its height below to its resting position.
     */
    private fun begin() {
        val context = context ?: return
        shareContent.visibility = View.VISIBLE
        val bottomH = DisplayUtils.getScreenHeightPixels(context).toFloat()
        // This moves the sheet off-screen by a full screen height before the first frame. The
        // animator below then immediately resets it to its own height.
        bottomView.translationY = bottomH
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            shareContentView.alpha = value
        }
        valueAnimator.start()

        val valueAnimator2 = ValueAnimator.ofFloat(run {
            var h = bottomView.measuredHeight.toFloat()
            // Before the first layout, measuredHeight is 0, so any value of 50 px or less falls
            // back to 200 dp. For example, at density 3 the sheet starts 600 px below its resting
            // position.
            if (h <= 50) {
                h = DisplayUtils.dp2px(context, 200f).toFloat()
            }
            h
        }, 0f)
        valueAnimator2.interpolator = DecelerateInterpolator()
        valueAnimator2.duration = 300
        valueAnimator2.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            bottomView.translationY = value
        }
        valueAnimator2.start()
    }

    /**
     * The reverse of begin: the container fades out and the sheet slides down by its height.
     * dismiss is deferred until the slide ends, so the fragment stays alive for about 300 ms.
     */
    private fun disMissShare() {
        val context = context ?: return
        val valueAnimator = ValueAnimator.ofFloat(1f, 0f)
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            shareContentView.alpha = value
        }
        valueAnimator.start()

        val valueAnimator2 = ValueAnimator.ofFloat(0f, run {
            var h = bottomView.measuredHeight.toFloat()
            if (h <= 50) {
                h = DisplayUtils.dp2px(context, 200f).toFloat()
            }
            h
        })
        valueAnimator2.interpolator = DecelerateInterpolator()
        valueAnimator2.duration = 300
        valueAnimator2.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            bottomView.translationY = value
        }
        valueAnimator2.start()

        // The listener is attached right after start, but before the first frame, so
        // onAnimationEnd still fires.
        valueAnimator2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancelBtn -> {
                onCancelClick?.invoke()
                disMissShare()
            }
            R.id.wx, R.id.wx_text -> {
                // VIEW and IMAGE_URL both render mShareView to a bitmap at its current size, while
                // WEB passes mShareInfo unchanged. When the needed field is null the callback is
                // skipped, but the panel still closes.
                when (mShareType) {
                    SHARE_TYPE_VIEW -> //分享view
                        mShareView?.apply {
                            // Bitmap.createBitmap needs a positive width and height, so mShareView
                            // must already have been laid out with non-zero size.
                            val bitmap = view2Bitmap(this, this.width, this.height)
                            onShareIconClick?.invoke(ShareInfo.newImgShareInfo(bitmap), SHARE_MEDIA.WEIXIN)
                        }
                    SHARE_TYPE_WEB -> //分享web
                        mShareInfo?.apply {
                            onShareIconClick?.invoke(this, SHARE_MEDIA.WEIXIN)
                        }
                    SHARE_TYPE_IMAGE_URL -> //分享图片
                        mShareView?.apply {
                            val bitmap = view2Bitmap(this, this.width, this.height)
                            onShareIconClick?.invoke(ShareInfo.newImgShareInfo(bitmap), SHARE_MEDIA.WEIXIN)
                        }
                }
                disMissShare()
            }
            R.id.wxCircle, R.id.wx_circle_text -> {
                when (mShareType) {
                    SHARE_TYPE_VIEW -> //分享view
                        mShareView?.apply {
                            val bitmap = view2Bitmap(this, this.width, this.height)
                            onShareIconClick?.invoke(ShareInfo.newImgShareInfo(bitmap), SHARE_MEDIA.WEIXIN_CIRCLE)
                        }
                    SHARE_TYPE_WEB -> //分享web
                        mShareInfo?.apply {
                            onShareIconClick?.invoke(this, SHARE_MEDIA.WEIXIN_CIRCLE)
                        }
                    SHARE_TYPE_IMAGE_URL -> //分享图片
                        mShareView?.apply {
                            val bitmap = view2Bitmap(this, this.width, this.height)
                            onShareIconClick?.invoke(ShareInfo.newImgShareInfo(bitmap), SHARE_MEDIA.WEIXIN_CIRCLE)
                        }
                }
                disMissShare()
            }
            R.id.qq, R.id.qq_text -> {
                when (mShareType) {
                    SHARE_TYPE_VIEW -> //分享view
                        mShareView?.apply {
                            val bitmap = view2Bitmap(this, this.width, this.height)
                            onShareIconClick?.invoke(ShareInfo.newImgShareInfo(bitmap), SHARE_MEDIA.QQ)
                        }
                    SHARE_TYPE_WEB -> //分享web
                        mShareInfo?.apply {
                            onShareIconClick?.invoke(this, SHARE_MEDIA.QQ)
                        }
                    SHARE_TYPE_IMAGE_URL -> //分享图片
                        mShareView?.apply {
                            val bitmap = view2Bitmap(this, this.width, this.height)
                            onShareIconClick?.invoke(ShareInfo.newImgShareInfo(bitmap), SHARE_MEDIA.QQ)
                        }

                }
                disMissShare()
            }
            R.id.download, R.id.download_text -> {
                // Saving is in two stages, first to a local file and then into the gallery, and
                // each failure gets its own toast. Other share types skip straight to dismissal.
                if (mShareType == SHARE_TYPE_VIEW || mShareType == SHARE_TYPE_IMAGE_URL)//分享view或图片
                    mShareView?.apply {
                        // This return exits onClick itself, so disMissShare is skipped when the
                        // fragment has no context.
                        val context = this@ShareIconContainerPanel.context ?: return
                        val bitmap = view2Bitmap(this, this.width, this.height)
                        val file = FileUtils.saveBitmapToLocal(bitmap)
                        if (file == null) {
                            context.toast("下载失败")
                        } else {
                            if (FileUtils.saveImageToGallery(context, file))
                                context.toast("保存成功")
                            else
                                context.toast("保存失败")
                        }
                    }
                disMissShare()
            }
            R.id.copy, R.id.copy_text -> {
                // Only a web share with a non-empty url copies anything. A null or empty url
                // silently does nothing apart from closing.
                if (mShareType == SHARE_TYPE_WEB) {
                    (mShareInfo?.url ?: "").let {
                        if (it.isNotEmpty()) {
                            copyText(it)
                            // The text is already on the clipboard here, but this return skips
                            // both the toast and the dismissal when the context is gone.
                            val context = context ?: return
                            context.toast("已复制到剪切板")
                        }
                    }
                }
                disMissShare()
            }
            else -> {

            }
        }
    }

    /**
     * 需要分享view，例如分享图片
     */
    fun setShareView(shareView: View): ShareIconContainerPanel {
        // Returns this for chaining. It must be called before the dialog shows, because
        // onViewCreated reads the field only once.
        mShareView = shareView
        return this
    }

    /**
     * 设置需分享的web数据
     */
    fun setWebData(shareInfo: ShareInfo): ShareIconContainerPanel {
        // Also sets mIsWebShare, which is the only way the title row can appear.
        mShareInfo = shareInfo
        mIsWebShare = true
        return this
    }

    fun setShowImage(showView: View, shareInfo: ShareInfo): ShareIconContainerPanel {
        // Sets both the content and the view but not mIsWebShare, so no title is shown even when
        // showTitle is set.
        mShareInfo = shareInfo
        mShareView = showView
        return this
    }

    /**
     * 更新分享到
     */
    fun updateShareTo(
        shareTos: IntArray,
        needDownload: Boolean = false,
        needCopy: Boolean = false
    ): ShareIconContainerPanel {
        // needDownload and needCopy only control visibility. Whether the action does anything
        // still depends on mShareType in onClick.
        mShareTos = shareTos
        mNeedDownload = needDownload
        mNeedCopy = needCopy
        return this
    }

    private fun initShareTo() {
        var needWX = false
        var needWXCircle = false
        var needQQ = false

        // 1: 微信, 2: 朋友圈, 3: QQ
        mShareTos?.forEach {
            when (it) {
                1 -> needWX = true
                2 -> needWXCircle = true
                3 -> needQQ = true
            }
        }
        wx.beVisibleIf(needWX)
        tvWx.beVisibleIf(needWX)
        wxCircle.beVisibleIf(needWXCircle)
        tvWxCircle.beVisibleIf(needWXCircle)
        qq.beVisibleIf(needQQ)
        tvQQ.beVisibleIf(needQQ)

        download.beVisibleIf(mNeedDownload)
        tvDownload.beVisibleIf(mNeedDownload)
        copy.beVisibleIf(mNeedCopy)
        tvCopy.beVisibleIf(mNeedCopy)
    }

    /**
     * Same effect as assigning onShareIconClick, but it returns this for chaining.
     */
    fun setOnShareIconClickListener(onShareIconClick: (ShareInfo, SHARE_MEDIA) -> Unit): ShareIconContainerPanel {
        this.onShareIconClick = onShareIconClick
        return this
    }

    fun setOnCancelClickListener(onCancelClick: () -> Unit): ShareIconContainerPanel {
        this.onCancelClick = onCancelClick
        return this
    }

    companion object {
        const val IS_SHOW_CANCEL_BUTTON = "is_show_cancel_button"
        const val SHARE_TYPE = "share_type"
        const val SHARE_TYPE_VIEW = 1//分享view
        const val SHARE_TYPE_WEB = 2//分享网页
        const val SHARE_TYPE_IMAGE_URL = 3//分享图片

        private const val THEME_DAY = 0//默认亮色
        private const val THEME_NIGHT = 1//暗色

        /**
         * Keeping both flags in arguments lets onViewCreated read them. shareType has no default,
         * so callers that rely on the first default must pass it by name.
         */
        fun getInstance(isShowCancelButton: Boolean = true, shareType: Int): ShareIconContainerPanel {
            return ShareIconContainerPanel().apply {
                arguments = Bundle().apply {
                    putInt(SHARE_TYPE, shareType)
                    putBoolean(IS_SHOW_CANCEL_BUTTON, isShowCancelButton)
                }
            }
        }
    }

    /**
     *view转bitmap
     */
    private fun view2Bitmap(v: View, width: Int, height: Int): Bitmap {
        // Forces an exact measure and a layout at the origin for the given size. This replaces the
        // view's current bounds with (0, 0, width, height).
        val w = View.MeasureSpec.makeMeasureSpec(width,  View.MeasureSpec.EXACTLY)
        val h = View.MeasureSpec.makeMeasureSpec(height,  View.MeasureSpec.EXACTLY)
        v.measure(w, h)
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 view needs about 8.3 MB.
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // The white fill makes transparent areas of the view come out white instead of clear.
        canvas.drawColor(Color.WHITE)
        v.draw(canvas)
        return bmp
    }

    private fun updateTheme() {
        // Maps the theme to a label color, and any unknown value falls back to the day color.
        val color = when (currTheme) {
            THEME_DAY -> R.color.color_black1
            THEME_NIGHT -> R.color.color_black4
            else -> R.color.color_black1
        }

        tvWx.setTextColorRes(color)
        tvWxCircle.setTextColorRes(color)
        tvQQ.setTextColorRes(color)
        tvDownload.setTextColorRes(color)
        tvCopy.setTextColorRes(color)
    }

    private fun copyText(message: String) {
        val context = context ?: return
        // The text is stored as a plain-text clip that replaces the current primary clip.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", message)
        clipboard.setPrimaryClip(clipData)
    }
}
