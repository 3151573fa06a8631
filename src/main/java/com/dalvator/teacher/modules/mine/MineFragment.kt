/*
 * Builds the "mine" profile page and keeps it filled from three view models: lecturer info,
 * personal account balance, class and student preview, and organization account. initialize
 * attaches LiveData handlers in initViewMode before initView, initData and initUserAccount send
 * the first requests, so every result or failure reaches a handler that fills views and stops the
 * refresh spinner. Whether the user is an organization user decides which layouts show and which
 * requests run. initView must run before initData, because it sets mOrgId, which the organization
 * account request needs. Keyed events from ObservableManager come in through observerFunction
 * until onDestroyView removes the observer.
 */
package com.dalvator.teacher.modules.mine

import android.view.View

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.LecturerImageFile
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.login.AccountDetails
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.data.ContactDataBundleManager
import com.dalvator.teacher.modules.mine.addressbook.panel.AddStudentDialog
import com.dalvator.teacher.modules.mine.bean.LecturerInfoBean
import com.dalvator.teacher.modules.mine.device.DeviceTestingActivity
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import com.dalvator.teacher.modules.org.OrgAccountBean
import com.dalvator.teacher.modules.org.OrgViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.CheckPermissionUtils

import kotlinx.android.synthetic.main.fragment_mine.*

import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * Implements ObserverFunction<Any> so that ObservableManager can push keyed events, registered in
 * initialize, into observerFunction.
 */
class MineFragment : BaseFragment(), ObserverFunction<Any> {
    val mViewModel: TeacherInfoViewModel by lazy {
        getViewModel<TeacherInfoViewModel>()
    }

    val mAddressViewModel: AddressBookViewModel by lazy {
        getViewModel<AddressBookViewModel>()
    }

    val mOrgViewModel: OrgViewModel by lazy {
        getViewModel<OrgViewModel>()
    }


    /**
     * Becomes true on the first onUiShow, so that method runs checkNewVersion at most once;
     * initialize runs it once more on its own.
     */
    private var isCheckedUpgradeAppState = false

    /**
     * Stays null for individual users and is set only in the organization branch of initView.
     * addPerson, the dialog callbacks and handleRegisterSuccess all use it.
     */
    private var mOrgId: String? = null

    //获取登录的机构id
    private val mContactSelector = ContactSelector(LoginManager.getOrgId(true))

    /**
     * Holds the last non-null lecturer info from handleGetLecturerInfoSuccess; a null result
     * leaves the previous value in place.
     */
    private var mUserLecturerInfoBean: LecturerInfoBean? = null


    /**
     * 添加个人
     */
    val mAddressBookViewModel: AddressBookViewModel by lazy {
        getViewModel<AddressBookViewModel>()
    }

    /**
     * Replaced on every addPerson call. Search results are sent only to the dialog held here, and
     * only while it is showing.
     */
    private var addStudentPanel: AddStudentDialog? = null

    companion object {
        fun newInstance() = MineFragment()
    }

    override fun layoutId() = R.layout.fragment_mine

    override fun initialize(rootView: View) {
        // These key strings must match the branches in observerFunction, or the events are
        // delivered and ignored.
        ObservableManager.get().registerObserver("KEY_REFRESH_TEACHER_INFO", this)
        //视频检测
        ObservableManager.get().registerObserver("KEY_REFRESH_DEVICE_TESTING", this)
        initViewMode()
        initView()
        checkNewVersion()
        initData()
        initUserAccount()
        //意见反馈
        initFeedBack()
        checkAndShowOrgImg()
    }

    /**
     * The personal account balance is requested only for individual users; organization users
     * never get the tuition account layout.
     */
    private fun initUserAccount() {
        if (!LoginManager.isOrgUser()) {
            mViewModel.getUserAccount()
        }
    }

    /**
     * Called from initialize, from pull-to-refresh and from a KEY_REFRESH_TEACHER_INFO event
     * without an image payload, so it must be safe to repeat.
     */
    fun initData() {
        //获取个人信息
        mViewModel.getLecturerInfo()

        /**
         * 获取教保学生班级管理进入
         */
        mAddressViewModel.refreshClassAndStudent(mContactSelector)
        /**
         * 机构用户获取
         */
        if (LoginManager.isOrgUser()) {
            // When the organization id is null or empty, no request is sent, so mOrgLayout stays
            // hidden and the org name fields stay unset.
            mOrgId?.takeIf { it.isNotEmpty() }?.let {
                mOrgViewModel.requestOrgAccount(it)
            }
        }

    }

    private fun initView() {
        // Only pull-to-refresh is enabled. Each handler that ends a request calls stopRefresh, so
        // the spinner ends on success or failure.
        mainRefreshView.setPullRefreshEnable(true)
        mainRefreshView.setPullLoadEnable(false)
        mainRefreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
                initUserAccount()
            }
        })
        // Organization users get the work and add-student entries and lose the personal account
        // and address book. Individual users get the reverse, and mOrgLayout is also hidden for
        // them.
        if (LoginManager.isOrgUser()) {
            //机构用户
            mOrgId = LoginManager.getOrgId(false)
            //隐藏个人账户
            tuitionAccountLayout.beGone()
            //不展示通讯录
            addressBookLinearLayout.beGone()
            //我的工作
            mAcademicLayout.beVisible()
            showDetailTV.setNoDoubleClickCallback {
                val orgId = LoginManager.getOrgId(false)
            }
            orgAddressBookLinearLayout.setNoDoubleClickCallback {
            }
            addStudentLayout.setNoDoubleClickCallback {
                addPerson()
            }
            studentManageLayout.setNoDoubleClickCallback {
            }
        } else {
            //我的工作页面
            mAcademicLayout.beGone()
            //机构账户
            mOrgLayout.beGone()
            //显示个人账户
            tuitionAccountLayout.beVisible()
            addressBookLinearLayout.beVisible()
        }
        // Any user type not listed keeps whatever image the layout gives userTypeIV.
        when (LoginManager.getUserType()) {
            AccountDetails.OrgMemberType.Teacher -> userTypeIV.setImageResource(R.drawable.icon_user_type_teacher)
            AccountDetails.OrgMemberType.OrgLecturer -> userTypeIV.setImageResource(R.drawable.icon_user_type_lecturer)
            AccountDetails.OrgMemberType.Assistant -> userTypeIV.setImageResource(R.drawable.icon_user_type_assistant)
            AccountDetails.OrgMemberType.Management -> userTypeIV.setImageResource(R.drawable.icon_user_type_management)
            else -> {}
        }
        teacherInfoLayout.setNoDoubleClickCallback {
            //跳转个人信息
            Navigator.showTeacherInfoActivity(mActivity)
        }
        addressBookLinearLayout.setNoDoubleClickCallback {
            //跳转通讯录
            Navigator.showAddressBookActivity(mActivity)
        }
        watermarkSetLinearLayout.setNoDoubleClickCallback {
            Navigator.showWatermarkSetActivity(mActivity)
        }
        immediateWithdrawalTV.setNoDoubleClickCallback {
            //立即提现说明H5页面
            Navigator.showH5Activity(requireActivity(), "https://www.teacher-app.example/commonweb/publicAccountGuide", "")
        }
        settingLinearLayout.setNoDoubleClickCallback {
            //跳转设置页面
            Navigator.showSettingActivity(mActivity)
        }
        // The avatar video page opens only when microphone and camera permission are granted; a
        // denial is only logged.
        liveVideoSettingLayout.setNoDoubleClickCallback {
            //检测音视频权限
            CheckPermissionUtils().checkMicAndCameraPermission(mActivity,
                    {
                        //有音视频权限
                        //设置老师头像
                        Navigator.showLiveVideoActivity(mActivity)
                    }, {
                Logger.d("没有音视频权限，不能设置老师头像")
            })
        }
        mAcademicLayout.setNoDoubleClickCallback {
            Navigator.showMyAcademicActivity(requireActivity())
        }
        liveDrawPanelLayout.setNoDoubleClickCallback {
            Navigator.showLiveDrawPanelSettingActivity(mActivity)
        }
        deviceTestingLayout.setNoDoubleClickCallback {
            //视频检测
            CheckPermissionUtils().checkMicAndCameraPermission(mActivity,
                    {
                        //有音视频权限
                        Navigator.showDeviceSettingActivity(mActivity, DeviceTestingActivity.TYPE_OF_MINE)
                    }, {
                Logger.d("没有麦克风或摄像头权限禁止进入视频检测")
                toast("没有麦克风或相机权限")
            })

        }
        //检测状态
        // A missing key reads as "", which shows the prompt to run the test.
        deviceTestingTV.text = when (KV.get("key_device_testing2", "")) {
            "type_ok" -> "已通过"
            "type_failure" -> "未通过"
            else -> "去检测"
        }


    }

    /**
     * Dialog flow: a search calls searchStudent, and the result comes back through
     * handleSearchUserSuccess. Register calls registerStudent, and handleRegisterSuccess then adds
     * the new user. Add sends the contact request straight away.
     */
    private fun addPerson() {
        if (mOrgId == null) {
            toast("机构id为空")
            return
        }
        addStudentPanel = AddStudentDialog(requireActivity(), mOrgId!!)
        addStudentPanel!!.setSearchListener {
            // The entered number must be exactly 11 characters. Any other length shows the
            // wrong-number toast and sends no search.
            if (it.length != 11) {
                toast(getString(R.string.error_wrong_phone_num))
                return@setSearchListener
            }
            mAddressBookViewModel.searchStudent(it)
        }.setRegisterListener { phone, remark ->
            mAddressBookViewModel.registerStudent(phone, remark)
        }.setAddListener { userId, remark ->
            if (!userId.isNullOrEmpty()) {
                // A null or empty userId is ignored, so nothing is added.
                mAddressBookViewModel.requestAddStudentToMyContact(mOrgId!!, userId, remark)
            }
        }.show()
    }

    /**
     * Failures from all three view models, and the add and register failures, go to the one
     * handleFailure, which also resets the spinner and the progress.
     */
    private fun initViewMode() {
        //个人信息
        observe(mViewModel.getLecturerInfoSuccess, ::handleGetLecturerInfoSuccess)
        //个人账户
        observe(mViewModel.mUserAccountSuccess, ::handleUserAccountSuccess)
        observe(mViewModel.failure, ::handleFailure)
        observe(mAddressViewModel.getClassAndStudentListSuccess, ::handleGetClassAndStudentSuccess)
        //机构账户
        observe(mOrgViewModel.requestOrgAccountSuccess, ::handleOrgAccountSuccess)
        observe(mOrgViewModel.failure, ::handleFailure)

        /**
         * 添加个人
         */
        observe(mAddressBookViewModel.searchUserSuccess) { it?.let(::handleSearchUserSuccess) }
        observe(mAddressBookViewModel.failure, ::handleFailure)
        observe(mAddressBookViewModel.addUserSuccess, ::handleAddUserSuccess)
        observe(mAddressBookViewModel.addUserFailure, ::handleFailure)
        observe(mAddressBookViewModel.registerUserSuccess, ::handleRegisterSuccess)
        observe(mAddressBookViewModel.registerUserFailure, ::handleFailure)
    }

    private fun initFeedBack() {
        //意见反馈
        FeedbackAPI.getFeedbackUnreadCount(object : IUnreadCountCallback {
            override fun onSuccess(count: Int) {
                // The unread count is only logged; no view shows it, and errors are ignored.
                Logger.d("未读count=$count")
            }

            override fun onError(code: Int, message: String) {

            }
        })
        feedbackLinearLayout.setNoDoubleClickCallback {
            FeedbackAPI.openFeedbackActivity()
        }
    }

    /**
     * first holds the phone number and second holds the registered user. A null pair means
     * registration failed. A null user does nothing. Otherwise the user is added, with the phone
     * number passed in the argument where the add listener passes the remark.
     */
    private fun handleRegisterSuccess(infoWithUserId: Pair<String, UserBriefInfoBean?>?) {
        if (infoWithUserId == null) {
            toast(getString(R.string.register_failed))
        } else {
            val phone = infoWithUserId.first
            val info = infoWithUserId.second
            if (info != null) {
                mAddressBookViewModel.requestAddStudentToMyContact(mOrgId!!, info.userId, phone)
            }
        }
    }

    /**
     * A null result is ignored, so only a real value shows the success toast.
     */
    private fun handleAddUserSuccess(t: Boolean?) {
        if (t == null) return
        toast("添加成功")
    }

    //搜索到的内容
    private fun handleSearchUserSuccess(data: UserBriefInfoBean) {
        // A result that arrives after the dialog is closed, or before one exists, is dropped.
        addStudentPanel?.apply {
            if (isShowing) {
                showSearchInfo(data)
            }
        }
    }

    /**
     * 获取班级偶次班级人员
     */
    private fun handleGetClassAndStudentSuccess(datas: List<Any>?) {
        // The argument is ignored; the preview text is read again from ContactDataBundleManager
        // for the current org id. This is why onUiShow can call it with null. If there is no
        // manager for that id, the text is set to null.
        val specificContactManager = ContactDataBundleManager.getSpecificContactManager(LoginManager.getOrgId(true))
        contactPreviewTV.text = specificContactManager?.getStudentAndClassPreviewStr()
    }

    /**
     * Name and id are filled for any non-null result, but the org layout becomes visible only for
     * organization users.
     */
    private fun handleOrgAccountSuccess(accountBean: OrgAccountBean?) {
        if (accountBean != null) {
            if (LoginManager.isOrgUser()) {
                //显示机构账户，如果是个人用户不显示机构账户
                mOrgLayout.beVisible()
            }
            orgNameTV.text = accountBean.orgName
            orgDescTV.text = "机构号：" + accountBean.orgId
        }
    }

    /**
     * Clears the refresh spinner and the progress indicator, so a failed request does not leave
     * the page stuck loading.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        mainRefreshView.stopRefresh()
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * stopRefresh runs only on a non-null result; a null result leaves the spinner to be stopped
     * by another handler.
     */
    private fun handleUserAccountSuccess(accountBean: UserAccountBean?) {
        if (accountBean != null) {
            mainRefreshView.stopRefresh()
            tuitionWithdrawBalance.text = accountBean.getTCashableBalance()
            noWithdrawBalanceTV.text = accountBean.getNoWithdrawal()
        }
    }

    /**
     * The progress and spinner are cleared before the null check, so even an empty result ends the
     * loading state.
     */
    private fun handleGetLecturerInfoSuccess(lecturerInfo: LecturerInfoBean?) {
        hideProgress()
        mainRefreshView.stopRefresh()
        if (lecturerInfo != null) {
            mUserLecturerInfoBean = lecturerInfo
            userIconImageView.loadUserIcon(lecturerInfo.lecturerUserInfo?.userProfile)
            userNameTextView.text = lecturerInfo.lecturerUserInfo?.userNickName
            userIdTextView.text = "老师ID：${lecturerInfo.lecturerUserInfo?.userId}"
        }
    }

    /**
     * 检查是否有新版本
     */
    private fun checkNewVersion() {
        // With no upgrade info or no version code, the target is 0. For example, a local code of
        // 118 and a remote code of 120 shows the badge, and equal codes hide it.
        val versionCode = RemoteConfig.getUpgradeInfo()?.currentVersionCode?.myToInt(0) ?: 0
        if (AppConfig.versionCode >= versionCode) {
            newTextView.beGone()
        } else {
            newTextView.beVisible()
        }
    }

    /**
     * A teacher-info event that carries a LecturerImageFile updates only the avatar. Any other
     * payload reloads all data. The device-testing event reads the stored test state again, using
     * the same mapping as initView.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_REFRESH_TEACHER_INFO" -> {
                if (data is LecturerImageFile) {
                    userIconImageView.loadUserIcon(data.image_file_addr)
                } else {
                    initData()
                }
            }
            "KEY_REFRESH_DEVICE_TESTING" -> {
                deviceTestingTV.text = when (KV.get("key_device_testing2", "")) {
                    "type_ok" -> "已通过"
                    "type_failure" -> "未通过"
                    else -> "去检测"
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the two registrations in initialize, so a destroyed view gets no more keyed
        // events.
        ObservableManager.get().removeObserver(this)
    }


    /**
     * Every time the page is shown, it refreshes the account balance and the contact preview; the
     * version check runs only the first time.
     */
    override fun onUiShow() {
        super.onUiShow()
        if (!isCheckedUpgradeAppState) {
            checkNewVersion()
        }
        isCheckedUpgradeAppState = true
        initUserAccount()
        handleGetClassAndStudentSuccess(null)
    }

    private fun checkAndShowOrgImg() {
    }
}
