/*
 * Signs a user in either with an SMS verification code or with a password, using the same input
 * field for both depending on the mode flag. Text changes and clicks go through checkBtnEnable and
 * doLogin to the view model, and its loginSuccess, forLogin and failure streams come back into the
 * handle methods. Failures with status 10030 are counted, and the third one stores a per-phone
 * timestamp in KV that blocks password login for ten minutes. The screen also finishes itself when
 * an observer event keyed "KEY_CLOSE_LOGIN_PAGE" arrives.
 */
package com.dalvator.teacher.modules.login

import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.WindowManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.afterTextChanged
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.constants.AppConsts
import com.dalvator.teacher.core.constants.Key
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.android.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity(), ObserverFunction<Any> {
    companion object {
        const val LOGIN_LOG = "LOGIN_LOG"
    }


    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // 全屏显示
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
    override fun layoutId() = R.layout.activity_login

    /**
     * Obtained lazily from Koin through the viewModel() delegate, so it is first created when
     * initViewModel reads it.
     */
    val mViewModel:LoginViewModel by viewModel()

    /**
     * initViewModel runs before initView, so the result observers are attached before any click
     * can start a request.
     */
    override fun initialize() {
        isVCodeLogin = true
        ObservableManager.get().registerObserver("KEY_CLOSE_LOGIN_PAGE", this)
        initViewModel()
        initView()
    }

    private fun initViewModel(){
        with(mViewModel){
            observe(loginSuccess, ::handleLoginSuccess)
            observe(forLogin,::handleGetAuthCodeSuccess)
            observe(failure,::handleFailure)
        }
    }

    /**
     * True means verification-code mode and false means password mode; changeLogin toggles it, and
     * doLogin and checkBtnEnable read it to choose the request and the enable rule.
     */
    private var isVCodeLogin = true
    private fun initView() {
        forgetPasswordTV.beGone()
        vCodeEditText.afterTextChanged { checkBtnEnable() }
        phoneNumberEditText.setOnTextChanged {
            // 手机号内容改变时，去掉其中的空格后再判断长度
            var s = with(phoneNumberEditText) {
                text.toString().replace(" ", "")
            }
            // Spaces are dropped before counting, so "138 0013 8000" counts as 11 characters and
            // enables the code button.
            getVCodeBtn.isEnabled = s.length==11
            checkBtnEnable()
        }
        loginBtn.setNoDoubleClickCallback {
            Logger.d("$LOGIN_LOG login button clicked")
            doLogin()
        }
        getVCodeBtn.setNoDoubleClickCallback {
            // An empty number gets its own prompt; only a non-empty number reaches the
            // exact-length check, which shows its own toast.
            if (getPhoneNumber().isEmpty()) {
                toast("请先输入手机号")
                return@setNoDoubleClickCallback
            }
            if (!checkPhoneNumberAvailable()) {
                return@setNoDoubleClickCallback
            }
            getVCodeBtn.startTickCount()
           showProgress()
            mViewModel.getAuthCode(getPhoneNumber(),"1")
            vCodeEditText.requestFocus()
        }



        privacyCheckBox.setOnClickListener {
            checkBtnEnable()
        }
        privacyTextView.setOnClickListener {
            Navigator.showH5Activity(
                this,
                AppConsts.privacyUrl,
                getString(R.string.privacy_policy)
            )
        }
        userProtocolTextView.setOnClickListener {
            Navigator.showH5Activity(
                this,
                AppConsts.contractUrl,
                getString(R.string.user_agreement)
            )
        }

        forgetPasswordTV.setNoDoubleClickCallback{
            Navigator.changePasswordActivity(this,getPhoneNumber(),false)

      }


        // Each switch clears the field so text typed in one mode is never sent as the credential
        // of the other, and the input type changes between masked text and numbers.
        changeLogin.setNoDoubleClickCallback{
            if (isVCodeLogin){
                //密码登录
                isVCodeLogin = false

                vcodeKey.text = getStringExt(R.string.password_text)
                vCodeEditText.setText("")
                vCodeEditText.hint = "请输入密码"
                getVCodeBtn.beGone()
                loginBtn.text ="登录"
                changeLogin.text ="验证码登录"
                vCodeEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                forgetPasswordTV.beVisible()



            }else{
                //验证码登录
               isVCodeLogin = true


                vcodeKey.text = "验证码"
                vCodeEditText.setText("")
                vCodeEditText.hint = "请输入验证码"
                getVCodeBtn.beVisible()
                loginBtn.text ="登录/注册"
                changeLogin.text ="密码登录"
                forgetPasswordTV.beGone()
                vCodeEditText.inputType = InputType.TYPE_CLASS_NUMBER
            }


        }
    }

    /**
     * Blocks a second login request while one is pending; the two loginBy methods set it and
     * handleFailure and handleLoginSuccess clear it.
     */
    private var isClick = false
    /**
     * Counts status 10030 failures in this activity only, so it starts again at zero whenever the
     * screen is recreated.
     */
    private var mCountOfLoginByPassword = 0
    private fun doLogin() {
        Logger.d("$LOGIN_LOG 点击登录 doLogin")
        if (isClick) {
            Logger.d("$LOGIN_LOG 点击登录 isClick=true return ")
            return
        }
        if (isVCodeLogin) {
            loginByVCode()
        } else {
            // With no stored time the default 0 makes the difference huge, so password login is
            // allowed.
            val passwordErrorTime =
                KV.get(Key.getLoginByPasswordErrorTimeKey(getPhoneNumber()), 0L)
            val curTime = System.currentTimeMillis()
            val durationTime = 600000L
            val durationTimeDiff = curTime - passwordErrorTime
            Logger.d("mPasswordErrorTime $durationTimeDiff  durationTime=$durationTime")
            // Example: an error stored 150000 ms ago gives a difference of 150000, below 600000,
            // so login is refused with 450 s left, shown as 7 minutes 30 seconds.
            if (durationTimeDiff > durationTime) {
                loginByPassword()
            } else {
                //600秒内禁止密码登录
                val diffSeconds = (durationTime - durationTimeDiff) / 1000
                val minutes = diffSeconds / 60
                val  second = diffSeconds % 60

                // Under one full minute only seconds are shown, for example 45 seconds left gives
                // the shorter message.
                if (minutes>0){
                    SingleButtonDialog(this, "", "你已经连续3次密码输入错误，请等待${minutes}分钟${second}秒后再次尝试")
                }else{
                    //不足一分
                    SingleButtonDialog(this, "", "你已经连续3次密码输入错误，请等待${second}秒后再次尝试")
                }

            }
        }

    }

    /**
     * The password is read from the same field as the verification code, through getVCode.
     */
    private fun loginByPassword() {
        showProgress()
        isClick = true
        val phone = getPhoneNumber()
        val password = getVCode()
        mViewModel.loginByPassword(phone,password)
    }

    private fun loginByVCode( ) {
        showProgress()
        isClick = true
        val phone = getPhoneNumber()
        val vCode = getVCode()
        mViewModel.loginByAuthCode(phone,vCode)
    }


    /**
     * isClick is cleared and the progress hidden first, so every failure branch leaves the user
     * able to try again.
     */
    override fun handleFailure(failure: Failure?) {
        isClick = false
        hideProgress()
        // A null failure is treated as a server-side error with a fixed message.
        if (failure  == null) {
            errorTip("服务端异常 请稍候再试")
        } else if(failure is Failure.BusinessError){
        val exception: Failure.BusinessError = failure
            if (exception.statusCode != null) {
                // Status 10030 counts toward the three-failure lockout. The count lives only in
                // this activity and is reset on success or when a lock is recorded. The third
                // failure stores the time under the per-phone key that doLogin reads.
                if (exception.statusCode == 10030) {
                    mCountOfLoginByPassword++;
                    if (mCountOfLoginByPassword == 3) {
                        // 密码登录失败第3次时记录时间
                        KV.set(
                            Key.getLoginByPasswordErrorTimeKey(getPhoneNumber()),
                            System.currentTimeMillis()
                        )
                        mCountOfLoginByPassword = 0
                    }
                }
            }
            // The server message is shown for every business error, including those that only
            // raise the lockout count.
            errorTip(exception.errorMsg ?: "未知错误");
    }else if(failure is Failure.NetworkConnection){
            errorTip("网络异常，请检查网络连接")
        } else{
            errorTip("请求失败")
        }
    }


    private fun errorTip(message:String){
        SingleButtonDialog(this, "", message, "我知道了")
    }

    /**
     * The delivered value is not read; only the arrival of the event matters.
     */
    private fun handleGetAuthCodeSuccess(user:Int?){
        Logger.d("$LOGIN_LOG  获取验证码成功")
        hideProgress()
        toast("验证码发送成功")
    }

    /**
     * A success resets the lockout count before routing to the next screen.
     */
    private fun handleLoginSuccess(user: Boolean?) {
        Logger.d("$LOGIN_LOG  登录成功")
        hideProgress()
        mCountOfLoginByPassword = 0
        isClick = false
        val orgs = LoginManager.orgs

        // Only when individual use is enabled and the user has no organizations does the app pick
        // role "0", clear the stored organization and open the main screen; every other case goes
        // to role switching.
        if (LoginManager.isEnableIndividual()) {
            if (orgs.isNullOrEmpty()) {
                //用户没有加入任何机构，进入个人工作台
                LoginManager.saveSelectRoles("0")
                LoginManager.saveSelectOrgInfo(null)
                Navigator.showMainActivity(this)
            } else {
                Navigator.showSwitchRolesActivity(this)
            }
        }else{
            Navigator.showSwitchRolesActivity(this)
        }


        // The finish is delayed 300 ms, after the next screen has been started.
        Handler(Looper.getMainLooper()).postDelayed({finish()}, 300)
    }




    private fun checkPhoneNumberAvailable(): Boolean {
        val phoneNum = getPhoneNumber()
        // The two bounds together require exactly 11 characters.
        if (phoneNum.length >= 11 && phoneNum.length <= 11) {
            return true
        } else {
            ToastUtils.showToast(R.string.error_wrong_phone_num)
        }

        return false
    }

    /**
     * 检查登录按钮是否可用。
     * 按钮可用的以下情况：
     * 1. 验证码登录状态，手机号码为11位，验证码不为空。
     * 2. 密码登录状态，手机号码为11位，密码最少 6 位。
     * 3. 隐私政策、用户协议必须选中。
     */
    private fun checkBtnEnable() {
        if (isVCodeLogin) {
            loginBtn.isEnabled =
                getPhoneNumber().length == 11
                        && getVCode().isNotEmpty()
                        && privacyCheckBox.isChecked

        } else {
            loginBtn.isEnabled =
                getPhoneNumber().length == 11
                        && getVCode().length >= 6
                        && privacyCheckBox.isChecked

        }

    }

    /**
     * 获取去掉空格后的手机号码
     */
    private fun getPhoneNumber(): String {
        // Only spaces are removed; other separators such as dashes stay and count toward the
        // length.
        return with(phoneNumberEditText) {
            text.toString().replace(" ", "")
        }
    }

    /**
     * 获取验证码 or 密码的编辑框值的方法
     */
    private fun getVCode(): String {
        // trim drops leading and trailing whitespace, so a password with surrounding spaces is
        // sent without them.
        return with(vCodeEditText) {
            text.toString().trim()
        }
    }





    /**
     * Keys other than "KEY_CLOSE_LOGIN_PAGE" are ignored, and the data argument is never read.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_CLOSE_LOGIN_PAGE" -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Matches the registerObserver call in initialize, and runs before super.onDestroy.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

}
