/*
 * Declares the Retrofit endpoints for creating, editing, renaming, deleting and listing classes.
 * Each endpoint is a form-encoded POST whose whole body comes from one string map, and each has a
 * companion builder that produces that map. Callers build the map with the matching builder and
 * pass it to the suspend method, and Retrofit sends each entry as a form field. Every builder
 * starts from TeacherBaseApi.createBaseParams() and then adds its own keys, so those keys replace
 * any base entry with the same name. Optional arguments that are null or empty are left out rather
 * than sent blank.
 */
package com.dalvator.teacher.modules.mine.addressbook.myclass

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.core.di.TeacherBaseApi
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ClassApi {


    /**
     * 管理端 班级管理 创建班级
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/createClass")
    suspend fun requestCreateClass(@FieldMap params: MutableMap<String, String>): Response<HttpEntity<ClassBriefBean>>


    /**
     * 管理端 班级管理 编辑班级信息
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/editClassMembers")
    suspend fun requestEditClassMembers(@FieldMap params: MutableMap<String, String>): Response<HttpEntity<Any>>


    /**
     * 管理端 班级管理 修改班级名称
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/updateClass")
    suspend fun requestUpdateClass(@FieldMap params: MutableMap<String, String>): Response<HttpEntity<Any>>

    /**
     * 管理端 班级管理 删除班级
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/deleteClass")
    suspend fun requestDeleteClass(@FieldMap params: MutableMap<String, String>): Response<HttpEntity<Any>>

    /**
     * 管理端 班级管理 班级列表
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/getClasses")
    suspend fun requestAllMyClass(@FieldMap params: MutableMap<String, String>): Response<HttpEntity<ClassListBean>>


    /**
     * The builders live on the companion so ClassService can call them as
     * ClassApi.requestXxxParams without an instance.
     */
    companion object {


        private fun createBaseParams(): MutableMap<String, String> {
            return TeacherBaseApi.createBaseParams()
        }


        // Example: orgId "7", className "A" and both optional IDs null give the base keys plus
        // orgID and className only.
        fun requestCreateClassParams(
                orgId: String,
                className: String,
                lecturerTeacherID: String? = null,
                studentIDs: String? = null
        ): MutableMap<String, String> {
            return createBaseParams().apply {
                put("orgID", orgId)
                put("className", className)
                // isNullOrEmpty also smart-casts the nullable argument to String, which is what
                // lets put accept it.
                if (!lecturerTeacherID.isNullOrEmpty()) {
                    put("lecturerTeacherID", lecturerTeacherID)
                }
                if (!studentIDs.isNullOrEmpty()) {
                    put("studentIDs", studentIDs)
                }
            }
        }


        // All three values are required and sent as given; the format of classMembers is not
        // checked or changed here.
        fun requestEditClassMembersParams(
                orgId: String,
                classId: String,
                classMembers: String
        ): MutableMap<String, String> {
            return createBaseParams().apply {
                put("orgID", orgId)
                put("classID", classId)
                put("classMembers", classMembers)
            }
        }


        // When className is null or empty, the request carries only orgID and classID on top of
        // the base keys.
        fun requestUpdateClassParams(
                orgId: String,
                classId: String,
                className: String? = null
        ): MutableMap<String, String> {
            return createBaseParams().apply {
                put("orgID", orgId)
                put("classID", classId)
                if (!className.isNullOrEmpty()) {
                    put("className", className)
                }
            }
        }


        // The caller's classIds string goes out unchanged under the plural key classIDs.
        fun requestDeleteClassParams(
                orgId: String,
                classIds: String
        ): MutableMap<String, String> {
            return createBaseParams().apply {
                put("orgID", orgId)
                put("classIDs", classIds)

            }
        }

        fun requestAllMyClassParams(
                orgId: String,
                withUid: Boolean,
                classId: String? = null,
                includeAllClasses: String? = null
        ): MutableMap<String, String> {
            return createBaseParams().apply {
                put("orgID", orgId)
                // withUID is always sent, unlike the optional keys below; for example, false with
                // null classId gives orgID plus withUID "0".
                if (withUid) {
                    put("withUID", "1")
                } else {
                    put("withUID", "0")
                }
                if (!classId.isNullOrEmpty()) {
                    put("classID", classId)
                }
                if (!includeAllClasses.isNullOrEmpty()) {
                    put("includeAllClasses", includeAllClasses)
                }
            }
        }
    }
}
