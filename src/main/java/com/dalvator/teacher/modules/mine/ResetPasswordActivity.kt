/*
 * Lets a user set a new password after phone verification, using the phone number and verification
 * code passed in through the launching intent. Those two values are read in beforeOnCreate, before
 * initialize wires the views, so they are set before any confirm tap can send them. Edits to
 * either password field re-check whether the confirm button is enabled. A tap compares the two
 * passwords and then hands the request to LoginViewModel. The result returns through the two
 * observers registered in initViewModel.
 */
package com.dalvator.teacher.modules.mine

import android.os.Handler
import android.os.Looper
import android.text.InputType

import cn.infir.android.ktx.core.view.onClick

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.hideSoftInput
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.isIncludeDigital
import com.dalvator.common.extensions.isIncludeLowercaseLetter
import com.dalvator.common.extensions.isIncludeUppercaseLetter
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.login.LoginViewModel

import kotlinx.android.synthetic.main.activity_reset_password.*

import org.koin.android.viewmodel.ext.android.viewModel

class ResetPasswordActivity : BaseActivity() {

    val mViewModel: LoginViewModel by viewModel()
    /**
     * Set in beforeOnCreate from the intent extra under KEY_PHONE_NUMBER and read on confirm;
     * reading it before beforeOnCreate runs throws because it is lateinit.
     */
    private lateinit var mPhoneNumber: String
    private lateinit var mVCode: String

    companion object {
        /**
         * Extra keys callers must fill when starting this activity; beforeOnCreate reads both.
         */
        const val KEY_PHONE_NUMBER = "key_phone_number"
        const val KEY_V_CODE = "key_v_code"
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Runs before initialize, so both lateinit fields are set before the confirm handler can
        // use them.
        mPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER)
        mVCode = intent.getStringExtra(KEY_V_CODE)
    }

    override fun layoutId(): Int {
        return R.layout.activity_reset_password
    }

    override fun enableSwipeBack(): Boolean {
        return true
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
    }

    private fun initView() {
        titleLayout.setOnBackClickListener {
            finish()
        }
        // The tag holds the show-password state, with false meaning masked; comparing with == true
        // treats a missing tag as masked too.
        eyeBtn1.tag = false
        eyeBtn1.onClick {
            if (eyeBtn1.tag == true) {
                eyeBtn1.tag = false
                // The text class combined with the password variation masks input; the
                // visible-password variation alone shows it as plain text.
                passwordEditText1.inputType =
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                eyeBtn1.setImageResource(R.drawable.icon_eye_close)
            } else {
                eyeBtn1.tag = true
                passwordEditText1.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                eyeBtn1.setImageResource(R.drawable.icon_eye_open)
            }
            // Moves the cursor back to the end of the typed text after the input type changes.
            passwordEditText1.setSelection(getPassword1().length)
        }

        // Same toggle as the first field, for the confirmation field.
        eyeBtn2.tag = false
        eyeBtn2.onClick {
            if (eyeBtn2.tag == true) {
                eyeBtn2.tag = false
                passwordEditText2.inputType =
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                eyeBtn2.setImageResource(R.drawable.icon_eye_close)
            } else {
                eyeBtn2.tag = true
                passwordEditText2.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                eyeBtn2.setImageResource(R.drawable.icon_eye_open)
            }
            passwordEditText2.setSelection(getPassword2().length)
        }

        // Editing either field re-runs the enable check, so the button follows both inputs.
        passwordEditText2.afterTextChanged {
            checkButtonEnable()
        }
        passwordEditText1.afterTextChanged {
            checkButtonEnable()
        }

        // Hides the keyboard and clears any old error first; on a mismatch it shows the inline
        // error and a toast, and stops before any request.
        confirmButton.setNoDoubleClickCallback {
            passwordEditText2.hideSoftInput()
            errorTip.beGone()
            if (getPassword1() != getPassword2()) {
                errorTip.text = "两次密码不一致，请重新输入"
                errorTip.beVisible()
                toast("两次输入的密码不一致")
                return@setNoDoubleClickCallback
            }
            // The outcome arrives asynchronously through the observers registered in
            // initViewModel.
            mViewModel.resetPassword(mPhoneNumber, mVCode, getPassword1())
        }
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.resetPasswordSuccess, ::handleResetPassword)
    }

    private fun checkButtonEnable() {
        // Both passwords must be 8 to 32 characters, but only the first is checked for character
        // types; equality is checked on tap. Example: "abc12345" has length 8, a digit and a
        // lowercase letter, so it passes, while "ABCDEFGH" has no digit and keeps the button
        // disabled.
        var isTwoLength = getPassword1().length >= 8 && getPassword1().length <= 32
                && getPassword2().length >= 8 && getPassword2().length <= 32
        var isContainNumber = getPassword1().isIncludeDigital()
        var containLower = getPassword1().isIncludeLowercaseLetter()
        var containUpper = getPassword1().isIncludeUppercaseLetter()
        confirmButton.isEnabled = isTwoLength && isContainNumber && (containLower || containUpper)
    }

    private fun getPassword1() = passwordEditText1.text.toString()

    private fun getPassword2() = passwordEditText2.text.toString()

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        // A null failure, a BusinessError without text, a network failure and any other failure
        // each get their own dialog message. Only a BusinessError with text is shown inline in
        // errorTip.
        when (failure) {
            null -> {
                SingleButtonDialog(this, "", "服务端异常请稍候再试", "知道了")
            }
            is Failure.BusinessError -> {
                if (failure.errorMsg.isNullOrEmpty()) {
                    SingleButtonDialog(this, "", "未知错误", "知道了")
                } else {
                    errorTip.beVisible()
                    errorTip.text = failure.errorMsg.toString()
                }
            }
            is Failure.NetworkConnection -> {
                SingleButtonDialog(this, "", "网络异常，请检查网络连接", "知道了")
            }
            else -> {
                SingleButtonDialog(this, "", "请求失败", "知道了")
            }
        }
    }

    /**
     * The payload is ignored. The success notifies observers under its key, then finishes after a
     * 50 ms post on the main looper.
     */
    private fun handleResetPassword(bean: Any?) {
        hideProgress()
        toast("密码修改成功")
        ObservableManager.get().notify("key_finish_change_passowd_page", 0)
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 50)
    }
}
