package com.dalvator.common.view

import android.app.Activity

/**
 * Picks a course length from values such as "45分钟" on one wheel; confirm hands the minutes
 * (the number in the chosen value, null if it has none) to onSelected.
 */
class SelectCourseDurationView {

    fun show(
        activity: Activity,
        title: String,
        values: List<String>,
        defaultIndex: Int,
        onSelected: (Int?) -> Unit,
        onCancel: () -> Unit
    ) {
        val dialog = WheelDialog(activity, title)
        val wheel = dialog.addWheel(values, defaultIndex)
        dialog.show({
            onSelected(values.getOrNull(wheel.value)?.filter { it.isDigit() }?.toIntOrNull())
        }, onCancel)
    }
}
