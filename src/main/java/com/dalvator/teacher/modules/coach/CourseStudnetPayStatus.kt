/*
 * Maps a student's integer pay status to the icon, background, label text and styling used to show
 * it on a course roster. Each helper works on its own from the raw status, and only the icon
 * helper also uses the bystand flag, only for codes outside the six known constants. The TextView
 * helper hides the badge for no-pay, bystand and unknown codes instead of styling it.
 */
package com.dalvator.teacher.modules.coach

import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R

/**
 * 学生支付状态
 */
object CourseStudnetPayStatus {

    //2免学费
    const val STATUS_FREE = 2
    //3需要支付学费
    const val STATUS_NEED_TO_PAY = 3
    //4已支付学费
    const val STATUS_PAYED = 4
    //5家长身份
    const val STATUS_PARENT = 5

    //1无需支付学费
    const val STATUS_NO_NEED_PAY = 1
    //0无需支付学费 + 旁听
    const val STATUS_NO_NEED_PAY_BYSTAND = 0


    /**
     * Known codes pick a fixed icon, so isBystand matters only in the else branch; for example
     * status 7 with isBystand true gives the bystand icon, while status 0 gives it whatever the
     * flag is.
     */
    fun getBgDrawableByStatus(status: Int, isBystand: Boolean): Int {
        val drawableId: Int = when (status) {
            STATUS_FREE -> {
                R.drawable.ic_student_type_normal_free
            }
            STATUS_NEED_TO_PAY -> {
                R.drawable.ic_student_type_normal_unpayed
            }
            STATUS_PAYED -> {
                R.drawable.ic_student_type_normal_payed
            }
            STATUS_PARENT -> {
                R.drawable.ic_student_type_parent
            }
            STATUS_NO_NEED_PAY -> {
                R.drawable.ic_student_type_normal_free
            }
            STATUS_NO_NEED_PAY_BYSTAND -> {
                R.drawable.ic_student_type_bystand
            }
            else -> {
                if (isBystand) {
                    R.drawable.ic_student_type_bystand
                } else {
                    R.drawable.ic_student_type_normal
                }
            }
        }
        return drawableId
    }

    fun getBgByStatus(status: Int): Int {
        // Starts as a color resource and is replaced by a drawable only for codes 2, 3, 4 and 1,
        // so parent, bystand and unknown codes get the plain foreground color.
        var statusBg = R.color.color_foreground
        when (status) {
            STATUS_FREE -> statusBg = R.drawable.bg_student_pay_status_free
            STATUS_NEED_TO_PAY -> statusBg = R.drawable.bg_student_pay_status_need_to_pay
            STATUS_PAYED -> statusBg = R.drawable.bg_student_pay_status_payed
            STATUS_NO_NEED_PAY -> statusBg = R.drawable.bg_student_pay_status_free
        }
        return statusBg
    }

    /**
     * Codes 2 and 1 share the free label; any other code, including parent and bystand, yields an
     * empty string.
     */
    fun getTextByStatus(status: Int): String {
        val statusStr = when (status) {
            STATUS_FREE -> "免学费"
            STATUS_NEED_TO_PAY -> "待支付"
            STATUS_PAYED -> "已支付"
            STATUS_NO_NEED_PAY -> "免学费"
            else -> {
                ""
            }
        }
        return statusStr
    }

    /**
     * Visible branches call beVisible before styling, so a TextView hidden by an earlier call with
     * a no-pay status is shown again.
     */
    fun setBgDrawableByStatus(status: Int, isBystand: Boolean, stateTV: TextView) {
        when (status) {
            STATUS_FREE -> {
                stateTV.beVisible()
                stateTV.text = "免学费"
                stateTV.setTextColorRes(R.color.blue_4bc54d)
                stateTV.setBackgroundResource(R.drawable.bg_4bc54d_border)
            }
            STATUS_NEED_TO_PAY -> {
                stateTV.beVisible()
                stateTV.text = "待付费"
                stateTV.setTextColorRes(R.color.red_f5222d)
                stateTV.setBackgroundResource(R.drawable.bg_f5222d_border)
            }
            STATUS_PAYED -> {
                stateTV.beVisible()
                stateTV.text = "已付费"
                stateTV.setTextColorRes(R.color.color_text_999999)
                stateTV.setBackgroundResource(R.drawable.bg_999999_border)
            }
            STATUS_NO_NEED_PAY -> {
                stateTV.beGone()
            }
            STATUS_NO_NEED_PAY_BYSTAND -> {
                stateTV.beGone()
            }
            else -> {
                stateTV.beGone()
            }
        }
    }
}
