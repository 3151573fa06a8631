package com.dalvator.teacher.videoedit.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

import com.dalvator.common.BaseCommonContext

object StringFormatUtls {

    /** A duration in milliseconds as mm:ss, or h:mm:ss from an hour on. */
    fun formatMillSecondsToString(millSeconds: Long): String {
        val totalSeconds = millSeconds.coerceAtLeast(0) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * The text with the drawable in front of it, as an image span over a leading space;
     * verticalAlignment is ImageSpan's (0 bottom, 1 baseline).
     */
    fun appendStartImage(text: String, @DrawableRes drawableRes: Int, verticalAlignment: Int): SpannableString {
        val spannable = SpannableString(" $text")
        spannable.setSpan(
            ImageSpan(BaseCommonContext.appContext, drawableRes, verticalAlignment),
            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }
}
