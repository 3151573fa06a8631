/*
 * Finds the list_title TextView once per row so that a RecyclerView adapter can bind titles to it.
 */
package com.dalvator.teacher.bean

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.teacher.R

class CommonListTitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    var titleTV: TextView = rootView.findViewById<TextView>(R.id.list_title)

}
