/*
 * Holds an image resource id and a tip string together as one value.
 */
package com.dalvator.teacher.modules.tool

data class VideoListEmpty(val imgRes:Int,val tipStr:String)
