/*
 * Lets a teacher create a material team or edit an existing one, including its name, description
 * and member list. The launching intent's flags, read in beforeOnCreate, choose between two paths:
 * seeding a new team with the logged-in user, or loading an existing team's details. mMemberData
 * is the shared member list: the add and delete pickers and the detail response all change it, and
 * each change is followed by updateList to redraw the grid. Save requests go through
 * MaterialTeamViewModel, whose LiveData results are observed from beforeOnCreate. A successful
 * save broadcasts a refresh key and then closes the screen.
 */
package com.dalvator.teacher.modules.material.team

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import androidx.recyclerview.widget.GridLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.bean.MaterialTeamDetailBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserAddBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserDeleteBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.select.UserSelectManager
import kotlinx.android.synthetic.main.activity_material_team_edit.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialTeamEditActivity : BaseActivity() {

    companion object {
        const val IS_NEW_TEAM = "is_new_team"
        const val TEAM_ID = "team_id"
    }

    override fun layoutId(): Int {
        return R.layout.activity_material_team_edit
    }

    private lateinit var mRecycleViewAdapter: MaterialTeamMemberListAdapter
    private val mViewModel: MaterialTeamViewModel by viewModel()
    /**
     * Holds only the real members; the add and delete tiles are appended separately by updateList,
     * so this list can be sent to the view model as it is.
     */
    val mMemberData = arrayListOf<MaterialTeamUserBean>()

    private var mIsNewTeamItem = true
    private var mTeamId: String? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // A missing IS_NEW_TEAM extra defaults to false, which selects the edit path; that path
        // then depends on TEAM_ID being present.
        mIsNewTeamItem = intent.getBooleanExtra(IS_NEW_TEAM, false)
        mTeamId = intent.getStringExtra(TEAM_ID)
        // An empty id is stored as null, so the `?.let` in initData skips the detail request for
        // both missing and empty ids.
        if (mTeamId.isNullOrEmpty()) {
            mTeamId = null
        }

        // Observers are registered here, before initialize issues any request, so no result posted
        // by the view model is missed.
        initViewModel()
    }

    override fun initialize() {
        initView()
        initData()
    }

    private fun initData() {
        if (mIsNewTeamItem) { // 创建新小组
            mMemberData.clear()
            // A new team starts with the logged-in user as its only member, built from
            // LoginManager's id, name and image.
            mMemberData.add(
                MaterialTeamUserBean(
                    null,
                    LoginManager.getUserId(),
                    null, null, LoginManager.getUserName(),
                    LoginManager.getUserImageUrl()
                )
            )
            updateList()
        } else { // 修改小组信息
            mTeamId?.let {
                mViewModel.requestTeamDetail(it)
            }
        }
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }

        if (mIsNewTeamItem) {
            titleView.setTitle("创建小组")
        } else {
            titleView.setTitle("管理小组")
        }

        titleView.setOnRightBtnClickListener {
            if (mIsNewTeamItem) {
                doCreateTeam()
            } else {
                doTeamEdit()
            }
        }

        // Six member tiles per row.
        recyclerView.layoutManager = GridLayoutManager(applicationContext, 6)
        // The adapter starts empty; its rows are always supplied later through updateList.
        mRecycleViewAdapter = MaterialTeamMemberListAdapter(arrayListOf(), applicationContext)
        mRecycleViewAdapter.removeFooterView()
        mRecycleViewAdapter.setAddClickListener {
            UserSelectManager(this@MaterialTeamEditActivity, "添加成员", UserSelectManager.Mode.TEACHER)
                .setDisSelectList(MaterialTeamUserBean.toContactBeanList(mMemberData, LoginManager.getUserId()), "已添加")
                .setOnCompleteListener { contactBeans ->
                    contactBeans.forEach {
                        val userBean = MaterialTeamUserBean.createMaterialTeamUserBeanBean(it)
                        // Each picked contact is appended as-is; duplicates are kept out only by
                        // the picker's disabled list.
                        mMemberData.add(userBean)
                    }
                    updateList()
                }
                .show()
        }

        mRecycleViewAdapter.setDeleteClickListener {
            UserSelectManager(this@MaterialTeamEditActivity, "删除成员", UserSelectManager.Mode.REMOVE)
                .setRemoveDataList(MaterialTeamUserBean.toContactBeanList(mMemberData, LoginManager.getUserId()))
                .setOnCompleteListener { contactBeans ->
                    val contactBeanMap = SparseArray<ContactBean>()
                    contactBeans.forEach {
                        contactBeanMap.append(it.getUserAbsoluteId()?.toInt() ?: 0, it)
                    }
                    mMemberData.removeAll {
                        contactBeanMap.indexOfKey(it.userId?.toInt() ?: 0) >= 0
                    }
                    updateList()
                }
                .show()
        }
        recyclerView.adapter = mRecycleViewAdapter
    }

    private fun doTeamEdit() {
        val teamName = teamNameValueET.text.toString()
        if (teamName.isEmpty()) {
            ToastUtils.showToast("小组名称不能为空")
            return
        }
        val teamId = mTeamId
        // With no team id, the save is abandoned silently without showing progress.
        if (teamId.isNullOrEmpty()) {
            return
        }

        // Progress shown here is hidden in editFinish on success.
        showProgress()
        mViewModel.requestUpdateTeamInfo(
            teamId,
            teamName,
            teamDescValueET.text.toString(),
            mMemberData
        )
    }

    private fun doCreateTeam() {
        val teamName = teamNameValueET.text.toString()
        if (teamName.isEmpty()) {
            ToastUtils.showToast("小组名称不能为空")
            return
        }

        showProgress()
        mViewModel.requestCreateTeam(teamName, teamDescValueET.text.toString(), mMemberData)
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestCreateTeamSuccess, ::handleCreateTeamSuc)
        observe(mViewModel.requestTeamDetailSuccess, ::handleRequestTeamDetailSuc)
        observe(mViewModel.requestUpdateTeamInfoSuccess, ::handleReqUpdateTeamInfoSuccess)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // After the base handling, the failure is also passed to handleRequestFailure.
        handleRequestFailure(failure)
    }

    private fun handleReqUpdateTeamInfoSuccess(isSuccess: Boolean?) {
        // A null result is ignored; any non-null value, including false, is treated as success.
        isSuccess ?: return
        toast("修改成功")
        editFinish()
    }

    private fun handleRequestTeamDetailSuc(bean: MaterialTeamDetailBean?) {
        bean ?: return
        teamNameValueET.setText(bean.teamName)
        bean.teamName?.let {
            val length = it.length
            teamNameValueET.setSelection(length) // 指针移到EditText最后
        }
        teamNameValueET.requestFocusFromTouch()
        teamDescValueET.setText(bean.teamDescription)
        // The server's member list replaces the local one entirely; a null users or data field
        // leaves the team shown with no members.
        mMemberData.clear()
        bean.users?.data?.let {
            mMemberData.addAll(it)
        }
        updateList()
    }

    private fun editFinish() {
        hideProgress()
        // 返回 , 刷新android列表
        ObservableManager.get().notify("KEY_MATERIAL_TEAM_EDIT", 0)
        // Finishing is posted to the main looper 500 ms later rather than done at once.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                finish()
            },
            500
        )
    }

    private fun handleCreateTeamSuc(isSuccess: Boolean?) {
        isSuccess ?: return
        toast("创建成功")
        editFinish()
    }

    fun updateList() {
        // Builds the adapter rows as all members followed by one add tile and one delete tile. For
        // example, three members give five rows.
        val data = mutableListOf<Any>()
        data.addAll(mMemberData)
        data.add(MaterialTeamUserAddBean())
        data.add(MaterialTeamUserDeleteBean())
        mRecycleViewAdapter.setData(data)
    }
}
