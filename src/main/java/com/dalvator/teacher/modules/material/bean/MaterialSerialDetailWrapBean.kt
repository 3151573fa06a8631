/*
 * Wraps the serial detail read from the "material_serial" key, null when absent.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName

data class MaterialSerialDetailWrapBean(
    @SerializedName("material_serial")
    var materialSerialBean: MaterialSerialDetailBean?
)
