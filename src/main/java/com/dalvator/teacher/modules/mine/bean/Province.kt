/*
 * Pairs a key with an id, both kept as strings.
 */
package com.dalvator.teacher.modules.mine.bean

data class Province(var key:String,var id:String)
