/*
 * Builds form-field maps for organization requests and declares the Retrofit endpoints that post
 * them. Each factory in the companion starts from the map returned by
 * TeacherBaseApi.createBaseParams() and adds its own keys. Callers pass the result to the matching
 * endpoint as URL-encoded fields.
 */
package com.dalvator.teacher.modules.org

import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.core.di.TeacherBaseApi
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit generates the implementation, and both endpoints return the raw Response, so callers
 * can check the HTTP status before reading the HttpEntity body.
 */
interface OrgApi {

    companion object {
        private fun createBaseParams(): MutableMap<String, String> {
            return TeacherBaseApi.createBaseParams()
        }

        /**
         * 查询机构账户
         */
        fun creatRequestOrgAccountParams(orgID: String): Map<String, String> {
            // Because orgID is put after the base parameters, it replaces any base entry that uses
            // the same key.
            return createBaseParams().apply {
                put("orgID", orgID)
            }
        }



        fun creatRequestOrgUserAccountParams(
            roleIDs: ArrayList<Int>? = null,
            page: Int,
            pageSize: Int
        ): Map<String, String> {
            return createBaseParams().apply {
                // Null and empty lists both leave the roleIDs key out; a non-empty list becomes
                // one field value through toJson.
                if (!roleIDs.isNullOrEmpty()) {
                    put("roleIDs", roleIDs.toJson())
                }
                // page and pageSize are always sent as decimal text, so page 2 and pageSize 20
                // become "2" and "20".
                put("page", page.toString())
                put("pageSize", pageSize.toString())
            }
        }

        /**
         * 机构成员请求参数，空值不提交
         */
        fun creatRequestOrganizationMembersParams(
            orgID: String? = null,
            orgMemberTypes:String? = null,
            targetUserID:String? = null

            ): Map<String, String> {
            // Each value is added only when it is neither null nor empty. For example, orgID ""
            // with targetUserID "42" gives the base map plus targetUserID only.
            return createBaseParams().apply {
                orgID?.also {
                    if (it.isNotEmpty()) {
                        put("orgID", it)
                    }
                }

                orgMemberTypes?.also {
                    if (it.isNotEmpty()) {
                        put("orgMemberTypes", it)
                    }
                }

                targetUserID?.also {
                    if (it.isNotEmpty()) {
                        put("targetUserID", it)
                    }
                }


            }
        }


    }

    /**
     * 查询机构账户
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/trade/getOrgAccount")
    suspend fun requestOrgAccount(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<OrgAccountBean>>



    /**
     * 获取机构成员列表
     */
    @POST("/biz_hq/edu/user/listStaff")
    @FormUrlEncoded
    suspend fun requestOrgUserAccount(
        @FieldMap params: Map<String, String>
    ): Response<HttpEntity<OrgUserAccountBean>>

}
