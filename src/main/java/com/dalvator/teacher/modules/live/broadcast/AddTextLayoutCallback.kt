/*
 * Implements the add-text callbacks for the live broadcast activity. Each callback acts on the
 * text box held in activity.mPropertyInfo.mAddTextLayout. Cancelling only opens a confirmation
 * dialog; the removal itself lives in CancelAddTextViewAction. Moving keeps the box's margins
 * inside the drawing layout's visible area, and resizing enforces minimum sizes, scales the font
 * and stores the new size on the box. Move and resize return early when no box exists, and move
 * clamps using the mCurrentWidth and mCurrentHeight values that resize writes.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.addtexts.SCAddTextLayoutInterface
import kotlin.math.max

/**
 * The activity is internal so that action classes in this package can reach the shared state
 * through this owner.
 */
class AddTextLayoutCallback(

    internal val activity: SCLiveBroadCastActivity
) : SCAddTextLayoutInterface {

    override fun cancelAddTextView() {
        Logger.d("LiveBroadcast: cancel clicked")
        val mActivity = activity
        // This method changes no state; removal happens only if the dialog runs
        // CancelAddTextViewAction.
        TwoButtonDialog(mActivity, "",
            mActivity.getStringExt(R.string.text_view_cancel_tip),
            mActivity.getStringExt(R.string.text_view_cancel_no),
            mActivity.getStringExt(R.string.text_view_cancel_confirm), false, null, CancelAddTextViewAction(this), 1)
    }

    override fun moveAddTextView(xOffsetDelta: Int, yOffsetDelta: Int) {
        if (activity.mPropertyInfo.mAddTextLayout == null) {
            return
        }

        // Falls back to 0 when the box's params are not margin params.
        var newLeft = (activity.mPropertyInfo.mAddTextLayout!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        newLeft += xOffsetDelta
        if (newLeft < activity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingLeft) {
            newLeft = activity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingLeft
        }
        // The right edge may reach at most visibleDrawingWidth past paddingLeft. For example,
        // width 1000, padding 20 and box width 300 allow a left of at most 720, so 800 becomes
        // 720. This check runs after the lower bound, so a box wider than the visible area ends
        // left of the padding.
        if (newLeft > (SCDrawingDefines.visibleDrawingWidth + activity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingLeft) -
            activity.mPropertyInfo.mAddTextLayout!!.mCurrentWidth) {
            newLeft = (SCDrawingDefines.visibleDrawingWidth - activity.mPropertyInfo.mAddTextLayout!!.mCurrentWidth) +
                activity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingLeft
        }

        // The top margin follows the same clamping as the left margin, using paddingTop and
        // visibleDrawingHeight.
        var newTop = (activity.mPropertyInfo.mAddTextLayout!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        newTop += yOffsetDelta
        if (newTop < activity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingTop) {
            newTop = activity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingTop
        }
        if (newTop > (SCDrawingDefines.visibleDrawingHeight + activity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingTop) -
            activity.mPropertyInfo.mAddTextLayout!!.mCurrentHeight) {
            newTop = (SCDrawingDefines.visibleDrawingHeight - activity.mPropertyInfo.mAddTextLayout!!.mCurrentHeight) +
                activity.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingTop
        }

        // Fresh params are sized from the stored current size, not the measured size, and
        // assigning them makes the box lay out again.
        val marginLayoutParams = RelativeLayout.LayoutParams(
            activity.mPropertyInfo.mAddTextLayout!!.mCurrentWidth,
            activity.mPropertyInfo.mAddTextLayout!!.mCurrentHeight
        )
        marginLayoutParams.topMargin = newTop
        marginLayoutParams.leftMargin = newLeft
        activity.mPropertyInfo.mAddTextLayout!!.layoutParams = marginLayoutParams
    }

    override fun resizeAddTextView(xOffsetDelta: Int, yOffsetDelta: Int) {
        if (activity.mPropertyInfo.mAddTextLayout == null) return
        val minWidth = DisplayUtils.dp2px(activity, 180f)
        // The minimum height grows with the text: 29dp plus 30dp per edit-text line, but never
        // below 100dp. Two lines give 89dp, which is raised to 100dp; four lines give 149dp.
        val minHeight = max(DisplayUtils.dp2px(activity, 100f),
            DisplayUtils.dp2px(activity, 29f) + activity.mPropertyInfo.mAddTextLayout!!.getEditTextLines() * DisplayUtils.dp2px(activity, 30f))

        // The new size starts from the measured width and height plus the drag deltas.
        var newWidth = activity.mPropertyInfo.mAddTextLayout!!.width + xOffsetDelta
        var newHeight = activity.mPropertyInfo.mAddTextLayout!!.height + yOffsetDelta
        if (newWidth < minWidth) {
            newWidth = minWidth
        }
        if (newHeight < minHeight) {
            newHeight = minHeight
        }

        // The font scale is the new height over 190dp, as a float. A 190dp box scales by 1.0, and
        // the 100dp minimum scales by about 0.53.
        activity.mPropertyInfo.mAddTextLayout!!.changeFontByScale(newHeight.toFloat() / DisplayUtils.dp2px(activity, 190f))

        // The stored size is set before adjustSize, so later moves clamp with the new dimensions.
        activity.mPropertyInfo.mAddTextLayout!!.mCurrentHeight = newHeight
        activity.mPropertyInfo.mAddTextLayout!!.mCurrentWidth = newWidth
        activity.mPropertyInfo.mAddTextLayout!!.adjustSize(newWidth, newHeight)
    }
}
