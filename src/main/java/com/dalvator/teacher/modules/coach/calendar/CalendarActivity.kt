/*
 * Shows a month calendar in a ViewPager that sits as the header of a course list, and lists the
 * courses of the tapped calendar day below it. Each page change asks MoreCourseViewModel to load
 * that month and its two neighbours, and when the view model reports a loaded month that maps to
 * the visible page, that page is redrawn. Events published on ObservableManager under four keys
 * reload the visible month, and one of them also opens the live class of a newly created schedule.
 * Observers are registered in initialize and removed in onDestroy, which also clears the calendar
 * data held by CourseDaoManager.
 */
package com.dalvator.teacher.modules.coach.calendar

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.R
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.CourseStatus
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseListBean
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.teacher.modules.coach.course.CourseDataAdapter
import com.dalvator.teacher.modules.coach.course.MoreCourseViewModel
import com.dalvator.teacher.modules.coach.course.share.CourseShareView
import com.dalvator.teacher.modules.coach.dao.CourseDaoManager
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import kotlinx.android.synthetic.main.activity_calendar.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Collections

class CalendarActivity : BaseActivity(), ObserverFunction<Any> {

    internal val mViewModel : MoreCourseViewModel by viewModel()
    private val mRemoteViewModel by viewModel<RemoteConfigViewModel>()
    private lateinit var mCalendarViewPagerAdapter: CalendarViewPagerAdapter
    private lateinit var mCourseListRecycleViewAdapter: CourseDataAdapter

    private var mHeadViewHolder: HeadViewHolder? = null

    /**
     * View-model observers are attached here, before initialize builds the header and its calendar
     * adapter.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        initViewModel()
    }

    override fun initialize() {
        super.initialize()
        // All four keys are delivered to observerFunction on this activity, and onDestroy removes
        // them together.
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST", this)
        ObservableManager.get().registerObserver("KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM_is_from_calendar", this)
        ObservableManager.get().registerObserver("KEY_HANDLE_APPLICANT_AFTER", this)
        ObservableManager.get().registerObserver("KEY_NEW_COURSE_SHARE", this)
        initView()
    }

    override fun observerFunction(key: String, data: Any) {
        when(key){
            "KEY_HANDLE_APPLICANT_AFTER" -> {
                updateCurrentMonth()
            }
            "KEY_REFRESH_COURSE_LIST" -> {
                updateCurrentMonth()
            }
            "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM_is_from_calendar" -> {
                updateCurrentMonth()
                // Only the first schedule of the returned course is used. If data is not a
                // CreateCourseBackBean, or no schedule comes back, only the month reload above
                // happens.
                var createBean = data as? CreateCourseBackBean?
                var schedule = createBean?.courseSchedules?.get(0)
                if (null != schedule) {
                    // The live class opens both when no upgrade is needed and when the upgrade
                    // check itself fails.
                    AppUpgradeUtil(this, mRemoteViewModel, true, noUpgradeCallback = {
                        Navigator.showLiveClassAndCheckPermission(this, schedule.courseId, schedule.courseScheduleId)
                    }, checkFailureCallBack = {
                        Navigator.showLiveClassAndCheckPermission(this, schedule.courseId, schedule.courseScheduleId)
                    }).checkUpgradeApp()
                }
            }
            "KEY_NEW_COURSE_SHARE" -> {
                updateCurrentMonth()
                var createData = data as? CreateCourseBackBean
                var courseScheduleId = createData?.courseSchedules?.get(0)?.courseScheduleId
            }
        }
    }


    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.getCourseListByMonth, ::handleGetCourseListByMonthSuc)
    }

    /**
     * data is the month number whose load has finished. Because onPageSelected loads three months,
     * results also arrive for neighbour months. Only a month that maps back to the visible page
     * redraws it. For example, if page 5 is shown and the result maps to position 4, nothing is
     * redrawn.
     */
    private fun handleGetCourseListByMonthSuc(data: Int?) {
        data?.also {
            val position = mCalendarViewPagerAdapter.monthNumToPosition(it)
            if (null != mHeadViewHolder && position == mHeadViewHolder!!.currentPage){
                mCalendarViewPagerAdapter.notifyItemDataChange(mHeadViewHolder?.currentPage ?: 1)
            }
        }
    }

    /**
     * Converts the ViewPager's current page to a month number and asks the view model to refresh
     * it. Page 1 is used while the header does not exist yet.
     */
    fun updateCurrentMonth(){
        mViewModel.updateCalendarDataByMonthNum(mCalendarViewPagerAdapter.positionToMonthNum(mHeadViewHolder?.currentPage ?: 1))
    }

    /**
     * Runs for every failure emitted by mViewModel, first the base handling and then
     * request-specific handling.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }


    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        titleView.setTitle("排课")

        // HeadViewHolder is built inside this block, and its init creates
        // mCalendarViewPagerAdapter. updateCurrentMonth and handleGetCourseListByMonthSuc need
        // that adapter, so they rely on this block having run.
        with(mCourseListRecycleView) {
            layoutManager = LinearLayoutManager(applicationContext)
            // The list starts empty and is filled only by taps on calendar days.
            mCourseListRecycleViewAdapter =
                CourseDataAdapter(
                    Collections.emptyList(),
                    applicationContext
                )
            mCourseListRecycleViewAdapter.removeFooterView()
            // The calendar header is inflated without a parent and handed to the adapter as its
            // header view.
            val headView = LayoutInflater.from(applicationContext).inflate(R.layout.tittle_activity_calendar, null)
            mHeadViewHolder = HeadViewHolder(
                headView
            )
            mCourseListRecycleViewAdapter.setHeaderView(headView, mCourseListRecycleView)
            mCourseListRecycleViewAdapter.setOnItemClickListener(this@CalendarActivity::handleCourseListItemViewClick)
            mCourseListRecycleViewAdapter.setOnItemChildClickListener(this@CalendarActivity::handleCourseListItemChildViewClick)
            adapter = mCourseListRecycleViewAdapter
        }
    }

    private fun handleCourseListItemChildViewClick(view: View, data: Any) {
        // Items that are not CourseBean are ignored.
        val it = data as? CourseBean ?: return
        //点击 进入课堂 or 复制分享班课
        if (view.tag == CourseDataAdapter.CHILD_TAG_ENTER_LIVE){ //进入课堂
            if (it.isCanEnterLive()) {
                AppUpgradeUtil(this, mRemoteViewModel, true, noUpgradeCallback = {
                    Navigator.showLiveClassAndCheckPermission(this, it.courseId, it.courseScheduleId)
                }, checkFailureCallBack = {
                    Navigator.showLiveClassAndCheckPermission(this, it.courseId, it.courseScheduleId)
                }).checkUpgradeApp()
            } else {
                toast("课程未开始，不能进入课堂")
            }
        }else if (view.tag == CourseDataAdapter.CHILD_TAG_ENTER_SHARE) {
            if (it.isCanShare()) { //分享课程
                CourseShareView(this).createView(it).show()
            }else{
                toast("请在课程详情里开启公开课设置，再分享课程")
            }
        }
    }

    /**
     * Finished courses open the detail screen and all others open the edit screen. Both receive a
     * past-course flag derived from courseScheduleStatus, with a null status passed as 0.
     */
    private fun handleCourseListItemViewClick(data: Any) {
        val it = data as? CourseBean
        if (null == it) {
            return
        }
        if (it.isFinishCourse()){ //已完成
            Navigator.showCourseDetail2Activity(this, it.courseScheduleId, it.courseContent ?: "", CourseStatus.isPastCourse(it.courseScheduleStatus?.toInt() ?: 0))
        }else{ //未完成
            Navigator.showCourseEdit2Activity(this, it.courseScheduleId, it.courseContent ?: "", CourseStatus.isPastCourse(it.courseScheduleStatus?.toInt() ?: 0))
        }
    }


    /**
     * Observers are removed before the base teardown, so no refresh event reaches this activity
     * after it is destroyed.
     */
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        CourseDaoManager.instance.clearCalendarData()
        super.onDestroy()
    }

    /**
     * Declared inner because its init assigns the activity's mCalendarViewPagerAdapter and its
     * callbacks use mViewModel and the course list adapter.
     */
    inner class HeadViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {

        val mNextMonthImageView = rootView.findViewById<ImageView>(R.id.mNextMonthImageView)
        val mPreMonthImageView = rootView.findViewById<ImageView>(R.id.mPreMonthImageView)
        val todayLayout : RelativeLayout = rootView.findViewById(R.id.todayLayout)
        val mCalendarViewPager = rootView.findViewById<ViewPager>(R.id.mCalendarViewPager)
        val mCurrentMonthTextView = rootView.findViewById<TextView>(R.id.mCurrentMonthTextView)
        val mNewCourseBtn = rootView.findViewById<View>(R.id.mNewCourseBtn)

        init {

            mNextMonthImageView.setOnClickListener(this)
            mPreMonthImageView.setOnClickListener(this)
            todayLayout.setOnClickListener(this)
            // Keeps one page alive on each side, which matches the previous and next months loaded
            // in onPageSelected.
            mCalendarViewPager.offscreenPageLimit = 1
            mCalendarViewPagerAdapter = CalendarViewPagerAdapter(applicationContext)
            mCalendarViewPagerAdapter.setOnItemViewClickHandler(::handleOnCalendarItemViewClick)
            with(mCalendarViewPager) {
                adapter = mCalendarViewPagerAdapter
                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // Updates the month title, then loads the previous month, the next month and
                    // lastly the selected month.
                    override fun onPageSelected(position: Int) {
                        val currentMonthStr = mCalendarViewPagerAdapter.getCurrentMonthStr(position)
                        mCurrentMonthTextView.text = currentMonthStr
                        mViewModel.loadCalendarDataByMonthNum(mCalendarViewPagerAdapter.positionToMonthNum(position - 1))
                        mViewModel.loadCalendarDataByMonthNum(mCalendarViewPagerAdapter.positionToMonthNum(position + 1))
                        mViewModel.loadCalendarDataByMonthNum(mCalendarViewPagerAdapter.positionToMonthNum(position))
                    }
                })
                // Opens on the adapter's start position. ViewPager calls onPageSelected, and so
                // starts the first loads, only when that position differs from the current page.
                setCurrentItem(mCalendarViewPagerAdapter.startPosition)
            }
            mNewCourseBtn.setOnClickListener(this)
        }

        /**
         * The live page index, read by updateCurrentMonth and handleGetCourseListByMonthSuc.
         */
        val currentPage: Int get() = mCalendarViewPager.currentItem

        private fun handleOnCalendarItemViewClick(courseListBean: CourseListBean?) {
            // The tap is dropped during a layout pass, because RecyclerView rejects adapter
            // changes while it computes layout.
            if (mCourseListRecycleView.isComputingLayout){
                return
            }
            // A day with no course data clears the list.
            if (null == courseListBean) {
                mCourseListRecycleViewAdapter.setData(Collections.emptyList())
            } else {
                mCourseListRecycleViewAdapter.setData(courseListBean.coursesList)
            }
        }

        override fun onClick(v: View?) {
            // The today tap marks the clicked date first. Away from the start page, the start
            // position becomes the next page and the pager advances to it. For example, with
            // current 3 and start 5, both become 4. On the start page, that page is only redrawn.
            if (v == todayLayout) {
                mCalendarViewPagerAdapter.setCurrClickDate()
                if (mCalendarViewPager.currentItem != mCalendarViewPagerAdapter.startPosition) {
                    mCalendarViewPagerAdapter.startPosition = mCalendarViewPager.currentItem +1
                    mCalendarViewPager.setCurrentItem(mCalendarViewPager.currentItem +1)
                } else {
                    mCalendarViewPagerAdapter.notifyItemDataChange(mCalendarViewPager.currentItem)
                }
            } else if (v == mNextMonthImageView) {
                // The arrows page by one month. Landing on a new page runs onPageSelected, which
                // loads the data.
                mCalendarViewPager.setCurrentItem(mCalendarViewPager.currentItem + 1)
            } else if (v == mPreMonthImageView) {
                mCalendarViewPager.setCurrentItem(mCalendarViewPager.currentItem - 1)
            } else if (v == mNewCourseBtn) {
                Navigator.showCourseCreateActivity(this@CalendarActivity, 0, true)
            }
        }
    }

    /**
     * This layout supplies titleView and mCourseListRecycleView, which are reached through the
     * synthetic import.
     */
    override fun layoutId() = R.layout.activity_calendar
}
