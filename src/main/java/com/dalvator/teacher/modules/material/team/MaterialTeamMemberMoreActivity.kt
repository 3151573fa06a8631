/*
 * Shows a grid of team members that a caller hands over through the companion's static slot before
 * starting this screen. setMemData has to run before launch. beforeOnCreate then takes the list
 * out of the slot and clears it, or closes the screen if nothing was set. initialize builds a
 * six-column grid with an empty adapter and fills it from the taken list, so initView must run
 * before initData.
 */
package com.dalvator.teacher.modules.material.team

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialTeamBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserBean
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.activity_material_team_member_more.*

class MaterialTeamMemberMoreActivity : BaseActivity() {

    companion object {

        // Handed over from the caller before launch, consumed once in beforeOnCreate
        private var mMemberlist: List<MaterialTeamUserBean>? = null
        /**
         * Overwrites any earlier list. The value stays in a process-wide static until the next
         * beforeOnCreate reads and clears it.
         */
        fun setMemData(list: List<MaterialTeamUserBean>) {
            mMemberlist = list
        }
    }

    private lateinit var mRecycleViewAdapter: MaterialTeamMemberListAdapter
    // Assigned only when the static slot held a list. Reading it while unassigned throws
    // UninitializedPropertyAccessException.
    private lateinit var mMemlist: List<MaterialTeamUserBean>


    override fun layoutId(): Int {
        return R.layout.activity_material_team_member_more
    }


    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this@MaterialTeamMemberMoreActivity)
        // Copied into a local so the null check smart-casts; a companion var cannot be smart-cast.
        val memberList = mMemberlist
        if (memberList == null) {
            finish()
            return
        }else{
            mMemlist = memberList
        }
        // Clearing the slot makes a later launch without setMemData finish, rather than show the
        // previous members.
        mMemberlist = null
    }


    override fun initialize() {
        initView()
        initData()
    }

    private fun initData() {
        mRecycleViewAdapter.setData(mMemlist)
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }

        recyclerView.layoutManager = GridLayoutManager(applicationContext, 6)
        mRecycleViewAdapter = MaterialTeamMemberListAdapter(emptyList(),applicationContext)
        mRecycleViewAdapter.setOnItemClickListener{
           handleItemViewClick(it)
        }
        recyclerView.adapter = mRecycleViewAdapter

    }

    private fun handleItemViewClick(item:Any){
        //实现跳转详情param1:teamId,param2:teamName
        if (item is MaterialTeamBean){
            // Navigates only when teamId is non-empty. A missing team name falls back to a fixed
            // placeholder label.
            if (!item.teamId.isNullOrEmpty()){
                Navigator.showMaterialTeamDetailActivity(
                    this@MaterialTeamMemberMoreActivity,
                    item.teamId!!,
                    item.teamName?:"暂无名称"
                )
            }else Logger.d("termId  is null")
        }
    }

    // Stops any refresh or load-more state on refreshView before handing the failure to the shared
    // request-failure handling.
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)
        handleRequestFailure(failure)
    }

}
