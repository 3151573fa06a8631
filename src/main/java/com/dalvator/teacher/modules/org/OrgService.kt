/*
 * Wraps OrgApi so each method builds its form map with the matching OrgApi factory and forwards it
 * to the endpoint, returning the raw Retrofit Response.
 */
package com.dalvator.teacher.modules.org

import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.Retrofit

class OrgService(
    private val retrofit: Retrofit
) {
    /**
     * The Retrofit proxy is created on first use and reused for every later request.
     */
    private val courseApi : OrgApi by lazy {
        retrofit.create(OrgApi::class.java)
    }

    suspend fun requestOrgAccount( orgID: String): Response<HttpEntity<OrgAccountBean>>{
        val params = OrgApi.creatRequestOrgAccountParams(orgID)
        return courseApi.requestOrgAccount(params)
    }

    suspend fun requestOrgUserAccount( roleIDs: ArrayList<Int>?=null,
                                       page: Int,
                                       pageSize: Int ): Response<HttpEntity<OrgUserAccountBean>>{
        val params = OrgApi.creatRequestOrgUserAccountParams(roleIDs, page, pageSize)
        return courseApi.requestOrgUserAccount(params)
    }
}
