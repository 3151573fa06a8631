/*
 * Plays a capture effect over a container: a white mask flashes out while a screenshot image
 * shrinks and slides toward a target view. The image and the mask are sized to the given width and
 * height. Both are added as new children of the container and run view animations on separate
 * timelines. They are cleaned up from the scale animation's end listener, which posts their
 * removal to the main thread and calls the callback right away.
 */
package com.dalvator.teacher.modules.live.liverecord

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

class SCLiveSnapShotAnimaton(
    val context: Context
) {
    /***
     * animationContainerView animationContainerView
     * viewWidth 具体的宽
     * viewHeight 具体的高
     * toView 要收藏的View
     * snapBitmap 动画截图
     * callback 动画播放完成回调
     */
    fun doASnapShotAnimation(
        animationContainerView: ViewGroup,
        viewWidth: Int,
        viewHeight: Int,
        toView: View,
        snapBitmap: Bitmap,
        callback: () -> Unit
    ) {
        val view = View(context)//遮罩
        view.setBackgroundColor(Color.WHITE)
        // One params object is shared by both views, so the mask exactly covers the snapshot.
        val params =
            RelativeLayout.LayoutParams(
                viewWidth,
                viewHeight
            )
        val snapShotImageView =//截图
            ImageView(
                context
            )
        snapShotImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        snapShotImageView.setImageBitmap(
            snapBitmap
        )
        animationContainerView.addView(
            snapShotImageView
        )
        snapShotImageView.layoutParams = params
        // The mask is added after the image, so it is drawn on top and its fading white reads as a
        // flash over the snapshot.
        animationContainerView.addView(
            view
        )
        view.layoutParams = params
        val animationSet =
            AnimationSet(
                true
            )
        // The set's 700 ms is applied to both child animations, so with their 450 ms offsets the
        // shrink and move run from 450 ms to about 1150 ms.
        animationSet.duration = 700
        animationSet.fillAfter = true
        val alphaAnimation =
            AlphaAnimation(
                1f,
                0f
            )//遮罩动画
        // The mask fades from 50 ms to 400 ms, finishing before the snapshot starts moving at 450
        // ms; fillAfter keeps it transparent until it is removed.
        alphaAnimation.startOffset = 50
        alphaAnimation.duration = 350
        alphaAnimation.fillAfter = true
        view.setAnimation(
            alphaAnimation
        )
        alphaAnimation.start()
        val scaleAnimation =
            ScaleAnimation(
                1f,
                0f,
                1f,
                0f
            )//缩放动画
        // With no pivot given, the image shrinks toward its own top-left corner.
        scaleAnimation.startOffset = 450
        animationSet.addAnimation(
            scaleAnimation
        )
        val location: IntArray = IntArray(2)
        toView.getLocationOnScreen(
            location
        )
        val startLeftX: Int = location[0]
        val startTopX: Int = location[1]
        // X ends at viewWidth minus the target's width, and Y ends at the target's screen top plus
        // half its height; for example, a top of 300 and a height of 80 give a shift of 340 down.
        val translate =
            TranslateAnimation(
                0f,
                viewWidth - toView.width.toFloat(),
                0f,
                (startTopX + toView.height / 2).toFloat()
            )
        translate.startOffset = 450
        animationSet.addAnimation(
            translate
        )
        snapShotImageView.setAnimation(
            animationSet
        )
        animationSet.start()
        // Scale and translate share the same offset and duration, so this fires when the movement
        // ends as well.
        scaleAnimation.setAnimationListener(
            object :
                Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    // A view the container no longer holds is skipped, and clearAnimation drops
                    // its fillAfter end state before the view is removed.
                    val runnable =
                        Runnable {
                            if (animationContainerView.indexOfChild(
                                    view
                                ) != -1
                            ) {
                                view.clearAnimation()
                                animationContainerView.removeView(
                                    view
                                )
                            }
                            if (animationContainerView.indexOfChild(
                                    snapShotImageView
                                ) != -1
                            ) {
                                snapShotImageView.clearAnimation()
                                animationContainerView.removeView(
                                    snapShotImageView
                                )
                            }
                        }
                    // Removal runs in a later main-thread message, so the views are not detached
                    // inside the animation callback; callback() below therefore runs before they
                    // are gone.
                    Handler(
                        Looper.getMainLooper()
                    ).post(
                        runnable
                    )
                    callback()
                }

                override fun onAnimationStart(animation: Animation?) {

                }
            })
    }
}
