/*
 * Shows one student's courses in two swipeable tabs. Routing extras are injected first. Then
 * initialize sets the title from the student's name and builds two schedule fragments for the same
 * user ID: the first gets the true flag plus the profile fields, the second gets false and the ID
 * alone. A state pager adapter serves those fragments with titles from a string array, and the tab
 * bar is linked to the pager so tabs and pages stay in step.
 */
package com.dalvator.teacher.modules.mine.addressbook.course

import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment

class StudentCourseListActivity:BaseActivity() {

    /**
     * Filled in initView before the adapter is attached. The adapter indexes it by page position,
     * so its order must match the tab title array.
     */
    private lateinit var mFragmentList:ArrayList<BaseFragment>

    @Autowired(name = USER_NAME)
    @JvmField var userName: String? = null

    @Autowired(name = USER_ID)
    @JvmField var userId: String? = null

    @Autowired(name = USER_SCHOOL_NAME)
    @JvmField  var schoolName: String? = null

    @Autowired(name = USER_GRADE_NAME)
    @JvmField  var gradeName: String? = null

    @Autowired(name = USER_IMAGE_URL)
    @JvmField  var imageUrl: String? = null

    companion object {
        const val IsFinishCourse = "isFinishCourse"
        const val USER_ID = "userId"
        const val USER_NAME = "userName"
        const val USER_SCHOOL_NAME = "schoolName"
        const val USER_GRADE_NAME = "gradeName"
        const val USER_IMAGE_URL = "imageUrl"
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Fills the @Autowired fields from the launching intent. initView reads them for the title
        // and the fragment arguments.
        ARouter.getInstance().inject(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_student_course_list
    }

    override fun initialize() {
        super.initialize()

        initView()
    }

    private fun initView() {


        findViewById<ImageButton>(R.id.closeBtn).setNoDoubleClickCallback {
            finish()
        }



        findViewById<TextView>(R.id.titleTextView).text = String.format(getString(R.string.user_x_course),userName)

        val tabTitles = resources.getStringArray(R.array.student_course_tab)

        mFragmentList = ArrayList(2)
        mFragmentList.add(StudentCourseScheduleFragment.newInstance(userId,true,userName,schoolName,gradeName,imageUrl))
        mFragmentList.add(StudentCourseScheduleFragment.newInstance(userId,false))

        val mViewPager = findViewById<ViewPager>(R.id.mViewPager)
        val mTabLayout = findViewById<TabLayout>(R.id.mTabLayout)

        val fragmentAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): BaseFragment {
                return mFragmentList[position]
            }

            // The page count comes from the title array, while getItem indexes the fragment list
            // with the same position.
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }

        }
        mViewPager.adapter = fragmentAdapter
        // Creates one tab per page from getPageTitle and keeps the selected tab in step with
        // swipes.
        mTabLayout.setupWithViewPager(mViewPager)

        mViewPager.currentItem = 0

    }
}
