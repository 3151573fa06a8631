/*
 * Bottom bar of four action buttons that inflates its own button row and forwards each tap to an
 * IOperationAction host. The host registers itself through initWithInterface; until then every
 * listener's safe call makes taps do nothing. State also flows the other way: the host calls
 * updateRecordState, isVisibleRotationButton and the hide and reset methods so the buttons match
 * the current recording session.
 */
package com.dalvator.teacher.modules.homework.mlayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import kotlinx.android.synthetic.main.view_correct_homework_bottom_layout.view.*

class HBottomMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // Host that receives button taps. It stays null until initWithInterface runs, which is why
    // each listener uses a safe call.
    private var mVideoActionInterface: IOperationAction? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_correct_homework_bottom_layout, this, true)

        // Listeners are attached after inflation because the synthetic button references only
        // resolve once the layout's views exist inside this group.
        initListener()
    }

    fun initWithInterface(videoInterface: IOperationAction) {
        this.mVideoActionInterface = videoInterface
    }

    private fun initListener() {
        //开始录制icon
        recordButton.setNoDoubleClickCallback {
            mVideoActionInterface?.record()
        }
        //黑板书写工具
        blackboardWritingToolsView.setNoDoubleClickCallback {
            mVideoActionInterface?.blackboardToolsIconClicked()
        }
        //添加资料
        addMaterialsButton.setNoDoubleClickCallback {
            mVideoActionInterface?.addMaterialsClicked()
        }
        //旋转屏幕
        screenRotationsButton.setNoDoubleClickCallback {
            mVideoActionInterface?.switchOrientation()
        }
    }

    /**
     * 是否显示切换屏幕图标
     */
    fun isVisibleRotationButton(isVisible: Boolean) {
        screenRotationsButton.beVisibleIf(isVisible)
    }

    /**
     * 更新录制状态
     */
    fun updateRecordState(isRecording: Boolean, recordVideoCount: Int) {
        // While recording, the button is solid red with white text and the stop label. Otherwise
        // it is pale red with red text.
        if (isRecording) {
            recordButton.setBackgroundColor(context.getColorExt(R.color.red_f5222d))
            recordButton.text = "停止录制"
            recordButton.setTextColorRes(R.color.white)
        } else {
            // Example: when not recording and 2 videos have already been recorded, the button
            // shows the continue label. With 0 videos it falls back to the start label, the same
            // label resetRecordButtonText sets.
            if (recordVideoCount > 0) {
                recordButton.text = "继续录制"
            } else recordButton.text = "开始录制"
            recordButton.setBackgroundColor(context.getColorExt(R.color.red_ffe1e0))
            recordButton.setTextColorRes(R.color.color_red)
        }
    }

    /**
     * 隐藏录制按钮与添加资料按钮
     */
    fun hideRecordButtonAndAddMaterialButton() {
        // Gone rather than invisible, so these buttons take no layout space while hidden.
        recordButton.beGone()
        addMaterialsButton.beGone()
    }

    /**
     * 重置录制按钮文字
     */
    fun resetRecordButtonText() {
        // Only the label changes here. The colors stay as the last updateRecordState call left
        // them.
        recordButton.text = "开始录制"
    }
}
