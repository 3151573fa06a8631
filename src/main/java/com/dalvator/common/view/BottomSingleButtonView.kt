package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvator.common.R

/**
 * The one full-width button at the bottom of a screen or panel (its text comes from
 * android:text; a tap goes to setOnClickListener).
 */
class BottomSingleButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.common_bottom_button_text))
        setBackgroundResource(R.color.common_bottom_button_background)
        minHeight = (48 * resources.displayMetrics.density).toInt()
        if (text.isNullOrEmpty()) setText(R.string.common_finish)
    }
}
