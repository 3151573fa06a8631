/*
 * Lets the user edit a series-course schedule plan held by SeriesCoursePlanManager: a start date,
 * a start time with a duration, a set of weekdays and a list of lesson entries. beforeOnCreate
 * copies the manager's schedulePlanBean into the activity's fields, and initView wires pickers,
 * weekday checkboxes and the list so that each change ends in doPlanChange. doPlanChange gives
 * every lesson a date on a selected weekday, counted from the start date, then refreshes the
 * adapter. onDestroy writes the fields back into the bean and hands it to the manager's complete.
 */
package com.dalvator.teacher.modules.coach.course.detail

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.SelectScheduleTimeView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.SchedulePlanNewBean
import com.dalvator.teacher.modules.coach.course.edit.SeriesCoursePlanManager
import kotlinx.android.synthetic.main.activity_create_series_course_opt.*

class CreateSeriesCourseOptActivity : BaseActivity() {
    // Used only as the prefix of titles for newly added lessons.
    private var   mCourseName: String? = ""

 // Date string passed to TimeUtils; start and end times are combined with it as "date time:00" for
 // minute arithmetic.
 var   mScheduleStartDate: String? = ""
 var   mScheduleStartTime: String? = ""
 var   mScheduleEndTime: String? = ""

    // Weekday numbers 1 to 7, matching the checkbox tags; kept sorted by orderByWeek so lesson
    // dates come out in weekday order.
    private var   mArrayOfSelectWeek:  ArrayList<Int> = arrayListOf()
    // Lesson entries shown in the list; their dates are overwritten in place by doPlanChange.
    private var   mScheduleList: ArrayList<SchedulePlanNewBean> = arrayListOf()

    private var   mPlanManager: SeriesCoursePlanManager? = null
      lateinit var   mRecyclerViewAdapter: CoursePlanListAdapter

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        mPlanManager = SeriesCoursePlanManager.getInstance()
        // Without a manager there is no plan to edit, so the screen closes before any view is set
        // up.
        if (mPlanManager == null){
            finish()
            return
        }

        mPlanManager?.schedulePlanBean?.apply {
            mCourseName = this.courseName
            mScheduleStartDate = this.scheduleStartDate
            mScheduleStartTime = this.scheduleStartTime
            mScheduleEndTime = this.scheduleEndTime
            // These assign the bean's own list objects, so later adds, removes and sorts also
            // change the lists inside the bean.
            mArrayOfSelectWeek = this.mSelectWeek
            mScheduleList = this.schedulePlans
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_create_series_course_opt
    }

    override fun initialize() {
        super.initialize()
        initView()
        initData()

    }

    private fun orderByWeek(){
        if (mArrayOfSelectWeek.isNotEmpty()) {
            mArrayOfSelectWeek.sort()
        }
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            onBackPressedSupport()
        }
        courseStartTimeTextView.text = mScheduleStartDate
        // Shows the start time followed by the minutes between start and end on the start date.
        courseDurationTextView.text = "${mScheduleStartTime}   ${TimeUtils.minsBetween("$mScheduleStartDate ${mScheduleStartTime!!}:00", "$mScheduleStartDate ${mScheduleEndTime!!}:00")}分钟"
        startDateLayout.setNoDoubleClickCallback {
            SelectScheduleTimeView().showAllOpt(this, "开始日期", true, mScheduleStartDate, false, "", false, -1, { date, time, duration ->
                courseStartTimeTextView.text = date
                mScheduleStartDate = date
                doPlanChange(false)
            }, {
            })
        }

        courseDurationLayout.setNoDoubleClickCallback {

            // When nothing is set yet the picker opens at 12:00 with a 60 minute duration.
            val defaultStartTimeStr = if (!mScheduleStartTime.isNullOrEmpty()) mScheduleStartTime!! else "12:00"
          val oldDuration =    if (!mScheduleStartTime.isNullOrEmpty() && !mScheduleEndTime.isNullOrEmpty()) {
                TimeUtils.minsBetween("$mScheduleStartDate ${mScheduleStartTime}:00",
                    "$mScheduleStartDate ${mScheduleEndTime}:00")
            } else {
                60
            }
            SelectScheduleTimeView().showAllOpt(this, "上课时间", false, "", true, defaultStartTimeStr, true, oldDuration, { date, time, duration ->
                mScheduleStartTime = time
                mScheduleStartTime?.let {
                    // The end time is the picked start plus the picked duration; if TimeUtils
                    // returns null the end becomes empty, and doPlanChange then skips date
                    // assignment because the plan is incomplete.
                    mScheduleEndTime = TimeUtils.shortAddMin(it, duration) ?: ""

                    doPlanChange(false)
                }

                courseDurationTextView.text = "${mScheduleStartTime}   ${duration}分钟"
            }, {
            })
        }


        // Restores the saved weekdays before any listener is attached, so these checks do not
        // trigger doPlanChange.
        for (data in mArrayOfSelectWeek) {
            when (data) {
                1 -> {
                    week1CheckBox.isChecked = true
                }
                2 -> {
                    week2CheckBox.isChecked = true
                }
                3 -> {
                    week3CheckBox.isChecked = true
                }
                4 -> {
                    week4CheckBox.isChecked = true
                }
                5 -> {
                    week5CheckBox.isChecked = true
                }
                6 -> {
                    week6CheckBox.isChecked = true
                }
                7 -> {
                    week7CheckBox.isChecked = true
                }
                else ->{

                }
            }
        }

        week1CheckBox.tag = 1
        week2CheckBox.tag = 2
        week3CheckBox.tag = 3
        week4CheckBox.tag = 4
        week5CheckBox.tag = 5
        week6CheckBox.tag = 6
        week7CheckBox.tag = 7

        arrayListOf(week1CheckBox, week2CheckBox, week3CheckBox, week4CheckBox, week5CheckBox, week5CheckBox, week6CheckBox, week7CheckBox).forEach {
            it.setOnCheckedChangeListener { it, isChecked ->
                    if (!isChecked && mArrayOfSelectWeek.size <= 1) {
                        it.isChecked = true
                       toast("至少添加一节课")
                        return@setOnCheckedChangeListener
                    }

                    val week = (it.tag as Int)
                    if (isChecked) {
                        if (!mArrayOfSelectWeek.contains(week)) {
                            mArrayOfSelectWeek.add(week)
                            orderByWeek()
                        }
                    } else {
                        if (mArrayOfSelectWeek.contains(week)) {
                            mArrayOfSelectWeek.remove(week)
                            orderByWeek()
                        }
                    }
                    doPlanChange(false) }
        }

        addScheduleLayout.setNoDoubleClickCallback {
            // The new lesson is titled with its position (list size plus one) and empty times;
            // doPlanChange fills its date and scrolls to it.
            val bean = SchedulePlanNewBean("$mCourseName - 第${mScheduleList.size+ 1}讲", "", "")
             mScheduleList.add(bean)
            doPlanChange(true)
        }
        // The list is never paged or refreshed by pulling.
        refreshView.setPullLoadEnable(false)
        refreshView.setPullRefreshEnable(false)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecyclerViewAdapter = CoursePlanListAdapter(mutableListOf(), this)
        // Deleting an item shifts the later lessons back by one slot, and doPlanChange gives them
        // earlier dates.
        mRecyclerViewAdapter.setOnItemsClickListener { item, position ->
            mScheduleList.removeAt(position)
            doPlanChange(false)
        }
        mRecyclerViewAdapter.removeFooterView()
        recyclerView.adapter = mRecyclerViewAdapter
        mRecyclerViewAdapter.setData(mScheduleList)
    }


    // Dates can only be worked out when the start date, both times and at least one weekday are
    // known.
    private fun   isAllSchedulePlanTimeWork(): Boolean {
        return !mScheduleStartDate.isNullOrEmpty() && !mScheduleStartTime.isNullOrEmpty() && !mScheduleEndTime.isNullOrEmpty() && mArrayOfSelectWeek.isNotEmpty()
    }


    // Callers are all user callbacks registered in initView, so mRecyclerViewAdapter is already
    // set when this runs.
    private fun  doPlanChange(isNeedScrollToEnd:Boolean = false) {
        if (isAllSchedulePlanTimeWork()){
            val weekDay = TimeUtils.getWeekDayInt(mScheduleStartDate!!)
            // Changes the TimeUtils weekday so that 1 becomes 7 and every other value drops by
            // one, putting it on the same 1 to 7 scale as the checkbox tags.
            val startWeekDay = if (weekDay  == 1) 7 else weekDay - 1

            // Lays the selected weekdays out over several weeks (day + 7 per week). With 5 lessons
            // and weekdays [2, 4], repeatTimes is 5/2+2 = 4, giving [2, 4, 9, 11, 16, 18, 23, 25].
            // The first row always holds the start match and the extra rows cover every lesson.
            val repeatTimes = (mScheduleList.size/mArrayOfSelectWeek.size +2)
            val allSelectWeek = arrayListOf<Int>()
            var startIndex = 0
            var startOffset = 0
            for (y in 0  until repeatTimes) { //多算几个 保证够长
                for (weekDay in   mArrayOfSelectWeek){
                    allSelectWeek.add(weekDay + y * 7)
                }
            }
            // 找到开始日期当天或之后的第一个上课日
            for (index in 0 until allSelectWeek.size) {
                if (startWeekDay <= allSelectWeek[index]) {
                    startIndex = index
                    startOffset = allSelectWeek[index] - startWeekDay
                    break
                }
            }

            // Offset in days is allSelectWeek[index+startIndex] minus startWeekDay. For start
            // weekday 3 with the list above, startIndex is 1 and the lessons fall 1, 6, 8, 13 and
            // 15 days after the start date.
            mScheduleList.forEachIndexed { index, schedulePlanNewBean ->
                schedulePlanNewBean.startDate = TimeUtils.addDayShortFormat(mScheduleStartDate!!, allSelectWeek[index + startIndex] + startOffset - allSelectWeek[startIndex]) ?: ""
                // If the date could not be computed, the entry's existing start and end times are
                // left unchanged.
                if  (schedulePlanNewBean.startDate.isNullOrEmpty() == false) {
                    schedulePlanNewBean.startTime = "${schedulePlanNewBean.startDate} ${mScheduleStartTime}:00"
                    schedulePlanNewBean.endTime = "${schedulePlanNewBean.startDate} ${mScheduleEndTime}:00"
                }
            }
        }
        // Refreshes even when the plan is incomplete, so added or removed entries still appear.
        mRecyclerViewAdapter.setData(mScheduleList)
        if (isNeedScrollToEnd) {
            if (mScheduleList.size > 0) {
                recyclerView.scrollToPosition(mScheduleList.size - 1)
            }
        }
    }

    private fun  initData() {
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()

    }

    override fun onDestroy() {
        // Runs on every destroy, so the edited values, with nulls stored as empty strings, go back
        // to the shared bean and complete is called however the screen is left.
        mPlanManager?.let { planManager ->
            planManager.schedulePlanBean.apply {
                  this.scheduleStartDate = mScheduleStartDate ?: ""
                this.scheduleStartTime = mScheduleStartTime ?: ""
                this.scheduleEndTime = mScheduleEndTime ?: ""
                this.mSelectWeek = mArrayOfSelectWeek
                this.schedulePlans = mScheduleList
            }

            planManager.complete(planManager.schedulePlanBean)
        }

        super.onDestroy()
    }
}
