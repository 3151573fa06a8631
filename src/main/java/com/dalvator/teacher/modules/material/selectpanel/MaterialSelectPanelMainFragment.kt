/*
 * Builds a dialog panel for selecting material: a title bar with a back action, a "selected list"
 * button and a complete button, above a ViewPager of list pages. Each tap is forwarded to the
 * object returned by MaterialSelectPanelManager.getMaterialSelectPanelManager(). That manager's
 * finish observable decides when this fragment finishes. The complete button sets mIsSelfFinish
 * before calling the manager, so the finish that follows is posted to the main looper rather than
 * run at once.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.DialogTitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseDialogFragment
import java.util.ArrayList

class MaterialSelectPanelMainFragment : BaseDialogFragment() {

    private lateinit var mFragmentList: ArrayList<BaseDialogFragment>

    private var mIsFromEditCoursePage = false // 代表当前是编辑课程界面

    companion object {
        const val IS_FROM_EDIT_COURSE_PAGE = "isFromEditCoursePage"
    }

    override fun layoutId(): Int {
        return R.layout.fragemnt_material_select_panel_list
    }

    /**
     * Only the complete button sets this. The finish observer reads it to pick the posted path
     * over the direct call.
     */
    internal var mIsSelfFinish = false

    fun beforeOnCreate() {
        MaterialSelectPanelManager.getMaterialSelectPanelManager()?.apply {
            // If the manager lookup returns null, no observer is registered, and no finish signal
            // from the manager reaches this fragment.
            observe(finish) {
                // When finishing by our own "complete" action, delay so the panel can settle first
                if (mIsSelfFinish) {
                    val finishRunnable = Runnable {
                        this@MaterialSelectPanelMainFragment.finish()
                    }

                    val delay = MaterialSelectPanelManager.FINISH_DELAY
                    // A zero or negative FINISH_DELAY falls back to post, which still defers
                    // finish to a later main-loop message.
                    if (delay > 0L) {
                        Handler(Looper.getMainLooper()).postDelayed(finishRunnable, delay)
                    } else {
                        Handler(Looper.getMainLooper()).post(finishRunnable)
                    }
                } else {
                    this@MaterialSelectPanelMainFragment.finish()
                }
            }
        }
    }

    override fun initialize(rootView: View) {
        super.initialize(rootView)
        // This registers the finish observer before initView wires up the buttons that can trigger
        // it.
        beforeOnCreate()
        initView()
    }

    private fun initView() {
        view!!.findViewById<DialogTitleView>(R.id.titleView)
            .setOnBackClickListener {
                MaterialSelectPanelManager.getMaterialSelectPanelManager()?.exit()
            }

        view!!.findViewById<TextView>(R.id.selectedListBtn).apply {
            setNoDoubleClickCallback {
                MaterialSelectPanelManager.getMaterialSelectPanelManager()?.showAlreadySelectedList(this@MaterialSelectPanelMainFragment)
            }
        }

        view!!.findViewById<TextView>(R.id.completeBtn)
            .apply {
                setNoDoubleClickCallback {
                    mIsSelfFinish = true
                    MaterialSelectPanelManager.getMaterialSelectPanelManager()?.compelte()
                }
            }
        // getPageTitle indexes this array by pager position. It needs at least as many entries as
        // mFragmentList, which holds one page, or it throws.
        val titleList = resources.getStringArray(R.array.self_all_material_tab)
        mFragmentList = arrayListOf()
        mFragmentList.add(
            MaterialSelectPanelSingleListFragment.newInstance(
                isFromEditCoursePage = mIsFromEditCoursePage
            )
        )

        // The pager reads its page count and fragments from mFragmentList, so only one page is
        // shown.
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter =
            object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
                override fun getItem(position: Int): Fragment {
                    return mFragmentList[position]
                }

                override fun getCount(): Int {
                    return mFragmentList.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return titleList[position]
                }
            }
    }

    fun finish() {

    }
}
