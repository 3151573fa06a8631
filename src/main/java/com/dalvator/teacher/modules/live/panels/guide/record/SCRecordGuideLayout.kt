/*
 * ImageView that shows a recording guide image near its parent's right edge and hides it again
 * after five seconds. show sets its size and position with RelativeLayout params, so the parent
 * needs to be a RelativeLayout. updateMarginTop moves the image only while it is visible.
 */
package com.dalvator.teacher.modules.live.panels.guide.record

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/**
 * 教室页面引导图显示 -- 录音引导图
 */
class SCRecordGuideLayout: ImageView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setImageResource(R.drawable.live_class_record_guild)
    }

    /**
     * Ignored while hidden, because the next show call sets the top margin itself.
     */
    fun updateMarginTop(marginTop: Int) {
        if (isVisible()) {
            setMarginTop(marginTop)
        }
    }

    fun show(marginTop: Int) {
        var width = DisplayUtils.dp2px(context,107f)
        var height = DisplayUtils.dp2px(context,73f)

        // The image is 107 by 73 dp, aligned to the parent's right edge and inset 60 dp from it.
        val params = RelativeLayout.LayoutParams(width, height)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.topMargin = marginTop
        params.rightMargin = DisplayUtils.dp2px(context,60f)
        layoutParams = params
        beVisible()

        //引导提示5秒内消失
        postDelayed({
            // The check skips the hide when hide() has already been called or the timer has
            // already run.
            if (isVisible()) {
                beGone()
            }
        }
        ,5 * 1000)

    }

    fun hide() {
        beGone()
    }
}
