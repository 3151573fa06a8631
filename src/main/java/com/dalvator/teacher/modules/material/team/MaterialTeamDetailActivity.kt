/*
 * Shows a material team's detail page: a header, a grid of members and a list of the team's
 * materials, all filled from one detail request made through MaterialTeamViewModel. beforeOnCreate
 * reads the team id and title from the intent, registers for the "KEY_MATERIAL_TEAM_EDIT"
 * broadcast and subscribes to the view model's results. initialize then builds the views and makes
 * the first request. Each detail result picks the admin or member actions, fills the header, sizes
 * the member grid and loads the material list. Adding materials and deleting or leaving the team
 * broadcast the edit key so registered observers reload.
 */
package com.dalvator.teacher.modules.material.team

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.bean.MaterialTeamDetailBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserWrapBean
import com.dalvator.teacher.modules.material.select.MaterialSelectManager
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_material_team_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 资料-小组 小组详情页面
 */
class MaterialTeamDetailActivity : BaseActivity(), ObserverFunction<Any> {

    /**
     * Koin supplies this lazily; its result streams are subscribed in initViewModel.
     */
    private val mViewModel by viewModel<MaterialTeamViewModel>()
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    private lateinit var mMemberRecycleViewAdapter: MaterialTeamMemberListAdapter
    /**
     * Both values are read once in beforeOnCreate and must be set before initView or initData
     * reads them.
     */
    private lateinit var mTeamTitle: String
    private lateinit var mTeamId: String

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // The id and title come from the launching intent under the companion keys; every later
        // request reuses mTeamId.
        mTeamId = intent.getStringExtra(KEY_MATERIAL_TEAM_ID)
        mTeamTitle = intent.getStringExtra(KEY_MATERIAL_TEAM_TITLE)
        ARouter.getInstance().inject(this)

        // Edits posted elsewhere under this key reload this page; onDestroy removes the
        // registration.
        ObservableManager.get().registerObserver("KEY_MATERIAL_TEAM_EDIT", this)

        // Subscriptions are made before initialize, so the first request from initData already has
        // handlers.
        initViewModel()
    }

    override fun layoutId(): Int = R.layout.activity_material_team_detail

    /**
     * initView must run before initData, because the result handlers use the refresh view and both
     * adapters.
     */
    override fun initialize() {
        super.initialize()

        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestTeamDetail(mTeamId)
    }

    /**
     * Only the edit key is handled; other keys are ignored and the payload is not read.
     */
    override fun observerFunction(key: String, data: Any) {
        when(key) {
            "KEY_MATERIAL_TEAM_EDIT" -> { initData() }
        }
    }

    private fun initView() {

        backBtn.setNoDoubleClickCallback { finish() }

        titleTV.text = mTeamTitle

        // member
        memberRecycleView.layoutManager = GridLayoutManager(applicationContext, SHOW_MEMBER_COUNT_H)
        // The grid adapter starts empty and is filled in updateMemberView; removing the footer
        // leaves only member cells.
        mMemberRecycleViewAdapter =
            MaterialTeamMemberListAdapter(ArrayList(0), applicationContext)
        mMemberRecycleViewAdapter.removeFooterView()
        memberRecycleView.adapter = mMemberRecycleViewAdapter

        // data init
        refreshView.setPullRefreshEnable(true)
        // Pull-to-refresh re-requests the whole detail; handleRequestTeamDetailSuc turns load-more
        // off once all materials are present.
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })
        recycleView.layoutManager = LinearLayoutManager(applicationContext)
        mRecycleViewAdapter = MaterialCommonListAdapter(ArrayList(0), applicationContext, false)
        // This placeholder shows when the detail has no materials.
        mRecycleViewAdapter.setEmptyMarkRes(R.drawable.ic_empty_material, "暂无资料")
        mRecycleViewAdapter.setOnItemClickListener(::handleItemViewClick)
        recycleView.adapter = mRecycleViewAdapter


        // show more
        showMoreMemberBtn.setNoDoubleClickCallback {
            // mAllMembers is set only when there are more members than the grid shows; otherwise
            // it is null and the tap does nothing.
            val list = mAllMembers
            if (list != null) {
                Navigator.showMaterialTeamMemberMoreActivity(this, list)
            }

        }
    }

    /**
     * Only MaterialBriefBean items open a detail screen; other item types are ignored.
     */
    fun handleItemViewClick(bean: Any) {
        if (bean is MaterialBriefBean) {
            MaterialNavigator.showMaterialDetail(this, bean)
        }
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestTeamDetailSuccess, ::handleRequestTeamDetailSuc)
        observe(mViewModel.requestDeleteTeamSuccess, ::handleReqDeleteTeamSuc)
        observe(mViewModel.requestAddTeamMaterialSuccess, ::handleReqAddTeamMaterialSuc)
    }

    /**
     * Both refresh states are stopped so a failed request does not leave the spinner running.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)

        refreshView.stopRefresh()
        refreshView.stopLoadMore()

        handleRequestFailure(failure)
    }


    /**
     * A null value is ignored. Otherwise the progress shown when materials were chosen is hidden,
     * the edit is broadcast and the detail is reloaded.
     */
    private fun handleReqAddTeamMaterialSuc(isAdd: Boolean?) {
        if (isAdd == null) {
            return
        }

        hideProgress()
        toast("添加成功")
        ObservableManager.get().notify("KEY_MATERIAL_TEAM_EDIT", 0)
        initData()
    }

    /**
     * The same request serves "dissolve" for the admin and "leave" for other members; on success
     * the page broadcasts the change and closes.
     */
    private  fun handleReqDeleteTeamSuc(isDelete: Boolean?) {
        if (isDelete == null) {
            return
        }
        ObservableManager.get().notify("KEY_MATERIAL_TEAM_EDIT", 0)
        finish()
    }

    /**
     * Holds the full member list for the more-members screen; it is filled only when members
     * exceed SHOW_MEMBER_COUNT_H * SHOW_MEMBER_COUNT_V.
     */
    private var mAllMembers: List<MaterialTeamUserBean>? = null
    private fun handleRequestTeamDetailSuc(response: MaterialTeamDetailBean?) {

        // The refresh stops before the null check, so the spinner also ends when the response is
        // null.
        refreshView.stopRefresh()
        if (response == null) {
            return
        }

        // updateTitle
        updateTitleView(response.createdBy == LoginManager.getUserId())

        // update Header
        val memberList = response.users?.data
        if (!memberList.isNullOrEmpty()) {
            // The header image is the first member's icon; an empty or null member list leaves it
            // unchanged.
            teamHeadIV.loadUserIcon(response.users?.data?.get(0)?.imageFileAddr)
        }

        teamNameTV.text = response.teamName
        if (response.teamDescription.isNullOrEmpty()) {
            teamIntroduceValueTV.text = "暂无简介"
        } else {
            teamIntroduceValueTV.text = response.teamDescription
        }

        // A null user wrapper or count is shown as 0.
        teamUserNumberTV.text = String.format(getString(R.string.x_team_member), response.users?.count ?: 0)
        teamNumberTitleTV.text = String.format(getString(R.string.team_member), response.users?.count ?: 0)


        // update data
        mRecycleViewAdapter.setData(response.materials?.data)

        // update member view
        updateMemberView(response.users)

        // loading more stays enabled while not all materials are loaded
        val materials = response.materials
        // Example: count 25 with 20 items returns early and leaves load-more as it is; count 20
        // with 20 items, or a null count or list, reaches setloadMoreData(false).
        if (materials != null) {
            val count = materials.count
            val list = materials.data
            if (count != null && list != null) {
                if (count.toInt() != list.size) {
                    return
                }
            }
        }

        refreshView.setloadMoreData(false)
    }

    /**
     * Admins get "add material" and a menu with manage and dissolve; others only get "leave team".
     * Both paths call requestDeleteTeam.
     */
    private fun updateTitleView(isMeAdmin: Boolean) {
        if (isMeAdmin) {
            addMaterialTV.beVisible()
            addMaterialTV.text = "添加资料"
            addMaterialTV.setNoDoubleClickCallback {
                MaterialSelectManager(this).setIsSingleSelect(false)
                    .setOnCompleteListener { dataList ->
                        showProgress()
                        mViewModel.requestAddTeamMaterial(mTeamId, dataList)
                    }.show()
            }

            editTV.beVisible()
            editTV.text = "更多"
            editTV.setNoDoubleClickCallback {
                MyMenuDialog.newInstance()
                    .addMenuItem(MyMenuDialog.MenuItem("管理小组", {
                        Navigator.showMaterialTeamEditActivity(this, false, mTeamId)
                    }))
                    .addMenuItem(MyMenuDialog.MenuItem("解散小组", { mViewModel.requestDeleteTeam(mTeamId) }))
                    .show(this)
            }
        } else {
            addMaterialTV.beGone()
            editTV.beVisible()
            editTV.text = "退出小组"
            editTV.setNoDoubleClickCallback { mViewModel.requestDeleteTeam(mTeamId) }
        }
    }

    private fun updateMemberView(wrapBean: MaterialTeamUserWrapBean?) {
        // A null wrapper or null count is treated as "0", which hides the grid and the button. A
        // count that is not numeric makes toInt throw.
        if ((wrapBean?.count ?: "0").toInt() == 0) {
            memberRecycleView.beGone()
            showMoreMemberBtn.beGone()
            return
        }

        var members = wrapBean?.data

        // SHOW_MEMBER_COUNT_H * SHOW_MEMBER_COUNT_V
        val layoutParams = memberRecycleView.layoutParams
        // wrapBean and its count are non-null here, since a null for either returned above; data
        // may still be null.
        val memberCount = wrapBean!!.count!!.toInt()
        // Example: 4 members give one row of 70dp, 9 members give two rows of 140dp, and 15
        // members give two rows showing the first 12 with the more button visible.
        if (memberCount <= SHOW_MEMBER_COUNT_H) {
            layoutParams.height = DisplayUtils.dp2px(applicationContext, HEIGHT_OF_MEMBER_ITEM_DP)
            showMoreMemberBtn.beGone()
        } else if (memberCount <= SHOW_MEMBER_COUNT_H * SHOW_MEMBER_COUNT_V) {
            layoutParams.height = DisplayUtils.dp2px(applicationContext, HEIGHT_OF_MEMBER_ITEM_DP * SHOW_MEMBER_COUNT_V)
            showMoreMemberBtn.beGone()
        } else {
            mAllMembers = wrapBean.data
            layoutParams.height = DisplayUtils.dp2px(applicationContext, HEIGHT_OF_MEMBER_ITEM_DP * SHOW_MEMBER_COUNT_V)
            // Only the first 12 members go to the grid; the full list stays in mAllMembers.
            members = wrapBean.data?.subList(0, SHOW_MEMBER_COUNT_H * SHOW_MEMBER_COUNT_V)
            showMoreMemberBtn.beVisible()
        }

        memberRecycleView.beVisible()
        mMemberRecycleViewAdapter.setData(members)
    }


    /**
     * The observer is removed before super.onDestroy so later broadcasts do not reach this
     * destroyed page.
     */
    override fun onDestroy() {

        ObservableManager.get().removeObserver(this)

        super.onDestroy()
    }

    companion object {
        const val KEY_MATERIAL_TEAM_ID = "team_id"
        const val KEY_MATERIAL_TEAM_TITLE = "team_title"

        /**
         * Members per row; also the grid's span count.
         */
        const val SHOW_MEMBER_COUNT_H = 6 // 1行的全部
        /**
         * The most rows shown before the more button appears.
         */
        const val SHOW_MEMBER_COUNT_V = 2 //  hint 显示更多
        /**
         * The height of one member row in dp; it is multiplied by the number of rows to size the
         * grid.
         */
        const val HEIGHT_OF_MEMBER_ITEM_DP = 70f
    }

}
