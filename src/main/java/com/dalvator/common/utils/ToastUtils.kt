/*
 * Shows a toast from either literal text or a string resource id, both built on
 * BaseCommonContext.appContext and shown through ShadowToast, with short duration by default.
 */
package com.dalvator.common.utils

import android.widget.Toast
import com.didiglobal.booster.instrument.ShadowToast
import com.dalvator.common.BaseCommonContext

object ToastUtils {

    fun showToast(msg: String, length: Int = Toast.LENGTH_SHORT) {
        // Built from the application context, so callers need no Activity reference.
        val toast = Toast.makeText(BaseCommonContext.appContext, msg, length)
        ShadowToast.show(toast)
    }

    /**
     * msgId is read as a string resource id, so a number that names no resource fails when
     * Toast.makeText looks up the text.
     */
    fun showToast(msgId: Int, length: Int = Toast.LENGTH_SHORT) {
        val toast = Toast.makeText(BaseCommonContext.appContext, msgId, length)
        ShadowToast.show(toast)
    }

}
