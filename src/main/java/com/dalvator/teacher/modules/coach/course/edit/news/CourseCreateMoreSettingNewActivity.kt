/*
 * Screen for editing extra course settings on a course-creation bean received through the intent:
 * grade and subject, a per-lesson price and an on/off statement switch. The bean is read in
 * beforeOnCreate and every later step edits it in place, so it must be present before initialize
 * runs. initialize fills the views from the bean and wires the dialogs that change its fields. The
 * right title button passes the edited bean to ObservableManager under a refresh key and then
 * closes the screen, so the caller gets the changes only through that notification.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.os.Handler
import android.os.Looper
import com.dalvator.common.data.OptionItemEntity
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.toStringFloat
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseCreateIntentNewBean
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CoursePriceSettingDialog
import kotlinx.android.synthetic.main.activity_course_create_more_setting_new.*

class CourseCreateMoreSettingNewActivity : BaseActivity() {


    companion object {
        /**
         * Intent extra key under which the caller must put the Parcelable course bean.
         */
        const val COURSE_CREATE_BEAN = "course_create_bean"
    }

    // Shared state for the whole screen, edited in place by the dialogs and the switch; later code
    // dereferences it with !!.
    var mCourseCreateBean: CourseCreateIntentNewBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_course_create_more_setting_new
    }


    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // With the extra missing the activity is finished at once, because the rest of the screen
        // cannot work without the bean.
        mCourseCreateBean = intent.getParcelableExtra(COURSE_CREATE_BEAN)
        if (mCourseCreateBean == null) {
            finish()
        }
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
        initViewData()
    }

    private fun initView() {
        // The price row is hidden at start, so its dialog is not reachable unless something shows
        // the row again.
        priceSettingKeyLayout.beGone()
    }

    private fun initListener() {
        titleView.setOnBackClickListener {
            finish()
        }
        titleView.setOnRightBtnClickListener {
            // Sends the edited bean under the refresh key so whoever listens for that key receives
            // the changes.
            ObservableManager.get().notify("KEY_REFRESH_COURSE_CREATE_DATA", mCourseCreateBean!!)
            // Closing waits 500 ms on the main looper after the notification instead of finishing
            // at once.
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 500)
        }
        gradeLayout.setNoDoubleClickCallback {
            showGradeSubjectSelectDialog()
        }
        priceSettingKeyLayout.setNoDoubleClickCallback {
            priceSettingDialog()
        }
    }

    private fun priceSettingDialog() {
        CoursePriceSettingDialog(this, mCourseCreateBean?.mSchedulePrice, {
            // Any price of zero or below is stored as null, so an entry of 0 clears the price
            // rather than saving a free lesson.
            if (it<=0){
                mCourseCreateBean!!.mSchedulePrice=null
            }else{
                mCourseCreateBean!!.mSchedulePrice=it
            }
            // Same display rule as in initViewData: a positive price shows formatted with 2 passed
            // to toStringFloat and black text; null shows the grey prompt.
            if (mCourseCreateBean?.mSchedulePrice!=null&&mCourseCreateBean!!.mSchedulePrice!!>0f){
                priceSettingValueTV.text = "${mCourseCreateBean!!.mSchedulePrice?.toStringFloat(2)}元/节"
                priceSettingValueTV.setTextColorRes(R.color.color_black1)
            }else{
                priceSettingValueTV.text = "请输入金额"
                priceSettingValueTV.setTextColorRes(R.color.color_text_999999)
            }

        }, {

        })
    }


    // Both listeners default to null, so callers that omit them get nothing back from cancel or
    // finish.
    private fun showGradeSubjectSelectDialog(
        cancelListener: (() -> Unit)? = null,
        finishListener: (() -> Unit)? = null
    ) {
        // If the remote config returns no category data, the let block is skipped and no dialog
        // opens.
        val data = RemoteConfig.loadCategoriesData()
        data?.let {
                val subjects = data.subjects
                val grades = data.grades
                //取默认值
                for (value in subjects) {
                    // Ids are compared as strings; a null subjectId turns into the text "null", so
                    // nothing is preselected in that case.
                    if (value.subject_id == mCourseCreateBean?.subjectId.toString()) {
                        value.isSelected = true
                    }
                }
                for (value in grades) {
                    if (value.grade_id == mCourseCreateBean?.gradeId.toString()) {
                        value.isSelected = true
                    }
                }

                val selectDialog = MySelectDialog(
                    this,
                    (DisplayUtils.getScreenHeightPixels(this).toFloat() / 4 * 3).toInt(),
                    "年级 学科"
                )
                selectDialog.addSub("年级", data.grades, true)
                selectDialog.addSub("学科", data.subjects, true)

                selectDialog.setOnCancelClick {
                    cancelListener?.invoke()
                }
                selectDialog.setOnFinishClick {
                    // Result lists follow the addSub order: index 0 holds grades and index 1 holds
                    // subjects.
                    val gradeList: ArrayList<OptionItemEntity> = it[0]
                    val subjectList: ArrayList<OptionItemEntity> = it[1]
                    val gradeAndSubjectStr = StringBuilder()
                    if (gradeList.isNotEmpty()) {
                        // Only the first selected item of each list is kept.
                        gradeAndSubjectStr.append(gradeList[0].getItemName())
                        mCourseCreateBean?.mGrade = gradeList[0].getItemName()
                        // getId() must hold a numeric string, because toInt() throws
                        // NumberFormatException on anything else.
                        mCourseCreateBean?.gradeId = gradeList[0].getId().toInt()
                    }
                    if (subjectList.isNotEmpty()) {
                        // A space goes before the subject, so a grade of "A" and a subject of "B"
                        // become "A B".
                        gradeAndSubjectStr.append(" ")
                        gradeAndSubjectStr.append(subjectList[0].getItemName())
                        mCourseCreateBean?.mSubject = subjectList[0].getItemName()
                        mCourseCreateBean?.subjectId = subjectList[0].getId().toInt()
                    }
                    if (gradeAndSubjectStr.isEmpty()) {
                        gradeValueTV.text = "未添加"
                        gradeValueTV.setTextColorRes(R.color.color_text_999999)
                    } else {
                        gradeValueTV.text = gradeAndSubjectStr.toString()
                        gradeValueTV.setTextColorRes(R.color.color_black1)
                    }
                    finishListener?.invoke()
                }.show()
        }
    }

    /**
     * 复用年级学科数据
     */
    private fun initViewData() {
        val gradeAndSubjectStr = StringBuffer()
        // Logs the grade and subject the bean arrived with, before they are shown.
        Logger.d("年级: ${mCourseCreateBean?.mGrade} 学科：${mCourseCreateBean?.mSubject}")
        mCourseCreateBean?.mGrade?.let {
            if (it.isNotEmpty()) {
                // Here grade and subject are appended with no separator, unlike the dialog, which
                // puts a space between them.
                gradeAndSubjectStr.append(it)
            }
        }
        mCourseCreateBean?.mSubject?.let {
            if (it.isNotEmpty()) {
                gradeAndSubjectStr.append(it)
            }
        }
        if (gradeAndSubjectStr.isNotEmpty()) {
            gradeValueTV.text = gradeAndSubjectStr
            gradeValueTV.setTextColorRes(R.color.color_black1)
        }else{
            gradeValueTV.text = "选择年级学科"
            gradeValueTV.setTextColorRes(R.color.color_text_999999)
        }
        // A popup id of 0 means off and any other value means on; toggling later stores only 1 or
        // 0.
        if (mCourseCreateBean!!.mPopupId == 0) {
            statementSwitch.setChecked(false)
        } else {
            statementSwitch.setChecked(true)
        }
        // The listener is set after the initial setChecked, so setting the initial state cannot
        // reach it.
        statementSwitch.setOnCheckedChangeListener(object :
            MySwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: MySwitchButton?, isChecked: Boolean) {
                if (isChecked) {
                    mCourseCreateBean?.mPopupId = 1
                } else {
                    mCourseCreateBean?.mPopupId = 0
                }
            }
        })
        if (mCourseCreateBean?.mSchedulePrice!=null&&mCourseCreateBean!!.mSchedulePrice!!>0f){
            priceSettingValueTV.text = "${mCourseCreateBean!!.mSchedulePrice?.toStringFloat(2)}元/节"
            priceSettingValueTV.setTextColorRes(R.color.color_black1)
        }else{
            priceSettingValueTV.text = "请输入金额"
            priceSettingValueTV.setTextColorRes(R.color.color_text_999999)
        }

    }

    private fun initViewModel() {

    }

}
