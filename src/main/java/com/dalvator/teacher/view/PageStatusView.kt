/*
 * Overlays a status page on the activity's root content frame. init inflates the page once without
 * attaching it, and show adds it under android.R.id.content and brings it to the front. showEmpty
 * fills in the image and text and then calls show; hide removes the page and runs cancelCallback,
 * but only when isShowing reports true.
 */
package com.dalvator.teacher.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.teacher.R

class PageStatusView(val activity: Activity) {
    private lateinit var contentView:ViewGroup
    private lateinit var mContentView:View

    init {
        // android.R.id.content is the frame holding the activity's content view, so the page is
        // layered over it.
        contentView = activity.findViewById(android.R.id.content)
        // Passing contentView with attachToRoot false gives the page layout params from that
        // parent without adding it yet.
        mContentView = LayoutInflater
            .from(activity)
            .inflate(
                R.layout.page_status_view,
                contentView,
                false
            )
        // The empty listener makes the container clickable, so taps on it are consumed instead of
        // reaching views underneath.
        mContentView.findViewById<LinearLayout>(R.id.emptyView).setOnClickListener {
            // Do nothing
        }
    }

    var cancelCallback:(()->Unit)? = null

    fun showEmpty(imageId:Int, emptyText:String) {
        mContentView.findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
        mContentView.findViewById<ImageView>(R.id.emptyImageView).apply {
            loadFromUrl(imageId)
        }
        mContentView.findViewById<TextView>(R.id.emptyTextView).apply {
            text = emptyText
        }
        show()
    }

    private fun show(){
        // addView throws if the child already has a parent, so the page is added only when no
        // emptyView id is found under contentView.
        if(contentView.findViewById<View>(com.dalvator.wuyiteacher.R.id.emptyView) == null){
            contentView.addView(mContentView)
        }
        mContentView.visibility = View.VISIBLE
        mContentView.bringToFront()
    }

    fun hide(){
        if(isShowing()){
            contentView.removeView(mContentView)
            cancelCallback?.invoke()
        }

    }

    private fun isShowing(): Boolean {
        // Both conditions must hold; if either fails, hide neither removes the page nor invokes
        // cancelCallback.
        return (mContentView.parent != null) && (contentView.findViewById<View>(R.id.titleContainer) != null)
    }

    companion object {
        /**
         * Each call creates a new instance with its own inflated page.
         */
        fun getInstance(activity: Activity) =
            PageStatusView(activity)
    }
}
