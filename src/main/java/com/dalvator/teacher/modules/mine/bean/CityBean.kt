/*
 * Read-only pair of an integer id and a string key.
 */
package com.dalvator.teacher.modules.mine.bean

data class CityBean(
        val id: Int,
        val key: String
)
