/*
 * Mutable pair of a string key and a string id.
 */
package com.dalvator.teacher.modules.mine.bean

data class City(
        var key: String,
        var id: String
)
