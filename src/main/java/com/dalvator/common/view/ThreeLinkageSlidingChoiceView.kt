/*
 * Keeps three wheels consistent while the sheet is open: moving an outer wheel refills the wheels
 * inside it from the nested lists. Each refill keeps the inner index, clamped to the new list's
 * length. The values are looked up again at confirm rather than cached.
 */
package com.dalvator.common.view

import android.app.Activity

/**
 * Three linked wheels (year, month, day): the second shows nextItemList[i] for the first's value
 * i, the third thirdItemList[i][j]. Confirm hands the three indexes, then the three values, to
 * positiveClick.
 */
class ThreeLinkageSlidingChoiceView {

    fun show(
        activity: Activity,
        title: String,
        firstItemList: List<String>,
        nextItemList: List<List<String>>,
        thirdItemList: List<List<List<String>>>,
        defaultIndex: Triple<Int, Int, Int>,
        positiveClick: (Int, Int, Int, String, String, String) -> Unit,
        negativeClick: (() -> Unit)? = null
    ) {
        // getOrElse turns an index past the end of either level into an empty list, so short or
        // ragged nested lists never throw here.
        fun seconds(i: Int) = nextItemList.getOrElse(i) { emptyList() }
        fun thirds(i: Int, j: Int) = thirdItemList.getOrElse(i) { emptyList() }.getOrElse(j) { emptyList() }

        val dialog = WheelDialog(activity, title)
        val first = dialog.addWheel(firstItemList, defaultIndex.first)
        val second = dialog.addWheel(seconds(first.value), defaultIndex.second)
        val third = dialog.addWheel(thirds(first.value, second.value), defaultIndex.third)
        // The second wheel is refilled first, and setValues clamps its value; the third wheel then
        // reads that clamped second.value. Swapping the two lines would look up the third list
        // with a possibly stale index.
        first.setOnValueChangedListener { _, _, newValue ->
            dialog.setValues(second, seconds(newValue), second.value)
            dialog.setValues(third, thirds(newValue, second.value), third.value)
        }
        second.setOnValueChangedListener { _, _, newValue ->
            dialog.setValues(third, thirds(first.value, newValue), third.value)
        }
        // An empty list still shows one blank entry at value 0. The emptiness checks keep that
        // blank entry from being indexed into the caller's lists.
        dialog.show({
            val secondValues = seconds(first.value)
            val thirdValues = thirds(first.value, second.value)
            if (firstItemList.isNotEmpty() && secondValues.isNotEmpty() && thirdValues.isNotEmpty()) {
                positiveClick(
                    first.value, second.value, third.value,
                    firstItemList[first.value], secondValues[second.value], thirdValues[third.value]
                )
            }
        }, negativeClick)
    }
}
