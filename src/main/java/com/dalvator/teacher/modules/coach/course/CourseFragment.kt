/*
 * Shows a list of courses and switches between three layouts: a guide layout when LoginManager
 * says a guide is needed, an empty pull-to-refresh layout when the loaded list is null or empty,
 * and the course list otherwise. Loading starts in refreshData, which calls
 * CourseViewModel.initCourseData. The results come back through the observed getDataSuccess and
 * failure streams, which set the layout and the adapter rows. The fragment also listens on
 * ObservableManager for five string keys. These refresh the list, enter a live room after an
 * upgrade check, show a video upload banner, or fetch course details through CourseDetailViewModel
 * so they can be shared. Setup order matters: the adapter must exist before listeners are
 * attached, and the registrations made in initialize are removed in onDestroy.
 */
package com.dalvator.teacher.modules.coach.course

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.CourseStatus
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.CourseListFootBean
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.share.CourseShareView
import com.dalvator.teacher.modules.live.SCUploadVideoService
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction

import kotlinx.android.synthetic.main.fragment_course.*

import org.koin.android.viewmodel.ext.android.getViewModel

class CourseFragment : BaseFragment(), ObserverFunction<Any> {

    /**
     * Resolved lazily through Koin's getViewModel, so each view model is created on first access,
     * which happens in initViewModel during initialize.
     */
    private val mViewModel by lazy { getViewModel<CourseViewModel>() }
    private val mCourseDetailViewModel by lazy { getViewModel<CourseDetailViewModel>() }
    /**
     * Passed to every AppUpgradeUtil built here, before a live class is opened.
     */
    internal val mRemoteViewModel by lazy { getViewModel<RemoteConfigViewModel>() }
    override fun layoutId(): Int {
        return R.layout.fragment_course
    }

    /**
     * Observers are registered before any view setup. initCourseRefreshView must run before
     * initListener because it assigns the lateinit adapter that initListener attaches to.
     * refreshData runs last so its results land on views that are already prepared.
     */
    override fun initialize(rootView: View) {
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST", this)
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM", this)
        ObservableManager.get().registerObserver("KEY_UPLOAD_VIDEO_STATUS", this)
        ObservableManager.get().registerObserver("KEY_HANDLE_APPLICANT_AFTER", this)
        ObservableManager.get().registerObserver("KEY_NEW_COURSE_SHARE", this)
        initViewModel()
        initCourseRefreshView()

        initEmptyLayout()
        initGuideLayout()
        initListener()
        refreshData()
    }

    /**
     * The guide layout starts hidden, and only refreshData makes it visible.
     */
    private fun initGuideLayout() {
        guideLayout.beGone()
        gotoGuideBtn.setNoDoubleClickCallback {
            Navigator.showCourseCreateGuideActivity(requireActivity())
        }
        gotoInstruction.setNoDoubleClickCallback {
            Navigator.showAppHelpActivity(requireActivity())
        }
    }

    /**
     * The empty state is its own refresh view, so a user with no courses can still pull to reload.
     * Load-more is turned off on it, as on the list view.
     */
    private fun initEmptyLayout() {
        emptyCourseRefreshView.beGone()
        emptyCourseRefreshView.setPullRefreshEnable(true);
        emptyCourseRefreshView.setPullLoadEnable(false);
        emptyCourseRefreshView.setXRefreshViewListener(object :MyRefreshView.SimpleXRefreshListener(){
            override fun onRefresh() {
                refreshData(false)
            }
        })

        emptyInstruction.setNoDoubleClickCallback {
            Navigator.showAppHelpActivity(requireActivity())
        }
        emptyNewCourseBtn.setNoDoubleClickCallback {
            Navigator.showCourseCreateActivity(mActivity, 0)
        }
        emptyCreateQuickCourse.setNoDoubleClickCallback {
            Navigator.showCourseCreateActivity(mActivity, 1)
        }
        emptyCreatePublicCourse.setNoDoubleClickCallback {
            Navigator.showCourseCreateActivity(
                mActivity,
                2
            )
        }
    }

    /**
     * When a guide is needed, this hides both refresh views, shows the guide and requests no data.
     * Otherwise it hides the guide and asks the view model to load. Whether the list or the empty
     * view then appears is decided in handleGetDataSuccess.
     */
    private fun refreshData(isShowProgressDialog: Boolean = false) {
        if (LoginManager.isNeedGuide()) {
            mCourseRefreshView.beGone()
            emptyCourseRefreshView.beGone()
            guideLayout.beVisible()
        } else {
            guideLayout.beGone()
            if (isShowProgressDialog) {
                showProgress()
            }
            mViewModel.initCourseData()
        }
    }

    /**
     * The list view stays hidden until the first successful load. The adapter starts with an empty
     * list and no footer. Its header is inflated into the recycler view and carries three create
     * buttons that pass the same mode values as the buttons in the empty layout.
     */
    private fun initCourseRefreshView() {
        mCourseRefreshView.beGone()
        mCourseRefreshView.setPullRefreshEnable(true);
        mCourseRefreshView.setPullLoadEnable(false);
        mCourseRefreshView.setXRefreshViewListener(object: MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData(false)
            }
        });
        mCourseRecyclerView.layoutManager = LinearLayoutManager(context)
        mCourseDataAdapter = CourseDataAdapter(ArrayList(), requireContext())
        mCourseDataAdapter.removeFooterView()
        val headerView = mCourseDataAdapter.setHeaderView(
            R.layout.head_fragment_course,
            mCourseRecyclerView
        )
        headerView.findViewById<View>(R.id.mNewCourseBtn).setNoDoubleClickCallback {
            Navigator.showCourseCreateActivity(mActivity, 0)
        }
        headerView.findViewById<View>(R.id.createQuickCourse).setNoDoubleClickCallback {
            Navigator.showCourseCreateActivity(mActivity, 1)
        }
        headerView.findViewById<View>(R.id.createPublicCourse).setNoDoubleClickCallback {
            Navigator.showCourseCreateActivity(
                mActivity,
                2
            )
        }
        mCourseRecyclerView.adapter = mCourseDataAdapter
    }

    private fun initListener() {
        // A footer row opens the more-courses screen with 1 when the footer is marked as past and
        // 0 otherwise. A course row opens the detail screen if the course is finished and the edit
        // screen if not. The past flag comes from courseScheduleStatus parsed as an Int, with null
        // treated as 0.
        mCourseDataAdapter.setOnItemClickListener { item ->
            if(item is CourseListFootBean){
                val footBean=item as CourseListFootBean
                if(footBean.isPast){
                    Navigator.showMoreCourseActivity(requireActivity(), 1)
                }else{
                    Navigator.showMoreCourseActivity(requireActivity(), 0)
                }
            }else if(item is CourseBean){
                val bean=item as CourseBean
                if(bean.isFinishCourse()){
                    Navigator.showCourseDetail2Activity(
                        requireActivity(),
                        bean.courseScheduleId,
                        bean.courseContent ?: "",
                        CourseStatus.isPastCourse(item.courseScheduleStatus?.toInt() ?: 0)
                    )
                }else{
                    Navigator.showCourseEdit2Activity(
                        requireActivity(),
                        bean.courseScheduleId,
                        bean.courseContent ?: "",
                        CourseStatus.isPastCourse(item.courseScheduleStatus?.toInt() ?: 0)
                    )
                }
            }
        }
        // Child views are told apart by their tag: 1 enter room, 2 share, 3 assist, 5 course settings
        mCourseDataAdapter.setOnItemChildClickListener { view, item ->
            if(item !is CourseBean) return@setOnItemChildClickListener
            when(view.tag){
                CourseDataAdapter.CHILD_TAG_ENTER_LIVE -> {
                    // Both callbacks given to AppUpgradeUtil open the live class, so either
                    // outcome of the upgrade check leads into the room. The host must be a
                    // BaseActivity, because the plain cast throws otherwise.
                    if(item.isCanEnterLive()){
                        val appUpgradeUtil = AppUpgradeUtil(
                            requireActivity() as BaseActivity,
                            mRemoteViewModel,
                            true,
                            null,
                            {
                                Navigator.showLiveClassAndCheckPermission(
                                    requireActivity(),
                                    item.courseId,
                                    item.courseScheduleId
                                )
                            }, {
                                Navigator.showLiveClassAndCheckPermission(
                                    requireActivity(),
                                    item.courseId,
                                    item.courseScheduleId
                                )
                            }
                        )
                        appUpgradeUtil.checkUpgradeApp()
                    }else{
                        // Courses that cannot be entered yet only produce a toast; nothing is
                        // opened.
                        toast("课程未开始，不能进入课堂")
                    }
                }
                CourseDataAdapter.CHILD_TAG_ENTER_SHARE -> {
                    // Sharing requires isCanShare. If the host activity is not a BaseActivity,
                    // nothing happens and no message is shown.
                    if(item.isCanShare()){
                        val activity = requireActivity()
                        if (activity is BaseActivity) {
                            CourseShareView(activity).createView(item).show()
                        }
                    }else{
                        toast("请在课程详情里开启公开课设置，再分享课程")
                    }

                }
                // Unlike enter and share, this opens the screen without checking the course state.
                CourseDataAdapter.CHILD_TAG_ENTER_APPLY -> {
                    Navigator.showCourseApplyForInterActivity(
                        requireActivity(),
                        item.courseScheduleId
                    )
                }
                // Repeats the row-click rule: finished courses go to the detail screen and the
                // rest to the edit screen.
                5 ->{
                    if(item.isFinishCourse()){
                        Navigator.showCourseDetail2Activity(
                            requireActivity(),
                            item.courseScheduleId,
                            item.courseContent ?: "",
                            CourseStatus.isPastCourse(item.courseScheduleStatus?.toInt() ?: 0)
                        )
                    }else{
                        Navigator.showCourseEdit2Activity(
                            requireActivity(),
                            item.courseScheduleId,
                            item.courseContent ?: "",
                            CourseStatus.isPastCourse(item.courseScheduleStatus?.toInt() ?: 0)
                        )
                    }
                }
            }
        }
    }

    /**
     * Assigned in initCourseRefreshView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCourseDataAdapter: CourseDataAdapter

    /**
     * Only the list view model's failure stream is observed. A failed detail request therefore
     * produces no share view and no message from this fragment.
     */
    private fun initViewModel() {
        with(mViewModel) {
            observe(failure, ::handleFailure)
            observe(getDataSuccess, ::handleGetDataSuccess)
        }
        with(mCourseDetailViewModel) {
            observe(getDataSuccess, ::handleGetCourseDetailSuccess)
        }
    }

    /**
     * Fired after getNewCourseDetialOutClass, which is requested for KEY_NEW_COURSE_SHARE. This
     * passes null as the course bean and supplies the detail bean instead, unlike the share button
     * in the list.
     */
    private fun handleGetCourseDetailSuccess(courseDetailOutClassBean: CourseDetailOutClassBean?) {
        val activity = requireActivity()
        if(activity is BaseActivity){
            CourseShareView(activity).createView(null, courseDetailOutClassBean).show()
        }

    }

    /**
     * Stops every refresh and load-more animation and hides progress before handing the failure
     * on. Which layout is visible is left as it was.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        mCourseRefreshView.stopRefresh()
        mCourseRefreshView.stopLoadMore()
        emptyCourseRefreshView.stopRefresh()

        handleRequestFailure(failure)
    }

    /**
     * For example, three items show the list view and replace the adapter's rows with those three.
     * An empty list shows the empty view and clears the rows. A null list also shows the empty
     * view, but setData is skipped, so the adapter keeps its previous rows hidden.
     */
    private fun handleGetDataSuccess(list: ArrayList<Any>?) {
        if(list.isNullOrEmpty()){
            mCourseRefreshView.beGone()
            emptyCourseRefreshView.beVisible()
        }else{
            emptyCourseRefreshView.beGone()
            mCourseRefreshView.beVisible()
        }
        list?.let {
            mCourseDataAdapter.setData(list as List<CourseBean>)
            mCourseDataAdapter.notifyDataSetChanged()
        }
        mCourseRefreshView.stopRefresh()
        emptyCourseRefreshView.stopRefresh()
        hideProgress()
    }

    /**
     * The data argument is cast safely for each key, so a payload of an unexpected type only skips
     * the extra work after refreshing.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_REFRESH_COURSE_LIST" -> {
                // The guide flag is cleared first so that the following refreshData loads data
                // instead of showing the guide again.
                LoginManager.setIsNeedGuide(false)
                refreshData()
            }
            "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM" -> {
                refreshData()
                // Only the first schedule of the created course is used. It goes through the same
                // upgrade check and live-class path as the enter button.
                val createData = data as? CreateCourseBackBean
                createData?.courseSchedules?.let { list ->
                    val courseBean =  list[0] ?: return@let
                    val appUpgradeUtil = AppUpgradeUtil(
                        requireActivity() as BaseActivity,
                        mRemoteViewModel,
                        true,
                        null,
                        {
                            Navigator.showLiveClassAndCheckPermission(
                                requireActivity(),
                                courseBean.courseId,
                                courseBean.courseScheduleId
                            )
                        }, {
                            Navigator.showLiveClassAndCheckPermission(
                                requireActivity(),
                                courseBean.courseId,
                                courseBean.courseScheduleId
                            )
                        }
                    )
                    appUpgradeUtil.checkUpgradeApp()

                }
            }

            "KEY_UPLOAD_VIDEO_STATUS" -> {
                // Expects a Pair whose first value is the upload status and whose second value is
                // inserted into the description text. Statuses not listed here leave the banner
                // unchanged.
                if (data is Pair<*, *>) {
                    when (data.first) {
                        SCUploadVideoService.SCUploadStatus.UPLOADING -> {
                            uploadVideoLayout.beVisible()
                            uploadVideoLayout.setBackgroundResource(R.color.color_upload_video_normal)
                            uploadVideoStatusTV.text = "请勿关闭应用，正在上传录课视频"
                            uploadVideoDescTV.beVisible()
                            uploadVideoDescTV.text =
                                "目前剩余${data.second}分钟录课视频等待上传"
                        }

                        // A finished upload removes the whole banner, including the description.
                        SCUploadVideoService.SCUploadStatus.FINISH -> {
                            uploadVideoLayout.beGone()
                        }

                        // Both failure kinds share the error background and hide the description
                        // line, since there is no count to show.
                        SCUploadVideoService.SCUploadStatus.REQUEST_FAIL,
                        SCUploadVideoService.SCUploadStatus.NET_ERROR -> {
                            uploadVideoLayout.beVisible()
                            uploadVideoLayout.setBackgroundResource(R.color.color_upload_video_error)
                            uploadVideoStatusTV.text = "上传录课视频出现问题，请检查网络状态"
                            uploadVideoDescTV.beGone()
                        }
                    }
                }
            }
            "KEY_HANDLE_APPLICANT_AFTER" -> {
                // Only a reload is needed here.
                refreshData()
            }
            "KEY_NEW_COURSE_SHARE" ->{
                // After reloading, this requests details for the first schedule's
                // courseScheduleId. The share view then opens in handleGetCourseDetailSuccess when
                // the data arrives.
                refreshData()
                val createData = data as? CreateCourseBackBean
                createData?.let {
                    it.courseSchedules?.let { cs ->
                        val courseId = cs[0].courseScheduleId
                        mCourseDetailViewModel.getNewCourseDetialOutClass(courseId)

                    }
                }

            }
        }
    }

    /**
     * Unregisters from ObservableManager, pairing the registrations made in initialize.
     */
    override fun onDestroy() {
        super.onDestroy()
        ObservableManager.get().removeObserver(this)
    }
}
