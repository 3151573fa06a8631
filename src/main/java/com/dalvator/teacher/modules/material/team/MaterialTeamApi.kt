/*
 * Builds the form-field maps for the teaching-material team endpoints and declares those endpoints
 * as Retrofit suspend calls that POST the maps as URL-encoded fields. Every builder starts from
 * TeacherBaseApi.createBaseParams() and adds its own keys. A caller first builds a map with the
 * matching builder, then passes it to the request method. List arguments become indexed keys such
 * as teamUsers[0] or materialIDs[0], and each response comes back as an HttpEntity inside a
 * Retrofit Response.
 */
package com.dalvator.teacher.modules.material.team

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.core.di.TeacherBaseApi
import com.dalvator.teacher.modules.material.bean.MaterialTeamDetailBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamListWrapBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamUserBean
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MaterialTeamApi {

    companion object {

        private fun createBaseParams(): MutableMap<String, String> = TeacherBaseApi.createBaseParams()

        /**
         * Adds a fixed page size of 20 to the mutable base map, so the public builders can keep
         * adding fields before handing it back as a read-only Map.
         */
        private fun createBaseWithPageSizeParams(): MutableMap<String, String> {
            val baseParams = createBaseParams()
            baseParams["pageSize"] = 20.toString()
            return baseParams
        }

        /**
         * The list screen passes its count of loaded pages plus one, so its first request asks for
         * page 1.
         */
        fun createReqUserTeamsParams(page: Int): Map<String, String> {
            val baseParams = createBaseWithPageSizeParams()
            baseParams["page"] = page.toString()
            return baseParams
        }

        /**
         * This map also carries pageSize 20 because it starts from the page-size map.
         * teamDescription is sent only when it is non-null and non-empty. Each user's key uses
         * that user's position in the list, and users with a null or empty userId are skipped. For
         * users with ids a, null, c the map holds teamUsers[0]=a and teamUsers[2]=c.
         */
        fun createReqCreateTeamParams(teamName: String, teamDescription: String?, list: List<MaterialTeamUserBean>) : Map<String, String>{
            val baseParams = createBaseWithPageSizeParams()
            baseParams["teamName"] = teamName
            if (!teamDescription.isNullOrEmpty()) {
                baseParams["teamDescription"] = teamDescription
            }
            for (index in 0 until list.size) {
                val bean = list[index]
                val userId = bean.userId
                if (!userId.isNullOrEmpty()) {
                    baseParams["teamUsers[$index]"] = userId
                }
            }
            return baseParams
        }

        /**
         * A null page number leaves its key out of the map, so only the page numbers actually
         * given are sent.
         */
        fun createReqTeamDetailParams(
            teamId: String,
            materialPage: Int?,
            userPage: Int?
        ): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["teamID"] = teamId
            if (materialPage != null) {
                baseParams["materialPage"] = materialPage.toString()
            }
            if (userPage != null) {
                baseParams["userPage"] = userPage.toString()
            }
            return baseParams
        }

        /**
         * Unlike the create builder, this one always sends the description, even when it is empty,
         * and adds no page size. Users are keyed by list position and skipped in the same way as
         * in createReqCreateTeamParams.
         */
        fun createRequestUpdateTeamInfoParams(
            teamId: String,
            teamName: String,
            teamDesc: String,
            list: List<MaterialTeamUserBean>
        ): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["teamID"] = teamId
            baseParams["teamName"] = teamName
            baseParams["teamDescription"] = teamDesc
            for (index in 0 until list.size) {
                val userBean = list[index]
                val userId = userBean.userId
                if (!userId.isNullOrEmpty()) {
                    baseParams["teamUsers[$index]"] = userId
                }
            }
            return baseParams
        }

        fun createRequestDeleteTeam(teamId: String): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["teamID"] = teamId
            return baseParams
        }

        /**
         * Every id is sent in list order under materialIDs[index], empty strings included. An
         * empty list sends only teamID and the base fields.
         */
        fun createReqAddTeamMaterialParams(
            teamId: String,
            materialIds: List<String>
        ): Map<String, String> {
            val baseParams = createBaseParams()
            baseParams["teamID"] = teamId
            for (index in 0 until materialIds.size) {
                val materialId = materialIds[index]
                baseParams["materialIDs[$index]"] = materialId
            }
            return baseParams
        }
    }

    @FormUrlEncoded
    @POST("biz_hq/edu/user/getUserTeams")
    suspend fun requestUserTeams(@FieldMap params: Map<String, String>) : Response<HttpEntity<MaterialTeamListWrapBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/user/getTeam")
    suspend fun requestTeamDetail(@FieldMap params: Map<String, String>) : Response<HttpEntity<MaterialTeamDetailBean>>

    @FormUrlEncoded
    @POST("biz_hq/edu/user/updateTeamInfo")
    suspend fun requestUpdateTeamInfo(@FieldMap params: Map<String, String>) : Response<HttpEntity<String>>

    @FormUrlEncoded
    @POST("biz_hq/edu/user/deleteTeam")
    suspend fun requestDeleteTeam(@FieldMap params: Map<String, String>) : Response<HttpEntity<String>>

    @FormUrlEncoded
    @POST("biz_hq/edu/materials/addTeamMaterial")
    suspend fun requestAddTeamMaterial(@FieldMap params: Map<String, String>) : Response<HttpEntity<String>>

    /**
     * Unlike the other write endpoints, this one declares a NoData payload instead of a String.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/createTeam")
    suspend fun requestCreateTeam(@FieldMap params: Map<String, String>) : Response<HttpEntity<NoData>>

}
