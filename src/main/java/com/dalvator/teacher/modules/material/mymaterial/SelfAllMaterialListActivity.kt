/*
 * Shows the user's materials in a two-page swiping view. initView builds a list of two fragments:
 * a SelfMaterialListFragment with no folder id, and a MaterialFragment. A
 * FragmentStatePagerAdapter serves these by position, taking tab titles from the
 * self_all_material_tab string array.
 */
package com.dalvator.teacher.modules.material.mymaterial

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.teacher.modules.material.MaterialFragment
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import kotlinx.android.synthetic.main.activity_self_all_material_list.*

class SelfAllMaterialListActivity : BaseActivity() {

    private lateinit var mFragmentList: ArrayList<BaseFragment>

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        super.initialize()
        initView()

    }


    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }

        // Titles are looked up at the same position as mFragmentList, so the array needs at least
        // as many entries as the list has fragments, or getPageTitle throws.
        val titles = resources.getStringArray(R.array.self_all_material_tab)


        mFragmentList = ArrayList<BaseFragment>(1)
        mFragmentList.add(SelfMaterialListFragment())
        mFragmentList.add(MaterialFragment.newInstance())

        // getItem returns the stored instances rather than creating new ones on each call.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_self_all_material_list
    }
}
