package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.modules.mine.bean.ContactBean

/**
 * Adds the picked students as bystanders.
 */
internal class BystanderSelectedAction(private val action: AddBystanderClickAction) :
    Function1<ArrayList<ContactBean>, Unit> {
    override fun invoke(list: java.util.ArrayList<ContactBean>) {
        list.forEach {
            it.bystand = true
        }

        // Merges into the existing bystanders instead of replacing them. The same id overwrites
        // its entry.
        val sparseArray = action.fragment.mCommonCourseCreateBean.bystanders

        list.forEach {
            // Bystanders always get payStatus 0.
            it.payStatus = 0
            sparseArray.put(it.userAbsoluteId.myToInt(0), it)
        }

        action.fragment.updateStudentRecycleView()
    }

}
