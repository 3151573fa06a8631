/*
 * Inflates one fixed layout of add-student controls into itself from every constructor.
 * setCourseType then chooses which of those controls are shown. Course type "2" relabels the
 * formal-student entry and hides both the bystander entry and the middle divider. Any other value,
 * null included, shows all three entries and both dividers.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.teacher.R

class AddStudentLayout: RelativeLayout {
    /**
     * Each constructor inflates the same layout with this view as its parent, so the child views
     * exist before setCourseType looks them up.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.item_of_course_add_student, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.item_of_course_add_student, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.item_of_course_add_student, this)
    }


    /**
     * The type is compared as a string, so only exactly "2" takes the first branch. Both branches
     * set the same five views and the label, so calling this again with another type fully
     * switches the layout.
     */
    fun setCourseType(courseType:String?){
        if (courseType == "2") {
            findViewById<TextView>(R.id.addFormalStudentTV).text = "添加学生"

            findViewById<LinearLayout>(R.id.addFormalStudentLayout).beVisible()
            findViewById<View>(R.id.addStudentMidDiv).beGone()
            findViewById<View>(R.id.addStudentleftDiv).beVisible()

            findViewById<LinearLayout>(R.id.addBystandStudentLayout).beGone()
            findViewById<LinearLayout>(R.id.addStudentFromCourseLayout).beVisible()
        } else {
            findViewById<TextView>(R.id.addFormalStudentTV).text = "正式生"

            findViewById<LinearLayout>(R.id.addFormalStudentLayout).beVisible()
            findViewById<View>(R.id.addStudentMidDiv).beVisible()
            findViewById<View>(R.id.addStudentleftDiv).beVisible()

            findViewById<LinearLayout>(R.id.addBystandStudentLayout).beVisible()
            findViewById<LinearLayout>(R.id.addStudentFromCourseLayout).beVisible()
        }
    }
}
