/*
 * Carries a share link, and Gson matches the field name link_url directly.
 */
package com.dalvator.teacher.modules.material.bean

data class MaterialShareBean(val link_url:String)
