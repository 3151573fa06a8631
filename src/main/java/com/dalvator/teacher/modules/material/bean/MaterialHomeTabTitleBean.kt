/*
 * Holds a tab title with its starting list position and selection state.
 */
package com.dalvator.teacher.modules.material.bean

data class MaterialHomeTabTitleBean(var title: String?,//标题
                                    var startPosition: Int = 0,//列表中开始的位置
                                    var isSelect: Boolean = false
)
