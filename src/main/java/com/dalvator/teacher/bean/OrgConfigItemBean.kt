/*
 * Plain immutable record of one organisation configuration entry, in which every one of the seven
 * fields is a non-null string.
 */
package com.dalvator.teacher.bean

data class OrgConfigItemBean(
        val agency_id: String,
        val config_content: String,
        val config_id: String,
        val content_type: String,
        val created_at: String,
        val created_by: String,
        val org_id: String
)
