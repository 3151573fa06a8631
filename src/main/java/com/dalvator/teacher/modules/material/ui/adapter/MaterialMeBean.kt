/*
 * Holds one material name as an immutable value.
 */
package com.dalvator.teacher.modules.material.ui.adapter

data class MaterialMeBean(val materialName:String)
