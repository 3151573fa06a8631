/*
 * Shows an organisation's address book as two swipeable tabs, with the student list on page 0 and
 * the teacher list on page 1, driven by a ViewPager that is linked to a TabLayout. initTabView
 * fills mFragmentList and sets mCurrentFragment, and the search and add click handlers read both
 * when clicked. Selecting a page swaps mCurrentFragment and shows the search and add buttons only
 * on the student page. Tab titles come from a string array whose length also sets the page count.
 */
package com.dalvator.teacher.modules.org

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.mine.addressbook.AddressBookWithStudentFragment
import kotlinx.android.synthetic.main.activity_org_address_book.*

/***
 * 机构包含【学生】和【老师】列表。
 */
class OrgAddressBookActivity: BaseActivity() {
    companion object {
        const val SHOW_TYPE_TEACHER = 1     //展示老师名单
        const val SHOW_TYPE_STUDENT = 2     //展示学生名单
    }

    /***
     * 学生名单
     */
    private val studentFragment: AddressBookWithStudentFragment by lazy {
        AddressBookWithStudentFragment.newInstance()
    }

    /***
     * 老师名单
     */
    private val teacherFragment: OrgAddressBookWithTeacherFragment by lazy {
        OrgAddressBookWithTeacherFragment.newInstance()
    }

    // The page that the search and add buttons act on; it starts as the student page and is
    // replaced on every page selection.
    private var mCurrentFragment: BaseFragment? = null

    override fun layoutId(): Int = R.layout.activity_org_address_book

    override fun initialize() {
        super.initialize()
        // initTabView runs first so mFragmentList and mCurrentFragment exist before any button can
        // be clicked.
        initTabView()
        initListener()
    }

    // Indexes match pager positions (0 is students, 1 is teachers); reading it before initTabView
    // throws UninitializedPropertyAccessException.
    private lateinit var mFragmentList: ArrayList<BaseFragment>

    private fun initListener() {
        mCancelBtn.setNoDoubleClickCallback {
            finish()
        }
        searchBtn.setNoDoubleClickCallback {
            // Only the student page handles search, so a click while the teacher page is current
            // does nothing.
            when(mCurrentFragment) {
                is AddressBookWithStudentFragment -> {
                    (mCurrentFragment as AddressBookWithStudentFragment).searchStudent()
                }
            }
        }
        addButton.setNoDoubleClickCallback {
            when(mCurrentFragment) {
                is AddressBookWithStudentFragment -> {
                    (mCurrentFragment as AddressBookWithStudentFragment).add()
                }
            }
        }
    }

    private fun initTabView() {
        val titles = resources.getStringArray(R.array.address_book_tabs_str)
        mFragmentList = ArrayList(2)
        mFragmentList.add(studentFragment)
        mFragmentList.add(teacherFragment)
        mCurrentFragment = studentFragment

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mCurrentFragment = mFragmentList[position]
                // For example, swiping to position 1 (teachers) hides both buttons, and returning
                // to 0 shows them again.
                if (position != 0) {
                    searchBtn.beGone()
                    addButton.beGone()
                } else {
                    searchBtn.beVisible()
                    addButton.beVisible()
                }
            }
        })

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to the
        // resumed state.
        mViewPager.adapter = object :
            FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // Returns the same lazily created instances each time instead of building new
                // fragments.
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                // The count follows the title array, so its length has to match the two entries in
                // mFragmentList.
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

        // Tab labels are taken from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager)
        // mCurrentFragment was already set to the student page above, so the state matches page 0
        // whether or not this fires onPageSelected.
        mViewPager.currentItem = 0
    }

}
