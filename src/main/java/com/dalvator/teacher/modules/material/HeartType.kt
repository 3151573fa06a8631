/*
 * String flags for whether an item is liked: "1" yes, "0" no.
 */
package com.dalvator.teacher.modules.material

object HeartType {
    const val YES = "1"//已点赞
    const val NO = "0"//无点赞
}
