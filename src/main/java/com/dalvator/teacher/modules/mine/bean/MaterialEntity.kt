/*
 * Wraps a list of GoodVersion values as material_types.
 */
package com.dalvator.teacher.modules.mine.bean

data class MaterialEntity(val material_types : List<GoodVersion>)
