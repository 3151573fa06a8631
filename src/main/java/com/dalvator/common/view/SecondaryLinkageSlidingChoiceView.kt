package com.dalvator.common.view

import android.content.Context

/**
 * Two linked wheels: the second shows secondValues[i] for the value i chosen on the first (a
 * province and its cities, a first angle and the second angles it allows). Confirm hands both
 * indexes, then both values, to onSelected.
 */
class SecondaryLinkageSlidingChoiceView {

    fun show(
        context: Context,
        title: String,
        firstValues: List<String>,
        secondValues: List<List<String>>,
        defaultIndex: Pair<Int, Int>,
        onSelected: (Int, Int, String, String) -> Unit
    ) {
        val dialog = WheelDialog(context, title)
        val first = dialog.addWheel(firstValues, defaultIndex.first)
        val second = dialog.addWheel(secondValues.getOrElse(first.value) { emptyList() }, defaultIndex.second)
        first.setOnValueChangedListener { _, _, newValue ->
            dialog.setValues(second, secondValues.getOrElse(newValue) { emptyList() }, second.value)
        }
        dialog.show({
            val seconds = secondValues.getOrElse(first.value) { emptyList() }
            if (firstValues.isNotEmpty() && seconds.isNotEmpty()) {
                onSelected(first.value, second.value, firstValues[first.value], seconds[second.value])
            }
        })
    }
}
