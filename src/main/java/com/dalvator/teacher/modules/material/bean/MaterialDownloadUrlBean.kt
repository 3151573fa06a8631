/*
 * Carries a raw material's download URL with its processing state and message.
 */
package com.dalvator.teacher.modules.material.bean

data class MaterialDownloadUrlBean(
        val raw_material_id: String,
        val url: String,
        val process_state: Int,
        val process_state_message: String
)
