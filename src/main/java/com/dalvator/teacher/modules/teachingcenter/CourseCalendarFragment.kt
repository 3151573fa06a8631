/*
 * Shows a teacher's course calendar: a month calendar above a list of courses. On view creation it
 * subscribes to three SuperViewModel streams, sets up the calendar and list, then requests the
 * current month. Paging months, choosing a day or tapping today starts loads through the view
 * model. Results come back through observers that mark calendar days (handleCourseDays), fill the
 * list (handleCourses) or report a failure. The shown month and day live in mCurrentMonth and
 * mCurrentDay, while cDate stays fixed for the fragment's lifetime.
 */
package com.dalvator.teacher.modules.teachingcenter

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.management.SuperViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import com.othershe.calendarview.bean.DateBean
import com.othershe.calendarview.bean.ShowTypeBean
import com.othershe.calendarview.listener.OnPagerChangeListener
import com.othershe.calendarview.listener.OnSingleChooseListener
import com.othershe.calendarview.utils.CalendarUtil
import com.othershe.calendarview.weiget.CalendarView
import kotlinx.android.synthetic.main.fragment_schedule_course.*
import org.koin.android.viewmodel.ext.android.viewModel

class CourseCalendarFragment : BaseFragment() {


    /**
     * Day of month last paged to or chosen; a page change passes it on as the day argument of
     * loadScheduleData.
     */
    private var mCurrentDay = 1
    /**
     * Year, month and day at indexes 0, 1 and 2, read once when the fragment is built, so every
     * "today" check here compares against that fixed date.
     */
    private val cDate: IntArray = CalendarUtil.getCurrentDate()

    //选中的月份
    private var mCurrentMonth = 0
    /**
     * One view model supplies the course list, request failures and per-day calendar marks; all
     * three are observed in initViewModel.
     */
    val mScheduledCoursesListViewModel by viewModel<SuperViewModel>()


    /**
     * Passed to AppUpgradeUtil, which runs before a non-RTMP live class opens.
     */
    internal val mRemoteViewModel by viewModel<RemoteConfigViewModel>()


    /**
     * Lazy because requireContext needs an attached fragment; it is first touched in
     * initRecyclerView, starts empty, and its rows are replaced through setData.
     */
    private val mAdapter: CourseItemListAdapter by lazy {
        val list = mutableListOf<Any>()
        CourseItemListAdapter(list, requireContext())
    }

    companion object {
        fun newInstance(): CourseCalendarFragment {
            return CourseCalendarFragment()
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_schedule_course
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before initialize, because the today button compares mCurrentMonth with
        // cDate[1]. Observers are attached before initialize, which ends by requesting the current
        // month.
        mCurrentMonth = cDate[1]
        initViewModel()
        initialize()

    }

    /**
     * 初始化view model
     */
    private fun initViewModel() {
        mScheduledCoursesListViewModel.run {
            observe(mScheduledCoursesList, ::handleCourses)
            observe(mScheduledCourseFailure, ::handleScheduledCourseFailure)
            observe(mCourseDay, ::handleCourseDays)
        }
    }

    fun initialize() {
        initView()
        initRecyclerView()
    }


    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        mAdapter.removeFooterView()
        // set recycler view adapter
        mRecyclerView.adapter = mAdapter
        // Only CourseBean rows open the detail page, so the CourseEmptyBean placeholder ignores
        // taps; a null teaching_method is sent as "".
        mAdapter.setOnItemClickListener { data ->

            if (data is CourseBean) {
                //已有的课次，可以点进详情
                val courseId = data.courseId
                val teachingMethod = data.teaching_method ?: ""
                Navigator.showClassCourseDetailPage(requireActivity(), courseId, teachingMethod)
            }
        }
        mAdapter.setOnItemChildClickListener { view, data ->
            if (data !is CourseBean) return@setOnItemChildClickListener
            when (view.id) {
                com.dalvator.wuyiteacher.R.id.enterCliveClassBtn  ->{
                    //老师进入直播
                    val bean = data
                    // Courses that cannot be entered yet only show a toast. RTMP courses go
                    // straight to the pull-stream page; others run the upgrade check first, and
                    // both callbacks given to it open the same live class page.
                    if (bean.isCanEnterLive()) {
                        if(bean.isRTMPCourse()){
                          //启动rtmp拉流
                            Navigator.showLiveClassRTMPActivity(requireActivity(),data.courseId, data.courseScheduleId)
                        }else{
                            AppUpgradeUtil(
                                requireActivity() as BaseActivity,
                                mRemoteViewModel,
                                true,
                                null,
                                {
                                    Navigator.showLiveClassAndCheckPermission(requireActivity(),data.courseId, data.courseScheduleId)
                                },{
                                    Navigator.showLiveClassAndCheckPermission(requireActivity(),data.courseId, data.courseScheduleId)
                                }, true
                            ).checkUpgradeApp()
                        }

                    } else {
                        toast("课程未开始，不能进入课堂")
                    }

                }
                com.dalvator.wuyiteacher.R.id.recordVideoBtn -> {
                    // Plays only when both recordVideo and its fileUrl are non-null; otherwise the
                    // tap does nothing.
                    data.recordVideo?.fileUrl?.let { url ->
                        Navigator.showVideoPlayerActivity(requireActivity(),url)
                    }

                }
            }
        }
    }

    private fun initView() {
        titleView.setNoDoubleClickCallback { finishActivity() }
        todayButton.setNoDoubleClickCallback {
            // Reloads directly only when the current month is already shown. For any other month,
            // no load is issued here, and data comes from the page-change listener if today()
            // pages the calendar.
            if (mCurrentMonth == cDate[1]) {
                getCurrentDateCourse()
            }
            calendarView.today()
        }

        // The calendar spans year Y-50 January to Y+50 December around the current year Y, in the
        // "year.month" strings the calendar expects.
        val curYear = cDate[0]
        val endYear = curYear + 50
        val startYear = curYear - 50
        calendarView.setStartEndDate(startYear.toString() + ".1", endYear.toString() + ".12")
            .setDisableStartEndDate("${startYear}.2", "${endYear}.12")
            .setInitDate(cDate[0].toString() + "." + cDate[1])
            .setSingleDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2]).init()

        calendarTitleTV.text = String.format(requireContext().getStringExt(R.string.main_schedule_x_year_x_month), cDate[0], cDate[1])
        calendarView.setOnPagerChangeListener(object : OnPagerChangeListener {
            // date holds year, month and day; the title is updated and the whole month is reloaded
            // for that page.
            override fun onPagerChanged(date: IntArray) {
                mCurrentMonth = date[1]
                mCurrentDay = date[2]
                calendarTitleTV.text = String.format(requireContext().getStringExt(R.string.main_schedule_x_year_x_month), date[0], date[1])
                loadScheduleData(date[0], date[1], mCurrentDay.toString())
            }
        })

        calendarView.setOnSingleChooseListener(object : OnSingleChooseListener {
            override fun onSingleChoose(view: View?, date: DateBean) {
                calendarTitleTV.text = String.format(requireContext().getStringExt(R.string.main_schedule_x_year_x_month), date.solar[0].toString(), date.solar[1].toString())
                // Only a date of type 1 triggers a load; other types just update the title. The
                // month is zero-padded, so 3 becomes "03".
                if (date.type == 1) {
                    mCurrentDay = date.solar[2]
                    var searchMonth = date.solar[1].toString()
                    if (date.solar[1] < 10) {
                        searchMonth = "0" + date.solar[1]
                    }
                    if (date.solar[0] == cDate[0]
                        && date.solar[1] == cDate[1]
                        && date.solar[2] == cDate[2]
                    ) {
                        // Choosing today reloads the full month, refreshing the day marks as well.
                        // Any other day asks only for that day's courses.
                        loadScheduleData(cDate[0], cDate[1], cDate[2].toString());
                    } else {
                        mScheduledCoursesListViewModel.getCourseByDay(
                            date.solar[0],
                            searchMonth,
                            date.solar[2].toString()
                        )
                    }
                }
            }
        })


        lastMonthButton.setNoDoubleClickCallback { calendarView.lastMonth() }

        nextMonthButton.setNoDoubleClickCallback { calendarView.nextMonth() }

        // Starts on today's day of month, then loads the current month.
        mCurrentDay = cDate[2];
        getCurrentDateCourse()
    }

    private fun getCurrentDateCourse() {
        //刷新数据
        loadScheduleData(cDate[0], cDate[1], cDate[2].toString())
    }

    /**
     * 根据年月日更新课程
     */
    private fun loadScheduleData(year: Int, month: Int, day: String) {
        // Months below 10 get a leading zero, so year Y month 3 queries "Y-03-01 00:00:00" to
        // "Y-03-31 23:59:00". The upper bound is always day 31, whatever the month's length. year,
        // month and day are also passed separately, and the final 0 goes through unchanged.
        var searchMonth = month.toString()
        if (month < 10) {
            searchMonth = "0" + month
        }
        // The spinner is hidden again in handleCourses or handleScheduledCourseFailure, whichever
        // the view model emits.
        showProgress()
        mScheduledCoursesListViewModel.getCourseScheduleListByMonth(
            year.toString() + "-" + searchMonth + "-01 00:00:00",
            year.toString() + "-" + searchMonth + "-31 23:59:00",
            year,
            searchMonth,
            day,
            0
        )

    }


    /**
     * Hides the spinner before the shared failure handling, so a failed request does not leave it
     * showing.
     */
    private fun handleScheduledCourseFailure(failure: Failure) {
        Logger.d(" onFailure")
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * The three Triple parts go straight to calendarView.updateMonthData; a null result is
     * ignored.
     */
    private fun handleCourseDays(daysResult: Triple<HashMap<Int, ShowTypeBean>, Int, String>?) {
        daysResult?.run {
            calendarView.updateMonthData(daysResult.first, daysResult.second, daysResult.third)
        }
    }

    private fun handleCourses(scheduleList: List<CourseBean>?) {
        hideProgress()

        // A null or empty result is shown as one CourseEmptyBean row carrying the message, not as
        // a blank list.
        if (scheduleList.isNullOrEmpty()) {
            // show empty view
            mAdapter.setData(mutableListOf<Any>().apply {
                add(CourseEmptyBean("没有课程"))
            })
        } else {
            mAdapter.setData(scheduleList)
        }
    }
}
