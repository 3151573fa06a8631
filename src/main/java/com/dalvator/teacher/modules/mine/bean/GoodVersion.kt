/*
 * Pairs a material type id with its display name.
 */
package com.dalvator.teacher.modules.mine.bean

data class GoodVersion(
        val material_type_id: String,
        val material_type_name: String)
