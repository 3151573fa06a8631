/*
 * Collects a phone number and a verification code, requests the code through the shared
 * LoginViewModel, then hands both to the reset-password screen through Navigator. Intent extras
 * read in beforeOnCreate decide whether the phone field is locked or editable. initialize wires
 * the view model observers before the views. Text-change listeners keep the code button and the
 * next button in step with the 11-character phone rule and a non-empty code. The activity also
 * registers with ObservableManager under a fixed key so another screen can close it, and it
 * unregisters in onDestroy.
 */
package com.dalvator.teacher.modules.mine

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.login.LoginViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_change_password.*
import org.koin.android.viewmodel.ext.android.viewModel

class ChangePasswordActivity : BaseActivity(), ObserverFunction<Any> {

    companion object {
        const val KEY_PHONE_NUMBER = "key_phone_number"
        const val KEY_IS_RESET_PASSWORD = "key_is_reset_password"
    }

    val mViewModel by viewModel<LoginViewModel>()

    private var mPhoneNumber: String? = null

    /**
     * Defaults to true, so an intent without the extra opens in the locked reset mode.
     */
    private var mIsResetPassword = true

    override fun beforeOnCreate() {
        super.beforeOnCreate()

        // Registered before any view exists, so the finish signal can arrive at any point in the
        // page's life; this is paired with removeObserver in onDestroy.
        ObservableManager.get().registerObserver("key_finish_change_passowd_page", this)

        mPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER)
        mIsResetPassword = intent.getBooleanExtra(KEY_IS_RESET_PASSWORD, true)
    }

    override fun layoutId(): Int {
        return R.layout.activity_change_password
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

        // In reset mode the number comes from the intent, can't be edited, and its clear icon
        // stays hidden.
        if (mIsResetPassword) {
            changePasswordTitleTV.setText("修改密码")
            phoneNumberEditText.isEnabled = false
            phoneNumberEditText.setIsAlwaysHideClose(true)
        } else {
            changePasswordTitleTV.setText("忘记密码")
            phoneNumberEditText.isEnabled = true
            phoneNumberEditText.setIsAlwaysHideClose(false)
        }

        phoneNumberEditText.setText(mPhoneNumber)
        // Puts the cursor after the prefilled number; a missing or spaces-only extra skips this
        // because getPhoneNumber strips spaces.
        if (getPhoneNumber().isNotEmpty()) {
            phoneNumberEditText.setSelection((mPhoneNumber ?: "").length)
        }
        // Spaces are removed before the length check, so "138 0013 8000" counts as 11 characters
        // and enables the code button.
        phoneNumberEditText.setOnTextChanged {
            val phoneNumber = getPhoneNumber()
            getVCodeBtn.isEnabled = phoneNumber.length == 11
            checkButtonEnable()
        }
        vCodeEditText.setOnTextChanged {
            checkButtonEnable()
        }

        // The listeners are attached after setText, so a valid prefilled number needs this
        // explicit check to enable the code button.
        if (checkPhoneNumber()) {
            getVCodeBtn.isEnabled = true
        }

        getVCodeBtn.setNoDoubleClickCallback {
            doGetVCode()
        }

        // Phone and code are passed on as typed, with spaces removed.
        nextBtn.setNoDoubleClickCallback {
            Navigator.resetPasswordActivity(
                this,
                getPhoneNumber(),
                getVCode()
            )
        }
    }

    private fun initViewModel() {
        observe(mViewModel.forLogin) { handleGetAuthCodeSuccess(it) }

        observe(mViewModel.failure) { handleFailure(it) }
    }

    /**
     * The toast branch runs only if the button is clicked while the number isn't 11 characters.
     */
    private fun doGetVCode() {
        if (checkPhoneNumber()) {
            mViewModel.getAuthCode(getPhoneNumber(), "3")
        } else {
            toast("请输入正确的手机号")
        }
    }

    private fun getPhoneNumber(): String {
        return phoneNumberEditText.text.toString().replace(" ", "")
    }

    private fun checkPhoneNumber(): Boolean {
        return getPhoneNumber().length == 11
    }

    private fun getVCode(): String {
        return vCodeEditText.text.toString().replace(" ", "")
    }

    private fun checkVCode(): Boolean {
        return getVCode().isNotEmpty()
    }

    private fun checkButtonEnable() {
        nextBtn.isEnabled = checkPhoneNumber() && checkVCode()
    }

    /**
     * A null failure shows a server-error toast. Business errors show their message in a dialog,
     * with fallback text when errorMsg is null.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        when (failure) {
            null -> {
                this.toast("服务端异常 请稍候再试")
            }
            is Failure.BusinessError -> {
                SingleButtonDialog(this, "", failure.errorMsg ?: "未知错误", "知道了")
            }
            is Failure.NetworkConnection -> {
                SingleButtonDialog(this, "", "网络异常，请检查网络连接", "知道了")
            }
            else -> {
                this.toast("请求失败")
            }
        }
    }

    /**
     * The forLogin value is ignored. The button stays disabled while startTickCount runs, and
     * focus moves to the code field.
     */
    private fun handleGetAuthCodeSuccess(forLogin: Int?) {
        hideProgress()
        toast("验证码已发送")
        getVCodeBtn.isEnabled = false
        getVCodeBtn.startTickCount()
        vCodeEditText.requestFocus()
    }

    /**
     * Only the key registered in beforeOnCreate closes the page; other keys and the data are
     * ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_finish_change_passowd_page" -> {
                finish()
            }
        }
    }

    /**
     * Unregisters so ObservableManager stops holding this activity once it is destroyed.
     */
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }
}
