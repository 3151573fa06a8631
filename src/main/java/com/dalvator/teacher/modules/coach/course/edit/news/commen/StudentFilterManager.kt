/*
 * Builds a student filter dialog for an out-of-class course and turns the teacher's confirmed
 * choices into a filtered, re-sorted student list. handleFilterStudentClicked fills the dialog's
 * status and online-time options and registers a confirm listener. On confirm, filterStudentData
 * checks regular participants against the status filters and then adds bystanders, sending each
 * candidate through filterOnlineTime. It then sorts the list with StudentOrderManager. The caller
 * receives a pair made of a changed flag and the new list, and the isBystand field of the filtered
 * beans is overwritten along the way.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.commen

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.create.FilterType
import com.dalvator.teacher.modules.coach.course.create.StudentFilterBean
import com.dalvator.teacher.modules.coach.course.create.StudentFilterDialog
import com.dalvator.teacher.modules.coach.course.create.TimeFilterType

/**
 * Holds only the activity used to show the dialog, so each filter request is independent of
 * earlier ones.
 */
class StudentFilterManager(val mActivity: BaseActivity) {

    /**
     * The result reaches handleFilterSuccess from inside the dialog's confirm listener, so it
     * arrives after this method has returned.
     */
    fun handleFilterStudentClicked(
        mCourseDetailBean: CourseDetailOutClassBean,
        mCurrentOrderType:Int,
        handleFilterSuccess: (Pair<Boolean, ArrayList<OutClassParticipantBean>>) -> Unit
    ) {
        val filterDialog = StudentFilterDialog.newInstance()
        val stateList = arrayListOf<StudentFilterBean>()
        mCourseDetailBean?.let {
            // The status options depend on pricing: a priced course offers three payment states,
            // an unpriced one a single regular state, and the bystander option below is added in
            // both cases.
            if (it.isPriceSetted()) {
                stateList.add(StudentFilterBean("已支付", FilterType.NORMAL_PAYED, null))
                stateList.add(StudentFilterBean("待支付", FilterType.NORMAL_UNPAY, null))
                stateList.add(StudentFilterBean("免学费", FilterType.NORMAL_FREE, null))
            } else {
                stateList.add(StudentFilterBean("正式生", FilterType.NORMAL, null))
            }
        }
        stateList.add(StudentFilterBean("旁听生", FilterType.BYSTAND, null))
        filterDialog.setStudentStateFilterData(stateList)
        val onlineTimeList = arrayListOf<StudentFilterBean>()
        // Time options fill only the TimeFilterType slot, while status options fill only the
        // FilterType slot and leave the other null.
        onlineTimeList.add(StudentFilterBean("缺勤", null, TimeFilterType.ABSENTEEISM))
        onlineTimeList.add(StudentFilterBean("1-10分钟", null, TimeFilterType.IN_TEN_MINUTES))
        onlineTimeList.add(StudentFilterBean("10-20分钟", null, TimeFilterType.IN_TWENTY_MINUTES))
        onlineTimeList.add(StudentFilterBean("大于20分钟", null, TimeFilterType.THAN_TWENTY_MINUTES))
        filterDialog.setTimeFilterData(onlineTimeList)
        // The course bean and mCurrentOrderType are captured when the dialog opens, so this
        // dialog's result uses that sort order.
        filterDialog.setOnConfirmButtonClicked { filterTypes, classTimeFilters ->
            filterStudentData(
                filterTypes,
                classTimeFilters,
                mCourseDetailBean?.participants,
                mCourseDetailBean?.bystanders,
                mCurrentOrderType
            )?.let {
                handleFilterSuccess(it)
            }
        }
        filterDialog.show(mActivity)

    }


    private fun filterStudentData(
        filterTypes: ArrayList<FilterType>,
        classTimeFilters: ArrayList<TimeFilterType>,
        mParticipants: MutableList<OutClassParticipantBean>?,
        mBystanders: MutableList<OutClassParticipantBean>?,
        mCurrentOrderType: Int
    ): Pair<Boolean, ArrayList<OutClassParticipantBean>> {
        // For example, with filterTypes [NORMAL_PAYED] and one paid participant, this ends true.
        // With only BYSTAND selected, or if no participant matches a payment type, it stays false.
        var nameNumbersHasChanged = false
        val newParticipants = arrayListOf<OutClassParticipantBean>()
        mParticipants?.forEach { bean ->
            bean.isBystand = false
            for (type in filterTypes) {
                when (type) {
                    FilterType.ALL -> {
                        filterOnlineTime(newParticipants, bean, classTimeFilters)
                        // "ALL" resets the changed flag
                        nameNumbersHasChanged = false
                    }
                    FilterType.NORMAL_FREE -> {
                        if (bean.isFree) {
                            filterOnlineTime(newParticipants, bean, classTimeFilters)
                            nameNumbersHasChanged = true
                        }
                    }
                    FilterType.NORMAL_PAYED -> {
                        if (bean.isPayed) {
                            filterOnlineTime(newParticipants, bean, classTimeFilters)
                            nameNumbersHasChanged = true
                        }
                    }
                    FilterType.NORMAL_UNPAY -> {
                        if (bean.isUnpayed) {
                            filterOnlineTime(newParticipants, bean, classTimeFilters)
                            nameNumbersHasChanged = true
                        }
                    }
                    // NORMAL admits every participant without checking payment state.
                    FilterType.NORMAL -> {
                        filterOnlineTime(newParticipants, bean, classTimeFilters)
                        nameNumbersHasChanged = true
                    }
                    else -> {
                    }
                }
            }

        }
        // Bystanders are appended after all regular participants, only when ALL or BYSTAND is
        // selected, and they never change the flag.
        filterTypes.forEach { filterType ->
            when (filterType) {
                FilterType.ALL -> {
                    Logger.d("All type  旁听 ")
                    mBystanders?.forEach { bean ->
                        bean.isBystand = true
                        filterOnlineTime(newParticipants, bean, classTimeFilters)
                    }
                }
                FilterType.BYSTAND -> {
                    Logger.d("BYSTAND type  旁听 ")
                    mBystanders?.forEach { bean ->
                        bean.isBystand = true
                        filterOnlineTime(newParticipants, bean, classTimeFilters)
                    }
                }
                else -> {}
            }
        }
        // Any other order type leaves the list in insertion order: participants first, then
        // bystanders.
        when (mCurrentOrderType) {
            StudentOrderManager.ORDER_TYPE_PAY_COST -> {
                StudentOrderManager.orderByPayCost(newParticipants)
            }
            StudentOrderManager.ORDER_TYPE_PIN_YIN -> {
                StudentOrderManager.orderByPinYin(newParticipants)
            }
            StudentOrderManager.ORDER_TYPE_ONLINE_TIME -> {
                StudentOrderManager.orderByOnlineTime(newParticipants)
            }
        }
        return Pair(nameNumbersHasChanged, newParticipants)
    }

    private fun filterOnlineTime(
        studentList: ArrayList<OutClassParticipantBean>,
        participantBean: OutClassParticipantBean,
        classTimeFilters: ArrayList<TimeFilterType>
    ) {
        // An empty time selection means no time restriction, so the bean is added unconditionally.
        if (classTimeFilters.isNullOrEmpty()) {
            studentList.add(participantBean)
            return
        }
        // The selected time types act as alternatives: the first one that matches adds the bean
        // and returns, so one call adds a bean at most once. For example, a length of 600 matches
        // either 1..600 or 600..1200, whichever comes first in the list.
        for (timeType in classTimeFilters) {
            when (timeType) {
                TimeFilterType.ABSENTEEISM -> {
                    if (participantBean.isUnAttended) {
                        studentList.add(participantBean)
                        return
                    }
                }
                TimeFilterType.IN_TWENTY_MINUTES -> {
                    // The ranges are inclusive: 600..1200 here, 1..600 below and over 1200 last. A
                    // length of 0 matches none of them and is caught only by ABSENTEEISM through
                    // isUnAttended.
                    if (participantBean.getOnLineTimeLength() in 600..1200) {
                        studentList.add(participantBean)
                        return
                    }
                }
                TimeFilterType.IN_TEN_MINUTES -> {
                    if (participantBean.getOnLineTimeLength() in 1..600) {
                        studentList.add(participantBean)
                        return
                    }
                }
                TimeFilterType.THAN_TWENTY_MINUTES -> {
                    if (participantBean.getOnLineTimeLength() > 1200) {
                        studentList.add(participantBean)
                        return
                    }
                }
                else -> {
                }
            }
        }
    }
}
