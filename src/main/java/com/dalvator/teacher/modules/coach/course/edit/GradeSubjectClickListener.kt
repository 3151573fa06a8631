/*
 * Opens a two-part grade and subject picker for the course and submits the choice as a series
 * edit. Category lists come from remote config, and the course's current grade and subject are
 * marked selected by name before the dialog opens. The first grade and first subject picked are
 * written into the activity's series edit bean, which is then sent to the view model with a
 * progress indicator showing.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.common.remoteconfig.RemoteConfig

/**
 * 修改年级学科的点击事件
 */
class GradeSubjectClickListener(private val activity: CourseEdit3Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        val bean = activity.mCourseDetailBean
        // Only blocks the tap when the detail is loaded and not editable; with a null detail the
        // dialog still opens, just with nothing preselected.
        if (bean != null && !bean.isCanEdit()) {
            activity.toast("课程已开始，不能修改此项")
            return
        }

        // If no category data is available, the tap does nothing.
        val categoriesDataBean = RemoteConfig.loadCategoriesData()
        if (categoriesDataBean != null) {
            val subjectBeans = categoriesDataBean.subjects
            val gradeBeans = categoriesDataBean.grades
            activity.mCourseDetailBean?.courseMoreDetail?.apply {
                if (!subjectName.isNullOrEmpty()) {
                    // Matching is by display name, so every bean whose name equals the current one
                    // is marked selected.
                    subjectBeans.forEach { subjectBean ->
                        if (subjectBean.subject_name == subjectName) {
                            subjectBean.isSelected = true
                        }
                    }
                }
                if (!gradeName.isNullOrEmpty()) {
                    gradeBeans.forEach { gradeBean ->
                        if (gradeBean.grade_name == gradeName) {
                            gradeBean.isSelected = true
                        }
                    }
                }
            }
            val mDialog = MySelectDialog(
                activity,
                (DisplayUtils.getScreenHeightPixels(activity.applicationContext).toFloat() / 4 * 3).toInt(),//屏幕像素高度的3/4
                "年级 学科"
            ).apply {
                addSub("年级", categoriesDataBean.grades, true)
                addSub("学科", categoriesDataBean.subjects, true)
                // selectBeans is indexed in addSub order: 0 is the grade list and 1 is the subject
                // list.
                setOnFinishClick { selectBeans ->
                    val gradeSelectList = selectBeans[0]
                    val subjectSelectList = selectBeans[1]
                    val seriesEditBean = activity.getSeriesEditBean()
                    // Only the first selected item of each list is used. An empty or null list
                    // leaves that field of the series edit bean as it was.
                    if (gradeSelectList != null && gradeSelectList.isNotEmpty()) {
                        seriesEditBean.grade = gradeSelectList[0].getId().toInt()
                    }
                    if (subjectSelectList != null && subjectSelectList.isNotEmpty()) {
                        seriesEditBean.subject = subjectSelectList[0].getId().toInt()
                    }
                    activity.showProgress()
                    activity.mViewModel.editSeriesCourse(seriesEditBean)
                }
            }
            mDialog.show()
        }
    }
}
