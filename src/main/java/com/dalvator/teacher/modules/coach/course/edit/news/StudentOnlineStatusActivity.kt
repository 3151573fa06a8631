/*
 * Shows a lesson's students with two per-student status flags, one for a "pre" time point and one
 * for a "recent" time point, both taken from the view model's schedule user state. The schedule id
 * and student list come from the intent. Observers on the view model's success and failure streams
 * are registered before any request, and the request is sent only when the list has students. On
 * success, a title row plus one row per student is built and handed to the adapter. On failure, an
 * error view appears whose retry sends the same request again.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.switch__4
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.ScheduleUserStateBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseListNewAdapter
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.StudentOnlineStatusBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.StudentOnlineStatusTitleBean
import kotlinx.android.synthetic.main.activity_course_student_online_status.*
import org.joda.time.DateTime
import org.koin.android.viewmodel.ext.android.getViewModel

class StudentOnlineStatusActivity : BaseActivity() {

    companion object {
        const val SCHEDULE_ID = "schedule_id"
        const val ALL_USER_DATA = "all_user_data"
    }

    private val mViewModel by lazy {
        getViewModel<CourseDetailViewModel>()
    }

    private val mAdapter by lazy {
        CourseListNewAdapter(this, arrayListOf())
    }

    //当前课节id
    private lateinit var mCourseScheduleId: String
    //所有学生
    private var mAllUserList: ArrayList<StudentOnlineStatusBean>? = null

    override fun layoutId(): Int {
        return R.layout.activity_course_student_online_status
    }

    /**
     * Order matters: observers must exist before initData can fire the request, and initView must
     * set the schedule id and student list that initData reads.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initData()
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        // Both extras are expected from the caller; initData uses the list to decide whether to
        // request and the id as the request argument.
        mCourseScheduleId = intent.getStringExtra(SCHEDULE_ID)
        mAllUserList = intent.getParcelableArrayListExtra(ALL_USER_DATA)
        mRecycleView.layoutManager = LinearLayoutManager(applicationContext)
        mAdapter.removeFooterView()
        mRecycleView.adapter = mAdapter
    }

    private fun initViewModel() {
        observe(mViewModel.mGetScheduleUserStateSuccess, ::handleGetScheduleState)
        observe(mViewModel.mGetScheduleUserStateFailure, ::handleGetScheduleStateFailue)
    }

    private fun initData() {
        // A null or empty student list shows the empty message and sends no request, so neither
        // handler runs.
        if (mAllUserList.isNullOrEmpty()) {
            mAdapter.showEmptyView("本节课还没有学生哦")
        } else {
            mViewModel.getScheduleUserState(mCourseScheduleId)
        }
    }

    private fun handleGetScheduleStateFailue(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
        // Retry reruns initData, which re-checks the list and requests the same schedule id again.
        mAdapter.showErrorView {
            initData()
        }
    }

    /**
     * A timestamp is used only when it parses as a Long; it is treated as seconds, multiplied by
     * 1000 for Joda's milliseconds and shown as "HH:mm" in the default time zone. An id list is
     * kept only when it is non-empty, so an empty list behaves like a missing one.
     */
    private fun handleGetScheduleState(scheduleState: ScheduleUserStateBean?) {
        hideProgress()
        var preTimeString: String? = null
        var recentTimeString: String? = null
        var preTimeList: ArrayList<String>? = null
        var recentTimeList: ArrayList<String>? = null
        scheduleState?.let {
            if (!it.pre?.user_ids.isNullOrEmpty()) {
                preTimeList = it.pre?.user_ids
            }
            if (!it.pre?.timestamp.isNullOrEmpty() && it.pre!!.timestamp!!.toLongOrNull() != null) {
                Logger.d("时间1：" + DateTime(it.pre!!.timestamp!!.toLong() * 1000).toString("yyyy年MM月dd日 HH:mm:ss"))
                preTimeString = DateTime(it.pre!!.timestamp!!.toLong() * 1000).toString("HH:mm")
            }
            if (!it.recent?.user_ids.isNullOrEmpty()) {
                recentTimeList = it.recent?.user_ids
            }
            if (!it.recent?.timestamp.isNullOrEmpty() && it.recent!!.timestamp!!.toLongOrNull() != null) {
                Logger.d("时间2：" + DateTime(it.recent!!.timestamp!!.toLong() * 1000).toString("yyyy年MM月dd日 HH:mm:ss"))
                Logger.d("时间2aa：" + TimeUtils.getDateStr(it.recent!!.timestamp!!.toLong()))
                recentTimeString = DateTime(it.recent!!.timestamp!!.toLong() * 1000).toString("HH:mm")
            }
        }

        val arrayList = arrayListOf<Any>()

        // The header row always comes first; its third column receives switch__4 applied to
        // whether the recent time is missing, the fixed label and the recent time string.
        arrayList.add(
            StudentOnlineStatusTitleBean(
                "学生", preTimeString, switch__4(
                    recentTimeString.isNullOrEmpty(),
                    "最近", recentTimeString
                )
            )
        )
        // Students keep their intent order and are updated in place. For example, recent ids
        // ["a","c"] set a's recentStatus to true and b's to false.
        mAllUserList?.forEach {
            // With no pre ids, preStatus is left as received from the intent, whereas recentStatus
            // is forced to false when recent ids are missing.
            preTimeList?.let { users ->
                it.preStatus = users.any { studentId ->
                    studentId == it.userId
                }
            }
            if (recentTimeList != null) {
                it.recentStatus = recentTimeList!!.any{ studentId ->
                    studentId == it.userId
                }
            } else {
                it.recentStatus = false
            }
            arrayList.add(it)
        }
        // The adapter receives a mixed list: one title bean followed by the student beans.
        mAdapter.setData(arrayList)
    }


}
