/*
 * Fills the course edit screen's header for a live course from bean, switching rows with
 * beVisible/beGone and setting their texts. Each header view is looked up again in
 * activity.mHeardView, but the share button comes from the activity layout. Which rows appear
 * depends on LoginManager.isMySelfOrg() and on bean's public, payment, password, sale and
 * web-course flags.
 */
package com.dalvator.teacher.modules.management.course

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.data.LoginManager

class LiveCourseHeaderSetup(
    private val bean: ClassCourseDetailBean,
    private val activity: ClassCourseEditActivity,
    private val detailBean: ClassCourseDetailBean) : () -> Unit {
    /**
     * This must run after mHeardView holds the inflated header with all these ids, because each
     * row is found by id at call time.
     */
    override fun invoke() {
        // The campus and classroom rows are hidden whatever bean holds.
        activity.mHeardView.findViewById<View>(R.id.campusLine).beGone()
        activity.mHeardView.findViewById<LinearLayout>(R.id.campusContainerLayout).beGone()
        activity.mHeardView.findViewById<View>(R.id.classRoomLine).beGone()
        activity.mHeardView.findViewById<LinearLayout>(R.id.classRoomContainerLayout).beGone()

        //如果是自己的机构
        if (LoginManager.isMySelfOrg()) {
            activity.mHeardView.findViewById<View>(R.id.publicLineView).beVisible()
            activity.mHeardView.findViewById<RelativeLayout>(R.id.publicLayout).beVisible()
            activity.mHeardView.findViewById<View>(R.id.payForCommunicationLineView).beVisible()
            activity.mHeardView.findViewById<RelativeLayout>(R.id.payForCommunicationLayout).beVisible()

            //是否公开课程
            if (bean.isPublicCourse()) {
                // This row shows 是 (yes) or 否 (no), as does the payment row below.
                activity.mHeardView.findViewById<TextView>(R.id.publicValueTV).text = "是"
            } else {
                activity.mHeardView.findViewById<TextView>(R.id.publicValueTV).text = "否"
            }

            //缴费
            if (bean.isPayForCommunication()) {
                activity.mHeardView.findViewById<TextView>(R.id.payForCommunicationValueTV).text = "是"
            } else {
                activity.mHeardView.findViewById<TextView>(R.id.payForCommunicationValueTV).text = "否"
            }

        } else {
            activity.mHeardView.findViewById<View>(R.id.publicLineView).beGone()
            activity.mHeardView.findViewById<RelativeLayout>(R.id.publicLayout).beGone()
            activity.mHeardView.findViewById<View>(R.id.payForCommunicationLineView).beGone()
            activity.mHeardView.findViewById<RelativeLayout>(R.id.payForCommunicationLayout).beGone()
            activity.mHeardView.findViewById<View>(R.id.teacherLineView).beVisible()
        }
        //课程类型
        activity.mHeardView.findViewById<LinearLayout>(R.id.courseTypeContainerLayout).beVisible()
        activity.mHeardView.findViewById<View>(R.id.courseTypeLine).beVisible()
        activity.mHeardView.findViewById<TextView>(R.id.courseTypeValueTV).text = bean.getCourseTypeStr()
        //课程密码
        if (bean.isPasswordWebCourse()) {
            activity.mHeardView.findViewById<View>(R.id.coursePasswordLineView).beVisible()
            activity.mHeardView.findViewById<LinearLayout>(R.id.coursePasswordLayout).beVisible()
            // The password row shows the first schedule id as its value.
            activity.mHeardView.findViewById<TextView>(R.id.passwordValueTV).text = bean.getFirstScheduleId()
        } else {
            activity.mHeardView.findViewById<View>(R.id.coursePasswordLineView).beGone()
            activity.mHeardView.findViewById<LinearLayout>(R.id.coursePasswordLayout).beGone()
        }

        //分享按钮：有商品的公开课程、在售课程或网课才显示
        if (bean.isPublicCourse() && !bean.product?.product_id.isNullOrEmpty()) {
            // The share button is searched in the activity layout rather than in mHeardView.
            activity.findViewById<ImageView>(R.id.shareButton).beVisible()//右上角显示分享
        } else if (bean.isOnSale() || bean.isWebCourse()) {
            activity.findViewById<ImageView>(R.id.shareButton).beVisible()//右上角显示分享
        } else {
            activity.findViewById<ImageView>(R.id.shareButton).beGone()
        }

        activity.mHeardView.findViewById<LinearLayout>(R.id.formalStudentContainerLayout).beVisible()
        activity.mHeardView.findViewById<LinearLayout>(R.id.bystanderStudentContainerLayout).beVisible()
        // The label is fixed to 全部学生 (all students), while the two counts below come from bean as
        // numbers turned into text.
        activity.mHeardView.findViewById<TextView>(R.id.studentCountTV).text = "全部学生"
        activity.mHeardView.findViewById<TextView>(R.id.formalStudentTV).text = bean.getFormalStudentCount().toString()//正式课学生人数
        activity.mHeardView.findViewById<TextView>(R.id.bystandStudentTV).text = bean.getBystanderStudentCount().toString()//旁听学生人数

    }
}
