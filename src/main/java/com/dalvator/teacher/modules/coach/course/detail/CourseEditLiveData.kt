/*
 * Holds the course-edit form state as LiveData and passes one instance between callers through a
 * single static slot: set stores it, and get returns it and empties the slot. The two id-list
 * getters turn the selected students into a string shaped like a JSON array.
 */
package com.dalvator.teacher.modules.coach.course.detail

import androidx.lifecycle.MutableLiveData
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.coach.bean.SeriesCoursePlanCreateBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

class CourseEditLiveData {

    var formalStudentIdList = MutableLiveData<ArrayList<*>>()
    var bystandStudentIdList = MutableLiveData<ArrayList<*>>()
    var materialList: MutableLiveData<ArrayList<MaterialBriefBean>> = MutableLiveData()
    var sendMaterialList: MutableLiveData<ArrayList<MaterialBriefBean>> = MutableLiveData()
    var seriesCoursePlanCreateBean: MutableLiveData<SeriesCoursePlanCreateBean> = MutableLiveData()

    companion object {
        private var currentCourseEditLiveData: CourseEditLiveData? = null

        fun setCurrCourseEditLiveData(courseLiveData: CourseEditLiveData) {
            currentCourseEditLiveData = courseLiveData
        }

        // apply runs on the stored value, so the caller gets the instance while the slot becomes
        // null; a second call returns null until set is called again.
        fun getCurrCourseEditLiveData(): CourseEditLiveData? {
            return currentCourseEditLiveData.apply {
                currentCourseEditLiveData = null
            }
        }
    }

    fun getFormalStuIdArrayStr(): String {
        return formalStudentIdList.value.parseToIdsStr()
    }

    fun getBystandStuIdArrayStr(): String {
        return bystandStudentIdList.value.parseToIdsStr()
    }

    /**
     * For two contacts with ids a and b this builds ["a","b"]; null or empty input gives [].
     */
    private fun MutableList<*>?.parseToIdsStr(): String {
        if (this.isNullOrEmpty()) {
            return "[]"
        }
        val buffer = StringBuffer()
        buffer.append("[")
        this.forEach {
            buffer.append("\"")
            if (it is ContactBean)
                buffer.append(it.getUserAbsoluteId())
            buffer.append("\",")
        }
        // Removes the comma left after the last item.
        buffer.deleteCharAt(buffer.length - 1)
        buffer.append("]")
        return buffer.toString()
    }
    /**
     * Null when no plan or no schedulePlans list is set.
     */
    fun getSeriesPlanRepeatCount():Int?{
        return seriesCoursePlanCreateBean.value?.schedulePlans?.size
    }
}
