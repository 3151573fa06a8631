/*
 * Shows the teacher's account amounts on a full-screen page and links to a withdrawal guide web
 * page. initialize attaches observers for account results and failures, sets up the buttons, and
 * then asks the view model for the account. Results go to setData and errors go to handleFailure.
 * setData either hides the money block entirely or fills four amount fields, showing a fixed
 * placeholder string when an amount is zero.
 */
package com.dalvator.teacher.modules.mine.invite

import android.widget.ImageButton
import android.widget.TextView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_invite_teacher_new.*
import org.koin.android.viewmodel.ext.android.viewModel

class InviteTeacherActivity : BaseActivity() {

    private val mViewModel: TeacherInfoViewModel by viewModel()

    override fun layoutId() = R.layout.activity_invite_teacher_new

    override fun initialize() {
        super.initialize()
        initViewModel()
        initListener()
        loadData()
    }

    private fun initViewModel() {
        observe(mViewModel.mUserAccountSuccess, ::setData)
        observe(mViewModel.failure, ::handleFailure)

    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.closeBtn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titleTextView).setText(R.string.invite_teacher_award)
        findViewById<TextView>(R.id.immediateWithdrawalBtn).setNoDoubleClickCallback {
            Navigator.showH5Activity(
                this@InviteTeacherActivity,
                "https://company.example/commonweb/withdrawGuide/",
                ""
            )
        }
    }

    private fun loadData() {
        mViewModel.getUserAccount()

    }

    /**
     * A null bean changes nothing, so the views keep whatever they showed before.
     */
    private fun setData(accountBean: UserAccountBean?) {
        accountBean?.let {
            if (it.hide_activity == "1") {
                moneyContainer.beGone()
            } else {
                moneyContainer.beVisible()
                // Only the exact string "0" gets the placeholder. Any other value goes through
                // toInt, so a non-integer string such as "12.5" throws NumberFormatException.
                totalRevenueText.text =
                    if (it.income == "0") "暂无" else MoneyFormatUtils.moneyFormat(it.income.toInt())

                alreadyWithdrawalPriceText.text =
                    if (it.withdraw == "0") "暂无" else MoneyFormatUtils.moneyFormat(it.withdraw.toInt())
                val cashableBalance = it.cashable_balance
                // A missing cashable_balance is treated the same as zero and shows the
                // placeholder.
                canCashPriceText.text = if (cashableBalance == null || cashableBalance == 0) "暂无" else MoneyFormatUtils.moneyFormat(cashableBalance)
                // The amount not yet withdrawable is the balance minus the cashable part, with
                // null counted as 0. For example, balance 500 and cashable 200 give 300, and a
                // null cashable leaves the full 500.
                val notRevenueValue = it.balance - (it.cashable_balance ?: 0)
                notRevenueText.text = if (notRevenueValue == 0) "暂无" else MoneyFormatUtils.moneyFormat(notRevenueValue)
            }
        }
    }

    override fun handleFailure(failure: Failure) {
        hideProgress()
        handleRequestFailure(failure)
    }

    override fun enableSwipeBack(): Boolean = false
}
