/*
 * Announces an award for one user as a horizontally centred overlay. startAward fills in the name,
 * keeps the view invisible and fades it in once the user icon has loaded. It stays for 1s, fades
 * out over 1s, and then removes itself from the ViewGroup given to startAward. sendAward can show
 * it before the icon loads. getBitmap takes a snapshot of the view and its bounds.
 */
package com.dalvator.teacher.modules.live.panels.award

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadImageFromUrl
import com.dalvator.teacher.R

class SCAwardLayout @JvmOverloads constructor(
        context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Parent given to startAward; hideAnimation removes this view from it, and while it is null
     * the view is never removed.
     */
    private var mViewGroup: ViewGroup ?= null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_award_layout, this)
        // These are RelativeLayout params, so CENTER_HORIZONTAL only applies when the parent is a
        // RelativeLayout.
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        this.layoutParams = layoutParams
    }

    fun startAward(userName: String, userIconUrl: String, viewGroup: ViewGroup) {
        mViewGroup = viewGroup
        // The view stays invisible but keeps its layout space until showAnimation runs from the
        // icon-load callback or from sendAward.
        beInvisible(this)
        findViewById<TextView>(R.id.userNameTextView).text = "恭喜" + userName
        findViewById<ImageView>(R.id.userIconImageView).loadImageFromUrl(userIconUrl, finish = {
            showAnimation()
        })
    }

    /**
     * Shows the award even when the user icon has not loaded yet; does nothing once it shows.
     */
    fun sendAward() {
        // hideAnimation also leaves visibility VISIBLE, so after the award has appeared once this
        // check is never true again.
        if (visibility != View.VISIBLE) {
            showAnimation()
        }
    }

    private fun showAnimation() {
        beVisible(this)
        val inAnimation = AlphaAnimation(0f, 1f)
        // Fade-in takes 1000ms, onAnimationEnd holds for another 1000ms, and the fade-out takes
        // 1000ms, about 3s in total.
        inAnimation.duration = 1000
        this.startAnimation(inAnimation)
        inAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                postDelayed({
                    hideAnimation()
                }, 1000)
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
    }

    internal fun hideAnimation() {
        // An AlphaAnimation does not change visibility, and without fillAfter the view would come
        // back fully opaque after the fade; removing it in onAnimationEnd prevents that.
        beVisible(this)
        val inAnimation = AlphaAnimation(1f, 0f)
        inAnimation.duration = 1000
        this.startAnimation(inAnimation)
        inAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // This ends the overlay's life; if the view must be reused, startAward has to add
                // it to a parent again.
                mViewGroup?.removeView(this@SCAwardLayout)
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
    }

    /**
     * Bitmap.createBitmap throws if the width or height is 0, so the view must already be laid
     * out. The returned Rect is in the parent's coordinates.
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
}
