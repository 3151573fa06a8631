package com.dalvator.common.view

import android.content.Context

/**
 * Picks one value of a list on a wheel in a bottom sheet; confirm hands the value and its index
 * to onSelected.
 */
class SingleSlidingChoiceView {

    fun show(context: Context, title: String, values: List<String>, defaultIndex: Int, onSelected: (String, Int) -> Unit) {
        val dialog = WheelDialog(context, title)
        val wheel = dialog.addWheel(values, defaultIndex)
        dialog.show({
            if (values.isNotEmpty()) onSelected(values[wheel.value], wheel.value)
        })
    }
}
