/*
 * Sends each micro-course video and question request from ToolsService through httpRequest,
 * passing a request lambda, a success lambda and a failure lambda. Results land in the
 * MutableLiveData fields for observers to read, and most failures go to handleFailure. No method
 * reads another's fields.
 */
package com.dalvator.teacher.modules.tool

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.teacher.bean.MicroCourseVideoBean
import com.dalvator.teacher.bean.QADetailBean
import com.dalvator.teacher.bean.QAListBean

class ToolsViewModel(private val service: ToolsService) : BaseViewModel() {


    var mEditMicroVideoSuccess: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The first value is the page that was asked for, so an observer can tell which page a
     * returned list belongs to.
     */
    var mRequestMicroVideosSuccess: MutableLiveData<Pair<Int, ArrayList<MicroCourseVideoBean>>> = MutableLiveData()

    /**
     * 获取已答问题列表
     */
    var mUserAnswerQuestions: MutableLiveData<List<QAListBean>> = MutableLiveData()
    /**
     * 问题查看详情
     */
    var mQuestionDetails: MutableLiveData<QADetailBean> = MutableLiveData()
    /**
     * 提交问题答案成功
     */
    var mSubmitAnswerQuestion: MutableLiveData<Boolean> = MutableLiveData()

    companion object {
        const val TAG = "MaterialFeedViewModel"
    }

    /**
     * 编辑微课视频
     */
    fun editMicroCourseVideo(
        videoId: String,
        videoName: String? = null,
        isDelete: Boolean? = null,
    ) {
        // Both optional arguments default to null and are passed on unchanged, so a call can carry
        // only a rename, only a delete flag, or both.
        httpRequest({ service.editMicroCourseVideo(videoId, videoName, isDelete) }, {
            // The result is always true and carries no data from the response.
            mEditMicroVideoSuccess.value = true
        }, {
            handleFailure(it)
        })
    }

    /**
     * 请求我的微课列表
     */
    fun requestMicroCourseVideos(page:Int,pageSize:Int){
        httpRequest({ service.requestMicroCourseVideos(page,pageSize) }, {
            // For example, requestMicroCourseVideos(2, 10) posts Pair(2, list), where list is the
            // returned ArrayList.
            mRequestMicroVideosSuccess.value = Pair(page,it)
        }, {
            handleFailure(it)
        })
    }

    /**
     *获取用户已答问题
     */
    fun getUserAnsweredQuestions(page:Int,state:String?){
        // Page size is fixed at 20 here, unlike requestMicroCourseVideos, and a null state is
        // passed through as is.
        httpRequest({ service.getUserAnsweredQuestions(page,20,state) }, {
            mUserAnswerQuestions.value = it
        }, {
            handleFailure(it)
        })
    }

    /**
     * 查看问题详情
     */
    fun getQuestionDetails(qid:String){
        // This takes a qid and posts one question's details to mQuestionDetails rather
        // than a list.
        httpRequest({ service.getQuestionDetails(qid) }, {
            mQuestionDetails.value = it
        }, {
            handleFailure(it)
        })
    }

    fun answerQuestion(qid: String, files: String){
        httpRequest({ service.submitAnswerQuestion(qid,files) }, {
            mSubmitAnswerQuestion.value = true
        }, {
            handleFailure(it)
        })
    }

    /**
     * 校验当前用户的问题，结果与失败均不处理
     */
    fun checkUserQuestion(qid:String){
        // Both callbacks are empty, so no LiveData changes and a failure never reaches
        // handleFailure.
        httpRequest({ service.checkUserQuestion(qid)}, {
        }, {

        })
    }

}
