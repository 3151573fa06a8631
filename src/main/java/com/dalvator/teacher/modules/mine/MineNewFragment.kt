/*
 * Renders the teacher's "mine" page: a header with avatar, name and ID, a grid of roles (personal
 * plus each organization) to switch between, shortcut rows to other screens, and a new-version
 * badge. initialize registers for two ObservableManager keys, wires the view model, sizes the
 * header image, fills the role grid from LoginManager, attaches click handlers and checks the
 * version. Confirming a role switch writes the choice into LoginManager and then calls
 * onRolesChanged, which resets org config, broadcasts the change, reloads the address book and
 * redraws the org images. Later notifications refresh the header or org images through
 * observerFunction, until onDestroyView unregisters.
 */
package com.dalvator.teacher.modules.mine

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.LecturerImageFile
import com.dalvator.teacher.common.remoteconfig.OrgConfigManagement
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.login.OrgRoles
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.bean.LecturerInfoBean
import com.dalvator.teacher.modules.mine.device.DeviceTestingActivity
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import com.dalvator.teacher.modules.roles.RolesListAdapter
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.CheckPermissionUtils
import kotlinx.android.synthetic.main.fragment_mine_new.view.*
import org.koin.android.viewmodel.ext.android.viewModel

class MineNewFragment : BaseFragment(), ObserverFunction<Any> {


    companion object {
        fun newInstance() = MineNewFragment()
    }


    override fun layoutId() = R.layout.fragment_mine_new

    override fun initialize(rootView: View) {
        // These keys must match the strings that notifiers pass to ObservableManager, or
        // observerFunction never runs for them.
        ObservableManager.get().registerObserver("KEY_REFRESH_TEACHER_INFO", this)
        ObservableManager.get().registerObserver("key_refresh_org_config", this)
        initViewModel()
        initView()
        initRolesRecyclerView()
        setData()
        initListener()
        checkNewVersion()
    }

    /**
     * This is used by onRolesChanged to rebuild the address book after a role switch.
     */
    val mAddressViewModel: AddressBookViewModel by viewModel()

    private val mAdapter by lazy {
        RolesListAdapter(ArrayList(), requireContext())
    }

    private fun initView() {
        // Keeps the 375:124 width-to-height ratio at full screen width, e.g. 1080 px wide gives
        // 1080 / 375 * 124 = 357.12, truncated to 357 px tall.
        val bgImageHeight = DisplayUtils.getScreenWidthPixels(requireContext()) / 375f * 124f
        requireView().mineBgImageView.adjustSize(DisplayUtils.getScreenWidthPixels(requireContext()), bgImageHeight.toInt())
    }

    val mViewModel by viewModel<TeacherInfoViewModel>()
    private fun initViewModel() {
        mViewModel.run {

            // Results come from getLecturerInfo, which initData triggers after a teacher-info
            // refresh notification.
            observe(getLecturerInfoSuccess, ::handleGetLecturerInfoSuccess)
            observe(failure, ::handleFailure)

        }
    }


    /**
     * The progress indicator is hidden even for a null result, and a null result leaves the header
     * as it was.
     */
    private fun handleGetLecturerInfoSuccess(lecturerInfo: LecturerInfoBean?) {
        hideProgress()
        lecturerInfo?.let { info ->

            requireView().userIconImageView.loadUserIcon(info.lecturerUserInfo?.userProfile)
            requireView().userNameTextView.text = info.lecturerUserInfo?.userNickName
            requireView().userIdTextView.text = StringBuilder().append("老师ID：").append(info.lecturerUserInfo?.userId).toString()

        }

    }

    private fun initRolesRecyclerView() {
        // Two role cards per row.
        requireView().rolesRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        requireView().rolesRecyclerView.adapter = mAdapter
        mAdapter.removeFooterView()

        // Non-OrgRoles items are ignored. The personal entry and organization entries take
        // separate paths.
        mAdapter.setOnItemClickListener { item ->
            if (item !is OrgRoles) return@setOnItemClickListener
            // An org id of "0" means the personal role is already active, so no dialog is shown.
            // Confirming stores "0" and clears the saved org.
            if (item.isMySelf) {
                //点击的是个人，已经处于个人角色了，不重复切换
                if (LoginManager.getSelectOrgId() != "0") {

                    TwoButtonDialog(
                            requireActivity(),
                            "",
                            "是否切换到个人？",
                            "否",
                            "是",
                            onOk = {
                                LoginManager.saveSelectRoles("0")
                                LoginManager.saveSelectOrgInfo(null)
                                mAdapter.notifyDataSetChanged()
                                onRolesChanged()
                            }
                    )

                }
            } else {
                //选择机构，当选择的角色与正在使用的角色相同时，不做处理
                if (LoginManager.getSelectOrgId() == item.user_id) return@setOnItemClickListener

//没有权限，不能切换角色
                if (!item.isAdmin() && !item.isTeachingAssistant() && !item.isLecturer()) {

                    // A role that is not admin, teaching assistant or lecturer cannot be selected.
                    // Only a notice is shown, and the saved selection is left unchanged.
                    val content = "权限不足请联系机构管理员"
                    SingleButtonDialog(requireActivity(), "", content, getString(R.string.i_know))
                    return@setOnItemClickListener
                }


                var content = ""
                // The prompt names every role the item holds. Branches run from the most combined
                // to single roles, so admin plus lecturer without assistant matches the third
                // branch.
                content = if (item.isAdmin() && item.isTeachingAssistant() && item.isLecturer()) {
                    "是否切换到" + item.org_name + "管理员/讲师/教务?"
                } else if (item.isAdmin() && item.isTeachingAssistant()) {
                    "是否切换到" + item.org_name + "管理员/教务?"
                } else if (item.isAdmin() && item.isLecturer()) {
                    "是否切换到" + item.org_name + "管理员/讲师?"
                } else if (item.isAdmin()) {
                    "是否切换到" + item.org_name + "管理员?"
                } else if (item.isTeachingAssistant() && item.isLecturer()) {
                    "是否切换到" + item.org_name + "教务/讲师?"
                } else if (item.isTeachingAssistant()) {
                    "是否切换到" + item.org_name + "教务?"
                } else if (item.isLecturer()) {
                    "是否切换到" + item.org_name + "讲师?"
                } else ""

                // On confirm, the item's user_id (empty if null) becomes the selected role and the
                // item becomes the selected org. The grid is redrawn so its marking follows the
                // new selection, then dependent state is reset.
                TwoButtonDialog(
                        requireActivity(),
                        "",
                        content,
                        "否",
                        "是",
                        onOk = {

                            LoginManager.saveSelectRoles(item.user_id ?: "")
                            LoginManager.saveSelectOrgInfo(item)
                            mAdapter.notifyDataSetChanged()
                            onRolesChanged()
                        }
                )


            }
        }
    }

    //当机构与个人变化时
    internal fun onRolesChanged() {
        // onRolesChanged is internal, not private, so other code in the module can also call it.
        // It clears the cached org config before refreshOrgLogo reads OrgConfigManagement below.
        OrgConfigManagement.clearOrgConfig()
        // The broadcast is posted to the main thread 300 ms later, so it fires after the address
        // book reload and the logo refresh below have started.
        Handler(Looper.getMainLooper()).postDelayed({
            ObservableManager.get().notify("key_change_roles", 0)
        }, 300)
        //初始化通讯录
        mAddressViewModel.initAddressBook()

        //机构配置
        refreshOrgLogo()
    }


    private fun setData() {

        val orgs = LoginManager.getOrgs()
        val list = ArrayList<OrgRoles>()

        // When individual mode is enabled, the personal entry comes first in the grid.
        if (LoginManager.isEnableIndividual()) {
            list.add(OrgRoles().apply {
                isMySelf=true
                isFromLogin=false
            })
        }
        if (orgs?.isNotEmpty() == true) {
            // Backgrounds alternate by position. Index 0 gets other2, index 1 gets other1, index 2
            // gets other2, and so on.
            orgs.forEachIndexed { index, item ->
                if (( index + 1) % 2 == 0) {
                    item.bgResForMinePage = R.drawable.bg_mine_roles_other1
                } else {
                    item.bgResForMinePage = R.drawable.bg_mine_roles_other2
                }
                item.isFromLogin=false
                list.add(item)
            }
        }
        mAdapter.setData(list)

        //只有一个机构的情况下不显示选择角色
        if (list.size > 1) {
            // The count includes the personal entry. Personal plus one org shows the picker; a
            // single entry of either kind hides it.
            requireView().selectRolesKeyTV.beVisible()
            requireView().rolesRecyclerView.beVisible()
        } else {
            requireView().selectRolesKeyTV.beGone()
            requireView().rolesRecyclerView.beGone()
        }





        // The header starts from cached login data. It is replaced only when lecturer info arrives
        // or an avatar refresh is notified.
        requireView().userIconImageView.loadUserCircleIcon(LoginManager.getUserImageUrl(), 31)
        requireView().userNameTextView.text = LoginManager.getUserName()
        requireView().userIdTextView.text = "老师ID：${LoginManager.getUserId()}"


    }

    private fun initListener() {
        // setNoDoubleClickCallback is used on every row, so rapid repeat taps do not open a screen
        // twice.
        requireView().teacherInfoLayout.setNoDoubleClickCallback {
            Navigator.showTeacherInfoActivity(mActivity)
        }

        requireView().checkDeviceLayout.setNoDoubleClickCallback {
            // Device testing needs both microphone and camera permission. On denial it logs and
            // shows a toast instead of navigating.
            CheckPermissionUtils().checkMicAndCameraPermission(mActivity, {
                Navigator.showDeviceSettingActivity(mActivity, fromPage = DeviceTestingActivity.TYPE_OF_MINE)
            }, onDeniedCallBack = {
                Logger.d("没有麦克风或摄像头权限禁止进入视频检测")
                toast("没有麦克风或相机权限")
            })
        }

        requireView().writeLayout.setNoDoubleClickCallback {
            Navigator.showLiveDrawPanelSettingActivity(mActivity)
        }

        requireView().liveVideoSettingLayout.setNoDoubleClickCallback {
            // On denial here only a log line is written, with no toast.
            CheckPermissionUtils().checkMicAndCameraPermission(mActivity, {
                Navigator.showLiveVideoActivity(mActivity)
            }, onDeniedCallBack = {
                Logger.d("没有音视频权限，不能设置老师头像")

            })


        }

        requireView().feedbackLayout.setNoDoubleClickCallback {
            FeedbackAPI.openFeedbackActivity()
        }

        requireView().settingLayout.setNoDoubleClickCallback {
            Navigator.showSettingActivity(mActivity)
        }
    }

    //refresh
    private fun refreshOrgLogo() {

        // An empty or null URL falls back to the bundled drawable. The same drawable is also
        // handed to loadFromUrl.
        OrgConfigManagement.getOrgLogoImageUrl().run {
            if (this.isNullOrEmpty()) {
                requireView().userOrgLogo.setImageResource(R.drawable.icon_logo_name)
            } else {
                requireView().userOrgLogo.loadFromUrl(this, R.drawable.icon_logo_name)
            }

        }

        OrgConfigManagement.getMineBgImageUrl().run {
            if (this.isNullOrEmpty()) {
                requireView().mineBgImageView.setImageResource(R.drawable.bg_mine_top)
            } else {
                requireView().mineBgImageView.loadFromUrl(this, R.drawable.bg_mine_top)
            }

        }

    }

    /**
     * Runs for whichever registered key was notified. Unknown keys fall through the when and are
     * ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_REFRESH_TEACHER_INFO" -> {
                // The safe cast skips the avatar update when the payload is not a
                // LecturerImageFile, but initData still reloads the info.
                val imageFile = data as? LecturerImageFile
                imageFile?.let {
                    requireView().userIconImageView.loadUserIcon(it.image_file_addr)
                }

                initData()
            }

            "key_refresh_org_config" -> {
                refreshOrgLogo()
            }
        }
    }

    /**
     * onUiShow re-evaluates the badge each time the page is shown, not only in initialize.
     */
    override fun onUiShow() {
        checkNewVersion()
        super.onUiShow()
    }

    private fun checkNewVersion() {



        // Missing upgrade info or a missing version code yields 0 through the elvis operator. For
        // example, local 120 with remote "121" shows the badge, while remote "120" hides it.
        val remoteVersion = RemoteConfig.getUpgradeInfo()?.currentVersionCode?.myToInt(0)
                ?: 0
        if (AppConfig.versionCode >= remoteVersion) {
            requireView().newIV.beGone()
        } else {
            requireView().newIV.beVisible()
        }

    }


    private fun initData() {
        mViewModel.getLecturerInfo()
    }

    override fun onDestroyView() {
        // This undoes the registrations made in initialize. observerFunction uses requireView,
        // which throws once the view is destroyed.
        ObservableManager.get().removeObserver(this)
        super.onDestroyView()
    }


}
