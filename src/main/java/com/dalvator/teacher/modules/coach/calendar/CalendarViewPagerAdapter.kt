/*
 * Maps an effectively endless ViewPager onto calendar months, with startPosition standing for the
 * current month and each page step being one month, converted to and from yyyyMM numbers. Each
 * page inflates a seven-column grid whose CalendarRecycleViewAdapter shows one month's day list
 * and the number of courses that CourseDaoManager holds for each day. The adapters of attached
 * pages are kept in a SparseArray keyed by page position, so a page can be refreshed and old
 * highlights can be cleared across pages. A single selected date, mLastClickDate, is shared by all
 * pages, and the selected day's CourseListBean is passed to the handler set through
 * setOnItemViewClickHandler.
 */
package com.dalvator.teacher.modules.coach.calendar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseListBean
import com.dalvator.teacher.modules.coach.dao.CourseDaoManager

class CalendarViewPagerAdapter(val context: Context) : PagerAdapter() {

    /**初始Position*/
    var startPosition = Int.MAX_VALUE / 2
    /**
     * Holds only pages that are currently instantiated: instantiateItem adds an entry and
     * destroyItem removes it.
     */
    private val mRecycleViewAdapterSparseArray: SparseArray<CalendarRecycleViewAdapter> = SparseArray()

    /**
     * 当数据更新时，刷新页面ViewPager对应位置的Item View
     */
    fun notifyItemDataChange(position: Int) {
        // Positions without a live page have no adapter, so the call does nothing; otherwise the
        // month and its day list are rebuilt before the grid is redrawn.
        val adapter = mRecycleViewAdapterSparseArray.get(position)
        adapter?.run {
            monthNum = positionToMonthNum(position)
            daylist = CalendarUtils.getMonthDayListByDateNum(monthNum)
            notifyDataSetChanged()
        }
    }

    /**记录上一次点击的日期，防止重复点击引起刷新等操作*/
    var mLastClickDate = CalendarUtils.getCurrentDayNum()

    /**
     * Read at click time, so the handler may be set after pages already exist.
     */
    private var mOnItemClickHandler: ((CourseListBean?) -> Unit)? = null
    //控件点击事件
    fun setOnItemViewClickHandler(handler: (CourseListBean?) -> Unit) {
        mOnItemClickHandler = handler
    }

    /**position to 月份数字 yyyyMM */
    fun positionToMonthNum(position: Int): Int {

        val currentDateNum = CalendarUtils.getCurrentMonthNum()
        //当前实际月份
        val actualMonth = currentDateNum % 100
        // Example: with the current month 202403 and position startPosition - 3, diff is -3 and
        // monthDiff is 0, so year is 0 and month is 0.
        val diff = position - startPosition
        val monthDiff = diff + actualMonth
        //年
        val year = monthDiff / 12
        //月
        var month = monthDiff % 12
        val year4 = currentDateNum / 100 * 100
        var yearAndMonth: Int
        // A month of zero or less belongs to the previous year: the case above gives -100 + 12 +
        // 202400 = 202312. With startPosition + 10, monthDiff is 13, giving 100 + 1 + 202400 =
        // 202501.
        if (month <= 0) {
            yearAndMonth = (year - 1) * 100
            month += 12
        } else {
            yearAndMonth = year * 100
        }
        yearAndMonth += month
        yearAndMonth += year4
        return yearAndMonth
    }

    /**时间 to position*/
    fun monthNumToPosition(monthNum: Int): Int {
        val currentDateNum = CalendarUtils.getCurrentMonthNum()
        val monthDiff = monthNum % 100 - currentDateNum % 100
        val year = (monthNum / 100 - currentDateNum / 100) * 12//以月份的方式
        // Inverse of positionToMonthNum: for 202501 against 202403, monthDiff is -2 and year is
        // 12, so the result is startPosition + 10.
        val positionDiff = monthDiff + year
        return startPosition + positionDiff
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key object.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        mRecycleViewAdapterSparseArray.remove(position)
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val monthNum = positionToMonthNum(position)
        val monthDayList = CalendarUtils.getMonthDayListByDateNum(monthNum)
        val view = LayoutInflater.from(context).inflate(R.layout.item_month_view_of_calendar_pager, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.calendar_month_recycleView)
        val layoutManager = GridLayoutManager(context, 7)
        recyclerView.layoutManager = layoutManager
        // The click callback is passed as a method reference so that every page reports through
        // the same outer handler.
        val adapter = CalendarRecycleViewAdapter(context, monthNum, monthDayList, ::handleOnCalendarItemClick)
        recyclerView.adapter = adapter
        mRecycleViewAdapterSparseArray.put(position, adapter)
        container.addView(view)
        return view
    }

    private fun handleOnCalendarItemClick(data: CourseListBean?) {
        mOnItemClickHandler?.invoke(data)
    }

    override fun getCount(): Int {
        // The very large count, with startPosition in the middle, lets the user swipe far in both
        // directions.
        return Int.MAX_VALUE
    }

    /**根据position 获取当前月份，格式为：yyyy年MM月*/
    fun getCurrentMonthStr(position: Int): String {
        // Expects a six-digit yyyyMM value, so 202312 becomes 2023年12月.
        val monthStr = positionToMonthNum(position).toString()
        val stringBuffer = StringBuffer()
        stringBuffer.append(monthStr.substring(0, 4)).append("年")
                .append(monthStr.substring(4, 6)).append("月")
        return stringBuffer.toString()
    }

    fun setCurrClickDate(dateNum: Int = CalendarUtils.getCurrentDayNum()){
        this.mLastClickDate = dateNum
    }

    /**
     * Binds one month's days, where daylist entries below 1 are blank cells, and reads and writes
     * the outer mLastClickDate and the outer adapter array.
     */
    inner class CalendarRecycleViewAdapter(private val context: Context, var monthNum: Int
                                           , var daylist: ArrayList<Int>, val onItemViewClickListener: ((CourseListBean?) -> Unit)? = null)
        : RecyclerView.Adapter<CalendarRecycleViewAdapter.DateViewHolder>() {


        /**记录上一次点击对应的View Holder*/
        var mLastClickViewHolder: DateViewHolder? = null

        override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
            val dateNum = daylist[position]
            //数据小于1为空数据，无点击事件响应
            if (dateNum < 1) {
                holder.dateTextView.text = ""
                holder.courseNumTextView.text = ""
                // The empty callback replaces any click action left on a recycled holder.
                holder.rootView.setNoDoubleClickCallback {
                }
                return
            }
            holder.dateTextView.text = dateNum.toString()
            // Builds a yyyyMMdd key, for example 202403 * 100 + 15 = 20240315, used both to look
            // up courses and to compare with the selected date.
            val realDateNum = monthNum * 100 + dateNum
            val data = CourseDaoManager.instance.getCourseListBeanByDateNum(realDateNum)
            val coursesList = data?.coursesList
            if (coursesList != null && coursesList.isNotEmpty()) {
                holder.courseNumTextView.text = "${coursesList.size}节课"
            } else {
                holder.courseNumTextView.text = ""
            }

            holder.rootView.setNoDoubleClickCallback {
                Logger.e("setNoDoubleClickCallback")
                val clickDateNum = monthNum * 100 + dateNum
                // Clicking the already selected date does nothing.
                if (mLastClickDate != realDateNum) {//不等于才响应点击事件
                    mLastClickDate = clickDateNum
                    // Clears the highlight on the last clicked cell of every attached page, since
                    // the previous selection may be in another month.
                    for (i in 0 until mRecycleViewAdapterSparseArray.size()) {
                        mRecycleViewAdapterSparseArray.valueAt(i).mLastClickViewHolder?.changeStyle(false)
                    }
                    holder.changeStyle(true)
                    mLastClickViewHolder = holder
                    onItemViewClickListener?.invoke(data)
                }
            }
            // A freshly bound cell for the selected date is highlighted again, and the listener
            // receives its data after 500 ms on the main thread.
            if (mLastClickDate == realDateNum) {
                holder.changeStyle(true)
                mLastClickViewHolder = holder

                val mainHandler = Handler(Looper.getMainLooper())
                val myRunnable = Runnable {
                    onItemViewClickListener?.invoke(data)
                }
                mainHandler.postDelayed(myRunnable,500)
            } else {
                // Needed because holders are recycled and may still carry the highlighted style.
                holder.changeStyle(false)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_date_view_of_calender, null)
            return DateViewHolder(view)
        }

        override fun getItemCount(): Int {
            return daylist.size
        }

        inner class DateViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
            var dateTextView: TextView = rootView.findViewById(R.id.day_textView)
            var courseNumTextView: TextView = rootView.findViewById(R.id.course_number_textView)

            /**
             * true applies the theme background with foreground text colors, and false restores
             * the bordered background and normal text colors.
             */
            fun changeStyle(isClick: Boolean){
                if(isClick) {
                    rootView.setBackgroundResource(R.color.color_theme)
                    dateTextView.setTextColorRes(R.color.color_foreground)
                    courseNumTextView.setTextColorRes(R.color.color_foreground)
                }else{
                    rootView.setBackgroundResource(R.drawable.item_border_bg_selector)
                    dateTextView.setTextColorRes(R.color.color_text_value)
                    courseNumTextView.setTextColorRes(R.color.color_text_value)
                }
            }
        }
    }
}
