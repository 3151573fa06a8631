/*
 * A category title row whose typeText the adapter shows in its title layout.
 */
package com.dalvator.teacher.modules.live.panels.shape

data class SCShapeTypeBean(val typeText: String)
