/*
 * Holds one organization member entry; every field is nullable, so readers must handle missing
 * values.
 */
package com.dalvator.teacher.modules.org

data class OrgUser(
    val avatar: String?,
    val campus_name: String?,
    val phone_number: String?,
    val role_name: String?,
    val sex: String?,
    val staff_type: String?,
    val state: String?,
    val user_nick_name: String?,
    val user_id: String?
)
