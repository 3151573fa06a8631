package com.dalvator.common.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dalvator.common.BaseCommonContext

object ClipboardUtils {

    /**
     * The service WeChat account that teachers are asked to add (to recharge, for help).
     */
    private const val TEACHER_WX_CODE = "example_contact_id"

    fun setClipboardText(text: String?) {
        val manager = BaseCommonContext.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return
        manager.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }

    fun copy51TeacherWXCode() = setClipboardText(TEACHER_WX_CODE)
}
