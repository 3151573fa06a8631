/*
 * ViewModel for the teacher's homework screens. Each public method starts one request through
 * httpRequest, which takes three lambdas: the HomeworkService call, a success handler and a
 * failure handler. Success handlers write the result, or a true flag, into a MutableLiveData field
 * that the UI observes. Most failures go to handleFailure from BaseViewModel; the student list has
 * its own failure LiveData, and updateHomeworkState drops both outcomes. The methods share no
 * state except these fields and need no call order.
 */
package com.dalvator.teacher.modules.homeworknew

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.modules.homeworknew.bean.CourseHomeworkBean
import com.dalvator.teacher.modules.homeworknew.bean.HomeworkDetail
import com.dalvator.teacher.modules.homeworknew.bean.NewSubmitBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkDetailBean
import com.dalvator.teacher.modules.tool.qa.bean.QAUnCheckedBean

class HomeworkViewModel(
    private val service: HomeworkService
) : BaseViewModel(){
    /**
     * This is only ever set to true, never false, so observers get one event for each successful
     * add.
     */
    var addHomeworkSuccess = MutableLiveData<Boolean>()
    var getHomeworkListSuccess = MutableLiveData<ArrayList<CourseHomeworkBean>>()
    /**
     * Only pages after the first land here, so the observer can append them, while page 1 replaces
     * the list through getHomeworkListSuccess.
     */
    var getHomeworkListLoadMoreSuccess = MutableLiveData<ArrayList<CourseHomeworkBean>>()
    var studentHomeworkListSuccess = MutableLiveData<StudentHomeworkBean>()
    /**
     * The student list reports failure through this field instead of handleFailure, so its screen
     * can react to the error itself.
     */
    var studentHomeworkListFailure = MutableLiveData<Failure>()
    var mRequestHomeworkDetailSuccess = MutableLiveData<HomeworkDetail>()

    var mNewSubmitNumSuccess = MutableLiveData<NewSubmitBean>()

    var mStudentHomeworkDetails = MutableLiveData<StudentHomeworkDetailBean>()
    var mCorrectHomeworkSuccess = MutableLiveData<Boolean>()

    var mQAUnCheckedBean = MutableLiveData<QAUnCheckedBean>()

    var mDeleteHomeoworkSuccess = MutableLiveData<Boolean>()

    /**
     * The nullable arguments are passed to the service unchanged, with no defaults filled in.
     */
    fun addHomework(
        files:String,
        title:String,
        courseScheduleId:String?,
        bystanderIncluded:Boolean?,
        note:String,
        studentIds:String?
    ){
        httpRequest(
            {
                service.addHomework(files, title, courseScheduleId, bystanderIncluded, note, studentIds)
            },{
                addHomeworkSuccess.value = true
            },{
                handleFailure(it)
            }
        )
    }

    fun getHomeworkList(page: Int, pageSize: Int){
        httpRequest(
            {
                service.getHomeworkList(page, pageSize)
            }, {
                // A null result skips the formatting step, and null is still posted to whichever
                // field the page number selects.
                it?.forEach {
                    // The display string is filled in from created_at before posting, so observers
                    // receive items that are already formatted.
                    it.timeFormat = TimeUtils.getMDWeekStr(it.created_at)
                }
                // For example, page 1 goes to getHomeworkListSuccess, while page 2 or 3 goes to
                // getHomeworkListLoadMoreSuccess.
                if (page == 1)getHomeworkListSuccess.value = it
                else getHomeworkListLoadMoreSuccess.value = it
            },{
                handleFailure(it)
            }
        )
    }

    fun getStudentHomeworkList(homeworkID: String){
        httpRequest(
            {
                service.getStudentHomeworkList(homeworkID)
            },{
                studentHomeworkListSuccess.value = it
            },{
                studentHomeworkListFailure.value = it
            }
        )
    }
    fun getHomeworkDetail(homeworkID: String){
        httpRequest(
            {
                service.getHomeworkDetails(homeworkID)
            }, {
                mRequestHomeworkDetailSuccess.value = it
            },{
                handleFailure(it)
            }
        )
    }
    fun getNewSubmitNum(){
        httpRequest(
            {
                service.getNewSubmitNum()
            }, {
                mNewSubmitNumSuccess.value = it
            },{
                handleFailure(it)
            }
        )
    }

    fun getStudentHomeworkDetails(homeworkID: String,targetUserId: String){
        httpRequest(
            {
                service.getStudentHomeworkDetail(homeworkID,targetUserId)
            },{
                mStudentHomeworkDetails.value = it
            },{
                // The debug log is written before the shared failure handling and does not change
                // it.
                Logger.d( "请求失败了 ")
                handleFailure(it)
            }

        )
    }

    fun correctHomework(files: String,homeworkID: String,targetUserId: String){
        httpRequest(
            {
                service.correctHomework(files,homeworkID, targetUserId)
            },{
                mCorrectHomeworkSuccess.value = true
            },{
                handleFailure(it)
            }
        )
    }

    // Result and failure are both ignored here
    fun updateHomeworkState(newSubmit: Int,homeworkID: String){
        httpRequest(
            {
                // The service takes homeworkID first, the reverse of this method's parameter
                // order.
                service.updateHomeworkState(homeworkID,newSubmit)
            },{

            },{

            }
        )
    }

    fun hasUnCheckedQuestion(){
        httpRequest(
            {
                service.hasUnCheckedQuestion()
            }, {
                mQAUnCheckedBean.value = it
            }, {
                handleFailure(it)
            }
        )

    }

    /**
     * On success, observers get a true event and no data about the deleted item.
     */
    fun deleteHomework(homeworkID:String) {
        httpRequest(
            {
                service.deleteHomework(homeworkID)
            }, {
                mDeleteHomeoworkSuccess.value = true
            }, {
                handleFailure(it)
            }

        )
    }
}
