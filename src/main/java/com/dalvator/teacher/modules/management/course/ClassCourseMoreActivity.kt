/*
 * Shows two course-list fragments, for unfinished and finished class courses, in one container and
 * switches between them with two tabs. A boolean intent extra picks the header. In self-course
 * mode the title and calendar button are shown and search is hidden; otherwise search is shown.
 * Both fragments are built lazily from that flag, so it must be read before they are loaded.
 */
package com.dalvator.teacher.modules.management.course

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_class_course_more.*

class ClassCourseMoreActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key. When it is absent the value is false, which gives the search-header
         * layout.
         */
        const val IS_SELF_COURSE = "is_self_course"
    }

    // Set only in initialize. The lazy fragments capture whatever value it holds when they are
    // first accessed.
    private var mISMySelfCourse = false

    // Course type passed to the fragment: 2 for unfinished, 1 for finished courses
    private val noFinishCourseFragment: ClassCourseMoreFragment by lazy { ClassCourseMoreFragment.newInstance(2, mISMySelfCourse) }
    private val finishCourseFragment: ClassCourseMoreFragment by lazy { ClassCourseMoreFragment.newInstance(1, mISMySelfCourse) }

    override fun layoutId() = R.layout.activity_class_course_more

    override fun initialize() {
        // Must run before loadMultipleRootFragment, which is the first access to the lazy
        // fragments. Reading it later would build both fragments with false.
        mISMySelfCourse = intent.getBooleanExtra(IS_SELF_COURSE, false)
        // Position 0 shows the unfinished-course fragment first; the finished one is added hidden.
        loadMultipleRootFragment(
            R.id.fragment_container,
            0,
            noFinishCourseFragment,
            finishCourseFragment
        )

        if (mISMySelfCourse) {
            searchContainerLayout.beGone()
            back_imageView.beVisible()
            titleTextView.beVisible()
            calendarBtn.beVisible()
        } else {
            searchContainerLayout.beVisible()
            back_imageView.beVisible()
            titleTextView.beGone()
            calendarBtn.beGone()
        }
        // The search hint text depends on the organization type of the logged-in user.
        if (LoginManager.isMySelfOrg()) {
            searchCourseTV.text = "班课名称、班课ID"
        } else {
            searchCourseTV.text = "班课名称、老师名称、班课ID"
        }

        unFinishCourseTab.setNoDoubleClickCallback {
            unFinishCourseTab.setTextColorRes(R.color.blue_3a78e6)
            finishCourseTab.setTextColorRes(R.color.color_text_999999)
            // The first argument is shown and the second hidden; the other tab passes them in
            // reverse order.
            showHideFragment(noFinishCourseFragment, finishCourseFragment)
        }
        finishCourseTab.setNoDoubleClickCallback {
            finishCourseTab.setTextColorRes(R.color.blue_3a78e6)
            unFinishCourseTab.setTextColorRes(R.color.color_text_999999)
            showHideFragment(finishCourseFragment, noFinishCourseFragment)
        }
        searchContainerLayout.setNoDoubleClickCallback {
            Navigator.showSearchClassCourse(this)
        }
        back_imageView.setNoDoubleClickCallback {
            finish()
        }
        calendarBtn.setNoDoubleClickCallback {
            Navigator.showCalendarPage(this)
        }
    }
}
