/*
 * Shows edit operations for one course in a popup menu anchored on a view, and confirms deletions
 * with two-button dialogs. moreOperations must run first, because it stores the course bean and
 * schedule id that every later menu action and dialog callback reads. A confirmed deletion passes
 * a course id and a list of schedule ids to deleteCourseSchedules, sending an empty string when
 * the course id is null. handleRequestFailure hides the progress indicator and shows a toast
 * chosen by failure type.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.commen

import android.view.View

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.toast
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.BottomListMenuDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.common.popupwindow.MenuPopupwindow
import com.dalvator.teacher.common.popupwindow.PopupMenuItem
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.SeriesCourseDeleteListAdapter
import com.dalvator.teacher.modules.coach.course.edit.SeriesCourseDeleteManager

import java.util.ArrayList

class MoreEdittingCourseOperation constructor(
    val mActivity: BaseActivity,
    val mViewModel: CourseDetailViewModel,
    val handleDeleteSuccess: (deleteAll:Boolean) -> Unit
) {
    //1.单个删除时使用
    private var mCourseScheduleId = ""
    //2.删除整个系列课程时使用
    private lateinit var mCourseDetailBean: CourseDetailOutClassBean

    /**
     * Both branches offer a delete item that removes only the current schedule. Series courses
     * also get a view-class item.
     */
    fun moreOperations(mCourseDetailBean: CourseDetailOutClassBean, anchorView: View)
    {
        // These are stored in fields because the menu lambdas and dialog callbacks run later and
        // read the fields rather than this parameter.
        this.mCourseDetailBean = mCourseDetailBean
        mCourseScheduleId = mCourseDetailBean.courseScheduleId
        if (mCourseDetailBean.isSeries()) {
            val menuItemList = java.util.ArrayList<PopupMenuItem>()
            menuItemList.add(PopupMenuItem(R.drawable.icon_pupup_menu_delete, "删除") {
                deleteSingleCourse()
            })
            menuItemList.add(PopupMenuItem(R.drawable.icon_pupup_menu_look, "查看班课") {
            })
            MenuPopupwindow(anchorView, menuItemList, 8).showWindow()
        }
        else
        {
            val menuItemList = java.util.ArrayList<PopupMenuItem>()
            menuItemList.add(PopupMenuItem(R.drawable.icon_pupup_menu_delete, "删除") {
                deleteSingleCourse()
            })
            MenuPopupwindow(anchorView, menuItemList, 8).showWindow()
        }
    }

    //查看系列课程
    private fun lookSeriesCourse() {
        // A null schedule list is replaced by an empty list, so the dialog opens with no rows
        // instead of failing.
        mCourseDetailBean.apply {
            (schedulesInCourse ?: ArrayList()).apply {
                var courseAdapter = SeriesCourseDeleteListAdapter(this, mActivity)
                courseAdapter.removeFooterView()
                // Each row is given a height of 67.5dp, converted to pixels for the activity's
                // screen density, and the schedule count is passed with it.
                BottomListMenuDialog.newInstance()
                    .setLeftButtonAndRightButton("取消", null, {}, null)
                    .setRecycleViewAdapter(
                        courseAdapter,
                        DisplayUtils.dp2px(mActivity, 67.5f),
                        size ?: 0
                    )
                    .setTitle("查看班课").show(mActivity)
            }
        }
    }

    //1.单个课程删除的具体操作
    private fun deleteSingleCourse() {
        // A course that cannot be edited gets the permanent-deletion risk warning, and any other
        // course gets a plain confirmation. Both dialogs confirm the same single-schedule
        // deletion.
        if(mCourseDetailBean!=null &&!mCourseDetailBean!!.isCanEdit())
        {
            var cancel = mActivity.getStringExt(R.string.cancel)
            var comfirm = mActivity.getStringExt(R.string.confirm)
            TwoButtonDialog(mActivity, "风险提示",
                "课程会永久性删除，删除后你的学生将再不会看到该课程以及该课程的回放。你确认要删除吗？", cancel, comfirm, onOk = {
                    deleteCourseSchedules(
                        mCourseDetailBean!!.courseId?:"",
                        listOf(mCourseScheduleId)
                    )
                })
        }
        else
        {
            var tip = mActivity.getStringExt(R.string.tip)
            var cancel = mActivity.getStringExt(R.string.cancel)
            var comfirm = mActivity.getStringExt(R.string.confirm)
            TwoButtonDialog(mActivity, tip,
                "是否要删除该课程?", cancel, comfirm, onOk = {
                    deleteCourseSchedules(
                        mCourseDetailBean!!.courseId?:"",
                        listOf(mCourseScheduleId)
                    )
                })
        }

    }

    //2.删除系列课程
    private fun deleteSeriesCourse() {
        // The delete manager shows the course's schedules, and a confirmation dialog opens when it
        // reports completion.
        mCourseDetailBean?.let { bean ->
            SeriesCourseDeleteManager.newInstance()
                //添加数据
                .setData(bean.schedulesInCourse)
                .setOnCompleteListener {
                    TwoButtonDialog(mActivity, "提示", "确定删除该班课吗？", "取消", "确定", onOk = {
                        bean.schedulesInCourse?.let {
                            // One id is added for each schedule in the bean's list, in list order.
                            // For example, three schedules send three ids.
                            var scheduleList = ArrayList<String>()
                            for (b in it) {
                                scheduleList.add(b.courseScheduleId)
                            }
                            // Progress is shown before the request is made, and
                            // handleRequestFailure hides it when a failure is handled.
                            mActivity.showProgress()
                            deleteCourseSchedules(mCourseDetailBean.courseId?:"", scheduleList)
                        }
                    })
                }
                .show(mActivity)
        }
    }

    //处理删除课程
    private fun deleteCourseSchedules(courseId: String, scheduleList: List<String>) {
    }

    private fun handleRequestFailure(failure: Failure?) {
        // Once the activity is finishing, no progress change or toast is made.
        if (mActivity.isFinishing) return
        mActivity.hideProgress()
        // A null failure is reported as a server-side error.
        if (failure == null) {
            mActivity.toast("服务端异常 请稍后再试")
        } else {
            when (failure) {
                //业务异常
                is Failure.BusinessError -> {
                    // A business error shows the server's message, with a fixed fallback text when
                    // that message is null.
                    mActivity.toast(failure.errorMsg ?: "未知错误")
                }
                //网络连接
                is Failure.NetworkConnection -> {
                    mActivity.toast("网络连接错误，请检查网络")
                }
                else -> {
                    mActivity.toast("请求失败")
                }
            }
        }
    }
}
