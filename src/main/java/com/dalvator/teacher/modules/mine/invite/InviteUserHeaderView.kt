/*
 * Inflates the invite header layout into itself, attaching it as children, from whichever of the
 * three constructors runs. The header is therefore built the same way whether it is created in
 * code or from XML with attributes and a default style.
 */
package com.dalvator.teacher.modules.mine.invite

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvator.teacher.R

class InviteUserHeaderView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_invite_course_head, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_invite_course_head, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_invite_course_head, this, true)
    }
}
