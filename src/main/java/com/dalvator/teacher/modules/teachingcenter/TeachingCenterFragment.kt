/*
 * Builds a teaching-center home screen: a pull-to-refresh list whose header shows the signed-in
 * teacher, their organization roles, configurable banner and menu images, and badges for new
 * homework submissions and unchecked questions, followed by a seven-day course schedule.
 * initialize sets up views, listeners, requests and LiveData observers in that order. The view
 * models answer asynchronously, and the handle methods turn each answer into header badges or
 * adapter rows. Refresh requests also arrive by key through ObservableManager, which the fragment
 * joins in initView and leaves in onDestroyView. mHeaderView is created once by the adapter and is
 * used by most methods.
 */
package com.dalvator.teacher.modules.teachingcenter

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.OrgConfigManagement
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.course.CourseViewModel
import com.dalvator.teacher.modules.homeworknew.HomeworkViewModel
import com.dalvator.teacher.modules.homeworknew.bean.NewSubmitBean
import com.dalvator.teacher.modules.tool.qa.bean.QAUnCheckedBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.platform.navigation.NavigatorProtocol
import kotlinx.android.synthetic.main.fragment_teaching_center.*
import kotlinx.android.synthetic.main.view_teaching_center_header.view.*
import org.koin.android.viewmodel.ext.android.getViewModel

class TeachingCenterFragment : BaseFragment(), ObserverFunction<Any> {

    companion object {
        fun newInstance() = TeachingCenterFragment()
    }

    /**
     * Each view model is resolved through Koin on first access rather than when the fragment is
     * constructed.
     */
    private val mViewModel by lazy { getViewModel<HomeworkViewModel>() }
    private val mCourseViewModel by lazy { getViewModel<CourseViewModel>() }
    private val mRemoteViewModel by lazy { getViewModel<RemoteConfigViewModel>() }
    /**
     * Starts with no rows; setData later fills it with CourseBean, CourseEmptyBean and OrgLogoBean
     * items.
     */
    private val mAdapter by lazy { CourseItemListAdapter(ArrayList(), requireContext()) }
    /**
     * Assigned in initView; initHeardView, initListener and refreshOrgImage all read it, so
     * initView must run before any of them.
     */
    private lateinit var mHeaderView: View
    override fun layoutId() = R.layout.fragment_teaching_center
    /**
     * initView must come before initListener because the menu listeners attach to views inside the
     * header that initView inflates.
     */
    override fun initialize(rootView: View) {
        initView()
        initListener()
        initData()
        initViewModel()
    }


    private fun initView() {
        // Both keys are handled in observerFunction; the registration is dropped again in
        // onDestroyView.
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST", this)
        ObservableManager.get().registerObserver("key_refresh_org_config", this)

        // Only pull-down refresh is enabled, and it reruns initData; the course list handlers call
        // stopRefresh to end the spinner.
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)
        refreshView.setloadMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })

        courseRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        courseRecyclerView.adapter = mAdapter
        mAdapter.removeFooterView()
        // Inflates the header into the recycler and keeps the returned view, so later header
        // updates go through mHeaderView.
        mHeaderView = mAdapter.setHeaderView(
            R.layout.view_teaching_center_header,
            courseRecyclerView
        )
        // Only CourseBean rows react to a tap; the empty placeholder and logo rows are ignored. A
        // null teaching_method is passed on as an empty string.
        mAdapter.setOnItemClickListener {
            when (it) {
                is CourseBean -> {
                    val courseId = it.courseId
                    val teaching_method = it.teaching_method
                    Navigator.showClassCourseDetailPage(requireActivity(), courseId, teaching_method ?: "")
                }
            }
        }

        // The enter-class button ignores non-course rows and shows a toast for courses that cannot
        // be entered yet. RTMP courses open directly. Other courses first run an app upgrade
        // check. Both the no-upgrade and the check-failure callbacks open the classroom with a
        // permission check, so a failed check does not block entry.
        mAdapter.setOnItemChildClickListener { view, data ->
            if (view.id == com.dalvator.wuyiteacher.R.id.enterCliveClassBtn) {
                if (data !is CourseBean)
                    return@setOnItemChildClickListener

                if (data.isCanEnterLive()) {
                    if (data.isRTMPCourse()) {
                        Navigator.showLiveClassRTMPActivity(
                            requireActivity(),
                            data.courseId,
                            data.courseScheduleId
                        )
                    } else {
                        AppUpgradeUtil(
                            requireActivity() as BaseActivity,
                            mRemoteViewModel,
                            noUpgradeCallback = {
                                Navigator.showLiveClassAndCheckPermission(
                                    requireActivity(),
                                    data.courseId,
                                    data.courseScheduleId
                                )
                            },
                            checkFailureCallBack = {
                                Navigator.showLiveClassAndCheckPermission(
                                    requireActivity(),
                                    data.courseId,
                                    data.courseScheduleId
                                )
                            }
                        ).checkUpgradeApp()
                    }
                } else {
                    toast("课程未开始，不能进入课堂")
                }
            }

            if (view.id == com.dalvator.wuyiteacher.R.id.recordVideoBtn) {
            }
        }
        initHeardView()
    }

    private fun initHeardView() {
        // Scales a 375-wide design to the screen width with a design height of 125. For example, a
        // 1080 px wide screen gives a factor of 2.88 and a banner 360 px tall.
        val percentage = DisplayUtils.getScreenWidthPixels(requireContext()).toFloat() / 375
        val height = (125 * percentage).toInt()
        mHeaderView.bannerContainerLayout.adjustSize(
            DisplayUtils.getScreenWidthPixels(requireContext()),
            height
        )
        mHeaderView.userAvatarIV.loadUserCircleIcon(LoginManager.userImageUrl, 36f)
        mHeaderView.teacherNameTV.text = LoginManager.userName
        refreshUserRoles()
        refreshOrgImage()
    }

    /**
     * An individual teacher gets a fixed label. If no organization is selected, the label is
     * hidden. Otherwise the text is picked from the admin, lecturer and teaching-assistant flags.
     * Combinations are tested from the most roles down, so the three-role case is not caught by a
     * two-role branch. If none of the flags is set, the view is made visible but its text is left
     * unchanged.
     */
    private fun refreshUserRoles() {
        if (LoginManager.isMySelfOrg()) {
            mHeaderView.rolesTV.beVisible()
            mHeaderView.rolesTV.text = "个体老师"
        } else {
            val userRoles = LoginManager.getSelectOrgInfo()
            if (userRoles == null) {
                mHeaderView.rolesTV.beGone()
            } else {
                mHeaderView.rolesTV.beVisible()
                if (userRoles.isAdmin() && userRoles.isLecturer() && userRoles.isTeachingAssistant()) {
                    mHeaderView.rolesTV.text = "机构管理员/机构讲师/机构教务"
                } else if (userRoles.isAdmin() && userRoles.isLecturer()) {
                    mHeaderView.rolesTV.text = "机构管理员/机构讲师"
                } else if (userRoles.isAdmin() && userRoles.isTeachingAssistant()) {
                    mHeaderView.rolesTV.text = "机构管理员/机构教务"
                } else if (userRoles.isAdmin()) {
                    mHeaderView.rolesTV.text = "机构管理员"
                } else {
                    if (userRoles.isTeachingAssistant() && userRoles.isLecturer()) {
                        mHeaderView.rolesTV.text = "机构教务/机构讲师"
                    } else {
                        if (userRoles.isTeachingAssistant()) {
                            mHeaderView.rolesTV.text = "机构教务"

                        } else if (userRoles.isLecturer()) {
                            mHeaderView.rolesTV.text = "机构讲师"

                        }
                    }
                }
            }
        }
    }

    /**
     * Every entry uses setNoDoubleClickCallback. The material list is opened through an ARouter
     * path, while the others go through Navigator.
     */
    fun initListener() {
        mHeaderView.menuVideoLayout.setNoDoubleClickCallback {
            Navigator.showAllVideoListActivity(requireActivity(), true)
        }
        mHeaderView.menuMaterialLayout.setNoDoubleClickCallback {
            ARouter.getInstance().build(NavigatorProtocol.SELF_ALL_MATERIAL_LIST).navigation(requireActivity())
        }
        mHeaderView.menuHomeworkLayout.setNoDoubleClickCallback {
            Navigator.showHomeworkListPageActivity(requireActivity())
        }

        mHeaderView.menuQaLayout.setNoDoubleClickCallback {
            Navigator.showQAListActivity(requireActivity())
        }

        mHeaderView.allCourseTV.setNoDoubleClickCallback {
            Navigator.showClassCourseMorew(requireActivity(), true)
        }
    }

    /**
     * Requests the schedule from today at 00:00:00 through the end of day six ahead at 23:59:59,
     * which covers seven calendar days including today. It then refreshes both header badges.
     */
    private fun initData() {
        mCourseViewModel.getCourseScheduleList(
            3, TimeUtils.getCurrYMDStr() + " 00:00:00",
            TimeUtils.getFetureDateStr(6) + " 23:59:59",
            LoginManager.getUserId()
        )
        getNews()
    }

    /**
     * onUiShow also calls this, so the badges are refreshed each time the screen is shown, while
     * the course list is not.
     */
    private fun getNews() {
        mViewModel.getNewSubmitNum()
        mViewModel.hasUnCheckedQuestion()
    }

    private fun initViewModel() {
        // Homework request failures and course list failures go to separate handlers.
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.mNewSubmitNumSuccess, ::handleNewSubmitNum)
        observe(mViewModel.mQAUnCheckedBean, ::handleQAUnChedked)

        observe(mCourseViewModel.mCourseListSuccess, ::handleCourseScheduleList)
        observe(mCourseViewModel.mCourseListFailure, ::handleCourseScheduleFailure)
    }

    /**
     * A null bean or a count of zero hides the badge with beInvisible, so the view keeps its
     * layout space.
     */
    private fun handleNewSubmitNum(bean: NewSubmitBean?) {
        if ((bean?.new_submit ?: 0) > 0) {
            mHeaderView.homeworkNewIV.beVisible()
        } else {
            mHeaderView.homeworkNewIV.beInvisible()
        }
    }

    private fun handleQAUnChedked(bean: QAUnCheckedBean?) {
        val unChecked = bean?.unchecked ?: 0
        if (unChecked > 0) {
            mHeaderView.qaNewIV.beVisible()
        } else {
            mHeaderView.qaNewIV.beInvisible()
        }
    }

    /**
     * A null or empty result becomes a single CourseEmptyBean row, and an OrgLogoBean row is
     * always appended last. For example, three courses give four rows, and no courses give two
     * rows.
     */
    private fun handleCourseScheduleList(dataList: ArrayList<CourseBean>?) {
        refreshView.stopRefresh()
        val list = ArrayList<Any>()
        if (dataList == null || dataList.isEmpty()) {
            list.add(CourseEmptyBean())
        } else {
            list.addAll(dataList)
        }
        list.add(OrgLogoBean())
        mAdapter.setData(list)
    }

    /**
     * On failure the list is cleared completely, with neither the empty row nor the logo row,
     * before the shared failure handling runs.
     */
    private fun handleCourseScheduleFailure(failure: Failure) {
        Logger.d("开始刷新完成 失败")
        refreshView.stopRefresh()
        mAdapter.setData(ArrayList())
        handleRequestFailure(failure)
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, so ObservableManager stops calling back into
        // header views that no longer exist.
        ObservableManager.get().removeObserver(this)
        super.onDestroyView()

    }

    /**
     * Keys that ask for a course refresh reload the schedule and badges. The org config key only
     * redraws images.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_REFRESH_COURSE_LIST" -> {
                initData()
            }
            "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM" -> {
                initData()
            }

            "key_refresh_org_config" -> {
                refreshOrgImage()
            }
        }
    }

    private fun refreshOrgImage() {
        // Rebinds every adapter row before the header images are replaced.
        mAdapter.notifyDataSetChanged()
        //背景
        val teachingBannerImageUrl = OrgConfigManagement.getTeachingBannerImageUrl()
        // Each of the five header images follows the same rule. A null or empty configured URL
        // shows the bundled drawable; otherwise the image is loaded from the URL, with the same
        // drawable passed to loadFromUrl.
        if (teachingBannerImageUrl.isNullOrEmpty()) {
            mHeaderView.bannerIV.setImageResource(R.drawable.bg_teaching_center_header)
        } else {
            mHeaderView.bannerIV.loadFromUrl(teachingBannerImageUrl, R.drawable.bg_teaching_center_header)
        }

        val teachingMicroImageUrl = OrgConfigManagement.getTeachingMicroImageUrl()
        if (teachingMicroImageUrl.isNullOrEmpty()) {
            mHeaderView.videoMenuIV.setImageResource(R.drawable.icon_teaching_menu_video)
        } else {
            mHeaderView.videoMenuIV.loadFromUrl(teachingMicroImageUrl, R.drawable.icon_teaching_menu_video)
        }
        val teachingMaterialsImageUrl = OrgConfigManagement.getTeachingMaterialsImageUrl()
        if (teachingMaterialsImageUrl.isNullOrEmpty()) {
            mHeaderView.materialsMenuIV.setImageResource(R.drawable.icon_teaching_menu_material)
        } else {
            mHeaderView.materialsMenuIV.loadFromUrl(teachingMaterialsImageUrl, R.drawable.icon_teaching_menu_material)
        }
        val teachingHomeworkImageUrl = OrgConfigManagement.getTeachingHomeworkImageUrl()
        if (teachingHomeworkImageUrl.isNullOrEmpty()) {
            mHeaderView.homeworkImage.setImageResource(R.drawable.icon_teaching_menu_homework)
        } else {
            mHeaderView.homeworkImage.loadFromUrl(teachingHomeworkImageUrl, R.drawable.icon_teaching_menu_homework)
        }
        val teachingQAImageUrl = OrgConfigManagement.getTeachingQAImageUrl()
        if (teachingQAImageUrl.isNullOrEmpty()) {
            mHeaderView.qaImage.setImageResource(R.drawable.icon_teaching_menu_qa)
        } else {
            mHeaderView.qaImage.loadFromUrl(teachingQAImageUrl, R.drawable.icon_teaching_menu_qa)
        }
    }

    /**
     * Only the badge counts are refreshed here; the course list is reloaded through
     * pull-to-refresh or the refresh keys.
     */
    override fun onUiShow() {
        super.onUiShow()
        getNews()
    }
}
