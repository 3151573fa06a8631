/*
 * Submits a teacher's evaluation of a student for one scheduled course. The upload result is
 * turned into JSON with Gson and sent through the service's learnSituationEdit call, together with
 * the star rating and the comment text, inside httpRequest. A successful result is published to
 * submitEvaluationSuccess for observers, and a failure is logged and then passed to handleFailure
 * from BaseViewModel.
 */
package com.dalvator.teacher.modules.mine.addressbook.evaluate

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookService

class EvaluationViewModel (private val service: AddressBookService) : BaseViewModel() {

    /**
     * Each successful submission sets this LiveData to its NoData result through value, which
     * LiveData allows only on the main thread.
     */
    var submitEvaluationSuccess:MutableLiveData<NoData> = MutableLiveData()

    /**
     * 提交点评信息
     */
    fun submitEvaluation(orgId:String,studentID:String,courseID:String,courseScheduleID:String, fileFile: UploadFileResult,
                         star:String, teacherComment:String)
    {
        // The whole UploadFileResult travels to the service as one JSON string rather than as
        // separate fields.
        val jsonFileVoice: String = Gson().toJson(fileFile)
        httpRequest(
                {service.learnSituationEdit(orgId, studentID ,courseID,courseScheduleID,jsonFileVoice,star,teacherComment)},
                { data ->
                    submitEvaluationSuccess.value = data
                },
                { failure: Failure ->
                    Logger.d(failure)
                    handleFailure(failure) }
        )
    }
}
