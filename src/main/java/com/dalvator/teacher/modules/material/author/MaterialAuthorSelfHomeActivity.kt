/*
 * Shows an author's own material home page: a header with name, introduction and avatar above
 * three tabbed lists of materials, collections and liked items for that user. The user id and name
 * come from the launching intent in beforeOnCreate, which also registers the view-model observers.
 * Then initialize builds the tabs and asks the view model for the brief home data, and a
 * successful result fills the header. The order matters because the lazily created fragments read
 * the user id.
 */
package com.dalvator.teacher.modules.material.author

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialSelfHomeBriefBean
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialAuthorSelfHomeActivity : BaseActivity() {
    private val mViewModel: MaterialViewModel by viewModel()

    private lateinit var mCurrUserId: String
    private lateinit var mCurrUserName: String

    private lateinit var mFragmentList: ArrayList<BaseFragment>
    /**
     * Lazy so the fragment is built only after beforeOnCreate has set mCurrUserId; touching it
     * earlier would throw for the uninitialized lateinit property.
     */
    private val materialFragment by lazy { PublicMaterialSingleListFragment(PublicMaterialSingleListFragment.TYPE_MATERIAL, mCurrUserId) }
    private val serialFragment by lazy { PublicMaterialSingleListFragment(PublicMaterialSingleListFragment.TYPE_SERIAL, mCurrUserId) }
    private val likeFragemnt by lazy { PublicMaterialSingleListFragment(PublicMaterialSingleListFragment.TYPE_HEART, mCurrUserId) }

    override fun layoutId(): Int = R.layout.activity_material_author_self_home

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        requestImmerse()
        // Both extras must be supplied under the companion keys, because they are stored in
        // non-null properties.
        mCurrUserId = intent.getStringExtra(KEY_OF_USER_ID)
        mCurrUserName = intent.getStringExtra(KEY_OF_USER_NAME)
        // Observers are attached here, ahead of the request made in initialize.
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestBriefMaterialHome(mCurrUserId)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.backIV).setNoDoubleClickCallback {
            finish()
        }
        // The page count comes from this string array, but getItem indexes the three fragments, so
        // more than three titles would go out of range.
        val tabsStr = resources.getStringArray(R.array.material_self_home_tabs_str)
        mFragmentList = ArrayList(3)
        with(mFragmentList) {
            add(materialFragment)
            add(serialFragment)
            add(likeFragemnt)
        }
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, 0) {
            override fun getCount(): Int {
                return tabsStr.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabsStr[position]
            }

            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    private fun initViewModel() {
        observe(this, mViewModel.failure, ::handleFailure)
        observe(this, mViewModel.requestBriefHomeBeanSuccess, ::handleReqHomeSuccess)
    }

    /**
     * Runs the base failure handling first, then the request-specific handling.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }

    private fun handleReqHomeSuccess(bean: MaterialSelfHomeBriefBean?) {
        // A null result leaves the header unchanged.
        if (bean == null) return
        findViewById<TextView>(R.id.nameTV).text = "我是${bean.userInfo?.userNickName?.trim()}"
        val introduce = bean.userInfo?.description
        with(findViewById<TextView>(R.id.introductionTV)) {
            // A null or empty description shows the placeholder text instead.
            if (introduce.isNullOrEmpty()) {
                text = "暂无简介"
            } else {
                text = bean.userInfo?.description
            }
        }
        with(findViewById<ImageView>(R.id.headIV)) {
            loadUserIcon(bean.userInfo?.imageFileAddr)
        }
    }

    companion object {
        /**
         * Intent extra keys read in beforeOnCreate.
         */
        const val KEY_OF_USER_ID = "user_id"
        const val KEY_OF_USER_NAME = "user_name"
    }
}
