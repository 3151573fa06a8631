/*
 * Sets up a course-creation screen in one of three modes chosen by an int intent extra: a two-tab
 * pager, or a single page for either of two other course types. Each mode fills mFragmentList with
 * CourseCreateFragment pages and hangs a pager adapter on it. The title bar's cancel and confirm
 * actions are forwarded to whichever page is showing, so the pages themselves do the cancelling
 * and the checking and saving. The list must be assigned before the adapter is set, because the
 * adapter reads it to build pages.
 */
package com.dalvator.teacher.modules.coach.course.edit

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.coach.bean.CommonCourseCreateBean
import kotlinx.android.synthetic.main.activity_new_course.*

class CourseCreateActivity : BaseActivity() {

    private var isFromCalendarPage = false
    var courseType: Int? = null
    private lateinit var mFragmentList: ArrayList<BaseFragment>
    val commonCourseCreateBean = CommonCourseCreateBean()

    override fun layoutId(): Int {
        return R.layout.activity_new_course
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        // Both extras are read here, before initView, so every page built afterwards gets the same
        // calendar flag.
        isFromCalendarPage = intent.getBooleanExtra(IS_FROM_CALENDAR_PAGE, false)
        // A missing extra defaults to 0, which equals VALUE_CREATE_COURSE_TYPE_MULT, so the
        // two-tab layout is used.
        courseType = intent.getIntExtra(KEY_CREATE_COURSE_TYPE, 0)
        initView()
    }

    private fun initView() {
        // A type matching no branch configures nothing: mFragmentList stays unassigned and no
        // adapter is set.
        when (courseType) {
            VALUE_CREATE_COURSE_TYPE_MULT -> initMultCreate(false)
            VALUE_CREATE_COURSE_TYPE_TIMELY -> initTimelyCreate()
            VALUE_CREATE_COURSE_TYPE_PUBLIC -> initPublicCreate()
        }
    }

    private fun initTimelyCreate() {
        multCreateTitle.beGone()
        singleCreateTitleView.beVisible()
        singleCreateTitleView.setTitle("创建随时答疑课")
        // The click looks up the fragment at the pager's current index; the safe cast means a page
        // that is not a CourseCreateFragment ignores the click.
        singleCreateTitleView.setLeftTextViewClickListener {
            (mFragmentList[mViewPager.currentItem] as? CourseCreateFragment)?.cancel()
        }
        singleCreateTitleView.setOnRightBtnClickListener {
            (mFragmentList[mViewPager.currentItem] as? CourseCreateFragment)?.verifyCourseTimeAndEditCourse()
        }
        mFragmentList = ArrayList<BaseFragment>(1).also {
            // The literal 1 equals VALUE_CREATE_COURSE_TYPE_TIMELY, so the single page is built
            // for that type.
            it.add(CourseCreateFragment.newInstance(0,1,isFromCalendarPage))
        }
        mViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = mFragmentList[position]

            override fun getCount(): Int = mFragmentList.size

            // There is no tab strip in this mode, so an empty title is enough.
            override fun getPageTitle(position: Int): CharSequence = ""
        }
        mViewPager.setCurrentItem(0)
    }

    private fun initPublicCreate() {
        multCreateTitle.beGone()
        singleCreateTitleView.beVisible()
        singleCreateTitleView.setTitle("创建公开课")
        singleCreateTitleView.setLeftTextViewClickListener {
            (mFragmentList[mViewPager.currentItem] as? CourseCreateFragment)?.cancel()
        }
        singleCreateTitleView.setOnRightBtnClickListener {
            (mFragmentList[mViewPager.currentItem] as? CourseCreateFragment)?.verifyCourseTimeAndEditCourse()
        }
        mFragmentList = ArrayList<BaseFragment>(1).also {
            // The literal 2 equals VALUE_CREATE_COURSE_TYPE_PUBLIC.
            it.add(CourseCreateFragment.newInstance(0,2,isFromCalendarPage))
        }
        mViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = mFragmentList[position]

            override fun getCount(): Int = mFragmentList.size

            override fun getPageTitle(position: Int): CharSequence = ""
        }
        mViewPager.setCurrentItem(0)
    }

    /**
     *  创建课程
     */
    private fun initMultCreate(isPublic: Boolean) {
        multCreateTitle.beVisible()
        singleCreateTitleView.beGone()
        mCancelBtn.setOnClickListener {
            (mFragmentList[mViewPager.currentItem] as? CourseCreateFragment)?.cancel()
        }
        mCompleteBtn.setOnClickListener {
            (mFragmentList[mViewPager.currentItem] as? CourseCreateFragment)?.verifyCourseTimeAndEditCourse()
        }
        // Tab titles come from a string array, and its length drives getCount below.
        val mTabStrArr = resources.getStringArray(R.array.new_course_tabs_str)
        mFragmentList = ArrayList(2)
        // initView always passes false, so only the else branch runs from there.
        if (isPublic) {
            mFragmentList.add(CourseCreateFragment.newInstance(0,VALUE_CREATE_COURSE_TYPE_PUBLIC,isFromCalendarPage))
            mFragmentList.add(CourseCreateFragment.newInstance(1,VALUE_CREATE_COURSE_TYPE_PUBLIC,isFromCalendarPage))
        } else {
            mFragmentList.add(CourseCreateFragment.newInstance(0, isFromCalendarPage = isFromCalendarPage))
            mFragmentList.add(CourseCreateFragment.newInstance(1, isFromCalendarPage = isFromCalendarPage))
        }
        mViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = mFragmentList[position]

            // The count comes from the title array, not the list, so the array must have at most 2
            // entries; otherwise getItem would index past the two pages.
            override fun getCount(): Int = mTabStrArr.size

            override fun getPageTitle(position: Int): CharSequence =
                mTabStrArr[position]
        }
        // This is called after the adapter is set, so the tabs are built from its count and
        // getPageTitle values.
        mTabLayout.setupWithViewPager(mViewPager)
        mViewPager.setCurrentItem(0)
    }

    companion object {
        /**
         * This is the intent extra key; its value should be one of the three constants below.
         */
        const val KEY_CREATE_COURSE_TYPE = "courseType"
        const val VALUE_CREATE_COURSE_TYPE_MULT = 0
        const val VALUE_CREATE_COURSE_TYPE_TIMELY = 1
        const val VALUE_CREATE_COURSE_TYPE_PUBLIC = 2

        const val IS_FROM_CALENDAR_PAGE = "is_from_calendar_page"

    }
}
