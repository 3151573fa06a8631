/*
 * Holds a tab's drawables and text colors for its normal and selected states, plus an optional org
 * flag and logo file.
 */
package com.dalvator.teacher.modules.main.tab

import android.graphics.drawable.Drawable
import java.io.File

data class TabItemBean(
    val normalDrawable: Drawable,
    val selectedDrawable: Drawable,
    val tabText: String?,
    val tabTextNormalColor: Int,
    val tabTextSelectedColor: Int,
    val isOrg: Boolean = false,
    val orgLogoFile: File? = null
)
