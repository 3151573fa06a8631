/*
 * Shows a teacher's home page: a header with the teacher's profile and course schedule, above a
 * paged list of feed posts with pull-to-refresh and load-more. TeacherHomePageViewModel loads the
 * header and first page, MaterialFeedViewModel loads later pages and deletes posts, and
 * TeacherInfoViewModel fetches lecturer info for the share dialog. initialize reads the teacher
 * id, registers with ObservableManager, subscribes to view model results, builds the views and
 * only then requests data. mLastOffset is the paging cursor shared by the first-page and load-more
 * handlers, and the ObservableManager registration is removed again in onDestroy.
 */
package com.dalvator.teacher.modules.teacher

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyLinearLayoutManager
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.LecturerImageFile
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.feed.FeedBean
import com.dalvator.teacher.modules.material.feed.FeedCourseBean
import com.dalvator.teacher.modules.material.feed.FeedListBean
import com.dalvator.teacher.modules.material.feed.MaterialFeedListAdapter
import com.dalvator.teacher.modules.material.feed.MaterialFeedNavigator
import com.dalvator.teacher.modules.material.feed.MaterialFeedViewModel
import com.dalvator.teacher.modules.mine.bean.LecturerInfoBean
import com.dalvator.teacher.modules.mine.bean.LecturerUserInfoBean
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel

import kotlinx.android.synthetic.main.activity_home_page.*
import kotlinx.android.synthetic.main.item_teacher_home_title.*

import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * 老师的个人主页
 */
class TeacherHomePageActivity : BaseActivity(), ObserverFunction<Any> {

    companion object {
        /**
         * Intent extra key under which callers pass the id of the teacher whose page is shown.
         */
        const val TEACHER_ID = "teacherId"
    }

    /**
     * Lazy, so each view model is first obtained when initViewModel subscribes to it.
     */
    private val mViewModel: TeacherHomePageViewModel by lazy { getViewModel<TeacherHomePageViewModel>() }

    private val mFeedViewModel: MaterialFeedViewModel by lazy { getViewModel<MaterialFeedViewModel>() }

    private val mTeacherInfoViewModel: TeacherInfoViewModel by lazy { getViewModel<TeacherInfoViewModel>() }

    private var mUserData: LecturerInfoBean? = null

    /**
     * Set from each load-more page's noMoreDate and reset to false on every full reload.
     */
    private var mIsNoMoreDate = false

    /**
     * Header inflated into the feed adapter, so profile and schedule scroll together with the
     * posts.
     */
    private var mHeadView: View? = null

    private lateinit var mCourseAdapter: TeacherHomeCourseListAdapter

    private lateinit var mFeedAdapter: MaterialFeedListAdapter

    private lateinit var mRecycleViewLayoutManager: MyLinearLayoutManager

    var mUserId: String = ""

    override fun onDestroy() {
        // Unregisters the observer added in initialize before the activity is torn down.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }


    override fun layoutId(): Int = R.layout.activity_home_page


    override fun initialize() {
        super.initialize()
        // mUserId is used by initData for the header and first-page request on every full reload.
        mUserId = intent.getStringExtra(TEACHER_ID)
        // Registered before any data is requested, so a refresh event during loading still reaches
        // observerFunction.
        ObservableManager.get().registerObserver("KEY_REFRESH_TEACHER_INFO",this)
        initViewModel()
        initView()
        initListener()
        initData()

    }

    private fun initViewModel() {

        mViewModel.run {
            observe(requestTeacherInfoSuccess, ::handleRequestTeacherInfoSuccess)
            // All three failure streams go to the same handleFailure, which hides progress and
            // stops both refresh and load-more.
            observe(failure, ::handleFailure)
        }

        mFeedViewModel.run {
            observe(requestUserFeedsSuccess, ::handleRequestUserFeedsSuccess)
            observe(failure, ::handleFailure)
            observe(deleteFeedSuccess, ::handleDeleteFeedSuccess)
        }

        mTeacherInfoViewModel.run {
            observe(getLecturerInfoSuccess, ::handleGetLecturerInfoSuccess)
            observe(failure, ::handleFailure)
        }
    }


    /**
     * 请求老师信息, 成功后弹出分享
     */
    private fun getTeacherInfoData() {
        showProgress()
        mTeacherInfoViewModel.getLecturerInfo()
    }



    /**
     * Completes the share flow started by the title bar's right button: progress shown in
     * getTeacherInfoData is hidden here whatever the result.
     */
    private fun handleGetLecturerInfoSuccess(userBriefInfoBean: LecturerInfoBean?) {

        hideProgress()
        // 分享
        if (null != userBriefInfoBean) {
            mUserData = userBriefInfoBean
            // 分享个人主页
            mUserData?.lecturerUserInfo?.homepageUrl?.let {
                ShareHelper.showShareDialogWithShareWeb(
                    this,
                    ShareInfo.newH5ShareInfo(
                        it,
                        mUserData?.lecturerUserInfo?.userNickName,
                        mUserData?.lecturerUserInfo?.userProfile,
                        "分享个人主页"
                    )
                )

            }

        }
    }


    /**
     * Handles a full reload: it stops the pull-to-refresh animation, stores the first page's
     * cursor, refreshes the header and replaces the whole feed list with setData.
     */
    private fun handleRequestTeacherInfoSuccess(teacherHomeBean: TeacherHomeBean?) {
        refreshView.stopRefresh()

        teacherHomeBean?.run {
            mLastOffset = userFeeds?.offset
            updateHeadView(lecturerUserInfo, courseSchedules)
            mFeedAdapter.setData(userFeeds?.feeds)
        }
    }

    private fun handleDeleteFeedSuccess(deleteFeedBean: FeedBean?) {
        hideProgress()
        if (deleteFeedBean == null) {
            return
        }
        mFeedAdapter.removeData(deleteFeedBean)
    }


    /**
     * Handles one load-more page, appending its posts to the existing list rather than replacing
     * them.
     */
    private fun handleRequestUserFeedsSuccess(materialFeedListBean: FeedListBean?) {

        materialFeedListBean?.run {
            mLastOffset = offset
            // A null noMoreDate counts as false, so paging stays open.
            mIsNoMoreDate = noMoreDate ?: false
            mFeedAdapter.addAllData(feeds)
            // When the server reports no more posts, load-more is switched off instead of merely
            // stopped; initData switches it back on.
            if (mIsNoMoreDate) {
                refreshView.setloadMoreData(false)

            } else {
                refreshView.stopLoadMore()
            }
        }

    }

    /**
     * Cursor for the next page: set by the first page and updated by each load-more page, then
     * passed on by loadMore.
     */
    private var mLastOffset: String? = null


    private fun initView() {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)

        refreshView.setMoveForHorizontal(true)

        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
            }
        })

        mRecycleViewLayoutManager = MyLinearLayoutManager(applicationContext)

        recyclerView.run {
            layoutManager = mRecycleViewLayoutManager
        }


        // Starts empty; rows arrive from handleRequestTeacherInfoSuccess and
        // handleRequestUserFeedsSuccess.
        mFeedAdapter = MaterialFeedListAdapter(emptyList(), applicationContext)

        val headViewLayoutId: Int = R.layout.item_teacher_home_title
        mHeadView = mFeedAdapter.setHeaderView(headViewLayoutId, recyclerView)
        // Must run before any updateHeadView call, because it creates the lateinit mCourseAdapter
        // that updateHeadView fills.
        initHeadView(mHeadView)


        recyclerView.adapter = mFeedAdapter
        recyclerView.isNestedScrollingEnabled = false
        mFeedAdapter.setOnItemClickListener {
            if (it !is FeedBean) return@setOnItemClickListener
            MaterialFeedNavigator.showFeedMaterialDetail(this, it)
        }
        // Only the more-info icon on a feed row opens the menu; a null or empty feed_id shows a
        // toast instead of reaching deleteFeed, whose non-null assertion relies on this check.
        mFeedAdapter.setOnItemChildClickListener { view, item ->
            if (view.id == R.id.moreInfoIV && item is FeedBean) {
                MyMenuDialog.newInstance()
                    .setTitle("更多操作")
                    .addMenuItem(MyMenuDialog.MenuItem("删除", {
                        if (item.feed_id.isNullOrEmpty()) {
                            toast("id错误")
                        } else {
                            deleteFeed(item)
                        }

                    }, textColor = R.color.red_f5222d))
                    .show(this)
            }
        }

    }

    /**
     * 加载更多动态
     *
     */
    private fun loadMore() {

        // Requests the page after mLastOffset for the id returned by LoginManager.getUserId().
        mFeedViewModel.requestUserFeeds(LoginManager.getUserId(), mLastOffset)
    }

    /**
     * 删除动态
     */
    internal fun deleteFeed(item: FeedBean) {
        showProgress()
        // Progress shown here is hidden by handleDeleteFeedSuccess, which removes the returned
        // bean from the list, or by handleFailure.
        mFeedViewModel.deleteFeed(item, item.feed_id!!)
    }


    private fun initHeadView(view: View?) {

        if (view == null) {
            return
        }

        // Horizontal layout for the course schedule strip inside the header.
        val layoutManager = LinearLayoutManager(applicationContext)
        layoutManager.apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        view.findViewById<RecyclerView>(R.id.recentCourseRecycleView).run {
            this.layoutManager = layoutManager
        }

        mCourseAdapter = TeacherHomeCourseListAdapter(ArrayList(), applicationContext)
        // The course strip is shown without a footer.
        mCourseAdapter.removeFooterView()
        mCourseAdapter.setOnItemClickListener {
            if (it !is FeedCourseBean) return@setOnItemClickListener
            if (it.isFinishCourse()) {
            }
        }
        view.findViewById<RecyclerView>(R.id.recentCourseRecycleView).run {
            this.adapter = mCourseAdapter

        }


        // 横向滑动课程列表时禁止外层列表滚动
        view.findViewById<RecyclerView>(R.id.recentCourseRecycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Dragging the inner strip locks the outer list and only SCROLL_STATE_IDLE unlocks it;
            // SETTLING changes nothing, so the outer list stays locked until a fling ends.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        mRecycleViewLayoutManager.setScrollEnabled(true)

                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        mRecycleViewLayoutManager.setScrollEnabled(false)
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

    }

    /**
     * Runs on every full reload; a null or empty schedule hides both the schedule title and strip,
     * otherwise they are shown and the adapter gets the new list.
     */
    private fun updateHeadView(userInfo: LecturerUserInfoBean?, courseSchedules: List<FeedCourseBean>?) {

        // 不展示课程排期 没有数据时
        if (courseSchedules.isNullOrEmpty()) {
            mHeadView?.findViewById<TextView>(R.id.recentTitleTV)?.beGone()
            mHeadView?.findViewById<RecyclerView>(R.id.recentCourseRecycleView)?.beGone()
        } else {
            mHeadView?.findViewById<TextView>(R.id.recentTitleTV)?.beVisible()
            mHeadView?.findViewById<RecyclerView>(R.id.recentCourseRecycleView)?.beVisible()
            mCourseAdapter.setData(courseSchedules)
        }

        mHeadView?.findViewById<ImageView>(R.id.userIconImageView)?.loadUserIcon(userInfo?.userProfile)

        mHeadView?.findViewById<TextView>(R.id.userNameTextView)?.text =  userInfo?.userNickName
        // Kotlin string templates print null fields as the text null, e.g. "教师ID: null" when
        // userInfo is null.
        mHeadView?.findViewById<TextView>(R.id.userIdTextView)?.text= "教师ID: ${userInfo?.userId}"
        mHeadView?.findViewById<TextView>(R.id.introTextView)?.text=  userInfo?.description
        mHeadView?.findViewById<TextView>(R.id.contactTV)?.text = "联系方式: ${userInfo?.userContacts}"

    }


    private fun initListener() {
        closeBtn.setOnClickListener {
            finish()
        }

        titleTextView.text = "个人主页"
        rightImageButton.beVisible()
        rightImageButton.setNoDoubleClickCallback {
            getTeacherInfoData()
        }

        // This listener only logs scroll state and the first row's top offset; it changes no
        // state.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.d("newState:= " + newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                Logger.d("onScrolled:  dx=" + dx + "  dy=" + dy + "  recyclerView.scrollY=" + recyclerView.scrollY)
                if ((recyclerView.layoutManager?.childCount ?: 0) > 0) {
                    val firstView = recyclerView.layoutManager?.findViewByPosition(0)
                    Logger.d("onScrolled:   firstView.y" + (firstView?.top ?: 0))
                }
            }
        })
    }

    /**
     * A LecturerImageFile payload only reloads the header avatar from its image_file_addr; any
     * other payload under this key triggers a full reload through initData.
     */
    override fun observerFunction(key: String, data: Any) {
        when(key) {
            "KEY_REFRESH_TEACHER_INFO"->{
                if(data is LecturerImageFile) {
                    userIconImageView.loadUserIcon(data.image_file_addr)
                } else{
                    initData()
                }
            }

        }
    }

    /**
     * Re-enables load-more and reloads the header and first page for mUserId; the refresh listener
     * and the refresh event both come through here.
     */
    private fun initData() {
        mIsNoMoreDate = false
        refreshView.setloadMoreData(true)

        mViewModel.requestTeacherHomeInfo(mUserId, null, true, true)

    }


    /**
     * Overrides the base failure handler so that every pending indicator (progress, refresh and
     * load-more) is cleared before BaseActivity reports the error.
     */
    override fun handleFailure(failure: Failure) {
        hideProgress()
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }
}
