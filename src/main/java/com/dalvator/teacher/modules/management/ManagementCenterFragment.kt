/*
 * Builds a management screen from a header of menu entries and two account tiles above a list of
 * the lecturer's courses for today. `initialize` first binds LiveData observers to four view
 * models, then builds the header and list, then requests today's courses. Course results pass
 * through `checkAndShowOrgLogo`, which adds an empty-state item when there are no courses and
 * always appends an `OrgLogoBean` row. Tapping create-course fetches either the user account or
 * the selected org's account, and the success handler opens course creation. The fragment also
 * listens on `ObservableManager` for three string keys that refresh the list, enter a live class,
 * or reload header images, and it unregisters in `onDestroyView`.
 */
package com.dalvator.teacher.modules.management

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.myToDouble
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.CourseItemBean
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.OrgConfigManagement
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import com.dalvator.teacher.modules.org.OrgAccountBean
import com.dalvator.teacher.modules.org.OrgViewModel
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.fragment_control_center.view.*
import kotlinx.android.synthetic.main.view_control_center_header.view.*

import org.koin.android.viewmodel.ext.android.getViewModel

class ManagementCenterFragment : BaseFragment(), ObserverFunction<Any> {
    /**
     * Assigned only in `initView` from the adapter's `setHeaderView`, so `initHeardView` and
     * `refreshOrgImage` may only touch it after that assignment.
     */
    private lateinit var mHeardView: View
    /**
     * Each view model is resolved through Koin's `getViewModel` on first access, which happens in
     * `initViewModel`.
     */
    val mViewModel by lazy { getViewModel<SuperViewModel>() }
    private val mAccountViewModel by lazy { getViewModel<TeacherInfoViewModel>() }
    private val mOrgViewModel by lazy { getViewModel<OrgViewModel>() }
    private val mRemoteViewModel by lazy { getViewModel<RemoteConfigViewModel>() }
    /**
     * Starts empty and needs `requireContext`, so it must not be touched before the fragment is
     * attached.
     */
    private val mAdapter by lazy { ClassCourseAdapter(arrayListOf(), requireContext()) }

    companion object {
        fun newInstance(): ManagementCenterFragment {
            return ManagementCenterFragment()
        }
    }

    /**
     * Observers are bound before `initData` fires the course request, so the response always has a
     * handler waiting for it.
     */
    override fun initialize(rootView: View) {
        initViewModel()
        initView()
        initData()
    }

    private fun initView() {
        // All three keys go to the same `observerFunction`, which switches on the key string, so
        // the strings here must match its `when` branches exactly.
        ObservableManager
                .get()
                .registerObserver("KEY_REFRESH_COURSE_LIST", this)
        ObservableManager
                .get()
                .registerObserver("KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM", this)
        ObservableManager
                .get()
                .registerObserver("key_refresh_org_config", this)
        // Only pull-to-refresh is enabled and load-more does nothing, because the list is a single
        // fixed one-day query; `stopRefresh` is called in both the success and failure handlers.
        requireView().refreshView.setPullRefreshEnable(true)
        requireView().refreshView.setPullLoadEnable(false)
        requireView().refreshView.setloadMoreData(false)
        requireView().refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })
        requireView().courseRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        requireView().courseRecyclerView.adapter = mAdapter
        mAdapter.removeFooterView()
        // The returned inflated header is kept so the menu views inside it can be wired and
        // restyled later.
        mHeardView = mAdapter.setHeaderView(R.layout.view_control_center_header, requireView().courseRecyclerView)
        mAdapter.setOnItemClickListener {
            // The list also holds `CourseEmptyBean` and `OrgLogoBean` items, so only real courses
            // open the detail page; a null `teaching_method` is passed as an empty string.
            if (it is CourseItemBean) {
                Navigator.showClassCourseDetailPage(requireActivity(), it.course_id, it.teaching_method ?: "")
            }
        }
        initHeardView()
    }

    private fun initHeardView() {
        if (LoginManager.isMySelfOrg()) {
            mHeardView.menuContainerLayout5.beGone()
        } else {
            //机构的显示
            mHeardView.menuContainerLayout5.beGone()
        }
        // The same label choice is repeated in `refreshOrgImage`, so the label stays in step with
        // the org selection whenever a config refresh arrives.
        if (LoginManager.isMySelfOrg()) {
            mHeardView.memberManageTV.text = "学生管理"
        } else {
            mHeardView.memberManageTV.text = "人员管理"
        }

        //创建课程
        mHeardView.menuContainerLayout1.setNoDoubleClickCallback {
            // Progress is shown before the request; the own-org path is closed by
            // `handleUserAccountSuccess`/`handleGetUserAccountFailure`, and the org path by
            // `handleOrgAccountSuccess`/`handleFailure`.
            if (LoginManager.isMySelfOrg()) {
                showProgress()
                mAccountViewModel.getUserAccount()
            } else {
                showProgress()
                mOrgViewModel.requestOrgAccount(LoginManager.getSelectOrgId())
            }
        }
        //切图
        val bannerH = DisplayUtils.getScreenWidthPixels(requireContext()) * 1f / 375 * 180
        mHeardView.bannerIv.adjustSize(DisplayUtils.getScreenWidthPixels(requireContext()), bannerH.toInt())

        //切图
        val leftRight = DisplayUtils.getScreenWidthPixels(requireContext()) - DisplayUtils.dp2px(requireContext(), 50f)
        // Keeps a 167.5:60 ratio for each tile. For example, a width of 930 px gives 930 / 167.5 ×
        // 60 ≈ 333.1, so each tile is 333 px high; both tiles get the same size.
        val moneyMenuH = leftRight / 167.5f * 60f
        mHeardView.tuitionAccountIV.adjustSize(leftRight, moneyMenuH.toInt())
        mHeardView.communicationIV.adjustSize(leftRight, moneyMenuH.toInt())

        //观看录播课
        mHeardView.menuContainerLayout2.setNoDoubleClickCallback {
            Navigator.showAllVideoListActivity(requireActivity(), false)
        }
        //管理上传的材料 --每个账号都需要一套材料的管理
        mHeardView.menuContainerLayout3.setNoDoubleClickCallback {
            Navigator.showSelfAllMaterialListActivity(requireActivity())
        }
        //机构的通讯录
        mHeardView.menuContainerLayout4.setNoDoubleClickCallback {
            // Own org opens the personal address book. Otherwise the org address book opens only
            // for admins or teaching assistants, and nothing happens for other roles or when no
            // org is selected.
            if (LoginManager.isMySelfOrg()) {
                Navigator.showAddressBookActivity(mActivity!!)
            } else {

                LoginManager.getSelectOrgInfo()?.run {
                    if (isAdmin() || isTeachingAssistant()) {
                        Navigator.showOrgAddressBookActivity(mActivity!!)
                    }
                }
            }
        }
        //老师/助教考勤
        mHeardView.menuContainerLayout5.setNoDoubleClickCallback {
            Navigator.showAttendanceManagement(requireActivity())

        }
        //学费账号
        mHeardView.tuitionAccountLayout.setNoDoubleClickCallback {
            // The same activity serves both tiles and is told which one to show by the mode
            // argument, 1 here and 2 below.
            Navigator.showTuitionAccountActivity(requireActivity(), 1)
        }
        //通讯账号
        mHeardView.communicationLayout.setNoDoubleClickCallback {
            Navigator.showTuitionAccountActivity(requireActivity(), 2)
        }
        //显示班级课程table
        mHeardView.courseListMoreTV.setNoDoubleClickCallback {
            Navigator.showClassCourseMorew(requireActivity(), false)
        }
        // Applies the current `OrgConfigManagement` images once at startup; later updates come
        // through the `key_refresh_org_config` broadcast.
        refreshOrgImage()
    }

    private fun initViewModel() {
        observe(mViewModel.courseDatas, ::handleCourseList)
        observe(mViewModel.courseDataFailure, ::handleCourseDataFailure)
        observe(mAccountViewModel.mUserAccountSuccess, ::handleUserAccountSuccess)
        observe(mAccountViewModel.failure, ::handleGetUserAccountFailure)
        observe(mOrgViewModel.requestOrgAccountSuccess, ::handleOrgAccountSuccess)
        // Org failures go to the overridden `handleFailure`, which runs the base handling, hides
        // progress, and then reports the error.
        observe(mOrgViewModel.failure, ::handleFailure)
    }


    private fun initData() {
        // The query covers the whole current day, from 00:00:00 to 23:59:59, built on the date
        // string returned by `TimeUtils`.
        val today = TimeUtils.getCurrYMDStr()
        mViewModel.getCoursesForLecturer("$today 00:00:00", "$today 23:59:59")
    }

    private fun handleCourseDataFailure(failure: Failure?) {
        requireView().refreshView.stopRefresh()
        // On failure the list is cleared completely, with neither the empty-state item nor the
        // logo row, unlike a successful empty result.
        mAdapter.setData(arrayListOf())
        handleRequestFailure(failure)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * 处理课程数据
     */
    private fun handleCourseList(dataList: ArrayList<CourseItemBean>?) {
        requireView().refreshView.stopRefresh()
        checkAndShowOrgLogo(dataList)

    }

    /**
     * 显示课程列表，没有课程时显示空视图，末尾显示机构的logo
     */
    private fun checkAndShowOrgLogo(dataList: List<CourseItemBean>?) {
        // For example, null or empty data yields [`CourseEmptyBean`, `OrgLogoBean`], while three
        // courses yield those three followed by `OrgLogoBean`, so the list always has at least two
        // items.
        val resultList = arrayListOf<Any>()
        if (dataList.isNullOrEmpty()) {
            //添加一个空列表
            resultList.add(CourseEmptyBean())
        } else {
            resultList.addAll(dataList)
        }
        //显示机构的信息
        resultList.add(OrgLogoBean())
        mAdapter.setData(resultList)

    }

    private fun handleGetUserAccountFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun handleUserAccountSuccess(accountBean: UserAccountBean?) {
        hideProgress()
        // Progress is hidden first, so a null account simply closes the spinner without
        // navigating; string amounts are converted with 0.0 passed as the fallback value.
        accountBean?.run {
            val lBalance = lBalance.myToDouble(0.0)
            val videoPricePerMinute = videoPricePerMinute.myToDouble(0.0)
            val audioPricePreMinute = audioPricePreMinute.myToDouble(0.0)
            Navigator.showCourseCreateNewActivity(mActivity!!, balance = lBalance, videoPricePerMinutes = videoPricePerMinute, audioPricePerMinutes = audioPricePreMinute, isForSelf = true)
        }
    }

    private fun handleOrgAccountSuccess(accountBean: OrgAccountBean?) {
        hideProgress()
        accountBean?.run {
            val lBalance = lBalance.myToDouble(0.0)
            val videoPricePerMinute = videoPricePerMinute.myToDouble(0.0)
            val audioPricePreMinute = audioPricePreMinute.myToDouble(0.0)
            // Identical to the personal path except that it reads the org account and passes
            // `isForSelf = false`.
            Navigator.showCourseCreateNewActivity(mActivity!!, balance = lBalance, videoPricePerMinutes = videoPricePerMinute, audioPricePerMinutes = audioPricePreMinute, isForSelf = false)
        }
    }

    override fun onDestroyView() {
        // Removes this observer from every key it registered before the view is torn down.
        ObservableManager.get().removeObserver(this)
        super.onDestroyView()
    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_REFRESH_COURSE_LIST" -> {
                // Re-runs today's course query with the same one-day window.
                initData()
            }
            "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM" -> {
                initData()
                (data as? CreateCourseBackBean)?.run {
                    courseSchedules?.get(0)?.run {
                        // Both callbacks open the same live class, so the room is entered whether
                        // no upgrade is needed or the upgrade check fails.
                        AppUpgradeUtil(
                                requireActivity() as BaseActivity,
                                mRemoteViewModel,
                                noUpgradeCallback = {
                                    Navigator.showLiveClassAndCheckPermission(
                                            activity = requireActivity(),
                                            courseId = courseId,
                                            courseScheduleId = courseScheduleId
                                        )
                                },
                                checkFailureCallBack = {
                                    Navigator.showLiveClassAndCheckPermission(
                                        activity = requireActivity(),
                                        courseId = courseId,
                                        courseScheduleId = courseScheduleId
                                    )
                                }
                        ).checkUpgradeApp()
                    }
                }
            }
            "key_refresh_org_config" -> {
                refreshOrgImage()
            }
        }
    }

    /**
     * Besides resetting the label, each of the eight header images uses its bundled drawable when
     * the configured URL is null or empty; otherwise it loads the URL with that same drawable as
     * the fallback.
     */
    private fun refreshOrgImage() {
        if (LoginManager.isMySelfOrg()) {
            mHeardView.memberManageTV.text = "学生管理"
        } else {
            mHeardView.memberManageTV.text = "人员管理"
        }

        if (OrgConfigManagement.managementBannerImageUrl.isNullOrEmpty()) {
            mHeardView.bannerIv.setImageResource(R.drawable.bg_main_banner)
        } else {
            mHeardView.bannerIv.loadFromUrl(OrgConfigManagement.managementBannerImageUrl, R.drawable.bg_main_banner)
        }
        if (OrgConfigManagement.classCourseMenuImageUrl.isNullOrEmpty()) {
            mHeardView.createClassMenuIV.setImageResource(R.drawable.icon_control_menu_create_course)
        } else {
            mHeardView.createClassMenuIV.loadFromUrl(OrgConfigManagement.classCourseMenuImageUrl, R.drawable.icon_control_menu_create_course)
        }
        if (OrgConfigManagement.microMenuImageUrl.isNullOrEmpty()) {
            mHeardView.microMenuIV.setImageResource(R.drawable.icon_control_menu_2)
        } else {
            mHeardView.microMenuIV.loadFromUrl(OrgConfigManagement.microMenuImageUrl, R.drawable.icon_control_menu_2)
        }
        if (OrgConfigManagement.materialMenuImageUrl.isNullOrEmpty()) {
            mHeardView.materialMenuIV.setImageResource(R.drawable.icon_control_menu_3)
        } else {
            mHeardView.materialMenuIV.loadFromUrl(OrgConfigManagement.materialMenuImageUrl, R.drawable.icon_control_menu_3)
        }
        if (OrgConfigManagement.memberMenuImageUrl.isNullOrEmpty()) {
            mHeardView.memberMenuIV.setImageResource(R.drawable.icon_control_menu_4)
        } else {
            mHeardView.memberMenuIV.loadFromUrl(OrgConfigManagement.memberMenuImageUrl, R.drawable.icon_control_menu_4)
        }
        if (OrgConfigManagement.attendanceImageUrl.isNullOrEmpty()) {
            mHeardView.attendanceMenuIV.setImageResource(R.drawable.icon_attendance_menu)
        } else {
            mHeardView.attendanceMenuIV.loadFromUrl(OrgConfigManagement.attendanceImageUrl, R.drawable.icon_attendance_menu)
        }
        //学费账号和通讯账号的背景图
        if (OrgConfigManagement.tuitionAccountImageUrl.isNullOrEmpty()) {
            mHeardView.tuitionAccountIV.setImageResource(R.drawable.bg_money_menu_1)
        } else {
            mHeardView.tuitionAccountIV.loadFromUrl(OrgConfigManagement.tuitionAccountImageUrl, R.drawable.bg_money_menu_1)
        }
        if (OrgConfigManagement.communicationAccountImageUrl.isNullOrEmpty()) {
            mHeardView.communicationIV.setImageResource(R.drawable.bg_money_menu2)
        } else {
            mHeardView.communicationIV.loadFromUrl(OrgConfigManagement.communicationAccountImageUrl, R.drawable.bg_money_menu2)
        }
        // Rebinds every adapter row after the header update, so the list redraws along with the
        // new images.
        mAdapter.notifyDataSetChanged()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_control_center
    }
}
