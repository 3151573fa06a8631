/*
 * Sets up the question-answering screen: a title bar whose back button closes the activity, and a
 * pager with a tab strip labelled from mTitles.
 */
package com.dalvator.teacher.modules.tool.qa

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_qa_list.*

/**
 * 答疑首页: the questions asked of the teacher, one QAListFragment a tab (types 1 unanswered,
 * 2 answered, 3 all).
 */
class QAListActivity : BaseActivity() {

    private val mTitles = arrayOf("待解答", "已解答", "全部")

    override fun layoutId(): Int = R.layout.activity_qa_list

    override fun initialize() {
        titleView.setTitle("问题答疑")
        titleView.setOnBackClickListener {
            finish()
        }
        mViewPager.adapter = object :
            FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // Page positions 0, 1 and 2 become types 1, 2 and 3 through position + 1, so the order
            // of mTitles must follow the type numbers.
            override fun getItem(position: Int): Fragment = QAListFragment.newInstance(position + 1)

            // The page count follows mTitles, so a fourth title would ask QAListFragment for type
            // 4.
            override fun getCount(): Int = mTitles.size

            override fun getPageTitle(position: Int): CharSequence = mTitles[position]
        }
        // Runs after the adapter is set, so the tabs are built from its page count and titles.
        mTabLayout.setupWithViewPager(mViewPager)
    }
}
