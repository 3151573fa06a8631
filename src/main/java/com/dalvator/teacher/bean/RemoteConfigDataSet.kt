/*
 * Parses a nullable string to Int, falling back to def, which is -1 by default.
 */
package com.dalvator.teacher.bean

fun String?.ofInt(def :Int =-1):Int{
        return this?.toIntOrNull() ?: def
}
