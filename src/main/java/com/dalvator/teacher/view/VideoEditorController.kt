/*
 * Inflates the video editor controller layout into this ConstraintLayout and toggles its record,
 * preview and re-record buttons as a group. All three constructors chain into the three-argument
 * one, so init always inflates the layout, whichever way the view is created. show makes the
 * buttons visible, and hide makes them invisible while keeping their space.
 */
package com.dalvator.teacher.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvator.teacher.R

class VideoEditorController: ConstraintLayout {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs,0)
    constructor(context: Context,attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(context,attrs)
    }

    private fun init(context: Context,attrs:AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.custom_video_editor_controller,this, true)
    }

    fun startRecord() {

    }

    fun stopRecord() {

    }

    fun showPreView() {

    }

    fun recordAgain() {

    }

    fun show() {
        // The buttons are looked up again on each call rather than cached.
        findViewById<TextView>(R.id.btnRecord).visibility = VISIBLE
        findViewById<TextView>(R.id.btnPreView).visibility = VISIBLE
        findViewById<TextView>(R.id.btnReRecord).visibility = VISIBLE
    }

    fun hide() {
        // INVISIBLE rather than GONE keeps the buttons' space, so neighbouring views do not shift.
        findViewById<TextView>(R.id.btnRecord).visibility = INVISIBLE
        findViewById<TextView>(R.id.btnPreView).visibility = INVISIBLE
        findViewById<TextView>(R.id.btnReRecord).visibility = INVISIBLE
    }
}
