/*
 * Gives callers one suspend method per shared teacher endpoint, so they deal with neither request
 * building nor the Retrofit interface. Each method calls the matching CommonApi companion builder
 * with its arguments. It then passes the body or map to the CommonApi proxy and returns Retrofit's
 * Response unchanged, leaving HTTP status and HttpEntity checks to the caller. The only state is
 * that proxy, created from the injected Retrofit on first use.
 */
package com.dalvator.teacher.common

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.bean.CategorieBean
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.bean.LiveConfigEntity
import com.dalvator.teacher.bean.OrgConfigBean
import com.dalvator.teacher.bean.RemoteEntity
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSnapShotDetailBean
import com.dalvator.teacher.modules.live.networkbean.WonderfulMomentBean
import java.io.File
import retrofit2.Response
import retrofit2.Retrofit

/**
 * The CommonApi paths are relative, so the injected Retrofit's base URL decides which server every
 * request reaches.
 */
class CommonService(private val retrofit: Retrofit){
    /**
     * lazy defers retrofit.create until the first request and reuses that proxy afterwards. The
     * default lazy mode is synchronized, so concurrent first calls still share one instance.
     */
    private val api: CommonApi by lazy {
        retrofit.create(CommonApi::class.java)
    }

    /**
     * 上传语音文件
     */
    suspend fun uploadVoice(file: File): Response<HttpEntity<UploadFileResult>>{
        // A missing file raises no error here; the request goes out with only the base parts.
        val body = CommonApi.createUploadVoiceParams(file)
        return api.uploadVoice(body)
    }

    /**
     * 获取不同 app 的远程配置
     */
    suspend fun getRemoteConfig(
        appType: String
    ): Response<HttpEntity<RemoteEntity>>{
        val map = CommonApi.createRemoteConfigParams(appType)
        return api.getRemoteConfig(map)
    }

    /**
     * 上传图片文件
     * fileFormat 1:jpg  其他:png
     * convert : 传给服务器的 convert 参数,默认为1
     */
    suspend fun uploadImage(file: File, fileFormat: Int, convert:Int = 1): Response<HttpEntity<UploadFileResult>>{
        // convert is 1 when callers omit it, whereas uploadVoice always sends 0.
        val body = CommonApi.createUploadImageParams(file, fileFormat, convert)
        return api.uploadImage(body)
    }

    /**
     * 上传视频文件
     */
    suspend fun uploadVideo(file: File): Response<HttpEntity<UploadFileResult>> {
        val body = CommonApi.createUploadVideoParams(file)
        // Videos are posted through uploadImage, to the same uploadTempFile path as images and
        // voice, and come back as the same UploadFileResult type.
        return api.uploadImage(body)
    }

    suspend fun uploadLiveProfileImage(file: File): Response<HttpEntity<String>> {
        val body = CommonApi.createUploadLiveImageParams(file)
        return api.uploadLiveProfileImage(body)
    }

    suspend fun uploadSnapShotImageFile(file: File, courseScheduleID: String): Response<HttpEntity<FileBaseBean>> {
        val body = CommonApi.creatUploadSnapShotImageParams(file, courseScheduleID)
        return api.uploadSnapShotImage(body)
    }

    suspend fun getSnapShotImageFile(courseScheduleID: String): Response<HttpEntity<SCSnapShotDetailBean>> {
        val map = CommonApi.createGetSnapShotImageParams(courseScheduleID)
        return api.getSnapShotImage(map)
    }

    suspend fun deleteSnapShotImageFile(files: List<String>): Response<HttpEntity<String>> {
        // The ids reach the server as one JSON string in fileIDs.
        val map = CommonApi.createDeleteSnapShotImageParams(files)
        return api.deleteSnapShotImage(map)
    }
    suspend fun getCategories(
        hasCourseTerms:String?,
        hasCourseTypes:String?,
        hasDifficultIndexes:String?,
        hasGrades:String?,
        hasMaterialTypes:String?,
        hasSubjects:String?,
    ): Response<HttpEntity<CategorieBean>>{
        // The builder drops null filters, so callers can pass null for any filter they do not
        // need.
        val map = CommonApi.createCategoriesParams(hasCourseTerms,hasCourseTypes,hasDifficultIndexes,
            hasGrades,hasMaterialTypes,hasSubjects)
        return api.getCategories(map)
    }

    /**
     * 上传老师上课录像
     */
    suspend fun uploadClassVideoFile(file: File, courseId: String, courseScheduleID: String, sketchNum: String): Response<HttpEntity<Any>>{
        val body = CommonApi.createUploadClassVideoParams(file, courseId, courseScheduleID, sketchNum)
        return api.uploadClassVideo(body)
    }

    /**
     * 上传上课截屏
     */
    suspend fun uploadScreenShotFile(file: File, courseId: String, courseScheduleID: String): Response<HttpEntity<Any>>{
        val body = CommonApi.createUploadLiveScreenShotParams(file, courseId, courseScheduleID)
        // Screenshots share the class-video endpoint. Only the part values differ from a recording
        // upload, for example formatType 1 and forPurpose 6.
        return api.uploadClassVideo(body)
    }

    suspend fun getLiveConfig(): Response<HttpEntity<LiveConfigEntity>> {
        // No arguments are needed, because the builder reads the user token from LoginManager at
        // call time.
        val map =  CommonApi.createLiveConfigParams()
        return api.getLiveConfig(map)
    }

    suspend fun uploadEventLogFile(file: File): Response<HttpEntity<Any>>{
        val body = CommonApi.creatUploadEventLogfileParams(file)
        return api.uploadEventLogFile(body)
    }

    /**
     * 上传录课视频文件
     */
    suspend fun uploadRecordVideoFile(file: File, videoName: String, forString: String, preview: String): Response<HttpEntity<String>> {
        // Goes to the v1/file/upload path, with userID and userToken as explicit parts, and
        // returns a String payload.
        val body = CommonApi.createUploadMicroCourseVideoParams(file, videoName, forString, preview)
        return api.uploadMicroCourseVideo(body)
    }

    /**
     * 上传精彩时刻
     */
    suspend fun uploadWonderfulMoment(scheduleId: String, momentList: List<WonderfulMomentBean>): Response<HttpEntity<Any>>{
        // The whole momentList is serialised into one form field, so a long list becomes one long
        // field.
        val map = CommonApi.createWonderfulMomentParams(scheduleId, momentList)
        return api.uploadWonderfulMoment(map)
    }

    /**
     * 获取机构相关配置信息
     */
    suspend fun getOrgConfig(configID: String? = null, updatedAfter:String? = null): Response<HttpEntity<OrgConfigBean>>{
        // With both defaults left null, only the base parameters are sent.
        val map = CommonApi.createOrgConfigParams(configID, updatedAfter)
        return api.getOrgConfig(map)
    }

}
