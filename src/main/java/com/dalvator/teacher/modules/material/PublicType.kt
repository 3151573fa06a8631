/*
 * Visibility codes for a material, held as strings: private or public.
 */
package com.dalvator.teacher.modules.material

object PublicType {
    const val PRIVATE = "0"      //私有
    const val PUBLIC = "1"       //公开
}
