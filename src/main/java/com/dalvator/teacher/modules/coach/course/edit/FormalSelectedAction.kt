/*
 * Replaces the formal participants of the course being created with the picked students, gives
 * each one a payment status, and then refreshes the student list.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.util.SparseArray
import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

internal class FormalSelectedAction(private val action: AddFormalClickAction) : Function1<ArrayList<ContactBean>, Unit> {
    override fun invoke(list: java.util.ArrayList<ContactBean>) {
        // A fresh map is used, so anyone deselected in the picker leaves the participants.
        val sparseArray = SparseArray<ContactBean>()

        list.forEach {
            it.isBystand = false
            // A former participant marked free stays free; this reads the old map, which is only
            // replaced after the loop.
            if(action.fragment.mCommonCourseCreateBean.participants.indexOfKey(it.getUserAbsoluteId().myToInt(0)) >= 0
                && action.fragment.mCommonCourseCreateBean.participants.get(it.getUserAbsoluteId().myToInt(0)).payStatus == CourseStudnetPayStatus.STATUS_FREE){
                it.payStatus = CourseStudnetPayStatus.STATUS_FREE
                sparseArray.put(it.getUserAbsoluteId().myToInt(0), it)
            }
            else if(action.fragment.mCourseCreateBean.isFree()){
                it.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY
                sparseArray.put(it.getUserAbsoluteId().myToInt(0), it)
            }
            else{
                it.payStatus = CourseStudnetPayStatus.STATUS_NEED_TO_PAY
                sparseArray.put(it.getUserAbsoluteId().myToInt(0), it)
            }
        }

        action.fragment.mCommonCourseCreateBean.participants = sparseArray

        action.fragment.updateStudentRecycleView()
    }

}
