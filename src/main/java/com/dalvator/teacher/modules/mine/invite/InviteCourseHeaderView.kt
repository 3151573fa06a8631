/*
 * A ConstraintLayout that inflates the invite class detail header layout into itself in every
 * constructor. This lets it be created in code or inflated from XML, with or without a default
 * style attribute.
 */
package com.dalvator.teacher.modules.mine.invite

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvator.teacher.R

class InviteCourseHeaderView:ConstraintLayout {
    constructor(context: Context):super(context){
        // Passing true for attachToRoot adds the inflated views directly as children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_invite_class_detail_head, this, true)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_invite_class_detail_head, this, true)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_invite_class_detail_head, this, true)
    }
}
