/*
 * Shows one paged list of courses, either the upcoming list or the past list depending on an
 * intent extra. beforeOnCreate reads that extra, subscribes to two ObservableManager keys and
 * attaches the view-model observers. initialize then builds the views and asks for page 1. Each
 * response from the view model reaches handleRequestDataSuccess or handleFailure. There
 * mCurrentPage, mIsLoadingMore and mRefreshAfterLoadMore decide whether to replace the list,
 * append to it, or discard the result and reload. Taps on a row or on its buttons open the detail,
 * edit, live-class, share or apply screens.
 */
package com.dalvator.teacher.modules.coach.course

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.CourseStatus
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseListBean
import com.dalvator.teacher.modules.coach.course.share.CourseShareView
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import kotlinx.android.synthetic.main.activity_more_course.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 待上课程 / 已上课程列表
 */
class MoreCourseActivity : BaseActivity(), ObserverFunction<Any> {
    /**
     * Both keys cause a full reload from page 1; any other key is ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_REFRESH_COURSE_LIST" -> initData()
            "KEY_HANDLE_APPLICANT_AFTER" -> initData()
        }
    }

    override fun onDestroy() {
        // Removes the registration made in beforeOnCreate, so broadcasts stop calling back into
        // this activity once it is destroyed.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    companion object {

       /**
        * A missing extra reads as 0, so the activity then shows the upcoming list.
        */
       const val TYPE_OF_COURSE = "typeOfcourse"
        //课程在上
        const val SCHEDULE_COURSE: Int = 0
        // 课程上过
        const val PAST_COURSE: Int = 1

    }

    private lateinit var mCourseDataAdapter: CourseDataAdapter

    override fun layoutId() = R.layout.activity_more_course

    private var mIsPastCourseType: Boolean = false
    private val mViewModel: MoreCourseViewModel by viewModel()
    private val mRemoteViewModel: RemoteConfigViewModel by viewModel()
    /**
     * Counts the pages received so far, so the next request always asks for mCurrentPage + 1. For
     * example, after two successful pages this is 2 and load-more asks for page 3.
     */
    private var mCurrentPage = 0
    /**
     * True from the moment a load-more request is sent until its success or failure arrives.
     */
    private var mIsLoadingMore = false
    /**
     * Set when initData is called during a load-more. The answer handler then discards that page
     * and reloads from page 1.
     */
    private var mRefreshAfterLoadMore = false

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)

        ObservableManager.get().registerObserver("KEY_HANDLE_APPLICANT_AFTER", this)
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST", this)

        // Only a value equal to PAST_COURSE selects the past list; every other value selects the
        // upcoming list.
        mIsPastCourseType = intent.getIntExtra(TYPE_OF_COURSE, 0)==PAST_COURSE
        // Observers are attached here, before initialize sends the first request.
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    private fun initData() {
        // A reload asked for while a later page is loading waits for that page's result.
        if (mIsLoadingMore) {
            mRefreshAfterLoadMore = true
            return
        }
        // Turns load-more back on, since a short page may have switched it off.
        mCourseRefreshView.setloadMoreData(true)
        // With the count back at 0, the next success is treated as page 1 and replaces the
        // adapter's data.
        mCurrentPage=0
        if (mIsPastCourseType) {
            mViewModel.requestPastCourseListByPage(mCurrentPage + 1)
        } else {
            mViewModel.requestScheduleCourseListByPage(mCurrentPage + 1)

        }
    }

    private fun initView() {
        title_view.setOnBackClickListener { finish() }
        if (mIsPastCourseType) {

            title_view.setTitle("已上课程")
        } else {
            title_view.setTitle("待上课程")

        }

        mCourseRefreshView.setPullRefreshEnable(true)
        mCourseRefreshView.setPullLoadEnable(true)
        mCourseRefreshView.setloadMoreData(true)

        mCourseRefreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {

            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSilence: Boolean) {
                loadMore()
            }
        })


        mCourseRecyclerView.layoutManager = LinearLayoutManager(applicationContext)

        // The adapter starts empty and is filled by handleRequestDataSuccess.
        mCourseDataAdapter = CourseDataAdapter(emptyList(), applicationContext)


        mCourseDataAdapter.setOnItemClickListener {
            handleItemViewClick(it)
        }

        mCourseDataAdapter.setOnItemChildClickListener { view, item ->
            handleItemChildClick(view, item)
        }
        mCourseRecyclerView.adapter = mCourseDataAdapter

    }

    /**
     * Picks the action from the tapped child view's tag; items that are not CourseBean are
     * ignored.
     */
    private fun handleItemChildClick(view: View, item: Any) {
        if (item !is CourseBean) {
            return
        }
        val tag = view.tag
        when (tag) {
            CourseDataAdapter.CHILD_TAG_ENTER_LIVE -> {
                //进入教室
                if (item.isCanEnterLive()) {

                    // The no-upgrade callback and the check-failure callback open the same live
                    // classroom, so a failed upgrade check does not block entry.
                    AppUpgradeUtil(this, mRemoteViewModel, true,
                            noUpgradeCallback = {
                                Navigator.showLiveClassAndCheckPermission(
                                        this@MoreCourseActivity,
                                        courseId = item.courseId,
                                        courseScheduleId = item.courseScheduleId
                                )
                            }, checkFailureCallBack = {
                        Navigator.showLiveClassAndCheckPermission(
                                this@MoreCourseActivity,

                                courseId = item.courseId,
                                courseScheduleId = item.courseScheduleId
                        )
                    }).checkUpgradeApp()
                } else {
                    toast("课程未开始，不能进入课堂")
                }
            }
            CourseDataAdapter.CHILD_TAG_ENTER_SHARE -> {//分享课程
                if(item.isCanShare())
                CourseShareView(this).createView(item).show()
               else {
                    toast("请在课程详情里开启公开课设置，再分享课程")
                }
            }

            CourseDataAdapter.CHILD_TAG_ENTER_APPLY ->
                Navigator.showCourseApplyForInterActivity(this, item.courseScheduleId)
            // This tag is handled the same way as a tap on the whole row.
            5 -> {
                handleItemViewClick(item)
            }
        }
    }

    private fun loadMore() {
        // Setting the flag before sending the request makes a refresh that arrives meanwhile wait
        // in initData.
        mIsLoadingMore = true
        if (mIsPastCourseType) {

            mViewModel.requestPastCourseListByPage(mCurrentPage + 1)
        } else {
            mViewModel.requestScheduleCourseListByPage(mCurrentPage + 1)
        }
    }


    private fun initViewModel() {
        observe(mViewModel.failure) {
            handleFailure(it)
        }
        observe(mViewModel.requestCourseListSuccess) {
            handleRequestDataSuccess(it)
        }

    }

    private fun handleRequestDataSuccess(courseListBean: CourseListBean?) {
        // When a reload was requested during this load-more, the page just received is dropped,
        // the footer is stopped and page 1 is requested instead.
        if (reloadAwaitedAfterLoadMore()) {
            mCourseRefreshView.stopLoadMore()
            initData()
            return
        }
        // A refresh answer makes this 1, which replaces the list. A later load-more answer makes
        // it 2 or more, which appends.
        mCurrentPage++
        if (mCurrentPage == 1) {
            mCourseRefreshView.stopRefresh()
            // Fewer than 20 items means there are no further pages, and a null list counts as 0.
            // For example, 7 items turn load-more off, while exactly 20 leave it on.
            if (courseListBean?.coursesList?.size ?: 0 < 20) {
                mCourseRefreshView.setloadMoreData(false)
            }
            mCourseDataAdapter.setData(courseListBean?.coursesList)

        } else {
            // A short page disables load-more. Only a full page of 20 just stops the footer so
            // that the next page can be requested.
            if (courseListBean?.coursesList?.size ?: 0 < 20) {
                mCourseRefreshView.setloadMoreData(false)
            } else mCourseRefreshView.stopLoadMore()
            mCourseDataAdapter.addAllData(courseListBean?.coursesList)

        }
    }


    /**
     * Stops both indicators because the failed request may be a refresh or a load-more.
     * mCurrentPage is unchanged, so a retry asks for the same page.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        mCourseRefreshView.stopRefresh()
        mCourseRefreshView.stopLoadMore()
        handleRequestFailure(failure)
        // Runs the reload that was deferred while the failed load-more was in flight.
        if (reloadAwaitedAfterLoadMore()) {
            initData()
        }
    }

    /** Ends a load-more that has answered; true when a reload was asked for meanwhile. */
    private fun reloadAwaitedAfterLoadMore(): Boolean {
        // A response to a refresh finds this flag false, so only load-more answers clear the
        // pending reload.
        if (!mIsLoadingMore) return false
        mIsLoadingMore = false
        val awaited = mRefreshAfterLoadMore
        mRefreshAfterLoadMore = false
        return awaited
    }

    private fun handleItemViewClick(item: Any) {
        if (item is CourseBean) {
            // Finished courses open the detail screen and the others open the edit screen. A null
            // status is read as "0" before CourseStatus.isPastCourse decides the flag that is
            // passed on.
            if (item.isFinishCourse()) {
                Navigator.showCourseDetail2Activity(
                        this, item.courseScheduleId, item.courseContent
                        ?: "", CourseStatus.isPastCourse(
                        (item.courseScheduleStatus ?: "0").toInt()
                ))
            } else {
                Navigator.showCourseEdit2Activity(
                        this, item.courseScheduleId, item.courseContent
                        ?: "", CourseStatus.isPastCourse(
                        (item.courseScheduleStatus ?: "0").toInt()
                ))
            }
        }

    }
}
