/*
 * Drives the live-class screen's view animations: collapsing and expanding the menu list beside
 * the user list, shrinking the teaching-plan panel into its menu entry, sliding the full-screen
 * video buttons, and minimizing or restoring exercise panels toward a control view. init must run
 * first, because the menu and teaching-plan methods read views it stores; the full-screen and
 * exercise methods take their views as arguments instead. The menu-list paths share the flag
 * SCDrawingDefines.mIsUserListAnimationCompleted. The animated paths check it before starting,
 * clear it when the width animator starts and set it again when that animator ends, while the
 * immediate show and hide paths just set it. In each method the animations are separate animators
 * started one after another with the same duration, so they run side by side.
 */
package com.dalvator.teacher.modules.live

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.RelativeLayout
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.exercises.choicequestion.multiple.SCChoiceQuestionLayout
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCOnsiteHomeworkLayout
import com.dalvator.teacher.modules.live.exercises.signin.SCSignInLayout
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.panels.countdown.SCCountdownTimerLayout
import com.dalvator.teacher.modules.live.panels.teachingplan.SCTeachingPlanLayout
import com.dalvator.teacher.modules.live.userlist.SCSlideView
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

class SCAnimationManager {
    /**
     * Every view field is lateinit and is filled only by init, so calling any menu or
     * teaching-plan method before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mUserListLayout: SCUserListLayout
    private lateinit var mMenuListLayout: SCMenuListLayout
    private lateinit var mSlideView: SCSlideView
    private lateinit var mMenuDivider: View
    private lateinit var mMenuControlButton: View
    private lateinit var mCanvasAreaPanelContainer: RelativeLayout
    private lateinit var mDrawingLayout: SCDrawLayout
    private lateinit var mTeachingPlanLayout: SCTeachingPlanLayout
    private lateinit var mDesktopLayout: SCDesktopLayout

    /**
     * Durations are in milliseconds. The user-list value is also the default for the menu-list
     * methods, but setPageIsZoom overrides it with 1 ms.
     */
    companion object {
        const val USER_LIST_ANIMATION_DURATION = 400L
        const val EXERCISES_ANIMATION_DURATION = 500L
        const val TEACHING_PLAN_ANIMATION_DURATION = 700L
    }

    /**
     * Stores the views for later use and starts no animation; calling it again simply replaces the
     * stored references.
     */
    fun init(
        userListLayout: SCUserListLayout,
        menuListLayout: SCMenuListLayout,
        slideView: SCSlideView,
        menuDivider: View,
        menuControlButton: View,
        drawingLayout: SCDrawLayout,
        canvasAreaPanelContainer: RelativeLayout,
        teachingPlanLayout: SCTeachingPlanLayout,
        desktopLayout: SCDesktopLayout
    ) {
        mUserListLayout = userListLayout
        mMenuListLayout = menuListLayout
        mDrawingLayout = drawingLayout
        mMenuControlButton = menuControlButton
        mSlideView = slideView
        mMenuDivider = menuDivider
        mCanvasAreaPanelContainer = canvasAreaPanelContainer
        mTeachingPlanLayout = teachingPlanLayout
        mDesktopLayout = desktopLayout
    }

    /**
     * Only an explicit duration argument selects this overload, since a call with no arguments
     * resolves to the parameterless version further down. Either way the work is done by that
     * version, which hides the menu at once.
     */
    fun hideMenuListAnimation(
        duration: Long = USER_LIST_ANIMATION_DURATION
    ) {
        hideMenuListAnimation()
    }

    /**
     * Shows the menu list only when no user-list width animation is running and the menu is not
     * already visible. It then runs the parameterless version, which switches visibility
     * immediately.
     */
    fun showMenuListAnimation(
        duration: Long = USER_LIST_ANIMATION_DURATION
    ) {
        if (SCDrawingDefines.mIsUserListAnimationCompleted) {
            if (!mMenuListLayout.isVisible()) {
                showMenuListAnimation()
            }
        }
    }

    /**
     * Widens the user list so that it takes over the space of the menu list and divider, then
     * hides them. It runs only when no width animation is in progress and the list is at its
     * narrow width, so a second call during or after the expansion does nothing.
     */
    private fun userListBigAnimation(
        duration: Long = USER_LIST_ANIMATION_DURATION
    ) {
        // The flag acts as a re-entry guard: onAnimationStart below clears it as soon as start()
        // is called, and onAnimationEnd sets it back.
        if (SCDrawingDefines.mIsUserListAnimationCompleted) {
            if (mUserListLayout.width == SCDrawingDefines.userListWidth) {
                val animator = ValueAnimator.ofFloat(0F, 1F)
                animator.duration = duration
                animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        // The animator runs from 0 to 1, so scaleValue is the fraction of the
                        // extra width to add on this frame.
                        val scaleValue = animator.animatedValue.toString().toFloat()//0~1
                        // For example, with userListWidth 200, menuListWidth 100, dividerWidth 2
                        // and scaleValue 0.5, the width is 200 + (102 * 0.5).toInt() = 251, and
                        // the canvas margin becomes 253. At 1 the width reaches 302, which is the
                        // width userListSmallAnimation checks for.
                        val targetWidthHeight =
                            SCDrawingDefines.userListWidth + ((SCDrawingDefines.menuListWidth + SCDrawingDefines.dividerWidth) * scaleValue).toInt()
                        mUserListLayout.adjustWidth(targetWidthHeight)
                        // The canvas container's left margin follows the list's width plus one
                        // divider, so the canvas moves in step instead of overlapping the list.
                        mCanvasAreaPanelContainer.setMarginLeft(targetWidthHeight + SCDrawingDefines.dividerWidth)
                    }

                })
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        SCDrawingDefines.mIsUserListAnimationCompleted = false
                        mMenuControlButton.beGone()
                    }

                    // The final state is: menu and divider gone, control button shown, and
                    // slide-view tag 2 with the left-pointing icon. userListSmallAnimation sets
                    // the opposite state.
                    override fun onAnimationEnd(animator: Animator) {
                        SCDrawingDefines.mIsUserListAnimationCompleted = true
                        mMenuListLayout.beGone()
                        mMenuControlButton.beVisible()
                        mMenuDivider.beGone()
                        mSlideView.setTag(2)
                        mSlideView.setImageResource(R.drawable.live_class_slide_left_normal_icon)

                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                })
                animator.start()
                // The menu list shrinks toward the size of the control button: each scale factor
                // is the button's dimension divided by the menu's, so a 40 px button and a 400 px
                // menu give 0.1. These ratios assume both views are already laid out with non-zero
                // sizes.
                val w1 = mMenuControlButton.width
                val h1 = mMenuControlButton.height
                val w2 = mMenuListLayout.width
                val h2 = mMenuListLayout.height

                val positionTarget = IntArray(2)
                mMenuControlButton.getLocationOnScreen(positionTarget)
                val y1 = positionTarget[1]
                val scaleX = w1.toFloat() / w2
                val scaleY = h1.toFloat() / h2
                val pivotY = h2 / 2
                val targetPivotY = h1 / 2

                // The scale animators run at the same time as the width animator and for the same
                // duration, so the menu finishes shrinking just as onAnimationEnd hides it.
                val scaleAnimatorY: ObjectAnimator =
                    ObjectAnimator.ofFloat(mMenuListLayout, "scaleY", 1F, scaleY)
                scaleAnimatorY.duration = duration
                scaleAnimatorY.start()
                //分割线动画
                val scaleAnimatorDY: ObjectAnimator =
                    ObjectAnimator.ofFloat(mMenuDivider, "scaleY", 1F, scaleY)
                scaleAnimatorDY.duration = duration
                scaleAnimatorDY.start()


                val scaleAnimatorX: ObjectAnimator =
                    ObjectAnimator.ofFloat(mMenuListLayout, "scaleX", 1F, scaleX)
                scaleAnimatorX.duration = duration
                scaleAnimatorX.start()

            }

        }

    }

    /**
     * Narrows the user list back to its base width and makes the menu list and divider grow into
     * the freed space. It runs only when no width animation is in progress and the list is at its
     * full expanded width.
     */
    private fun userListSmallAnimation(
        duration: Long = USER_LIST_ANIMATION_DURATION
    ) {

        if (SCDrawingDefines.mIsUserListAnimationCompleted) {
            if (mUserListLayout.width == SCDrawingDefines.userListWidth + SCDrawingDefines.menuListWidth + SCDrawingDefines.dividerWidth) {
                // The menu and divider are made visible before the animators start, so they can be
                // seen while scaling up from 0.
                mMenuListLayout.beVisible()
                mMenuDivider.beVisible()
                val animator = ValueAnimator.ofFloat(0F, 1F)
                animator.duration = duration
                // The starting width is captured once, so each frame subtracts from a fixed base
                // instead of from the width set on the previous frame.
                val w = mUserListLayout.width
                animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val scaleValue = animation.animatedValue.toString().toFloat()//0~1
                        // With the same sample sizes, w = 302, and at scaleValue 0.5 the width is
                        // 302 - 51 = 251. At 1 it returns to 200.
                        val targetWidthHeight =
                            w - ((SCDrawingDefines.menuListWidth + SCDrawingDefines.dividerWidth) * scaleValue).toInt()
                        mUserListLayout.adjustWidth(targetWidthHeight)
                        mCanvasAreaPanelContainer.setMarginLeft(targetWidthHeight + SCDrawingDefines.dividerWidth)

                    }

                })
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        SCDrawingDefines.mIsUserListAnimationCompleted = false
                        mMenuControlButton.beGone()
                    }

                    // The final state is: menu background reset to its default, control button
                    // still gone, and slide-view tag 1 with the right-pointing icon.
                    override fun onAnimationEnd(animation: Animator) {
                        mMenuListLayout.setViewDefaultBackgroundColor()
                        SCDrawingDefines.mIsUserListAnimationCompleted = true
                        mMenuControlButton.beGone()
                        mSlideView.setTag(1)
                        mSlideView.setImageResource(R.drawable.live_class_slide_right_normal_icon)

                    }

                    override fun onAnimationCancel(animation: Animator) {


                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                })
                animator.start()


                // Menu and divider both scale from 0 to full size, over the same duration as the
                // width change.
                val scaleAnimatorY: ObjectAnimator =
                    ObjectAnimator.ofFloat(mMenuListLayout, "scaleY", 0F, 1F)
                scaleAnimatorY.duration = duration
                scaleAnimatorY.start()

                //分割线动画
                val scaleAnimatorDY: ObjectAnimator =
                    ObjectAnimator.ofFloat(mMenuDivider, "scaleY", 0F, 1F)
                scaleAnimatorDY.duration = duration
                scaleAnimatorDY.start()

                val scaleAnimatorX: ObjectAnimator =
                    ObjectAnimator.ofFloat(mMenuListLayout, "scaleX", 0F, 1F)
                scaleAnimatorX.duration = duration
                scaleAnimatorX.start()

            }

        }
    }

    /**
     * Hides the menu and divider immediately and shows the control button. It also sets the guard
     * flag to true, which lets the next animated resize start even if an earlier one was
     * interrupted.
     */
    fun hideMenuListAnimation() {
        mMenuListLayout.beGone()
        mMenuDivider.beGone()
        SCDrawingDefines.mIsUserListAnimationCompleted = true
        mMenuControlButton.beVisible()

    }

    /**
     * This is the immediate counterpart of the hide above: it applies the alpha background, shows
     * the menu and divider, hides the control button and sets the guard flag to true.
     */
    fun showMenuListAnimation() {
        mMenuListLayout.setViewBackgroundColorAlpha()
        mMenuListLayout.beVisible()
        mMenuDivider.beVisible()
        SCDrawingDefines.mIsUserListAnimationCompleted = true
        mMenuControlButton.beGone()
    }

    /**
     * The 1 ms duration makes the resize effectively instant. Its end listener still runs, so the
     * tag, icon and visibility updates happen as in the animated case.
     */
    fun setPageIsZoom(isZoom: Boolean) {
        if (isZoom) {
            userListBigAnimation(1)
        } else {
            userListSmallAnimation(1)
        }
    }

    /**
     * Same as calling the parameterless hideMenuListAnimation.
     */
    fun hideMenuList() {
        hideMenuListAnimation()
    }

    /**
     * The visibility check stops a second call from reapplying the background and visibility
     * changes while the menu is already shown.
     */
    fun showMenuList() {
        if (!mMenuListLayout.isVisible()) {
            showMenuListAnimation()
        }

    }


    /**
     * 隐藏教学计划面板
     * **/
    fun hideTeachingPlanAnimation(defaultHeight: Int) {
        // If the content is shorter than defaultHeight, it first grows to that height over 400 ms
        // and then shrinks into the menu entry. Otherwise the shrink starts at once.
        val sourceView = mTeachingPlanLayout.getContentView()
        val h1 = sourceView.height
        if (h1 < defaultHeight) {
            val animator = ValueAnimator.ofFloat(0F, 1F)
            animator.duration = USER_LIST_ANIMATION_DURATION
            animator.start()
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val scaleValue = animation.animatedValue.toString().toFloat()//0~1
                    // For example, with h1 300, defaultHeight 500 and scaleValue 0.25, the height
                    // is 300 + (200 * 0.25).toInt() = 350.
                    val targetWidthHeight =
                        h1 + ((defaultHeight - h1) * scaleValue).toInt()

                    sourceView.adjustHeight(targetWidthHeight)
                }

            })
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The shrink starts only after the height animation ends, so startAnimations
                    // measures the content at its full default height.
                    startAnimations()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })

        } else {
            startAnimations()
        }

    }

    /**
     * Scales the teaching-plan content down to the size of its entry in the menu list and moves it
     * toward that entry, then hides the whole teaching-plan layout.
     */
    private fun startAnimations() {
        val targetView = mMenuListLayout.getTeachingPlanView()
        val sourceView = mTeachingPlanLayout.getContentView()
        val w1 = targetView.width
        val h1 = targetView.height
        val w2 = sourceView.width
        val h2 = sourceView.height
        //获取目标view的位置
        val position = IntArray(2)
        // The entry's on-screen position is used directly as the end translation. For a 60x60
        // entry at (40, 300) and 400x600 content: y1 = 300 + 30 - 300 = 30, x2 = 40 - 200 = -160,
        // scaleY = 0.1 and scaleX = 0.15.
        targetView.getLocationOnScreen(position)
        val x1 = position[0].toFloat()
        val y1 = position[1].toFloat() + h1 / 2 - h2 / 2
        val x2 = x1 - w2 / 2
        val scaleY = h1.toFloat() / h2
        val scaleX = w1.toFloat() / w2
        val scaleAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(sourceView, "scaleY", 1F, scaleY)
        scaleAnimatorY.duration = TEACHING_PLAN_ANIMATION_DURATION
        scaleAnimatorY.start()
        val scaleAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(sourceView, "scaleX", 1F, scaleX)
        scaleAnimatorX.duration = TEACHING_PLAN_ANIMATION_DURATION
        scaleAnimatorX.start()
        val translationAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(sourceView, "translationY", 0F, y1)
        translationAnimatorY.duration = TEACHING_PLAN_ANIMATION_DURATION
        translationAnimatorY.start()
        val translationAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(sourceView, "translationX", 0F, x2)
        translationAnimatorX.duration = TEACHING_PLAN_ANIMATION_DURATION
        translationAnimatorX.start()
        // The listener is attached only to the X translation. The other three animators share its
        // duration, so they are finished when it ends, and the layout is hidden only then.
        translationAnimatorX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                mTeachingPlanLayout.beGone()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    /**
     * 全屏时切换摄像头及退出视图
     * */
    fun startTranslationAnimationOnFullScreenVideo(
        switchCameraView: View,
        exitView: View,
        mirrorCameraBtn: View
    ) {
        // All three buttons slide left by 58 dp, converted to pixels for the current display. The
        // clear method below moves them back by the same amount.
        val value = DisplayUtils.dp2px(DalvaTorApplication.appContext, 58F)
        val valueX = -value.toFloat()
        val translationAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(
                switchCameraView,
                "translationX",
                0F, valueX
            )
        translationAnimatorX.duration = TEACHING_PLAN_ANIMATION_DURATION
        translationAnimatorX.start()
        val translationAnimatorXExit: ObjectAnimator =
            ObjectAnimator.ofFloat(exitView, "translationX", 0F, valueX)
        translationAnimatorXExit.duration = TEACHING_PLAN_ANIMATION_DURATION
        translationAnimatorXExit.start()
        val translationAnimatorXMirror: ObjectAnimator =
            ObjectAnimator.ofFloat(mirrorCameraBtn, "translationX", 0F, valueX)
        translationAnimatorXMirror.duration = TEACHING_PLAN_ANIMATION_DURATION
        translationAnimatorXMirror.start()

    }

    /**
     * 全屏时切换摄像头或退出视图恢复初始位置
     * **/
    fun clearTranslationAnimationOnFullScreenVideo(
        switchCameraView: View,
        exitView: View,
        mirrorCameraBtn: View,
        animationDuration: Long = TEACHING_PLAN_ANIMATION_DURATION
    ) {
        // The distance is recomputed the same way, so this exactly reverses the slide above.
        // Passing a duration of 0 puts the buttons back immediately.
        val value = DisplayUtils.dp2px(DalvaTorApplication.appContext, 58F)
        val valueX = -value.toFloat()
        val translationAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(
                switchCameraView,
                "translationX",
                valueX,
                0F
            )
        translationAnimatorX.duration = animationDuration
        translationAnimatorX.start()

        val translationAnimatorXExit: ObjectAnimator =
            ObjectAnimator.ofFloat(exitView, "translationX", valueX, 0F)
        translationAnimatorXExit.duration = animationDuration
        translationAnimatorXExit.start()
        val translationAnimatorXMirror: ObjectAnimator =
            ObjectAnimator.ofFloat(mirrorCameraBtn, "translationX", valueX, 0F)
        translationAnimatorXMirror.duration = animationDuration
        translationAnimatorXMirror.start()

    }

    /**
     * 弹起教学计划面板动画
     * **/
    fun showTeachingPlanAnimation() {
        // Grows the teaching-plan content from scale 0 back to full size. Its translations are set
        // from 0 to 0, which puts the content straight back at its layout position after
        // startAnimations moved it. The layout's own translationY is also reset to 0.
        val targetView = mMenuListLayout.getTeachingPlanView()
        val sourceView = mTeachingPlanLayout.getContentView()
        val scaleX = 0F
        val scaleY = 0F
        val scaleAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(sourceView, "scaleY", scaleX, 1F)
        scaleAnimatorY.duration = TEACHING_PLAN_ANIMATION_DURATION
        scaleAnimatorY.start()
        val scaleAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(sourceView, "scaleX", scaleY, 1F)
        scaleAnimatorX.duration = TEACHING_PLAN_ANIMATION_DURATION
        scaleAnimatorX.start()
        val translationAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(sourceView, "translationY", 0F, 0F)
        translationAnimatorY.duration = TEACHING_PLAN_ANIMATION_DURATION
        translationAnimatorY.start()
        val translationAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(sourceView, "translationX", 0F, 0F)
        translationAnimatorX.duration = TEACHING_PLAN_ANIMATION_DURATION
        translationAnimatorX.start()
        val translationAnimatorY2: ObjectAnimator =
            ObjectAnimator.ofFloat(mTeachingPlanLayout, "translationY", 0F, 0F)
        translationAnimatorY2.duration = TEACHING_PLAN_ANIMATION_DURATION
        translationAnimatorY2.start()

    }

    /**
     * 隐藏各种动画
     * **/
    fun hideExercisesLayoutAnimation(mAnimationView: View, mMinimizeControlView: View) {
        // Shrinks an exercise or panel view onto the minimize control, then hides it. Both
        // positions are read from the screen, so their difference is the translation from the
        // view's position to the control's.
        val w1 = mMinimizeControlView.width
        val h1 = mMinimizeControlView.height
        val w2 = mAnimationView.width
        val h2 = mAnimationView.height
        Logger.d("buttonW = $w1  animationW=$w2")
        val sourceValue = IntArray(2)
        mAnimationView.getLocationOnScreen(sourceValue)

        val targetValue = IntArray(2)
        mMinimizeControlView.getLocationOnScreen(targetValue)
        val x1 = targetValue[0].toFloat()
        val y1 = targetValue[1].toFloat()
        val x2 = sourceValue[0]
        val y2 = sourceValue[1]
        val x = x1 - x2
        val y = y1 - y2


        // The half-size terms align the centres, which, with the default centre scale pivot, makes
        // the shrunken view end up over the centre of the control. For example, with the control
        // 40x40 at (1000, 50) and the view 600x400 at (200, 100): endX = 800 + 20 - 300 = 520,
        // endY = -50 + 20 - 200 = -230, scaleX about 0.067 and scaleY 0.1.
        val endX =
            x + w1 / 2 - w2 / 2
        val endY =
            y + h1 / 2 - h2 / 2
        val scaleY = h1.toFloat() / h2
        val scaleX = w1.toFloat() / w2
        val scaleAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(
                mAnimationView,
                "scaleY",
                1F,
                scaleY
            )
        scaleAnimatorY.duration = EXERCISES_ANIMATION_DURATION
        scaleAnimatorY.start()
        val scaleAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(
                mAnimationView,
                "scaleX",
                1F,
                scaleX
            )
        scaleAnimatorX.duration = EXERCISES_ANIMATION_DURATION
        scaleAnimatorX.start()


        val translationAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(
                mAnimationView,
                "translationY",
                0F,
                endY
            )
        translationAnimatorY.duration = EXERCISES_ANIMATION_DURATION
        translationAnimatorY.start()

        val translationAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(mAnimationView, "translationX", 0F, endX)
        translationAnimatorX.duration = EXERCISES_ANIMATION_DURATION
        translationAnimatorX.start()
        translationAnimatorX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Only these four layout types are hidden and marked as minimized. Any other view
            // passed in stays visible at its shrunken size and position.
            override fun onAnimationEnd(animation: Animator) {
                if (mAnimationView is SCOnsiteHomeworkLayout) {
                    mAnimationView.beInvisible()
                    // INVISIBLE, unlike GONE, keeps the view in the layout, so
                    // showExercisesLayoutAnimation can still read its size and on-screen position.
                    mAnimationView.mIsMinimized = true
                }
                if (mAnimationView is SCChoiceQuestionLayout) {
                    mAnimationView.beInvisible()
                    mAnimationView.mIsMinimized = true
                }
                if (mAnimationView is SCCountdownTimerLayout) {
                    mAnimationView.beInvisible()
                    mAnimationView.mIsMinimized = true
                }
                if (mAnimationView is SCSignInLayout) {
                    mAnimationView.beInvisible()
                    mAnimationView.mIsMinimized = true
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })


    }

    /**
     * 显示各种动画
     * **/
    fun showExercisesLayoutAnimation(mAnimationView: View, mMinimizeControlView: View) {
        // The minimized flag is cleared and the view made visible before anything is measured, so
        // the restore animation can be seen from its first frame.
        if (mAnimationView is SCOnsiteHomeworkLayout) {
            mAnimationView.mIsMinimized = false
        }
        if (mAnimationView is SCChoiceQuestionLayout) {
            mAnimationView.mIsMinimized = false
        }
        if (mAnimationView is SCCountdownTimerLayout) {
            mAnimationView.mIsMinimized = false
        }
        if (mAnimationView is SCSignInLayout) {
            mAnimationView.mIsMinimized = false
        }
        mAnimationView.beVisible()
        val w1 = mMinimizeControlView.width
        val h1 = mMinimizeControlView.height
        val w2 = mAnimationView.width
        val h2 = mAnimationView.height
        val targetValue = IntArray(2)
        mMinimizeControlView.getLocationOnScreen(targetValue)
        val x1 = targetValue[0].toFloat()
        val y1 = targetValue[1].toFloat()

        val sourceValue = IntArray(2)
        mAnimationView.getLocationOnScreen(sourceValue)

        val x2 = sourceValue[0]
        val y2 = sourceValue[1]
        val x = x1 - x2
        val y = y1 - y2

        // Uses the same centre-alignment formula as the hide, but runs the scale and translation
        // animators in reverse. The view ends at scale 1 with no translation, exactly where its
        // layout places it.
        val endX =
            x + w1 / 2 - w2 / 2
        val endY =
            y + h1 / 2 - h2 / 2
        val scaleY = h1.toFloat() / h2
        val scaleX = w1.toFloat() / w2

        val scaleAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(mAnimationView, "scaleY", scaleY, 1F)
        scaleAnimatorY.duration = EXERCISES_ANIMATION_DURATION
        scaleAnimatorY.start()
        val scaleAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(
                mAnimationView,
                "scaleX",
                scaleX,
                1F
            )
        scaleAnimatorX.duration = EXERCISES_ANIMATION_DURATION
        scaleAnimatorX.start()

        val translationAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(
                mAnimationView,
                "translationY",
                endY,
                0F
            )
        translationAnimatorY.duration = EXERCISES_ANIMATION_DURATION
        translationAnimatorY.start()
        val translationAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(
                mAnimationView,
                "translationX",
                endX,
                0F
            )
        translationAnimatorX.duration = EXERCISES_ANIMATION_DURATION
        translationAnimatorX.start()

    }

}
