/*
 * Coordinates the overlay views of the homework screen. It slides the drawing menu and the bottom
 * menu past each other, positions and toggles the add-avatars panel, hands the page-control area
 * its drawing layout, and forwards video-window requests to an avatars layout attached later. The
 * two slide methods mirror each other, so after either one finishes, one menu is shown and the
 * other is hidden. The video layout arrives through setVideoLayout, and every video call made
 * before that does nothing.
 */
package com.dalvator.teacher.modules.homework

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.Size
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import com.dalvator.teacher.modules.homework.draweditor.DrawMenuLayout
import com.dalvator.teacher.modules.homework.mlayout.HBottomMenuLayout
import com.dalvator.teacher.modules.homework.mlayout.HOpenTeacherAvatarsLayout
import com.dalvator.teacher.modules.homework.mlayout.HTeacherAvatarsLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCPageControlLayout

/**
 * Every view comes from the caller, and this class creates none; mInterface is the callback passed
 * on to the add-avatars panel.
 */
class LayoutManager(
    val mContext: Context,
    val mInterface: IOperationAction,
    val drawMenuLayout: DrawMenuLayout,
    val bottomLayout: HBottomMenuLayout,
    val addAvatarsLayout: HOpenTeacherAvatarsLayout,
    val addAvatarsParentLayout: RelativeLayout,
    val pageControlLayout: SCPageControlLayout
) {

    /**
     * Stays null until setVideoLayout runs; the video methods use safe calls, so they are silent
     * no-ops while it is null.
     */
    var mVideoLayout: HTeacherAvatarsLayout? = null

    fun setVideoLayout(videoLayout: HTeacherAvatarsLayout) {
        mVideoLayout = videoLayout
    }

    /**
     * 处理点击黑板工具的事件
     */
    fun handleBlackboardToolsIconClicked() {
        // A second tap while the drawing menu already shows does not restart the slide.
        if (drawMenuLayout.isVisible) return
        // Both menus are made visible during the animation so that the one leaving can be seen
        // sliding out.
        drawMenuLayout.beVisible()
        bottomLayout.beVisible()
        // The bottom menu's width W is the slide distance for both views.
        val bottomViewWidth = bottomLayout.width.toFloat()
        val valueAnimator = ValueAnimator.ofFloat(bottomViewWidth, 0f)
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.duration = 300
        // The value runs from W down to 0. The drawing menu moves from W to 0, coming in from the
        // right, while the bottom menu moves from 0 to -W, going out to the left. With W = 400, a
        // value of 200 puts them at 200 and -200, so they stay edge to edge.
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            drawMenuLayout.translationX = animatedValue
            bottomLayout.translationX = animatedValue - bottomViewWidth
        }
        valueAnimator.start()
        valueAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            // When the slide finishes, only the drawing menu stays shown; the bottom menu is
            // hidden but keeps its -W offset.
            override fun onAnimationEnd(animation: Animator) {
                drawMenuLayout.beVisible()
                bottomLayout.beInvisible()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**
     * 显示底部菜单
     */
    fun handleShowBottomView() {
        // This mirrors handleBlackboardToolsIconClicked and returns early if the bottom menu is
        // already showing.
        if (bottomLayout.isVisible) return
        drawMenuLayout.beVisible()
        bottomLayout.beVisible()
        val bottomViewWidth = bottomLayout.width.toFloat()
        val valueAnimator = ValueAnimator.ofFloat(-bottomViewWidth, 0f)
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.duration = 300
        // The value goes from -W to 0, so the bottom menu slides back from -W to 0 while the
        // drawing menu is pushed from 0 to W, off to the right.
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            bottomLayout.translationX = animatedValue
            drawMenuLayout.translationX = animatedValue + bottomViewWidth
        }
        valueAnimator.start()
        valueAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            // The roles end swapped: the drawing menu is hidden at offset W, which is exactly
            // where handleBlackboardToolsIconClicked starts it again.
            override fun onAnimationEnd(animation: Animator) {
                drawMenuLayout.beInvisible()
                bottomLayout.beVisible()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**
     * 初始化布局回调
     */
    fun initWithInterfaceOnVideoLayout(videoInterface: IOperationAction) {
        mVideoLayout?.initWithInterface(videoInterface)
    }

    /**
     * 显示小的视频课程窗口
     */
    fun showSmallVideo(isResetSize: Boolean = true) {
        mVideoLayout?.showSmallVideo(isResetSize)
    }

    /**
     * 显示大的视频课程窗口
     */
    fun showBigVideo(size: Size) {
        mVideoLayout?.showBigVideo(size)
    }

    /**
     * 自动调整布局大小
     */
    fun adjustVideoSize() {
        mVideoLayout?.adjustVideoSize()
    }

    /**
     * 更新翻转设备按钮UI
     */
    fun updateRotatingCameraButtonText(isBackCamera: Boolean) {
        mVideoLayout?.updateRotatingCameraButtonText(isBackCamera)
    }

    /**
     * 初始化逻辑
     */
    fun initWithInterfaceOnAddAvatarsLayout() {
        addAvatarsLayout.initWithInterface(mInterface, addAvatarsParentLayout)
        val screenHeightPixels = DisplayUtils.getScreenHeightPixels(mContext)
        // This centers a 150dp-tall area vertically; for example, a 1920px screen with 150dp equal
        // to 450px gives (1920 - 450) / 2 = 735.
        val marginTop = (screenHeightPixels - DisplayUtils.dp2px(mContext, 150F)) / 2
        addAvatarsLayout.setDefaultMarginTop(marginTop)
    }

    /**
     * 设置位置
     */
    fun setAddAvatarsLayoutMarginTop(marginTop: Int){
        // This overrides the centered default from initWithInterfaceOnAddAvatarsLayout, with no
        // bounds check against the screen.
        addAvatarsLayout.setDefaultMarginTop(marginTop)
    }

    /**
     * 显示加个人视频窗口
     */
    fun isShowAddAvatarsView(isVisible: Boolean) {
        // It acts on addAvatarsParentLayout rather than addAvatarsLayout.
        addAvatarsParentLayout.beVisibleIf(isVisible)
    }

    /**
     * 初始化翻页提示区域
     */
    fun initOnPageControlLayout(drawLayout: SCDrawLayout, visibleSize: Size) {
        pageControlLayout.init(drawLayout,visibleSize)
    }
}
