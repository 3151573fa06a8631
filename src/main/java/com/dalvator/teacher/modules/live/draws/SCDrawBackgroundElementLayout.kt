/*
 * Lays out one background element at a given rectangle: an image, optionally a centred name tag
 * over a thin separator line, and optionally a hidden TextureView for a PPT video over the image
 * area. initWithUserNameAndUrl creates the children and calls resizeViews, which can be called
 * again later to reposition them. The name-tag views exist only when a user name was given, so
 * resizeViews relies on mUserName still matching the init value. setPPTVideo toggles the video
 * view and hands it to the shared player manager.
 */
package com.dalvator.teacher.modules.live.draws

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.pptplayer.PPTVideoPlayBean
import com.dalvator.teacher.modules.live.pptplayer.SCLivePPTPlayerManager
import com.dalvator.teacher.utils.FileUtils

class SCDrawBackgroundElementLayout : RelativeLayout {
    private lateinit var mTextView: TextView
    /**
     * Share of the name-tag band left empty above the text; the rest sets the text height.
     */
    private var mNameTagUpMarginPercent: Float = 0.2f

    private lateinit var mImageView: ImageView
    private var mPPTVideoView: TextureView? = null


    var mUserName: String? = null
    var mUrlString: String? = null
    private lateinit var mSeparatorView: View
    var mPPTVideoPair: PPTVideoPlayBean? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun initWithUserNameAndUrl(
        userName: String?,
        urlString: String,
        pptVideoPair: PPTVideoPlayBean?,
        rect: Rect,
        nameTagHeight: Int
    ) {
        mUserName = userName
        mUrlString = urlString
        mPPTVideoPair = pptVideoPair
        mImageView = ImageView(context)
        mImageView.scaleType = ImageView.ScaleType.FIT_XY
        addView(mImageView)
        if (null != mUserName) {
            mSeparatorView = View(context)
            addView(mSeparatorView)
            mTextView = TextView(context)
            addView(mTextView)
        }
        // When the URL is blank or missing, mPPTVideoView stays null and every later use of it is
        // skipped.
        if (mPPTVideoPair?.url?.isNotBlank() == true) {
            mPPTVideoView = TextureView(context)
            addView(mPPTVideoView)
            mPPTVideoView!!.beGone()

        }
        resizeViews(rect, nameTagHeight)
    }

    fun resizeViews(rect: Rect, nameTagHeight: Int) {
        val frameLayoutParams = LayoutParams(rect.width(), rect.height())
        frameLayoutParams.leftMargin = rect.left
        frameLayoutParams.topMargin = rect.top
        layoutParams = frameLayoutParams
        if (null == mUserName) {
            mImageView.layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            mPPTVideoView?.setLayoutParams(
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        } else {
            val separatorViewHeight = 1
            var frameParams = LayoutParams(rect.width(), separatorViewHeight)
            frameParams.leftMargin = 0
            // Centres the line on the text box: with nameTagHeight 50, the text starts at 10 with
            // height 40, so the line sits at 10 + 20 = 30. It is drawn behind the text because it
            // was added first.
            frameParams.topMargin =
                (nameTagHeight * mNameTagUpMarginPercent).toInt() + (nameTagHeight * (1.0f - mNameTagUpMarginPercent)).toInt() / 2
            mSeparatorView.layoutParams = frameParams
            mSeparatorView.setBackgroundColor(Color.DKGRAY)
            val widthNameTag = DisplayUtils.dp2px(context, 200f)
            frameParams = LayoutParams(
                widthNameTag,
                (nameTagHeight * (1.0f - mNameTagUpMarginPercent)).toInt()
            )
            frameParams.leftMargin = (rect.right - rect.left) / 2 - widthNameTag / 2
            frameParams.topMargin = (nameTagHeight * mNameTagUpMarginPercent).toInt()
            mTextView.layoutParams = frameParams
            mTextView.text = mUserName
            mTextView.textAlignment = TEXT_ALIGNMENT_CENTER
            mTextView.gravity = Gravity.CENTER
            mTextView.setBackgroundColor(Color.WHITE)

            frameParams = LayoutParams(rect.width(), rect.height() - nameTagHeight)
            frameParams.leftMargin = 0
            frameParams.topMargin = nameTagHeight
            mImageView.layoutParams = frameParams
            // Both views share one params object, so the video covers exactly the image area below
            // the tag.
            mPPTVideoView?.setLayoutParams(frameParams)
        }
    }

    fun setImageBitmap(bitmap: Bitmap) {
        mImageView.setImageBitmap(bitmap)
    }

    /**
     * Shows the video view only for a non-blank URL whose local file exists. In all cases the bean
     * and the view's id, or 0 without a view, go to the player manager, and any player it returns
     * gets the view.
     */
    fun setPPTVideo(pptPlay: PPTVideoPlayBean?) {
        if (pptPlay?.url != null && pptPlay.url?.isNotBlank() == true && FileUtils.getResourceFileFromUrl(
                pptPlay.url!!
            ).exists()
        ) {
            mPPTVideoView?.beVisible()
        } else {
            mPPTVideoView?.beGone()
        }
        Logger.e("ppt play = ${pptPlay?.url}   ${FileUtils.getResourceFileFromUrl(pptPlay?.url ?: "").exists()} ")
        val player = SCLivePPTPlayerManager.instance.setDataSource(pptPlay, mPPTVideoView?.id ?: 0)
        player?.setVideoTextureView(mPPTVideoView)

    }

    val isPPTVideoShowAndPlaying: Boolean
        get() = isPPTVideoShowing && SCLivePPTPlayerManager.instance.isPlaying()

    /**
     * True when the view is visible and its screen top lies within one view height of the screen
     * top. With height 600, a top at -500 counts but -700 does not.
     */
    val isPPTVideoShowing: Boolean
        get() = if (mPPTVideoView?.isVisible == true) {
            val screenOffset = IntArray(2)
            getLocationOnScreen(screenOffset)
            Math.abs(screenOffset[1]) < height
        } else {
            false
        }

    /**
     * Checks only upward scrolling, so any positive top passes; TextureView.getBitmap returns null
     * when its surface isn't ready.
     */
    fun snapshotVideoFrameImage(): Bitmap? = if (mPPTVideoView?.isVisible == true) {
        val screenOffset = IntArray(2)
        getLocationOnScreen(screenOffset)
        if (-screenOffset[1] < height) {
            mPPTVideoView?.bitmap
        } else null
    } else null
}
