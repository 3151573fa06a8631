/*
 * Shows a padded text bubble at the top end of a RelativeLayout parent, level with a given message
 * view, for a set time, and then takes it off screen. init must run once before show, because it
 * sets the layout params and stores mMessageView. show posts a delayed runnable that calls hide.
 * hide makes the view gone and detaches it from the parent recorded by the latest show.
 */
package com.dalvator.teacher.modules.live.panels.message

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

class SCNotificationLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Set on each show. hide removes the view only from this parent, and only while the view is
     * still its child.
     */
    private var mParentViewGroup: ViewGroup? = null
    lateinit var mMessageView: View
    /**
     * A single runnable instance, so show can cancel a pending hide before posting a new one.
     */
    private val mMessageRunnable = Runnable {
        hide()
    }

    fun init(messageView: View) {
        mMessageView = messageView
        val dp10 = DisplayUtils.dp2px(context, 10.0f)
        val dp5 = DisplayUtils.dp2px(context, 5.0f)
        setPadding(dp10, dp5, dp10, dp5)
        setBackgroundColor(context.getColorExt(R.color.white))
        val layoutParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParam.marginEnd = DisplayUtils.dp2px(context, 60.0f)
        // The offset is copied once, from the message view's top at the time init runs, so later
        // moves of that view are not followed.
        layoutParam.topMargin = mMessageView.top
        layoutParams = layoutParam
        setMinWidth(DisplayUtils.dp2px(context, 130.0f))
        setMaxWidth(DisplayUtils.dp2px(context, 350.0f))
        setMinHeight(DisplayUtils.dp2px(context, 40.0f))
        minWidth = minWidth
        maxWidth = maxWidth
        minHeight = minHeight
        gravity = Gravity.CENTER_VERTICAL
        setTextColorRes(R.color.color_black1)
        setBackgroundResource(R.drawable.live_class_message_bg)
    }

    fun show(parentView: ViewGroup, message: String, showDuration: Long) {
        beVisible()
        text = message
        bringToFront()
        mParentViewGroup = parentView
        // Cancelling restarts the timer. A second message shown 1500 ms into a 2000 ms display
        // stays for its own full 2000 ms instead of vanishing after 500 ms.
        removeCallbacks(mMessageRunnable)
        postDelayed(mMessageRunnable, showDuration)
    }

    fun hide() {
        beGone()
        mParentViewGroup?.let {
            // If the caller has already detached the view, removeView is skipped.
            if (it.indexOfChild(this) != -1) {
                it.removeView(this)
            }
        }
    }
}
