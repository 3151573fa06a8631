/*
 * Shows an address book that pages between a student list and, when the selected organization is
 * not the user's own, a teacher list. The organization id is read in beforeOnCreate, then
 * initialize builds the page list, tab titles and pager before wiring the buttons. The search and
 * add buttons act on whichever fragment is on the current page. The tab row appears only when the
 * teacher page exists; otherwise a plain title is shown.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import kotlinx.android.synthetic.main.activity_address_book.*
import java.util.ArrayList

class AddressBookActivity : BaseActivity() {

    /**
     * Set in beforeOnCreate and used only to build the teacher fragment.
     */
    private lateinit var mOrgId: String

    private lateinit var mFragmentList: ArrayList<BaseFragment>

    /**
     * Stays null for the user's own organization, so the add handler's teacher branch cannot match
     * then.
     */
    private var teacherFragment: AddressBookWithTeacherFragment?= null

    private val studentFragment: AddressBookWithStudentFragment by lazy {
        AddressBookWithStudentFragment.newInstance()
    }


    override fun beforeOnCreate() {
        mOrgId = LoginManager.getSelectOrgId()
    }

    override fun layoutId() = R.layout.activity_address_book

    override fun initialize() {
        super.initialize()
        initView()
        initListener()
    }

    private fun initListener() {
        mCancelBtn.setNoDoubleClickCallback {
            finish()
        }
        searchBtn.setNoDoubleClickCallback {
            // Fragments are compared by reference, so search only runs when the student page is
            // showing.
            if( mFragmentList[mViewPager.currentItem] == studentFragment ) {
                studentFragment.searchStudent()
            }
        }
        addButton.setNoDoubleClickCallback {
            val fragment = mFragmentList[mViewPager.currentItem]

            // The student fragment is always at index 0, and the teacher fragment, if present, is
            // at index 1.
            if ( fragment == studentFragment ) {
                studentFragment.add()
            } else if ( fragment == teacherFragment ) {
                teacherFragment?.addPerson()
            }
        }
    }

    private fun initView() {
        var tabTitleArray = resources.getStringArray(R.array.address_book_tabs_str)

        mFragmentList = ArrayList()

        mFragmentList.add(studentFragment)

        if(!LoginManager.isMySelfOrg()){
            tabTitleArray = resources.getStringArray(R.array.address_book_tabs_str)
            titleTextView.beGone()
            teacherFragment = AddressBookWithTeacherFragment.newInstance(mOrgId)
            mFragmentList.add(teacherFragment!!)
            mTabLayout.beVisible()
        }else{
            // getCount takes this array's size, so it has to match mFragmentList: one page here
            // and two in the other branch.
            tabTitleArray = resources.getStringArray(R.array.address_book_only_student_tabs_str)
            titleTextView.beVisible()
            mTabLayout.beGone()
        }

        // Search is only available on the first (student) page
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position 0 is always the student page, the only page with search.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> searchBtn.beVisible()
                    else -> searchBtn.beGone()
                }
            }
        })

        // getItem hands back the instances held in mFragmentList instead of creating new ones.
        mViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getCount() = tabTitleArray.size

            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }


            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitleArray[position]
            }
        }

        // Tab labels come from getPageTitle, so this call follows the adapter assignment.
        mTabLayout.setupWithViewPager(mViewPager)

        mViewPager.currentItem = 0

    }
}
