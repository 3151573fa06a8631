/*
 * Wraps the team endpoints of a Retrofit API. Each suspend method builds its request parameters
 * through a MaterialTeamApi factory and passes them to the matching endpoint. It returns the raw
 * Retrofit Response, so the caller must check the HTTP status and the HttpEntity body. The API
 * proxy is created on first use and reused by every method of the same service instance.
 */
package com.dalvator.teacher.modules.material.team

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.modules.material.bean.MaterialTeamDetailBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamListWrapBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserBean

import retrofit2.Response
import retrofit2.Retrofit

class MaterialTeamService(private val retrofit: Retrofit) {

    /**
     * Retrofit.create builds a dynamic proxy for the interface. Kotlin's default lazy is
     * synchronized, so concurrent first calls still create only one proxy.
     */
    private val teamApi by lazy {
        retrofit.create(MaterialTeamApi::class.java)
    }

    /**
     * No status or error is unwrapped here. A failed call comes back as a Response, or as an
     * exception thrown by the suspend call.
     */
    suspend fun requestUserTeams(page:Int): Response<HttpEntity<MaterialTeamListWrapBean>> {
        val params = MaterialTeamApi.createReqUserTeamsParams(page) //请求参数表
        return teamApi.requestUserTeams(params)
    }

    suspend fun requestCreateTeam(teamName:String,teamDescription:String?,
                                  list:List<MaterialTeamUserBean>):Response<HttpEntity<NoData>>{
        val params = MaterialTeamApi.createReqCreateTeamParams(teamName,teamDescription,list)
        return teamApi.requestCreateTeam(params)
    }

    /**
     * Either page argument may be null, and the parameter builder decides how a null is sent.
     */
    suspend fun requestTeamDetail(teamId:String,materialPage:Int?,userPage:Int?):Response<HttpEntity<MaterialTeamDetailBean>>{
        val params = MaterialTeamApi.createReqTeamDetailParams(teamId,materialPage,userPage)
        return teamApi.requestTeamDetail(params)
    }


    /**
     * Sends the full new name, description and member list in one request, with the member beans
     * passed as they are.
     */
    suspend fun requestUpdateTeamInfo(
        teamId: String,
        teamName: String,
        teamDesc: String,
        list: List<MaterialTeamUserBean>
    ): Response<HttpEntity<String>> {
        val params = MaterialTeamApi.createRequestUpdateTeamInfoParams(teamId,teamName,teamDesc,list)
        return teamApi.requestUpdateTeamInfo(params)
    }

    suspend fun requestDeleteTeam(teamId: String):Response<HttpEntity<String>>{
        val params = MaterialTeamApi.createRequestDeleteTeam(teamId)
        return teamApi.requestDeleteTeam(params)
    }

    //向分组添加教材
    suspend fun requestAddTeamMaterial(teamId: String,materialIds:List<String>):Response<HttpEntity<String>> {
        val params = MaterialTeamApi.createReqAddTeamMaterialParams(teamId,materialIds)
        return teamApi.requestAddTeamMaterial(params)
    }
    companion object{
        const val TAG = "MaterialTeamService"
    }

}
