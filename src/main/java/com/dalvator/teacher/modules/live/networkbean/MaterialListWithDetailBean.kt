/*
 * Wraps a count with a list of materials, both nullable.
 */
package com.dalvator.teacher.modules.live.networkbean

data class MaterialListWithDetailBean(
        var count: Int?,
        var materials: ArrayList<MaterialDetailBean>?
)
