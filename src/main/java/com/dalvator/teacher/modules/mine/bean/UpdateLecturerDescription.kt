/*
 * Bundles images, video strings and text for a lecturer description, each possibly null.
 */
package com.dalvator.teacher.modules.mine.bean

data class UpdateLecturerDescription(var images:List<SelectImgBean>?,var videos:List<String>?,var text:String?)
