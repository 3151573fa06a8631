package com.dalvator.common.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.R

/**
 * A screen's title bar: a back arrow (or a text in its place) on the left, the title in the
 * middle, and on the right a text button or an image button, each hidden until it is given.
 * Until setOnBackClickListener replaces it, the back arrow finishes the hosting activity.
 */
open class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val backImageView: ImageView
    private val leftTextView: TextView
    private val titleTextView: TextView
    private val rightButton: TextView
    private val rightImageView: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_common_title, this, true)
        backImageView = findViewById(R.id.titleBackImageView)
        leftTextView = findViewById(R.id.titleLeftTextView)
        titleTextView = findViewById(R.id.titleTextView)
        rightButton = findViewById(R.id.titleRightButton)
        rightImageView = findViewById(R.id.titleRightImageView)
        backImageView.setOnClickListener { (context as? Activity)?.finish() }
        // A layout may name the right button's word (app:rightText); the button shows once it is given an action.
        context.obtainStyledAttributes(attrs, R.styleable.TitleView).run {
            rightButton.text = getString(R.styleable.TitleView_rightText)
            recycle()
        }
    }

    fun setTitle(title: String?) {
        titleTextView.text = title
    }

    fun setOnBackClickListener(listener: () -> Unit) {
        backImageView.setOnClickListener { listener() }
    }

    /** Shows a text in place of the back arrow. */
    fun setLeftTitle(text: String?) {
        leftTextView.text = text
        leftTextView.visibility = View.VISIBLE
        backImageView.visibility = View.GONE
    }

    fun setLeftTextViewClickListener(listener: () -> Unit) {
        leftTextView.setOnClickListener { listener() }
    }

    /** Sets the right button's text; an empty text hides the button. */
    fun setRightTitle(text: String?) {
        rightButton.text = text
        rightButton.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setOnRightBtnClickListener(listener: () -> Unit) {
        rightButton.setOnClickListener { listener() }
        if (rightButton.text.isNotEmpty()) rightButton.visibility = View.VISIBLE
    }

    /** Shows the right button with text (a null text keeps the current one) and its action. */
    fun setRightButtonListener(text: String?, listener: () -> Unit) {
        if (text != null) rightButton.text = text
        rightButton.visibility = View.VISIBLE
        rightButton.setOnClickListener { listener() }
    }

    fun setRightButtonEnable(enable: Boolean) {
        rightButton.isEnabled = enable
    }

    fun isVisibleRightButton(visible: Boolean) {
        rightButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the right image button with the given drawable and action. */
    fun setRightImageListener(imageRes: Int, listener: () -> Unit) {
        rightImageView.setImageResource(imageRes)
        rightImageView.visibility = View.VISIBLE
        rightImageView.setOnClickListener { listener() }
    }

    fun isVisibleRightImageView(visible: Boolean) {
        rightImageView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Sizes the right image button, in dp. */
    fun adjustRightImageSize(widthDp: Float, heightDp: Float) {
        val density = resources.displayMetrics.density
        rightImageView.layoutParams = rightImageView.layoutParams.apply {
            width = (widthDp * density).toInt()
            height = (heightDp * density).toInt()
        }
    }
}
