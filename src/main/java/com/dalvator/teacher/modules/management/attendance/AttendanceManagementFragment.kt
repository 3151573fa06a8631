/*
 * Shows a month calendar of attendance data with the chosen day's course list below it, both
 * fetched through SuperViewModel. initView sets up the calendar, sets the current-date fields to
 * today and requests the month table. When the month result arrives, handleAttendanceDays pushes
 * it into the calendar and chains a request for the day's courses, which handleListSchedule puts
 * into the adapter. mCurrentYears, mCurrentMonth and mCurrentDay are the state shared by the pager
 * listener, the day-choose listener, the refresh listener and the external refresh notification.
 * The observer registered in onViewCreated is removed in onDestroyView.
 */
package com.dalvator.teacher.modules.management.attendance

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseEmptyBean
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
import kotlinx.android.synthetic.main.fragment_attendance_management.*
import org.koin.android.viewmodel.ext.android.viewModel

class AttendanceManagementFragment : BaseFragment(), ObserverFunction<Any> {
    /**
     * Read once when the fragment is built, so it stays fixed for the fragment's life. Index 0 is
     * the year, 1 the month and 2 the day.
     */
    private val cDate = CalendarUtil.getCurrentDate()
    private var mCurrentYears = 0
    private var mCurrentMonth = 0
    private var mCurrentDay = 1
    val mScheduledCoursesListViewModel by viewModel<SuperViewModel>()

    companion object {
        fun newInstance() =
            AttendanceManagementFragment()
    }

    override fun layoutId(): Int = R.layout.fragment_attendance_management

    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val mAdapter by lazy { AttendanceListAdapter(mutableListOf(), requireContext()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before the views are set up, so a "key_refresh_attendance" notice can arrive
        // at any time until onDestroyView removes it.
        ObservableManager.get().registerObserver("key_refresh_attendance", this)
        initViewModel()
        initialize()
    }

    private fun initViewModel() {
        observe(
            mScheduledCoursesListViewModel.mAttendanceFailure,
            ::handleAttendanceFailure
        )
        observe(
            mScheduledCoursesListViewModel.mAttendanceSuccess,
            ::handleAttendanceDays
        )

        observe(
            mScheduledCoursesListViewModel.mListScheduleAttendanceSuccess,
            ::handleListSchedule
        )
        observe(
            mScheduledCoursesListViewModel.mListScheduleAttendanceFailure,
            ::handleListScheduleFailure
        )
    }

    fun initialize() {
        initView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        refreshView.apply {
            setPullRefreshEnable(true)
            // Load-more is turned off here, though onLoadMore would reload the same day, like
            // pull-to-refresh does.
            setPullLoadEnable(false)
            setNoMoreData(false)
            setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {

                override fun onRefresh() {
                    getScheduleListByDate()
                }

                override fun onLoadMore(isSlience: Boolean) {
                    getScheduleListByDate()
                }

            })
        }
        mRecyclerView.apply {
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            mAdapter.removeFooterView()
            adapter = mAdapter
        }

        // Only CourseBean rows open the detail screen, so the CourseEmptyBean placeholder row
        // ignores clicks.
        mAdapter.setOnItemChildClickListener { view, data ->
            when (view.id) {
                com.dalvator.wuyiteacher.R.id.attendanceBtn -> {
                    if (data is CourseBean) {
                        Navigator.showAttendanceDetail(requireActivity(), data.courseScheduleId)
                    }
                }
            }
        }
    }

    private fun initView() {
        titleView.setNoDoubleClickCallback {
            finishActivity()
        }
        // Both bounds come from the current year. For a year Y, the start is "(Y-50).1" and the
        // end is "(Y+50).12".
        val initEndDateYear = cDate[0] + 50
        val initEndDateMonth = cDate[0] - 50
        calendarView.setStartEndDate(initEndDateMonth.toString() + ".1", "$initEndDateYear.12")
            .setDisableStartEndDate(initEndDateMonth.toString() + ".2", "$initEndDateYear.12")
            .setInitDate(cDate[0].toString() + "." + cDate[1])
            .setSingleDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2]).init()
        calendarTitleTV.text = String.format(
            requireContext().getStringExt(R.string.main_schedule_x_year_x_month),
            cDate[0],
            cDate[1]
        )
        calendarView.setOnPagerChangeListener(object : OnPagerChangeListener {
            // The date array is year, month, day. Turning the page stores all three and reloads
            // that month's data, which then reloads the day list.
            override fun onPagerChanged(date: IntArray) {
                mCurrentYears = date[0]
                mCurrentMonth = date[1]
                mCurrentDay = date[2]
                calendarTitleTV.text = String.format(
                    requireContext().getStringExt(R.string.main_schedule_x_year_x_month),
                    date[0],
                    date[1]
                )
                loadAttendanceCalendarData(date[0], date[1], mCurrentDay.toString())
            }
        })

        calendarView.setOnSingleChooseListener(object : OnSingleChooseListener {
            override fun onSingleChoose(view: View, date: DateBean) {
                calendarTitleTV.text = String.format(
                    requireContext().getStringExt(R.string.main_schedule_x_year_x_month),
                    date.solar[0].toString(), date.solar[1].toString()
                )
                // Only a chosen date of type 1 updates mCurrentDay and fetches its courses. Any
                // other type changes only the title.
                if (date.type == 1) {
                    mCurrentDay = date.solar[2]
                    getScheduleListByDate()
                }
            }
        })

        lastMonthButton.setNoDoubleClickCallback {
            calendarView.lastMonth()
        }
        nextMonthButton.setNoDoubleClickCallback {
            calendarView.nextMonth()
        }

        // These fields must hold today before the first month load, because the chained day-list
        // request reads them.
        mCurrentMonth = cDate[1]
        mCurrentYears = cDate[0]
        mCurrentDay = cDate[2]

        getCurrentDateCourse()
    }

    private fun getCurrentDateCourse() {
        loadAttendanceCalendarData(cDate[0], cDate[1], cDate[2].toString())
    }

    /**
     * With false, the month and then the day list reload with no progress shown.
     */
    private fun refreshCurrentData(isShowProgress: Boolean = true) {
        loadAttendanceCalendarData(mCurrentYears, mCurrentMonth, mCurrentDay.toString(), isShowProgress)
    }

    private fun loadAttendanceCalendarData(
        currentYear: Int,
        currentMonth: Int,
        currentDay: String,
        isShowProgress: Boolean = true
    ) {
        // The month is zero-padded, so 3 becomes "03" while 11 stays "11".
        var monthCurrent = currentMonth.toString()
        if (currentMonth < 10) {
            monthCurrent = "0$currentMonth"
        }
        if (isShowProgress) {
            showProgress()
        }
        // The range runs from day 01 at 00:00:00 to day 31 at 23:59:00 of that month. The year and
        // padded month are passed as well, for use with the result.
        mScheduledCoursesListViewModel.getAttendanceTable(
            "$currentYear-$monthCurrent-01 00:00:00",
            "$currentYear-$monthCurrent-31 23:59:00",
            currentYear,
            monthCurrent
        )
    }

    private fun handleAttendanceFailure(failure: Failure) {
        hideProgress()

        handleRequestFailure(failure)
    }

    /**
     * A null value skips the calendar update, but the day list is still requested. Progress is not
     * shown again, because the month load's progress stays up until handleListSchedule or its
     * failure handler hides it.
     */
    private fun handleAttendanceDays(value: Triple<HashMap<Int, ShowTypeBean>, Int, String>?) {
        value?.let {
            calendarView.updateMonthData(
                it.first,
                it.second,
                it.third
            )
        }

        getScheduleListByDate(isShowProgress = false)
    }

    /**
     * Used by pull-to-refresh, day choice and the chained month result. For month 3 and day 7 in
     * year Y, the range is "Y-03-07 00:00:00" to "Y-03-07 23:59:00".
     */
    private fun getScheduleListByDate(isShowProgress: Boolean = true) {
        var monthCurrent = mCurrentMonth.toString()
        var dayCurrent = mCurrentDay.toString()
        if (mCurrentMonth < 10) {
            monthCurrent = "0$mCurrentMonth"
        }
        if (mCurrentDay < 10) {
            dayCurrent = "0$mCurrentDay"
        }
        if (isShowProgress) {
            showProgress()
        }
        mScheduledCoursesListViewModel.getCourseListByDate(
            "$mCurrentYears-$monthCurrent-$dayCurrent 00:00:00",
            "$mCurrentYears-$monthCurrent-$dayCurrent 23:59:00"
        )
    }

    private fun handleListSchedule(list: List<CourseBean>?) {
        hideProgress()
        // Ends the pull indicator whether this load came from a pull or not.
        refreshView.stopRefresh()

        // A null or empty list is replaced by one CourseEmptyBean row, so the list shows a
        // no-courses entry instead of going blank.
        if (list.isNullOrEmpty()) {
            //无数据
            val emptyList = mutableListOf<CourseEmptyBean>()
            emptyList.add(CourseEmptyBean("没有课程"))
            mAdapter.setData(emptyList)
        } else {
            mAdapter.setData(list)
        }
    }

    private fun handleListScheduleFailure(failure: Failure) {
        hideProgress()
        // Stopping the refresh here too keeps the pull indicator from spinning after a failed
        // load.
        refreshView.stopRefresh()

        handleRequestFailure(failure)
    }

    /**
     * Only "key_refresh_attendance" is handled. It reloads the stored month and day quietly, and
     * any other key is ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_refresh_attendance" -> refreshCurrentData(false)
        }
    }

    override fun onDestroyView() {
        // Removed before super so that later notices do not reach calendar and list views that no
        // longer exist.
        ObservableManager.get().removeObserver(this)
        super.onDestroyView()
    }
}
