/*
 * Pairs a page number with a page size, compared by value.
 */
package com.dalvator.teacher.modules.material.bean

data class Page(
    var page: Int,
    var pageSize: Int
)
