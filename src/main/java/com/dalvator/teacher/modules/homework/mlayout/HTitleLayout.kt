/*
 * Inflates a header bar with a close button, a finish button, a recording indicator and title
 * texts, and forwards taps on them to an IOperationAction. The host must call initWithInterface
 * before any tap, because the click handlers read the lateinit field it sets. Recording state is
 * driven from outside: recordChange(true) swaps the titles for the recording indicator,
 * updateRecordTime fills the timer text, and resetRecordTimeIfIsRecord swaps them back.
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
import kotlinx.android.synthetic.main.view_correct_homework_title_layout.view.*

class HTitleLayout : RelativeLayout {

    private lateinit var mVideoActionInterface: IOperationAction

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_correct_homework_title_layout, this, true)
        initListener()
        // The arrow starts pointing down, and callers flip it with updateArrowState(true).
        updateArrowState(false)
    }

    fun initWithInterface(videoInterface: IOperationAction) {
        mVideoActionInterface = videoInterface
    }

    private fun initListener() {
        ivDrawEditorHeaderClose.setNoDoubleClickCallback {
            mVideoActionInterface.backClicked()
        }
        btnDrawEditorHeaderFinished.setNoDoubleClickCallback {
            mVideoActionInterface.finishPageClicked()
        }
        recordingLayout.setNoDoubleClickCallback {
            // Taps toggle the preview only while the indicator is shown, that is, after
            // recordChange(true) and before a reset.
            if (recordingLayout.isVisible() == true) {
                mVideoActionInterface.showHidePreviewLayout()
            }
        }
    }

    fun recordChange(isRecord: Boolean) {
        // Passing false leaves every view unchanged, and the title views come back only through
        // resetRecordTimeIfIsRecord.
        if (isRecord) {
            recordingLayout.beVisible()
            titleTextView.beGone()
            secondTitle.beGone()
        }
    }

    fun settingFromMaterialPage() {
        titleTextView.text = "创建教案"
        secondTitle.beGone()
        tvRecordTime.beGone()
    }

    fun updateRecordTime(time: String) {
        tvRecordTime.text = time
    }

    fun updateArrowState(isPackUp: Boolean) {
        if (isPackUp) {
            iconRecordArrow.setImageResource(R.drawable.icon_recording_arrow_up)
        } else {
            iconRecordArrow.setImageResource(R.drawable.icon_recording_arrow_down)
        }
    }

    fun resetRecordTimeIfIsRecord() {
        // The timer text's visibility serves as the recording marker, so after
        // settingFromMaterialPage hides it this call does nothing.
        if (tvRecordTime.isVisible()) {
            tvRecordTime.text = ""
            recordingLayout.beGone()
            titleTextView.beVisible()
            secondTitle.beVisible()
        }
    }

}
