/*
 * Handles login, verification-code, invitation-code and password-reset requests. Each public
 * method sends one UserService call through httpRequest and reports the outcome by setting one of
 * the LiveData fields below, or by passing it to handleFailure. The three login methods store the
 * response with LoginManager.saveLoginInfo and all set loginSuccess. When LoginManager says an
 * invite code is still needed, postInviteCode reads install data from OpenInstall and passes its q
 * value to updateInvitationCode. verifyCode is the only request whose failure is published on its
 * own LiveData instead of going to handleFailure.
 */
package com.dalvator.teacher.modules.login

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppInstallAdapter
import com.fm.openinstall.model.AppData
import com.google.gson.Gson
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager

/**
 *
 * @desc    登录 ViewModel
 */
class LoginViewModel(
    private val service: UserService
) : BaseViewModel() {

    var loginSuccess = MutableLiveData<Boolean>() // 登录成功，是否需要展示填写邀请码
    val verifyCodeSuccess = MutableLiveData<NoData>() // 验证成功， 信息 msg
    val verifyCodeFailure = MutableLiveData<Failure>() // 验证失败，错误信息
    var forLogin = MutableLiveData<Int>() // 验证码注册or登录
    var updateInvitationCode = MutableLiveData<NoData>() // 邀请码提交成功 data
    val resetPasswordSuccess = MutableLiveData<Any>() // 设置登录密码成功

    /**
     * 获取验证码
     */
    fun getAuthCode(phoneNumber: String, smsTemplate: String) {
        httpRequest({
            service.getAuthCode(phoneNumber, smsTemplate)
        }, {
            // forLogin gets the response's forLogin value, or null when the response itself is
            // null, so observers must cope with a null value.
            forLogin.value = it?.forLogin
        }, {
            handleFailure(it)
        })
    }

    /**
     * 验证码登录
     */
    fun loginByAuthCode(phoneNumber: String, authCode: String) {
        httpRequest({
            service.loginByAuthCode(phoneNumber, authCode)
        }, {
            // false marks this as a non-token login, while loginByToken passes true.
            LoginManager.saveLoginInfo(it, false)
            // 需要时提交邀请码
            if (LoginManager.isNeedPostInviteCode()) {
                postInviteCode()
            }
            ShareHelper.onProfileSignIn(LoginManager.userId)
            // 延迟 100ms 通知登录结果
            Handler(Looper.getMainLooper()).postDelayed({
                loginSuccess.value = it?.isShowInvitationInput() ?: false
            }, 100)
        }, {
            handleFailure(it)
        })
    }

    /**
     * 密码登录
     */
    fun loginByPassword(phoneNumber: String, password: String) {
        httpRequest({
            service.loginByPassword(phoneNumber, password)
        }, {
            LoginManager.saveLoginInfo(it, false)
            // 需要时提交邀请码
            if (LoginManager.isNeedPostInviteCode()) {
                postInviteCode()
            }
            ShareHelper.onProfileSignIn(LoginManager.userId)
            // Unlike loginByAuthCode, the result is set at once, without the 100 ms delay.
            loginSuccess.value = it?.isShowInvitationInput() ?: false
        }, {
            handleFailure(it)
        })
    }

    /**
     * Token 登录
     */
    fun loginByToken(phoneNumber: String, userId: String, token: String) {
        httpRequest({
            service.loginByToken(phoneNumber, userId, token)
        }, {
            // true marks a token login. Unlike the other login paths, this one does not call
            // ShareHelper.onProfileSignIn.
            LoginManager.saveLoginInfo(it, true)
            if (LoginManager.isNeedPostInviteCode()) {
                postInviteCode()
            }
            // Token login always reports true, so the invitation-input flag from the response is
            // never consulted here.
            loginSuccess.value = true
        }, {
            handleFailure(it)
        })
    }

    /**
     * 校验验证码
     */
    fun verifyCode(phoneNumber: String, authCode: String) {
        httpRequest({
            service.verifyCode(phoneNumber, authCode)
        }, {
            verifyCodeSuccess.value = it
        }, {
            // Failures go to verifyCodeFailure instead of handleFailure, so observers of that
            // LiveData receive the Failure object directly.
            verifyCodeFailure.value = it
        })
    }

    /**
     * 更新邀请码
     */
    fun updateInvitationCode(invitationCode: String) {
        httpRequest({
            service.updateInvitationCode(invitationCode)
        }, {
            Logger.e("updateInvitationCode ,success  $it")
            updateInvitationCode.value = it
        }, {
            // A failure is logged and passed to handleFailure.
            Logger.e("updateInvitationCode ,fail  $it")
            handleFailure(it)
        })
    }

    /**
     * openInstall 获取邀请码
     */
    internal fun postInviteCode() {
        OpenInstall.getInstall(object : AppInstallAdapter() {
            override fun onInstall(appData: AppData) {
                // appData.data is parsed as JSON into InstallBean. When the parsed object or its q
                // is null, no invitation code is submitted.
                val installData = Gson().fromJson(appData.data, InstallBean::class.java)
                Logger.d("OpenInstall , getInstall : installData = $appData" + "   q =   ${installData?.q}")

                installData?.q?.run {
                    updateInvitationCode(this)
                }
            }
        })
    }

    /**
     * 设置密码
     */
    fun resetPassword(mobilePhone: String, vCode: String, password: String) {
        httpRequest({
            service.resetPassword(mobilePhone, vCode, password)
        }, {
            // resetPasswordSuccess is typed Any, so the response is published exactly as the
            // service returns it.
            resetPasswordSuccess.value = it
        }, {
            handleFailure(it)
        })
    }
}
