/*
 * Binds one row of a course student list onto views found once in the constructor, from either a
 * ContactBean or an OutClassParticipantBean. The constructor flags are fixed per holder and decide
 * whether the delete icon, checkbox, phone and parent block may show, and whether the course
 * counts as closed. Participant rows split on isLiveCourse: live rows get pay-status marks,
 * delete, selection, online-time and evaluation handling, while other rows hide nearly everything.
 * Taps go back out through the bean's handleStudentListViewClicked, onChangeSelectCallBack or
 * Navigator.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.edit.news.commen.CourseStudentOperations
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.platform.navigation.Navigator

/**
 * RecyclerView reuses holders, so each bind call sets visibility and click handlers again on the
 * views it touches. Views a bind leaves alone keep the state an earlier bind gave them. For
 * example, setViewDataWithContactData does not touch studentLine, the online time views or
 * checkbox selection.
 */
class CourseStudentItemViewHolder(val rootView: View,
                                  val mAdapter: BaseAdapter,
                                  val isShowDeleteView: Boolean = true,
                                  val isShowCheckboxView: Boolean = false,
                                  val isShowPhoneView: Boolean = true,
                                  val onChangeSelectCallBack: ((bean: OutClassParticipantBean) -> Unit)? = null,
                                  val deleteIconResource: Int = R.drawable.icon_student_delete,
                                  val isShowParentView: Boolean = false,
                                  val isClosed: Boolean = true) : RecyclerView.ViewHolder(rootView) {

    companion object {
        @JvmField
        val layoutId = R.layout.item_of_course_student
    }

    private val payStatusMarkTV: TextView = rootView.findViewById(R.id.payStatusMarkTV)
    /**
     * headIV and nameTV resolve ids through com.dalvator.wuyiteacher.R, and the other views use
     * com.dalvator.teacher.R. Every id must exist in the inflated layout, or the non-null property
     * fails when the holder is built.
     */
    private val headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
    private val nameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.nameTV)
    private val phoneTV: TextView = rootView.findViewById(R.id.phoneTV)
    private val onlineTimeValueTV: TextView = rootView.findViewById(R.id.onlineTimeValueTV)
    private val checkbox: ImageView = rootView.findViewById(R.id.checkbox)
    private val checkboxContainer: LinearLayout = rootView.findViewById(R.id.checkboxContainer)
    private val studentLine: View = rootView.findViewById(R.id.studentLine)
    private val endIV: ImageView = rootView.findViewById(R.id.endIV)
    private val parentLayout: RelativeLayout = rootView.findViewById(R.id.parentLayout)
    private val payStatusParentIV: TextView = rootView.findViewById(R.id.payStatusParentIV)
    private val parentHeadIV: ImageView = rootView.findViewById(R.id.parentHeadIV)
    private val parentUserName: TextView = rootView.findViewById(R.id.parentUserName)
    private val parentUserPhone: TextView = rootView.findViewById(R.id.parentUserPhone)

    private val onlineTimeKeyTV: TextView = rootView.findViewById(R.id.onlineTimeKeyTV) // 在线时长
    private val evaluationOfStudentTV: TextView = rootView.findViewById(R.id.evaluationOfStudentTV) // 学生评价
    private val temporalTagTV: TextView = rootView.findViewById<TextView>(R.id.temporalTagTV) // 临时添加

    fun setViewDataWithContactData(bean: ContactBean) {
        headIV.loadUserCircleIcon(bean.getUserImageUrl(), DisplayUtils.dp2pxf(rootView.context, 25f))
        nameTV.text = bean.getUserName()
        phoneTV.text = bean.mobilePhone
        // The background is picked by CourseStudnetPayStatus from payStatus and isBystand. Only
        // the background is set here, not the visibility.
        payStatusMarkTV.setBackgroundResource(CourseStudnetPayStatus.getBgDrawableByStatus(bean.payStatus, bean.isBystand))
        temporalTagTV.beGone()
        // 联系人条目点击不做处理
        rootView.setNoDoubleClickCallback {
        }
        parentLayout.beGone()
        if (isShowDeleteView){
            endIV.beVisible()
        }else{
            endIV.beGone()
        }
        // The icon is set whatever the visibility, so the view is ready if a later bind shows it.
        endIV.setImageResource(deleteIconResource)
        if (isShowCheckboxView){
            checkboxContainer.beVisible()
        }else{
            checkboxContainer.beGone()
        }
        if (isShowPhoneView){
            phoneTV.beVisible()
        }else{
            phoneTV.beGone()
        }
        evaluationOfStudentTV.beGone()
    }

    fun setViewDataWithParticipantData(bean: OutClassParticipantBean) {
        // Live-course rows get the full interactive layout. Other participant rows take the else
        // branch at the bottom, which shows only the icon and name.
        if (bean.isLiveCourse){
            headIV.loadUserCircleIcon(bean.imageFileAddr, DisplayUtils.dp2pxf(rootView.context, 25f))
            nameTV.text = bean.getUserRemarkName()
            phoneTV.text = "手机号:" + bean.getPhoneNumberStr()
            if (bean.isTemporaryStudent) {
                temporalTagTV.beVisible()
            } else {
                temporalTagTV.beGone()
            }
            when {
                // Cases are checked in order: the class-course flag first, then isFree. Only rows
                // that are neither get a status mark, and setBgDrawableByStatus receives the view
                // itself to style.
                bean.mIsFromClassCourse -> {
                    payStatusMarkTV.beGone()
                }
                bean.isFree -> {
                    payStatusMarkTV.beGone()
                }
                else -> {
                    CourseStudnetPayStatus.setBgDrawableByStatus(bean.payStatus, bean.isBystand, payStatusMarkTV)
                }
            }
            endIV.setImageResource(deleteIconResource)
            if (isShowCheckboxView){
                checkboxContainer.beVisible()
            }else{
                checkboxContainer.beGone()
            }
            if (isShowPhoneView){
                phoneTV.beVisible()
            }else{
                phoneTV.beGone()
            }
            rootView.setNoDoubleClickCallback {
                // 查看学生详情
                bean.handleStudentListViewClicked?.invoke(it, bean, CourseStudentOperations.StudentClickTag.DETAIL)
            }
            endIV.setNoDoubleClickCallback {
                // DELETE is dispatched only for class-course or temporary students. Any other
                // student gets the toast instead of a callback.
                if (bean.mIsFromClassCourse) { //删除
                    bean.handleStudentListViewClicked?.invoke(it, bean, CourseStudentOperations.StudentClickTag.DELETE)
                } else if (bean.isTemporaryStudent) { //删除
                    bean.handleStudentListViewClicked?.invoke(it, bean, CourseStudentOperations.StudentClickTag.DELETE)
                } else {
                    ToastUtils.showToast("该学生为班课学生，请到班课详情中删除！")
                }
            }
            // isShowDeleteView picks between delete mode, which hides online time, and online-time
            // mode, which always hides the delete icon.
            if (isShowDeleteView) {
                if (bean.isTemporaryStudent || bean.mIsFromClassCourse) {
                    endIV.beVisible()
                } else {
                    endIV.beGone()
                }

                onlineTimeValueTV.beGone()
                onlineTimeKeyTV.beGone()
            } else {
                endIV.beGone()
                // With mIsShowOnlineState true: isClosed false shows the fixed counting text with
                // the key hidden. isClosed true with isUnAttended shows the absence text alone.
                // isClosed true without isUnAttended shows the key plus getOnlineTimeStr.
                if (bean.mIsShowOnlineState) {
                    if (isClosed) {
                        if (bean.isUnAttended) {
                            onlineTimeValueTV.text = "缺勤"
                            onlineTimeValueTV.beVisible()
                            onlineTimeKeyTV.beGone()
                        } else {
                            onlineTimeValueTV.beVisible()
                            onlineTimeValueTV.text = bean.getOnlineTimeStr()
                            onlineTimeKeyTV.beVisible()
                        }
                    } else {
                        onlineTimeValueTV.text = "时长统计中"
                        onlineTimeValueTV.beVisible()
                        onlineTimeKeyTV.beGone()
                    }
                } else {
                    onlineTimeValueTV.beGone()
                    onlineTimeKeyTV.beGone()
                }
            }

            // Selection is restored from the bean on every bind, because the checkbox view may
            // still hold another row's state.
            checkbox.isSelected = bean.mIsSelected
            checkboxContainer.setNoDoubleClickCallback {
                // The new value is written to the bean before the callback runs, so the callback
                // sees it; the view is then updated to match the bean.
                bean.mIsSelected = !checkbox.isSelected
                onChangeSelectCallBack?.invoke(bean)
                checkbox.isSelected = bean.mIsSelected
            }
            if (isShowCheckboxView){
                // When the checkbox is shown, a tap on the pay-status mark works like a checkbox
                // tap. It does this by firing the container listener set just above.
                payStatusMarkTV.setNoDoubleClickCallback {
                    checkboxContainer.callOnClick()
                }
            }

            // The parent block shows only when this holder allows it and parentData is non-null.
            // studentLine is hidden in that case and shown otherwise.
            if (isShowParentView && bean.parentData !=null){
                studentLine.beGone()
                setParentData(bean.parentData!!)
            }else{
                studentLine.beVisible()
                parentLayout.beGone()
            }
            // 学生评价
            if (bean.mIsShowEvaluationView) {
                // This runs after the delete/online-time block, so an evaluation row always hides
                // endIV, even if delete mode made it visible.
                endIV.beGone()
                evaluationOfStudentTV.beVisible()
            } else {
                evaluationOfStudentTV.beGone()
            }
            // The listener is attached even while the view is hidden. It opens the evaluation
            // screen only when the adapter context is a BaseActivity and mCourseScheduleId is
            // non-empty; in every other case it only logs.
            evaluationOfStudentTV.setNoDoubleClickCallback {
                Logger.d("isActivity = ${mAdapter.getContext() is BaseActivity}" +
                        "  mCourseScheduleId= ${bean.mCourseScheduleId}")
                if (mAdapter.getContext() is BaseActivity) {
                    val courseScheduleId = bean.mCourseScheduleId
                    if (!courseScheduleId.isNullOrEmpty()) {
                        val context = mAdapter.getContext() as BaseActivity
                        // 1. 打开评价的页面
                        Navigator.showEvaluationOFStudentActivity(
                            context,
                            bean.participantUserId,
                            courseScheduleId,
                            bean.getUserRemarkName(),
                            bean.isShowCourseReport()
                        )
                    }
                }
            }

        }else{
            // Non-live rows use loadUserIcon with no size argument, unlike the circle loader in
            // the live branch.
            headIV.loadUserIcon(bean.imageFileAddr)
            nameTV.text = bean.getUserRemarkName()
            // The name is capped at screen width minus 90dp. For example, a 1080px-wide screen at
            // density 3 gives 1080 − 270 = 810px.
            nameTV.maxWidth = DisplayUtils.getScreenWidthPixels(mAdapter.getContext()) - DisplayUtils.dp2px(mAdapter.getContext(), 90f)
            checkboxContainer.beGone()
            payStatusMarkTV.beGone()
            endIV.beGone()
            phoneTV.beGone()
            temporalTagTV.beGone()
            // An empty handler clears any detail-click listener a live row left on this reused
            // view.
            rootView.setNoDoubleClickCallback {
            }
            onlineTimeValueTV.beGone()
            onlineTimeKeyTV.beGone()
            studentLine.beGone()
            parentLayout.beGone()
            evaluationOfStudentTV.beGone()
        }

    }

    /**
     * Fills the parent block from the parent bean, using the same getters as the student row. The
     * caller handles studentLine.
     */
    private fun setParentData(bean: OutClassParticipantBean) {
        parentLayout.beVisible()
        parentHeadIV.loadFromUrl(bean.imageFileAddr)
        parentUserName.setText(bean.getUserRemarkName())
        // The label prefix is joined directly to getPhoneNumberStr, with no separator added.
        parentUserPhone.text = "电话:" + bean.getPhoneNumberStr()
    }

}
