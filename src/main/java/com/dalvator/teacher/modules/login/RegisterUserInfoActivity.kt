/*
 * Collects an invite code and submits it through LoginViewModel, then moves on to the main
 * activity. initialize reads the IS_FROM_MINE extra once, and that flag decides both title bar
 * visibility and which path the Next button takes. When it is false the screen opens the main
 * activity and closes right away, so the view model's success and failure callbacks never act.
 * When it is true the screen waits for the result, moving on only on success and showing errors
 * only on that path.
 */
package com.dalvator.teacher.modules.login

import android.os.Handler
import android.os.Looper
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.platform.observe.ObservableManager
import kotlinx.android.synthetic.main.activity_register_user_info.*
import org.koin.android.viewmodel.ext.android.getViewModel

class RegisterUserInfoActivity : BaseActivity() {
    private var isFromMine  = false

    val mViewModel: LoginViewModel by lazy { getViewModel<LoginViewModel>() }
    companion object {
        const val IS_FROM_MINE = "is_from_mine"
    }
    override fun layoutId(): Int {
        return R.layout.activity_register_user_info
    }

    override fun initialize() {
        // A missing extra defaults to false, which selects the path that navigates straight away.
        isFromMine = intent.getBooleanExtra(IS_FROM_MINE,false)
        if (isFromMine){
            titleBar.beVisible()
        }else{
            titleBar.beGone()
        }
        initViewModel()
        initView()
    }

    private fun initViewModel() {
        observe(mViewModel.updateInvitationCode, ::getInviteCodeSuccess)
        observe(mViewModel.failure, ::handleFailure)
    }
    private fun initView(){
        titleTextView.text = "填写邀请码"
        closeBtn.setNoDoubleClickCallback {
                finish()
        }
        nextButton.setNoDoubleClickCallback {
            // A blank entry is trimmed to empty and skips the request, but the close-login notice
            // and, when not from mine, the navigation below still run.
            if (getInviteCode().length>0){
                mViewModel.updateInvitationCode(getInviteCode())
            }

            // Close the login page shortly after submitting
            Handler(Looper.getMainLooper()).postDelayed({
                ObservableManager.get().notify("KEY_CLOSE_LOGIN_PAGE",0)
            },1000)
            // On this path the screen leaves at once without waiting for the request result, and
            // the delayed notice still fires one second after finish.
            if (!isFromMine){
                Navigator.showMainActivity(this)
                finish()
            }
        }
    }
    private fun getInviteCodeSuccess(noData: NoData) {
        // Only the from-mine path navigates here, because the other path has already left at click
        // time.
        if (isFromMine){
                Navigator.showMainActivity(this)
                finish()
            }

    }

    override fun handleFailure(failure: Failure) {
        // Failures are shown only on the from-mine path and are otherwise dropped without any
        // message.
        if (isFromMine){
          handleRequestFailure(failure)
        }
    }
    private fun getInviteCode():String{
        return inviteCodeEditText.text.toString().trim()
    }
}
