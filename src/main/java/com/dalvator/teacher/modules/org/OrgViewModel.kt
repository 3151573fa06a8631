/*
 * Loads an organization's member list and account details through OrgService and publishes each
 * result in LiveData for observers. Every request goes through httpRequest with a call block, a
 * success block and a failure block; failures are logged and passed to handleFailure. Member
 * results are mapped into OrgUserBean so screens work with one type.
 */
package com.dalvator.teacher.modules.org

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger

class OrgViewModel(private val service: OrgService): BaseViewModel() {

    /** 获取成员列表成功 */
    var requestOrgMembersSuccess = MutableLiveData<List<OrgUserBean>>()

    /** 获取机构信息成功 */
    var requestOrgAccountSuccess = MutableLiveData<OrgAccountBean>()

    /** 获取成员列表项目 */
    fun requestOrgMembers(roleIDs: ArrayList<Int>? = null, page: Int, pageSize: Int) {
        httpRequest({

            service.requestOrgUserAccount(roleIDs, page, pageSize)

        }, {

            // Only four fields are copied, so remarkName stays null and userName falls back to the
            // nick name; a missing response or user list still publishes an empty list.
            val list = ArrayList<OrgUserBean>()

            it?.users?.forEach { user ->
                OrgUserBean().let {
                    it.userID = user.user_id
                    it.userNickName = user.user_nick_name
                    it.mobilePhone = user.phone_number
                    it.imageFileAddr = user.avatar

                    list.add(it)
                }
            }

            // Setting value rather than posting requires this block to run on the main thread.
            requestOrgMembersSuccess.value = list

        }, {

            Logger.d(it)
            handleFailure(it)
        })
    }

    /** 获取机构信息 */
    fun requestOrgAccount(orgID: String) {
        httpRequest({

            service.requestOrgAccount(orgID)

        }, {

            requestOrgAccountSuccess.value = it

        }, {

            Logger.d(it)
            handleFailure(it)
        })
    }
}
