/*
 * Wraps the team calls of MaterialTeamService for a screen. Each request method runs its service
 * call through httpRequest and, on success, puts the result or a true flag into its own LiveData
 * field. On failure it logs the error and passes it to handleFailure. Observers read the outcome
 * from those fields, since no method returns it. parseToTeamShowList only builds new lists,
 * merging a freshly fetched page with the rows already shown into one titled list.
 */
package com.dalvator.teacher.modules.material.team

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.JsonUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.CommonListTitleBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamDetailBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamListWrapBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserBean

class MaterialTeamViewModel(private val service: MaterialTeamService) : BaseViewModel() {

    /**
     * Each field is set only on success, and the Boolean ones only ever receive true, so a failed
     * call reaches the screen through handleFailure rather than as a false value.
     */
    var requestUserTeamsSuccess = MutableLiveData<MaterialTeamListWrapBean>()
    var requestCreateTeamSuccess = MutableLiveData<Boolean>()
    var requestTeamDetailSuccess = MutableLiveData<MaterialTeamDetailBean>()
    var requestUpdateTeamInfoSuccess = MutableLiveData<Boolean>()
    var requestDeleteTeamSuccess = MutableLiveData<Boolean>()
    var requestAddTeamMaterialSuccess = MutableLiveData<Boolean>()

    fun requestUserTeams(page: Int) {
        httpRequest({
            service.requestUserTeams(page)
        }, {
            requestUserTeamsSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    // Teams created by the user come first, then the joined ones, each group under its own title
    fun parseToTeamShowList(newData: List<MaterialTeamBean>?, oldData: List<Any>?): List<Any> {
        // A heading is added just before a group's first team, so an empty group gets no heading.
        // For example, new = [created A] and old = [heading, joined B] gives [heading, A, heading,
        // B].
        val createData = ArrayList<Any>()
        val joinData = ArrayList<Any>()
        newData?.forEach {
            if (it.isMeCreate()) {
                if (createData.isEmpty()) {
                    createData.add(CommonListTitleBean("我管理的"))
                }
                createData.add(it)
            } else {
                if (joinData.isEmpty()) {
                    joinData.add(CommonListTitleBean("我参与的"))
                }
                joinData.add(it)
            }
        }
        // Old rows that are not MaterialTeamBean, such as the headings built by an earlier call,
        // are dropped here and rebuilt above. New-page teams therefore come before old ones within
        // each group, and a null list counts as empty.
        oldData?.forEach {
            if (it is MaterialTeamBean) {
                if (it.isMeCreate()) {
                    if (createData.isEmpty()) {
                        createData.add(CommonListTitleBean("我管理的"))
                    }
                    createData.add(it)
                } else {
                    if (joinData.isEmpty()) {
                        joinData.add(CommonListTitleBean("我参与的"))
                    }
                    joinData.add(it)
                }
            }
        }
        createData.addAll(joinData)
        return createData
    }

    fun requestCreateTeam(teamName: String, teamDescription: String?, list: List<MaterialTeamUserBean>) {
        httpRequest({
            service.requestCreateTeam(teamName, teamDescription, list)
        }, {
            requestCreateTeamSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * Both page numbers default to null and are passed to the service unchanged.
     */
    fun requestTeamDetail(teamId: String, materialPage: Int? = null, userPage: Int? = null) {
        httpRequest({
            service.requestTeamDetail(teamId, materialPage, userPage)
        }, {
            requestTeamDetailSuccess.value = it
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestUpdateTeamInfo(teamId: String, teamName: String, teamDesc: String, list: ArrayList<MaterialTeamUserBean>) {
        httpRequest({
            service.requestUpdateTeamInfo(teamId, teamName, teamDesc, list)
        }, {
            requestUpdateTeamInfoSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestDeleteTeam(teamId: String) {
        httpRequest({
            service.requestDeleteTeam(teamId)
        }, {
            requestDeleteTeamSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    fun requestAddTeamMaterial(teamId: String, arrayList: ArrayList<MaterialBriefBean>) {
        httpRequest({
            // Each selected material is reduced to its id, and a missing id is sent as an empty
            // string. If toStringList returns null, an empty list is sent instead.
            service.requestAddTeamMaterial(teamId, JsonUtils.toStringList(arrayList) {  if (it is MaterialBriefBean) it.materialId ?: "" else "" } ?: ArrayList())
        }, {
            requestAddTeamMaterialSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    companion object {
        const val TAG = "MaterialTeamViewModel"
    }
}
