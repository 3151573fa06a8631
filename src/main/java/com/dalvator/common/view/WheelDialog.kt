package com.dalvator.common.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.dialog.showAtBottom

/**
 * The bottom sheet that the sliding choice views share: a title between cancel and confirm, and
 * one wheel per column. A column's values can be replaced while the sheet is open (linked
 * columns); its selection is then kept where it was, or moved to the last value when the new
 * list is shorter (see clampIndex).
 */
internal class WheelDialog(context: Context, title: String?) {

    private val dialog = Dialog(context)
    private val wheelLayout: LinearLayout
    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_common_sliding_choice, null)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        view.findViewById<TextView>(R.id.wheelTitleTextView).text = title
        wheelLayout = view.findViewById(R.id.wheelLayout)
    }

    /** Adds a wheel showing values, with index selected; label, if given, stands above it. */
    fun addWheel(values: List<String>, index: Int, label: String? = null): NumberPicker {
        val column = LinearLayout(dialog.context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        if (!label.isNullOrEmpty()) {
            val labelView = TextView(dialog.context)
            labelView.text = label
            column.addView(labelView)
        }
        val picker = NumberPicker(dialog.context)
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        setValues(picker, values, index)
        column.addView(picker)
        wheelLayout.addView(column, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return picker
    }

    /** Replaces the wheel's values, selecting index (clamped to the new list). */
    fun setValues(picker: NumberPicker, values: List<String>, index: Int) {
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = maxOf(values.size - 1, 0)
        picker.displayedValues = if (values.isEmpty()) arrayOf("") else values.toTypedArray()
        picker.wrapSelectorWheel = false
        picker.value = clampIndex(index, values.size)
    }

    fun show(onConfirm: () -> Unit, onCancel: (() -> Unit)? = null) {
        view.findViewById<View>(R.id.wheelCancelTextView).setOnClickListener {
            dialog.dismiss()
            onCancel?.invoke()
        }
        view.findViewById<View>(R.id.wheelConfirmTextView).setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }
        dialog.showAtBottom(view)
    }

    fun dismiss() {
        dialog.dismiss()
    }

    companion object {
        /** The index to select in a list of size values: index itself, or the nearest end. */
        fun clampIndex(index: Int, size: Int): Int = when {
            size <= 0 || index < 0 -> 0
            index >= size -> size - 1
            else -> index
        }
    }
}
