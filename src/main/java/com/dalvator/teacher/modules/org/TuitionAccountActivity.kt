/*
 * Shows balances for one of two account kinds, a tuition account or a communication-fee account,
 * picked by an int intent extra. beforeOnCreate reads the kind, then initialize registers the
 * observers before any load is requested. LoginManager.isMySelfOrg() decides whether the user's
 * own account (TeacherInfoViewModel) or the selected organization's account (OrgViewModel) is
 * fetched. Both paths fill the same three balance text views, and failures from either view model
 * go to one shared handler.
 */
package com.dalvator.teacher.modules.org

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_org_home.*
import org.koin.android.viewmodel.ext.android.getViewModel

class TuitionAccountActivity : BaseActivity() {

    /**
     * Lazy, so the first access in initViewMode creates the view model and subscribes to it.
     */
    val mOrgViewModel by lazy {
        getViewModel<OrgViewModel>()
    }

    companion object {
        //1 学费账户 2 通信费账户
        public const val TYPE_TUITION_ACCOUNT = 1
        public const val TYPE_COMMUNICATION = 2
        /**
         * Intent extra key whose value should be TYPE_TUITION_ACCOUNT or TYPE_COMMUNICATION. Any
         * other value matches neither branch in initData, so no title is set and nothing is
         * loaded.
         */
        const val KEY_TYPE = "key_type"
    }

    /**
     * Starts as tuition and is overwritten in beforeOnCreate.
     */
    private var mCurrentType = TYPE_TUITION_ACCOUNT

    override fun layoutId(): Int {
        return R.layout.activity_org_home
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // A missing extra falls back to tuition. This runs before initialize, so initData and the
        // click handler see the final type.
        mCurrentType = intent.getIntExtra(KEY_TYPE, TYPE_TUITION_ACCOUNT)
    }

    /**
     * Used only on the own-account path.
     */
    val mViewModel by lazy {
        getViewModel<TeacherInfoViewModel>()
    }

    override fun initialize() {
        // Observers are registered first so that results from the requests made in initData reach
        // their handlers.
        initViewMode()
        initView()
        initData()
    }

    fun initData() {
        // Each branch shows one layout, hides the other and relabels the action button. It then
        // fetches either the user's account or the organization's account, labelled to match.
        when (mCurrentType) {
            TYPE_TUITION_ACCOUNT -> {
                toExtractTV.text = "去提取"
                communicationLayout.beGone()
                tuitionAccountLayout.beVisible()
                if (LoginManager.isMySelfOrg()) {
                    titleView.setTitle("学费账户")
                    tuitionAccountKey.text = "学费账户"
                    loadUserAccount()
                } else {
                    titleView.setTitle("机构学费账户")
                    tuitionAccountKey.text = "机构学费账户"
                    loadOrgAccount()
                }
            }
            TYPE_COMMUNICATION -> {
                toExtractTV.text = "去充值"
                communicationLayout.beVisible()
                tuitionAccountLayout.beGone()
                if (LoginManager.isMySelfOrg()) {
                    titleView.setTitle("通讯费账户")
                    tuitionAccountKey.text = "通讯费账户"
                    loadUserAccount()
                } else {
                    titleView.setTitle("机构通讯费账户")
                    tuitionAccountKey.text = "机构通讯费账户"
                    loadOrgAccount()
                }
            }
        }
    }

    private fun loadOrgAccount() {
        // Reads selectOrgId when called, so it uses whichever organization is selected at that
        // moment.
        mOrgViewModel.requestOrgAccount(LoginManager.selectOrgId)
    }

    private fun loadUserAccount() {
        mViewModel.getUserAccount()
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        // The action depends on mCurrentType. Tuition opens an in-app web page with an empty third
        // argument; any other type builds a single-button dialog with recharge instructions.
        toExtractTV.setNoDoubleClickCallback {
            if (mCurrentType == TYPE_TUITION_ACCOUNT) {
                Navigator.showH5Activity(
                    this,
                    "https://www.app-host.example/commonweb/publicAccountGuide",
                    ""
                )
            } else {
                SingleButtonDialog(
                    this, "", "请搜索“示例学园”微信公众号，\n选择 “我是老师” 登录，即可充值。",
                    this.getStringExt(R.string.i_know)
                )
            }

        }
    }

    private fun initViewMode() {
        observe(mOrgViewModel.requestOrgAccountSuccess, ::handleOrgAccountSuccess)
        // Both view models send failures to handleFailure.
        observe(mOrgViewModel.failure, ::handleFailure)
        observe(mViewModel.mUserAccountSuccess, ::handleUserAccountSuccess)
        observe(mViewModel.failure, ::handleFailure)
    }

    private fun handleUserAccountSuccess(accountBean: UserAccountBean?) {
        // A null bean leaves the balance views unchanged.
        accountBean?.apply {
            withdrawableTV.text = accountBean?.getTCashableBalance()
            performanceBalanceTV.text = accountBean?.getNoWithdrawal()
            balanceTv.text = accountBean?.getLBalanceStr()
        }
    }

    private fun handleOrgAccountSuccess(accountBean: OrgAccountBean?) {
        accountBean?.apply {
            withdrawableTV.text = accountBean?.getTCashableBalanceStr()
            performanceBalanceTV.text = accountBean?.getNoWithdrawal()
            balanceTv.text = accountBean?.getLBanlanceStr()
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        // Runs after super.handleFailure and after the progress indicator is hidden.
        handleRequestFailure(failure);
    }


}
