/*
 * Holds one drawn shape's settings as a mutable record, where only the ID has no default.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect

/**
 * Equality and hashCode use all nine fields, so changing any var changes both.
 */
data class SCShapeDescription (
	var mDrawShapeID: Long,
	var mNumOfSides: Int = 0,
	var mImageRect: Rect? = null,
	var mImageUrl: String? = null,
	var mImageCode: Int = 0,
	var mVerticalCount: Int = 0,
	var mHorizontalCount: Int = 0,
	var mAngleOne: Float = 0.0f,
	var mAngleTwo: Float = 0.0f
)
