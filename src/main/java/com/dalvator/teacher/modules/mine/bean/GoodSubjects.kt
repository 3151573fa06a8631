/*
 * Pairs a subject key string with its id string.
 */
package com.dalvator.teacher.modules.mine.bean

data class GoodSubjects(var key: String, var id: String)
