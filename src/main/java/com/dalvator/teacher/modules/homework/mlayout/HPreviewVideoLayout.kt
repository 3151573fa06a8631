/*
 * Overlay with two buttons: one previews a video and the other starts recording again. Each tap is
 * forwarded to the IOperationAction host, and then the overlay hides itself, so the host must call
 * show to bring it back. initWithInterface must run before any tap, because the host reference is
 * lateinit and an early tap throws.
 */
package com.dalvator.teacher.modules.homework.mlayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import kotlinx.android.synthetic.main.view_correct_homework_preview_layout.view.*

class HPreviewVideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var mVideoActionInterface: IOperationAction

    init {
        LayoutInflater.from(context)
            .inflate(
                R.layout.view_correct_homework_preview_layout, this, true
            )

        initListener()

        // The background is set on this layout itself, after the child views have been inflated
        // into it.
        setBackgroundResource(R.drawable.bg_record_preview)
    }

    fun initWithInterface(
        videoInterface: IOperationAction
    ) {
        this.mVideoActionInterface = videoInterface
    }

    private fun initListener() {
        //预览视频
        videoPreviewButton.setNoDoubleClickCallback {
            // The host is notified before the overlay hides, so isShowing still returns the
            // visible state while the host handles the call.
            mVideoActionInterface.preview()
            hide()
        }
        //重新录制
        reRecordingButton.setNoDoubleClickCallback {
            mVideoActionInterface.anewRecord()
            hide()
        }
    }

    /**
     * 是否正在显示预览布局界面
     */
    fun isShowing(): Boolean {
        return this.isVisible()
    }

    /**
     * 显示预览布局
     */
    fun show() {
        beVisible()
    }

    /**
     * 隐藏预览布局
     */
    fun hide() {
        beGone()
    }

}
