package com.dalvator.common.view

import android.app.Activity

/**
 * Two independent wheels side by side, each under its label; confirm hands both values, then
 * both indexes, to onSelected.
 */
class TwoSlidingChoiceView {

    fun show(
        title: String,
        activity: Activity,
        firstValues: List<String>,
        secondValues: List<String>,
        firstLabel: String,
        secondLabel: String,
        defaultIndex: Pair<Int, Int>,
        onSelected: (String, String, Int, Int) -> Unit
    ) {
        val dialog = WheelDialog(activity, title)
        val first = dialog.addWheel(firstValues, defaultIndex.first, firstLabel)
        val second = dialog.addWheel(secondValues, defaultIndex.second, secondLabel)
        dialog.show({
            if (firstValues.isNotEmpty() && secondValues.isNotEmpty()) {
                onSelected(firstValues[first.value], secondValues[second.value], first.value, second.value)
            }
        })
    }
}
