/*
 * A RelativeLayout overlay that shows a shade with a spinning waiting image and a text label, and
 * hides them again. Each constructor inflates the same layout into itself and builds the looping
 * rotation, so mAnimationWaiting is ready before enableShade runs. enableShade(true) makes the
 * layout and all three child views visible and starts the spin. enableShade(false) stops the spin,
 * hides the image and text at once, and fades the shade view. The layout itself is hidden only in
 * the fade's end callback. updateWaitingText only changes the label and works whether the shade is
 * shown or hidden.
 */
package com.dalvator.teacher.modules.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.extensions.onAnimationEnd
import com.dalvator.teacher.R

/**
 * 遮罩层
 */
class SCBroadcastShadeLayout : RelativeLayout {

    /**
     * Each of the three constructors assigns this, so it is initialized by the time any method can
     * run.
     */
    lateinit var mAnimationWaiting: RotateAnimation

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_shade_layout, this)
        // Pivots at 0.5 relative to self, so the image turns about its own center. Each full turn
        // takes 2000 ms, and Int.MAX_VALUE repeats keep it turning for as long as the shade is up.
        mAnimationWaiting = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.interpolator = LinearInterpolator()
            this.duration = 2000
            this.repeatCount = Int.MAX_VALUE
        }
    }

    /**
     * This constructor repeats the first one's setup because inflation and the animation must run
     * on every creation path, including XML inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_shade_layout, this)
        mAnimationWaiting = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.interpolator = LinearInterpolator()
            this.duration = 2000
            this.repeatCount = Int.MAX_VALUE
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_shade_layout, this)
        mAnimationWaiting = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.interpolator = LinearInterpolator()
            this.duration = 2000
            this.repeatCount = Int.MAX_VALUE
        }
    }

    /**
     * Looks up the label on each call instead of caching it. The new text shows only while the
     * shade is enabled.
     */
    fun updateWaitingText(waitingText: String) {
        findViewById<TextView>(R.id.mTextWaiting).text = waitingText
    }

    fun enableShade(enabled: Boolean) {
        if (enabled) {
            this.visibility = View.VISIBLE
            findViewById<View>(R.id.mShadeView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mImageWaiting).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTextWaiting).visibility = View.VISIBLE
            // The spin starts after the views are set visible, so the first frames are not drawn
            // on a hidden image.
            findViewById<ImageView>(R.id.mImageWaiting).startAnimation(mAnimationWaiting)
        } else {
            // The infinite rotation is cleared before hiding. Otherwise it would keep running on
            // the invisible image.
            findViewById<ImageView>(R.id.mImageWaiting).clearAnimation()
            findViewById<ImageView>(R.id.mImageWaiting).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.mTextWaiting).visibility = View.INVISIBLE
            // This gives a 100 ms fade from full to zero opacity that speeds up toward its end.
            val alphaAnimation = AlphaAnimation(1f, 0f).apply {
                this.interpolator = AccelerateInterpolator()
                this.duration = 100
            }
            // With false, the set does not share an interpolator, so the alpha animation keeps its
            // own AccelerateInterpolator.
            val animationSet = AnimationSet(false)
            animationSet.addAnimation(alphaAnimation)
            // This runs only when the fade finishes. It hides the whole layout and the shade, and
            // clears the animation so the view does not keep a finished animation attached.
            animationSet.onAnimationEnd {
                this.visibility = View.INVISIBLE
                findViewById<View>(R.id.mShadeView).visibility = View.INVISIBLE
                findViewById<View>(R.id.mShadeView).clearAnimation()
            }
            // The fade goes only on the shade view. The image and text were already hidden above,
            // so they do not fade.
            findViewById<View>(R.id.mShadeView).animation = animationSet
        }
    }
}
