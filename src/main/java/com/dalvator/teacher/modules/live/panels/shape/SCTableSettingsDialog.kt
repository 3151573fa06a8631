/*
 * Builds a 350dp-wide dialog where the user picks a table size of 1 to 10 rows and 1 to 10 columns
 * with minus and plus controls, while a preview of separator lines redraws to match. The init
 * block inflates the layout and wires every control. It draws the row lines at once, but the
 * column lines wait for a layout pass because they depend on the measured width. rowCount and
 * columnsCount are the shared state: each click changes one, then refreshes its label, button
 * tints and preview, and confirm hands both to confirmCallback before closing.
 */
package com.dalvator.teacher.modules.live.panels.shape

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.onGlobalLayout
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/*
 * 表格设置Dialog
 * */
class SCTableSettingsDialog(val activity: Activity, cancelable: Boolean = false, val confirmCallback: ((Int,Int) -> Unit)? = null)  {
    lateinit var view: View
    private lateinit var dialog: AlertDialog
    /**
     * Row count reported on confirm; the handlers keep it between 1 and 10, and the label and
     * preview refresh only through those handlers, not when this is set from outside.
     */
    var rowCount = 3
    /**
     * Nine separator lines, enough for the 10-row maximum since n rows need n - 1 lines; order
     * matters because restRowView shows the first rowCount - 1 of them.
     */
    private val rowViews = mutableListOf<View>()
    var columnsCount = 3
    /**
     * Column counterpart of rowViews, filled in the same order and read by restColumnView.
     */
    private val columnsViews = mutableListOf<View>()

    init {
         view =  activity.layoutInflater.inflate(R.layout.live_class_dialog_table_settings, null)
        dialog = AlertDialog.Builder(activity).setCancelable(cancelable).setOnDismissListener {  }.create()
        activity.setupDialogStuff(view, dialog,cancelable = cancelable)
        // The 350dp width is converted to pixels; the attributes object is assigned back because
        // changes to it only reach the window through the setter.
        dialog.window?.attributes?.also {
            it.width = DisplayUtils.dp2px(activity, 350F)
            dialog.window?.attributes = it
        }
        dialog.window?.let {
            it.setBackgroundDrawableResource(R.drawable.bg_white_radius_5_border_1)
        }
        //行
        rowViews.add(view.findViewById(R.id.rowView1))
        rowViews.add(view.findViewById(R.id.rowView2))
        rowViews.add(view.findViewById(R.id.rowView3))
        rowViews.add(view.findViewById(R.id.rowView4))
        rowViews.add(view.findViewById(R.id.rowView5))
        rowViews.add(view.findViewById(R.id.rowView6))
        rowViews.add(view.findViewById(R.id.rowView7))
        rowViews.add(view.findViewById(R.id.rowView8))
        rowViews.add(view.findViewById(R.id.rowView9))
        restRowView()

        //列
        columnsViews.add(view.findViewById(R.id.columnView1))
        columnsViews.add(view.findViewById(R.id.columnView2))
        columnsViews.add(view.findViewById(R.id.columnView3))
        columnsViews.add(view.findViewById(R.id.columnView4))
        columnsViews.add(view.findViewById(R.id.columnView5))
        columnsViews.add(view.findViewById(R.id.columnView6))
        columnsViews.add(view.findViewById(R.id.columnView7))
        columnsViews.add(view.findViewById(R.id.columnView8))
        columnsViews.add(view.findViewById(R.id.columnView9))

        // restColumnView reads columnsLayout.measuredWidth, which stays 0 until the view has been
        // measured, so the column lines are laid out from a global layout callback rather than
        // directly like restRowView.
        val columnsLayout = view.findViewById<LinearLayout>(R.id.columnsLayout)
        columnsLayout.onGlobalLayout {
            restColumnView()
        }

        // Labels start at the default 3 by 3.
        view.findViewById<TextView>(R.id.columnsCountTextView).text = columnsCount.toString()
        view.findViewById<TextView>(R.id.rowCountTextView).text = rowCount.toString()

        view.findViewById<Button>(R.id.confirmButton).setNoDoubleClickCallback {
            // Arguments go rows first, then columns.
            confirmCallback?.invoke(rowCount,columnsCount)
            dismiss()
        }

        view.findViewById<Button>(R.id.cancelButton).setNoDoubleClickCallback {
            dismiss()
        }
        view.findViewById<TextView>(R.id.rowSubtractButton).setNoDoubleClickCallback {
            // Returning early at 1 keeps the count from reaching 0, which would make restRowView
            // divide by zero.
            if (rowCount <= 1) {
                return@setNoDoubleClickCallback
            }
            rowCount--
            if (rowCount <= 1) {
                // Gray marks the minus control as spent once the count reaches 1.
                view.findViewById<TextView>(R.id.rowSubtractButton).setTextColorRes(R.color.btn_gray_normal)
            }
            // Any decrement leaves the count at most 9, so this check always passes and the plus
            // control turns blue again.
            if(rowCount <10){
                view.findViewById<TextView>(R.id.rowAddButton).setTextColorRes(R.color.main_blue)
            }
            view.findViewById<TextView>(R.id.rowCountTextView).text = rowCount.toString()
            restRowView()
        }
        view.findViewById<TextView>(R.id.rowAddButton).setNoDoubleClickCallback {
            // Upper limit is 10, matching the nine separator views.
            if (rowCount >= 10) {
                return@setNoDoubleClickCallback
            }
            rowCount++
            if (rowCount >= 10) {
                view.findViewById<TextView>(R.id.rowAddButton).setTextColorRes(R.color.btn_gray_normal)
            }
            // After an increment the count is at least 2, so this check always passes.
            if(rowCount >1){
                view.findViewById<TextView>(R.id.rowSubtractButton).setTextColorRes(R.color.main_blue)
            }
            view.findViewById<TextView>(R.id.rowCountTextView).text = rowCount.toString()
            restRowView()
        }

        // Same limits and tinting as the row handlers, applied to columns.
        view.findViewById<TextView>(R.id.columnsSubtractButton).setNoDoubleClickCallback {
            if (columnsCount <= 1) {
                return@setNoDoubleClickCallback
            }
            columnsCount--
            if (columnsCount <= 1) {
                view.findViewById<TextView>(R.id.columnsSubtractButton).setTextColorRes(R.color.btn_gray_normal)
            }
            if(columnsCount <10){
                view.findViewById<TextView>(R.id.columnsAddButton).setTextColorRes(R.color.main_blue)
            }
            view.findViewById<TextView>(R.id.columnsCountTextView).text = columnsCount.toString()
            restColumnView()
        }
        view.findViewById<TextView>(R.id.columnsAddButton).setNoDoubleClickCallback {
            if (columnsCount >= 10) {
                return@setNoDoubleClickCallback
            }
            columnsCount++
            if (columnsCount >= 10) {
                view.findViewById<TextView>(R.id.columnsAddButton).setTextColorRes(R.color.btn_gray_normal)
            }

            if(columnsCount >1){
                view.findViewById<TextView>(R.id.columnsSubtractButton).setTextColorRes(R.color.main_blue)
            }
            view.findViewById<TextView>(R.id.columnsCountTextView).text = columnsCount.toString()
            restColumnView()
        }

    }

    // Spaces the row separator lines evenly over a 130dp high table
    private fun restRowView() {
        val totalH = DisplayUtils.dp2px(activity, 130F)
        val sideH = DisplayUtils.dp2px(activity, 1F)
        // Gap between lines in whole pixels by integer division: the height minus rowCount + 2
        // one-dp line widths, split into rowCount parts. At 3 pixels per dp and 3 rows, (390 - 3 *
        // 5) / 3 = 125.
        val marginTop = (totalH - sideH * (rowCount + 2)) / rowCount
        for (i in 0 until  rowViews.size) {
            if (i < rowCount - 1) {
                rowViews[i].beVisible()
                rowViews[i].setMarginTop(marginTop)
            } else {
                rowViews[i].beGone()
            }
        }

    }

    // Spaces the column separator lines evenly over the measured table width
    private fun restColumnView() {
        val columnsLayout = view.findViewById<LinearLayout>(R.id.columnsLayout)
        val totalW = columnsLayout.measuredWidth
        val sideW = DisplayUtils.dp2px(activity, 1F)
        // Same split as the rows but over the measured width: at 900 pixels wide, 3 pixels per dp
        // and 4 columns, (900 - 3 * 6) / 4 = 220 after integer division.
        val marginLeft = (totalW - sideW * (columnsCount + 2)) / columnsCount

        for (i in 0 until  columnsViews.size) {
            if (i < columnsCount - 1) {
                columnsViews[i].beVisible()
                columnsViews[i].setMarginLeft(marginLeft)
            } else {
                columnsViews[i].beGone()
            }
        }
    }

    /**
     * Both the confirm and cancel buttons close the dialog through here.
     */
    fun dismiss() {
        dialog.dismiss()
    }


}
