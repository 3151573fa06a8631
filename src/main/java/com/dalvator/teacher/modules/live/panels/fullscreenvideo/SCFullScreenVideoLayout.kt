/*
 * Hosts a full-screen overlay into which a camera player, a head-image render or a whole user
 * layout is moved while it is shown full screen. Each relocate method either reparents the given
 * view into the videoContainer at screen size and shows this layout, or removes it again and hides
 * the layout. Entering can scale up from the view's previous size, and leaving can scale back down
 * using the fractions stored on entry. The overlay's buttons forward taps to the
 * SCFullScreenVideoInterface given to init, which must be set before any tap.
 */
package com.dalvator.teacher.modules.live.panels.fullscreenvideo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import com.dalvator.teacher.modules.live.userlist.SCUserHeadImageRender
import com.dalvator.teacher.modules.live.videoprocess.SCCameraPlayer

class SCFullScreenVideoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,  defStyleAttr: Int = 0 ) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by init; a button tap before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mInterface : SCFullScreenVideoInterface

    /**
     * Start scale of the entry animation as a fraction of the screen, kept so exitAnimation can
     * shrink back to the same size.
     */
    private var mfromX = 0f
    private var mfromY = 0f
    /**
     * Whether the latest entry was animated; an exit animates only if this and the caller's own
     * flag are both true.
     */
    private var mIsShowAnimation = false

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_full_screen_layout, this)
        // Sized to the screen in pixels as measured at construction.
        layoutParams =  RelativeLayout.LayoutParams(
            DisplayUtils.getScreenWidthPixels(getContext()),
            DisplayUtils.getScreenHeightPixels(getContext())
        )
        // An empty listener still makes the overlay clickable, so it consumes taps instead of
        // passing them to views underneath.
        setOnClickListener {  }
        initListener()
    }

    fun init(mInterface: SCFullScreenVideoInterface) {
        this.mInterface = mInterface
    }

    /**
     * These accessors hand out the overlay's buttons to callers.
     */
    fun getSwitchCameraView(): View {
        return findViewById<ImageView>(R.id.mRotateCameraBtn)
    }
    fun getExitView(): View {
        return findViewById<Button>(R.id.exitFullScreenVideoButton)
    }
    fun getMirrorCameraBtn() : View {
        return findViewById<ImageView>(R.id.mMirrorCameraBtn)
    }
    //放全屏还是退出全屏
    fun relocatedCameraPlayer(toHere: Boolean, mCameraPlayer: SCCameraPlayer, mTeacherView: SCSingleUserLayout?, isShowAnimation: Boolean = false, onAnimationEnd: (() -> Unit)? = null) {
        // A null user layout makes the call do nothing at all, and onAnimationEnd is not invoked.
        if (mTeacherView == null) {
            return
        }
        // Size is read before any reparenting, so it is the view's small on-screen size that seeds
        // the entry scale.
        val oldWidth = mTeacherView.getWidth()
        val oldHeight = mTeacherView.getHeight()
        if (toHere) {
            mIsShowAnimation = isShowAnimation
            mTeacherView.mIsFullScreenVideo = true
            // Removing first and re-adding puts the view last in the container, drawn on top.
            // addView throws if the view still has a parent elsewhere, so callers must detach it
            // beforehand.
            if (findViewById<RelativeLayout>(R.id.videoContainer).indexOfChild(mCameraPlayer) == -1) {
            } else {
                findViewById<RelativeLayout>(R.id.videoContainer).removeView(mCameraPlayer)
            }
            findViewById<RelativeLayout>(R.id.videoContainer).addView(mCameraPlayer)
            val params = RelativeLayout.LayoutParams(DisplayUtils.getScreenWidthPixels(context), DisplayUtils.getScreenHeightPixels(context))
            params.setMargins(0,0,0,0)
            mCameraPlayer.setLayoutParams(params)
            // showAnimation also makes the overlay visible.
            if (isShowAnimation) showAnimation(oldWidth,oldHeight) else beVisible()
        } else {
            mTeacherView.mIsFullScreenVideo = false
            if (findViewById<RelativeLayout>(R.id.videoContainer).indexOfChild(mCameraPlayer) != -1) {
                // Without an animated entry, an animation request or a callback, the view is
                // removed at once and the callback runs synchronously.
                if (mIsShowAnimation  && isShowAnimation && onAnimationEnd != null) {
                    // The view is removed only when emptyView's 600 ms animation ends.
                    exitAnimation {
                        findViewById<RelativeLayout>(R.id.videoContainer).removeView(mCameraPlayer)
                        onAnimationEnd()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.videoContainer).removeView(mCameraPlayer)
                    onAnimationEnd?.let {
                        onAnimationEnd()
                    }
                }
            }
            // Runs immediately on every exit. If the view was not in the container, nothing is
            // removed and onAnimationEnd is never called.
            beGone()
        }
    }
    //放全屏还是退出全屏
    fun relocatedCameraImagePlayer(toHere: Boolean, mCameraPlayer: SCUserHeadImageRender, mTeacherView: SCSingleUserLayout?, isShowAnimation: Boolean = false, onAnimationEnd: (() -> Unit)? = null) {
        if (mTeacherView == null) {
            return
        }
        val oldWidth = mTeacherView.getWidth()
        val oldHeight = mTeacherView.getHeight()
        if (toHere) {
            mIsShowAnimation = isShowAnimation
            mTeacherView.mIsFullScreenVideo = true
            if (findViewById<RelativeLayout>(R.id.videoContainer).indexOfChild(mCameraPlayer) == -1) {
            } else {
                findViewById<RelativeLayout>(R.id.videoContainer).removeView(mCameraPlayer)
            }
            findViewById<RelativeLayout>(R.id.videoContainer).addView(mCameraPlayer)
            val params = RelativeLayout.LayoutParams(DisplayUtils.getScreenWidthPixels(context), DisplayUtils.getScreenHeightPixels(context))
            params.setMargins(0,0,0,0)
            mCameraPlayer.setLayoutParams(params)
            if (isShowAnimation) showAnimation(oldWidth,oldHeight) else beVisible()
        } else {
            mTeacherView.mIsFullScreenVideo = false
            if (findViewById<RelativeLayout>(R.id.videoContainer).indexOfChild(mCameraPlayer) != -1) {
                if (mIsShowAnimation  && isShowAnimation && onAnimationEnd != null) {
                    exitAnimation {
                        findViewById<RelativeLayout>(R.id.videoContainer).removeView(mCameraPlayer)
                        onAnimationEnd()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.videoContainer).removeView(mCameraPlayer)
                    onAnimationEnd?.let {
                        onAnimationEnd()
                    }
                }
            }
            beGone()
        }
    }
    //放全屏还是退出全屏
    fun relocatedTeacherView(toHere : Boolean, mTeacherView: SCSingleUserLayout?, isShowAnimation: Boolean = false, onAnimationEnd: (() -> Unit)? = null){
        if (mTeacherView == null) {
            return
        }
        val oldWidth = mTeacherView.getWidth()
        val oldHeight = mTeacherView.getHeight()
        if (toHere) {
            mIsShowAnimation = isShowAnimation
            mTeacherView.mIsFullScreenVideo = true
            if (findViewById<RelativeLayout>(R.id.videoContainer).indexOfChild(mTeacherView) == -1) {
            } else {
                findViewById<RelativeLayout>(R.id.videoContainer).removeView(mTeacherView)
            }
            findViewById<RelativeLayout>(R.id.videoContainer).addView(mTeacherView)
            val params = RelativeLayout.LayoutParams(DisplayUtils.getScreenWidthPixels(context), DisplayUtils.getScreenHeightPixels(context))
            params.setMargins(0,0,0,0)
            mTeacherView.setLayoutParams(params)
            if (isShowAnimation) showAnimation(oldWidth,oldHeight) else beVisible()
        } else {
            mTeacherView.mIsFullScreenVideo = false
            if (findViewById<RelativeLayout>(R.id.videoContainer).indexOfChild(mTeacherView) != -1) {
                if (mIsShowAnimation && isShowAnimation && onAnimationEnd != null) {
                    exitAnimation {
                        findViewById<RelativeLayout>(R.id.videoContainer).removeView(mTeacherView)
                        onAnimationEnd()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.videoContainer).removeView(mTeacherView)
                    onAnimationEnd?.let {
                        onAnimationEnd()
                    }
                }
            }
            beGone()
        }
    }

    /*** 开启动画 */
    private fun showAnimation(oldWidth : Int, oldHeight : Int) {

        beVisible()
        // The float division keeps a fraction rather than 0. Example: a 360x270 view on a
        // 1080x1920 screen gives mfromX 0.333 and mfromY 0.141, growing to 1 over 700 ms. The
        // pivot is the top-left corner.
        mfromX = oldWidth / DisplayUtils.getScreenWidthPixels(getContext()).toFloat()
        //等比的高 以高为标准--计算
        mfromY = oldHeight / DisplayUtils.getScreenHeightPixels(getContext()).toFloat()
        val scaleAnimation = ScaleAnimation(mfromX, 1f, mfromY, 1f)
        scaleAnimation.duration = 700L
        // setAnimation only attaches the animation; it runs from the next draw.
        setAnimation(scaleAnimation)
    }

    private  fun exitAnimation(onAnimationEnd : () -> Unit) {
        // Mirrors the entry scale. The stored fractions are always set here, because an exit only
        // animates after an animated entry.
        val scaleAnimation = ScaleAnimation(1f, mfromX, 1f, mfromY)
        scaleAnimation.duration = 700L
        setAnimation(scaleAnimation)
        // The shorter 600 ms animation on emptyView, not the 700 ms one on the overlay, drives the
        // completion callback. The callback therefore fires about 100 ms before the overlay's own
        // scale would finish.
        val emptyViewAnimation = ScaleAnimation(1f, mfromX, 1f, mfromY)
        emptyViewAnimation.duration = 600L
        val emptyView = findViewById<View>(R.id.emptyView)
        emptyView.setAnimation(emptyViewAnimation)
        emptyViewAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                onAnimationEnd()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
    }

    /**
     * Invisible rather than gone, so the button keeps its place in the layout.
     */
    fun hideMirror() {
        findViewById<ImageView>(R.id.mMirrorCameraBtn).beInvisible()
    }

    fun showMirror() {
        // Marking it selected means the next tap reports false to openMirror.
        findViewById<ImageView>(R.id.mMirrorCameraBtn).beVisible()
        findViewById<ImageView>(R.id.mMirrorCameraBtn).isSelected = true
    }

    private fun initListener() {
        findViewById<Button>(R.id.exitFullScreenVideoButton).setNoDoubleClickCallback {
            mInterface.exitFullScreenVideo()
        }

        findViewById<ImageView>(R.id.mRotateCameraBtn).setNoDoubleClickCallback {
            mInterface.switchCamera()
        }
        // The selected state is flipped first, then its new value is passed on, so the view's
        // state and the reported value stay equal.
        findViewById<ImageView>(R.id.mMirrorCameraBtn).setNoDoubleClickCallback {
            it.isSelected = !it.isSelected
            mInterface.openMirror(it.isSelected)
        }
    }
}
