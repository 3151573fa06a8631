/*
 * Plays a reward animation for one user. show stores the callback and name, hides the view and
 * calls preview, which picks a GIF, a message and a duration by type. startTimer reveals the view
 * after 100ms, and when the duration ends it swaps the GIF for a static drawable and calls the
 * callback. An unknown type calls the callback at once and shows nothing. hide removes the view
 * from layout, and getBitmap snapshots it.
 */
package com.dalvator.teacher.modules.live.panels.award

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.teacher.R

class SCRewardLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * inflate with this as the root attaches the layout to this view and returns it, so mRootView
     * refers to this layout itself.
     */
    private var mRootView: View = LayoutInflater.from(context).inflate(R.layout.view_live_class_reward, this)
    /**
     * Set by preview: 2600ms for a flower and 2000ms for a thumbs-up, measured from when
     * startTimer posts.
     */
    private var mDuration: Long = 0
    private var mUserName = ""
    /**
     * The pending timers read this field when they run, so a second show before the first finishes
     * makes the earlier timer call the newer callback.
     */
    private var onCompleteCallBack: (() -> Unit)? = null

    init {
        initView()
    }

    fun show(type: Int, userName: String, callBack: () -> Unit) {
        onCompleteCallBack = callBack
        mUserName = userName
        // The view stays invisible while the GIF starts loading; startTimer reveals it after
        // 100ms.
        beInvisible(this)
        preview(type)
    }

    private fun preview(type: Int) {
        when(type) {
            ANIMATION_TYPE_FLOWER -> {
                mDuration = 2600
                findViewById<ImageView>(R.id.previewImage).loadGif(R.drawable.img_reward_flower)
                findViewById<TextView>(R.id.messageTextView).text = "恭喜$mUserName" + "获得一朵小花花"
                startTimer()
            }
            ANIMATION_TYPE_HAND -> {
                mDuration = 2000
                findViewById<ImageView>(R.id.previewImage).loadGif(R.drawable.img_reward_hand)
                findViewById<TextView>(R.id.messageTextView).text = "为$mUserName" + "点个赞"
                startTimer()
            }
            else -> {
                onCompleteCallBack?.invoke()
            }
        }
    }

    fun hide() {
        beGone(this)
    }

    /**
     * Both posts start from the same moment, so a flower is on screen from 100ms to 2600ms, i.e.
     * 2500ms.
     */
    private fun startTimer() {
        postRunInMain({
            beVisible(this@SCRewardLayout)
        }, 100)
        postRunInMain({
            // Swapping in a static drawable stops the GIF; the view itself stays visible until
            // hide is called.
            findViewById<ImageView>(R.id.previewImage).setImageResource(R.drawable.bg_black_transparent30)
            onCompleteCallBack?.invoke()
        }, mDuration)
    }

    /**
     * Needs a laid-out view, since createBitmap rejects a zero width or height; the Rect uses the
     * parent's coordinates.
     */
    fun getBitmap() : Pair<Bitmap, Rect> {
        //1.得到一个和View的宽高一样大的Bitmap
        val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_4444)

        //2.给Bitmap创建一个画布
        val canvas = Canvas(bitmap)

        //3.借助View的绘制缓存把View的内容绘制到Bitmap上
        this.isDrawingCacheEnabled = true
        canvas.drawBitmap(this.drawingCache, 0f , 0f, null)
        this.isDrawingCacheEnabled = false

        //4.每个View的绘制实现也不一样，所以有的View能绘制出来，有的View不能绘制出来
        return Pair(bitmap, Rect(this.left, this.top, this.right, this.bottom))
    }

    private fun initView() {

    }

    companion object {
        /**
         * Values passed to show as the type; preview maps each one to its GIF, text and duration.
         */
        const val ANIMATION_TYPE_FLOWER = 2
        const val ANIMATION_TYPE_HAND = 3
    }
}
