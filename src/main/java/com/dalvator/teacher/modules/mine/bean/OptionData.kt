/*
 * Pairs a display name with a value; selected starts false.
 */
package com.dalvator.teacher.modules.mine.bean

data class OptionData(var name:String,var value:String, var selected:Boolean=false)
