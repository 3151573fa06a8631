/*
 * Runs the material selection screen: a pager with one list tab, a button that opens the
 * selected-items screen, and a button that completes the selection. It reads the shared
 * MaterialSelectManager that show published and observes its finish LiveData, so it closes when
 * compelte runs, whichever screen called it. If its own complete button started that, closing is
 * posted to the main looper, delayed by FINISH_DELAY when that is positive. Otherwise it closes at
 * once.
 */
package com.dalvator.teacher.modules.material.select

import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import kotlinx.android.synthetic.main.activity_material_select_list.*

/**
 * 讲义/资料/课件
 */
class MaterialSelectMainActivity : BaseActivity() {
    // Set only by this screen's complete button, so the finish observer can tell its own
    // completion from one started on the selected-list screen.
    var mIsSelfFinish = false
    companion object {
        const val IS_FROM_EDIT_COURSE_PAGE = "isFromEditCoursePage"
    }

    private lateinit var mFragmentList: ArrayList<BaseFragment>
    private var mIsFromEditCoursePage: Boolean = false
    override fun layoutId(): Int = R.layout.activity_material_select_list

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        var materialSelectManager = MaterialSelectManager.getMaterialSelectManager()
        materialSelectManager?.let {
            // Registered only if a manager exists at this point; if show was not called or
            // compelte already cleared it, the screen never closes by itself.
            observe(materialSelectManager!!.finish) {
                if (mIsSelfFinish){
                    if (MaterialSelectManager.FINISH_DELAY > 0) {
                        // With the default FINISH_DELAY of 200, finish runs 200 ms after the
                        // complete click.
                        Handler(Looper.getMainLooper()).postDelayed({finish()}, MaterialSelectManager.FINISH_DELAY)
                    } else {
                        Handler(Looper.getMainLooper()).post{finish()}
                    }
                }
                else
                    finish()
            }
        }
    }

    override fun initialize() {
        super.initialize()
        // Must be read before initView, which passes it to the list fragment.
        mIsFromEditCoursePage = intent.getBooleanExtra(IS_FROM_EDIT_COURSE_PAGE, false)
        initView()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        selectedListBtn.setNoDoubleClickCallback {
            MaterialSelectManager.getMaterialSelectManager()?.showSelectedList(this)
        }
        completeBtn.setNoDoubleClickCallback {
            mIsSelfFinish = true
            // compelte clears the shared instance, so a repeated tap finds null and does nothing.
            MaterialSelectManager.getMaterialSelectManager()?.compelte()
        }
        // Titles are indexed by pager position, so the array needs at least as many entries as
        // mFragmentList, which has one.
        val stringArray = resources.getStringArray(R.array.self_all_material_tab)
        mFragmentList = arrayListOf()
        mFragmentList.add(MaterialSelectSingleListFragment.getInstance(isFromEditCoursePage = mIsFromEditCoursePage))
        viewPager.adapter = object : androidx.fragment.app.FragmentStatePagerAdapter(supportFragmentManager, androidx.fragment.app.FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): androidx.fragment.app.Fragment {
                return mFragmentList[position]
            }
            override fun getCount(): Int {
                return mFragmentList.size
            }
            override fun getPageTitle(position: Int): CharSequence {
                return stringArray[position]
            }
        }
    }

}
