/*
 * Formats an integer amount for display by dividing it by 100 and applying the app's money_format
 * resource under Locale.CHINA, so 1999 is passed as 19.99.
 */
package com.dalvator.teacher.modules.mine.invite

import com.dalvator.common.extensions.getStringExt
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import java.util.Locale

object MoneyFormatUtils {
    fun moneyFormat(money: Int): String {
        return String.format(
            Locale.CHINA,
            DalvaTorApplication.appContext.getStringExt(R.string.money_format),
            money / 100f
        )
    }
}
