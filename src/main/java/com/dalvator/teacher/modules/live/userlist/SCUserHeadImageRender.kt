/*
 * Cross-fades between two stacked ImageViews to show a stream of head bitmaps. Each pushNewBitmap
 * loads the layer that is currently faded out, sets a starting alpha pair and posts a delayed
 * message. The handler then moves the bottom alpha by 0.1 every 100 ms, and the top layer always
 * gets one minus that value. The shared fields isBottomImageWillShow and mBottomLayerAlpha carry
 * the fade direction and position from pushNewBitmap to the handler, so the layers take turns from
 * one push to the next.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.teacher.R

class SCUserHeadImageRender : RelativeLayout {
    companion object {
        /** log tag  */
        const val TAG = "SCUserHeadImageRender"

        /** 更改透明度的消息ID  */
        const val MSG_START_ALPHA_CHANGE = 0

        /** 消息延时时间  */
        const val MSG_ALPHA_CHANGE_DELAY = 100L

        /** 透明度变化幅度  */
        const val MSG_ALPHA_CHANGE_RANGE = 0.1f

        /** 底层View透明度的最大值  */
        const val ALPHA_MAX_VALUE = 0.8f

        /** 底层View透明度的最小值  */
        const val ALPHA_MIN_VALUE = 1f - 0.8f
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    /** 底层ImageView  */
    internal lateinit var mBottomLayerImageView: ImageView
    /** 顶部ImageView  */
    internal lateinit var mTopLayerImageView: ImageView


    /**
     * Fade direction read by the handler: true raises the bottom alpha toward ALPHA_MAX_VALUE,
     * false lowers it toward ALPHA_MIN_VALUE.
     */
    internal var isBottomImageWillShow = true
    internal var mBottomLayerAlpha = ALPHA_MIN_VALUE

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_user_head_image_render_layout, this)
        mBottomLayerImageView = findViewById(R.id.bottomLayerIV) as ImageView
        mTopLayerImageView = findViewById(R.id.topLayerIV) as ImageView

        // Only the top layer starts out shown, at its default alpha of 1, so the first push takes
        // the branch that loads the bottom layer.
        mBottomLayerImageView.beGone()
        mTopLayerImageView.beVisible()
    }

    fun pushNewBitmap(newBitmap: Bitmap) {

        // The layer above 0.5 is the one showing, and the new bitmap goes to the other one. A push
        // in the middle of a fade resets both alphas to the starting pair, so the picture can
        // jump.
        if (mTopLayerImageView.alpha > 0.5) {
            // top is showing now

            // update bottom image
            // set initial value
            mBottomLayerAlpha = ALPHA_MIN_VALUE
            isBottomImageWillShow = true

            // Bottom starts at 0.2 and top at 0.8; the handler then raises the bottom in steps of
            // 0.1 until it reaches about 0.8.
            mBottomLayerImageView.alpha = mBottomLayerAlpha
            mTopLayerImageView.alpha = 1f - mBottomLayerAlpha
            mBottomLayerImageView.setImageBitmap(newBitmap)
            mBottomLayerImageView.beVisible()
        } else {
            // top is hidden now

            // update top
            mBottomLayerAlpha = ALPHA_MAX_VALUE
            isBottomImageWillShow = false

            mBottomLayerImageView.alpha = mBottomLayerAlpha
            mTopLayerImageView.alpha = 1f - mBottomLayerAlpha
            mTopLayerImageView.setImageBitmap(newBitmap)
        }

        // Dropping any pending step keeps a single fade chain running; two chains would each add
        // 0.1 per tick.
        handler.removeMessages(MSG_START_ALPHA_CHANGE)
        handler.sendEmptyMessageDelayed(MSG_START_ALPHA_CHANGE, MSG_ALPHA_CHANGE_DELAY)
    }

    /**
     * Swaps the top image with no fade, so how visible the frame is depends on the top layer's
     * current alpha.
     */
    fun pushNewHighFPSNewBitmap(newBitmap: Bitmap) {
        mTopLayerImageView.setImageBitmap(newBitmap)
    }

    /**
     * 透明度更换处理器
     */
    private val handler = object : Handler() {
        // Handler() binds to the Looper of the thread that built the view. Each message does one
        // step and reposts itself, and the post stops once the limit check fails after the update.
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_START_ALPHA_CHANGE -> {
                    if (isBottomImageWillShow) {
                        // bottom to top
                        // increase alpha
                        // check max
                        // repeat timer

                        mBottomLayerAlpha += MSG_ALPHA_CHANGE_RANGE

                        mTopLayerImageView.alpha = 1f - mBottomLayerAlpha
                        mBottomLayerImageView.alpha = mBottomLayerAlpha

                        if (mBottomLayerAlpha < ALPHA_MAX_VALUE) {
                            sendEmptyMessageDelayed(MSG_START_ALPHA_CHANGE, MSG_ALPHA_CHANGE_DELAY)
                        }
                    } else {

                        // top to bottom
                        // decrease base alpha
                        // check min
                        // repeat timer
                        mBottomLayerAlpha -= MSG_ALPHA_CHANGE_RANGE

                        mBottomLayerImageView.alpha = mBottomLayerAlpha
                        mTopLayerImageView.alpha = 1f - mBottomLayerAlpha

                        if (mBottomLayerAlpha > ALPHA_MIN_VALUE) {
                            sendEmptyMessageDelayed(MSG_START_ALPHA_CHANGE, MSG_ALPHA_CHANGE_DELAY)
                        }

                    }
                }
            }
        }
    }

}
