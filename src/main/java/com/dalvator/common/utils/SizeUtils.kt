package com.dalvator.common.utils

import com.dalvator.common.BaseCommonContext

/**
 * Sizes through the app's context.
 */
object SizeUtils {
    fun dp2px(dp: Float): Int = DisplayUtils.dp2px(BaseCommonContext.appContext, dp)
}
