/*
 * Wraps ClassApi so callers pass plain arguments instead of form maps. Each method builds the map
 * with the matching ClassApi companion builder, then awaits the Retrofit call. The Retrofit
 * instance is supplied from outside; the ClassApi proxy is created from it on first use and then
 * reused. Results come back as raw Response objects, so HTTP status and body checks are left to
 * the caller.
 */
package com.dalvator.teacher.modules.mine.addressbook.myclass

import com.dalvator.common.platform.http.HttpEntity
import retrofit2.Response
import retrofit2.Retrofit

class ClassService constructor(private val retrofit: Retrofit) {

    /**
     * by lazy is synchronized by default, so concurrent first calls still create only one proxy.
     */
    private val api: ClassApi by lazy {
        retrofit.create(ClassApi::class.java)
    }

    /**
     * 管理端 班级管理 创建班级
     */

    suspend fun requestCreateClass(orgId: String, className: String, lecturerTeacherID: String? = null, studentIDs: String? = null): Response<HttpEntity<ClassBriefBean>> {
        val params: MutableMap<String, String> = ClassApi.requestCreateClassParams(orgId,className,lecturerTeacherID,studentIDs)
        return api.requestCreateClass(params)
    }

    /**
     * 管理端 班级管理 编辑班级信息
     */

    suspend fun requestEditClassMembers(orgId: String, classId: String, classMembers: String): Response<HttpEntity<Any>> {
        val params: MutableMap<String, String> = ClassApi.requestEditClassMembersParams(orgId,classId,classMembers)
        return api.requestEditClassMembers(params)
    }


    /**
     * 管理端 班级管理 修改班级名称
     */
    suspend fun requestUpdateClass(orgId: String, classId: String, className: String? = null): Response<HttpEntity<Any>> {
        val params: MutableMap<String, String> = ClassApi.requestUpdateClassParams(orgId,classId,className)
        return api.requestUpdateClass(params)
    }


    /**
     * 管理端 班级管理 删除班级
     */
    suspend fun requestDeleteClass(orgId: String, classIds: String): Response<HttpEntity<Any>> {
        val params: MutableMap<String, String> = ClassApi.requestDeleteClassParams(orgId,classIds)
        return api.requestDeleteClass(params)
    }


    /**
     * 全部班级列表
     */
    suspend fun requestAllMyClass(orgId: String, withUid: Boolean, classId: String? = null, includeAllClasses: String? = null): Response<HttpEntity<ClassListBean>> {
        // withUid always becomes withUID "1" or "0"; classId and includeAllClasses are sent only
        // when non-empty.
        val params: MutableMap<String, String> = ClassApi.requestAllMyClassParams(orgId,withUid, classId, includeAllClasses)
        return api.requestAllMyClass(params)
    }


}
