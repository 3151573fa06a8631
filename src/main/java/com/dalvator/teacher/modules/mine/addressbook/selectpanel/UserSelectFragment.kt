/*
 * A dialog for picking contacts: a horizontal strip of avatars for the current selection sits
 * above a one-page pager that holds the contact list, with complete and cancel buttons below. The
 * selection is shared through the UserSelectPanelManager singleton, which also handles completing,
 * cancelling and opening search. Tapping an avatar deselects that contact through the manager and
 * then refreshes the strip. Any code that changes the selection has to call updatePreViewUsers
 * afterwards, because the strip only reads the manager's list when that method runs.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel

import org.koin.android.viewmodel.ext.android.getViewModel

class UserSelectFragment : BaseDialogFragment() {

    companion object {
        const val KEY_TITLE = "key_title"
        /**
         * The title is passed in the arguments bundle; initialize reads it back under KEY_TITLE.
         */
        fun newInstance(titleStr: String): UserSelectFragment {
            val args = Bundle()
            args.putString(KEY_TITLE, titleStr)
            val fragment = UserSelectFragment()
            fragment.arguments = args
            return fragment
        }
    }

    val mViewModel by lazy {
        getViewModel<AddressBookViewModel>()
    }

    private lateinit var mPreRecyclerViewAdapter: UserSelectPanelPreviewListAdapter
    /**
     * This can be null; every use goes through a safe call, so with no manager the buttons and
     * avatar taps do nothing.
     */
    private var mSelectManager = UserSelectPanelManager.getInstance()
    private lateinit var mFragmentList:ArrayList<Fragment>
    val fragments:ArrayList<Fragment> get() = mFragmentList

    override fun layoutId(): Int = R.layout.panel_user_select_main

    private var titleStr: String = "选择学生"

    override fun initialize(view: View) {
        super.initialize(view)
        // If the argument is missing or null, the default title is kept.
        titleStr = arguments?.getString(KEY_TITLE) ?: titleStr
        val previewManager = LinearLayoutManager(requireContext())
        previewManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.previewRecycleView).layoutManager = previewManager
        mPreRecyclerViewAdapter = UserSelectPanelPreviewListAdapter(
            emptyList(),
            requireContext(),
            true
        ) { mSelectManager?.showSearchFragment() }
        mPreRecyclerViewAdapter.setOnItemClickListener { bean ->
            if (bean is ContactBean) {
                handlePreListItemViewClick(bean)
            }
        }
        mPreRecyclerViewAdapter.removeFooterView()
        requireView().findViewById<RecyclerView>(R.id.previewRecycleView).adapter = mPreRecyclerViewAdapter
        // The strip is filled from the manager before the pager is built, so a selection that
        // already exists shows at once.
        updatePreViewUsers()

        mFragmentList = arrayListOf()
        //全部通讯录分组page
        mFragmentList.add(UserContactFragment())
        val mTabLayout = view.findViewById<TabLayout>(com.dalvator.wuyiteacher.R.id.mTabLayout)
        val mViewPager = view.findViewById<ViewPager>(com.dalvator.wuyiteacher.R.id.mViewPager)
        with(mViewPager) {
            offscreenPageLimit = 1
            // The adapter reports one page, so getItem only ever receives position 0.
            adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment = mFragmentList[0]

                override fun getPageTitle(position: Int): CharSequence? = ""

                override fun getCount(): Int = 1
            }
            currentItem = 0
        }
        view.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.completeTV).setNoDoubleClickCallback {
            // A null manager gives a null list, which also counts as empty here, so the toast is
            // shown instead of completing.
            if (mSelectManager?.getSelectList().isNullOrEmpty()) {
                toast("你还没有选择学生")
            } else {
                mSelectManager?.complete()
            }
        }
        view.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.cancelTV).setNoDoubleClickCallback {
            mSelectManager?.cancel()
        }
    }

    /**
     * 点击头像列表item,进行取消
     */
    private fun handlePreListItemViewClick(bean: Any) {
        // The order matters: the flag and the manager's selection change first, so the full list
        // and then the preview read the updated state.
        if (bean is ContactBean) {
            bean.isSelect = false
            mSelectManager?.disSelect(bean)
            mSelectManager?.updateAllContactList()
            updatePreViewUsers()
        }
    }


    /**
     * 更新预览图
     */
    fun updatePreViewUsers() {
        if (mSelectManager != null) {
            mPreRecyclerViewAdapter.setData(mSelectManager!!.getSelectList())
            val datas = mPreRecyclerViewAdapter.data
            // Scrolling to the last index keeps the newest selection in view; with 5 selected
            // contacts the strip scrolls to position 4.
            if (datas?.isNotEmpty() == true) {
                requireView().findViewById<RecyclerView>(R.id.previewRecycleView).scrollToPosition(datas.size - 1)
            }
        }
    }
}
