/*
 * Inflates a fixed layout into this ConstraintLayout and shows or hides an empty-state panel made
 * of an image, a text label and a clickable inner container. The three child views are looked up
 * once during construction and cached in lateinit fields, so showEmpty, hide,
 * setOnEmptyClickListener and setEmptyText all depend on init having run first. showEmpty makes
 * both this layout and the inner container visible and restyles them, and hide makes both gone.
 */
package com.dalvator.teacher.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from XML.
 */
class EmptyStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var emptyImageView:ImageView
    private lateinit var emptyTextView:TextView
    /**
     * Inner container, toggled separately from this layout and the target of the click listener.
     */
    private lateinit var mEmptyView:View

    init {
        init(context)
    }

    private fun init(context: Context) {
        // attachToRoot true adds the inflated children directly under this view, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_empty_status,this, true)
        findViewById<View>(com.dalvator.wuyiteacher.R.id.emptyView).also {view->
            mEmptyView = view
        }
        findViewById<TextView>(com.dalvator.wuyiteacher.R.id.emptyTextView).also {tv->
            this.emptyTextView = tv
        }
        findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.emptyImageView).also {iv->
            this.emptyImageView = iv
        }
        // Initial background only; every showEmpty call replaces it.
        setBackgroundColor(context.getColorExt(R.color.color_background))
    }

    /**
     * A null imageId hides the image instead of loading one; textColor and viewBackgroundColor are
     * color resource ids, resolved by the extension helpers.
     */
    fun showEmpty(
        imageId: Int? = R.drawable.ic_empty_course,
        emptyText: String = "暂无内容",
        textColor: Int = R.color.color_black4,
        viewBackgroundColor: Int = R.color.white
    ) {
        this.visibility = View.VISIBLE
        // Both levels are set visible because hide sets both to GONE.
        this.mEmptyView.visibility = View.VISIBLE
        if (imageId == null) {
            emptyImageView.beGone()
        } else {
            emptyImageView.beVisible()
            emptyImageView.loadFromUrl(imageId)
        }
        emptyTextView.text = emptyText
        emptyTextView.setTextColorRes(textColor)
        this.setBackgroundColor(context.getColorExt(viewBackgroundColor))
    }

    fun hide(){
        this.visibility = View.GONE
        this.mEmptyView.visibility = View.GONE
    }

    fun setOnEmptyClickListener(callback: (View)->Unit) {
        // The callback receives the clicked view, which is the inner container.
        this.mEmptyView.setOnClickListener { callback(it) }
    }

    /**
     * Changes only the label; visibility and styling stay as they are.
     */
    fun setEmptyText(text: String) {
        emptyTextView.text = text
    }

}
