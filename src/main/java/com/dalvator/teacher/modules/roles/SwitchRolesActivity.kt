/*
 * Builds the role-switching screen. setData assembles an optional individual-teacher entry
 * followed by the stored org roles and hands them to a RolesListAdapter. A click stores the chosen
 * role in LoginManager, opens the main activity and finishes this screen 500 ms later. Org entries
 * without an admin, teaching-assistant or lecturer role only get a dialog.
 */
package com.dalvator.teacher.modules.roles

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.login.OrgRoles
import com.dalvator.teacher.platform.navigation.Navigator

class SwitchRolesActivity : BaseActivity() {

    private val mAdapter:RolesListAdapter by lazy {
        RolesListAdapter(arrayListOf(),this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_switch_roles
    }

    override fun initialize() {
        initRecyclerView()
        setData()
    }


    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.removeFooterView()
        mAdapter.setOnItemClickListener {
            if(it is OrgRoles){
                // The individual entry stores "0" and clears the org info, while a permitted org
                // stores its user_id (or an empty string if that is null) together with the whole
                // bean.
                if (it.isMySelf){
                    LoginManager.saveSelectRoles("0")
                    LoginManager.saveSelectOrgInfo(null)
                }else if(it.isAdmin() || it.isTeachingAssistant() || it.isLecturer()){
                    LoginManager.saveSelectRoles(it.user_id?: "")
                    LoginManager.saveSelectOrgInfo(it)
                }else{
                 SingleButtonDialog(this@SwitchRolesActivity,"","权限不足请联系机构管理员",getString(R.string.i_know))
                 // Returning here skips both navigation and finish, so the stored selection stays
                 // as it was.
                 return@setOnItemClickListener
                }
            }

            Navigator.showMainActivity(this)
            postRunInMain({
                finish()
            },500)
        }
    }


    private fun setData() {
        val orgRolesList = LoginManager.getOrgs()
        // When individual mode is enabled, its entry is added first so it always heads the list.
        val arrayListOf = arrayListOf<OrgRoles>()
        if(LoginManager.isEnableIndividual()){
            val orgRoles = OrgRoles()
            orgRoles.isMySelf = true
            arrayListOf.add(orgRoles)
        }

        if(!orgRolesList.isNullOrEmpty()){
            orgRolesList.forEachIndexed { index, orgRoles ->
                val index = index + 1
                if (index % 2 == 0) {
                    orgRoles.bgResForSwitchRolesPage = R.drawable.bg_identity_org2
                } else {
                    orgRoles.bgResForSwitchRolesPage = R.drawable.bg_identity_org1
                }
            }
            arrayListOf.addAll(orgRolesList)
        }
        mAdapter.setData(arrayListOf)
    }
}
