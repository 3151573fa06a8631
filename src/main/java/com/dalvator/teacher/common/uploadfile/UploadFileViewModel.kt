/*
 * Uploads voice, image, video, snapshot, screenshot and course data through CommonService,
 * wrapping each request in httpRequest with a success and a failure handler. Results reach the UI
 * in two ways: through paired success and failure MutableLiveData fields, or through lambdas
 * passed to each call. Image uploads with format 1 are first shrunk by ImageCompressorUtil, and
 * the file that was sent goes to the service. Some success handlers delete local files, so those
 * files stay on disk only when the upload fails.
 */
package com.dalvator.teacher.common.uploadfile

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.bean.LecturerImageFile
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.CommonService
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSnapShotDetailBean
import com.dalvator.teacher.modules.live.networkbean.WonderfulMomentBean
import java.io.File

class UploadFileViewModel constructor(private val service : CommonService) : BaseViewModel() {

    /**
     * Shared by voice, image and video uploads, so an observer can tell which kind of upload
     * finished only from the result's contents, such as localPath or voiceDuration.
     */
    var mUploadFileSuccess = MutableLiveData<UploadFileResult>()
    var mUploadFileFailure = MutableLiveData<Failure>()

    var mUploadLecturerImageFileSuccess = MutableLiveData<LecturerImageFile>()
    var mUploadLiveProfileSuccess = MutableLiveData<String>()
    var mUploadLiveProfileFailure = MutableLiveData<Failure>()

    var mUploadMicroCourseVideoSuccess = MutableLiveData<File>()
    var mUploadMicroCourseVideoFailure = MutableLiveData<Failure>()

    /**
     * 上传语音文件
     * @param file 本地语音文件
     * @param voiceDuration 语音时长
     */
    fun uploadVoiceFile(file : File, voiceDuration : Double? = null ) {
        httpRequest(
            this@UploadFileViewModel,
            { service.uploadVoice(file)  },
            { uploadFileResult->
                uploadFileResult?.localPath = file.absolutePath
                // A null duration is stored as 0.0, so observers always get a number, including
                // for calls that passed no duration.
                uploadFileResult?.voiceDuration = voiceDuration ?: 0.0
                mUploadFileSuccess.value = uploadFileResult
            },
            {
                mUploadFileFailure.value = it
            }
        )
    }

    /**
     * 上传图像文件
     * @param imgFile 图片本地路径
     * @param convert  转换类型，默认为1
     */
    fun uploadImageFile(imgFile : File, fileFormat: Int, convert: Int = 1, isCompress: Boolean = true, success: ((String?) -> Unit)? = null) {
        var file = imgFile
        // Compression happens only for format 1 with isCompress true. Any other format, or
        // isCompress false, sends imgFile unchanged.
        if(fileFormat == 1 && isCompress) {
            val compressPath = ImageCompressorUtil.lowCompress(imgFile.absolutePath, DalvaTorApplication.instance)
            file = File(compressPath)
        }
        httpRequest(
            this@UploadFileViewModel,
            { service.uploadImage(file, fileFormat, convert)  },
            { uploadFileResult->
                uploadFileResult?.localPath = imgFile.path
                // localPath was set to the path the caller picked, not to the compressed copy, so
                // observers can match the result to the original image.
                mUploadFileSuccess.value = uploadFileResult
                // The optional callback runs after the LiveData is set and gets file_url, which is
                // null when the result itself is null.
                success?.let {
                    it(uploadFileResult?.file_url)
                }
            },
            {
                mUploadFileFailure.value = it
            }
        )
    }




    /**
     * 上传视频文件
     * @param fileUrl 本地视频文件路径
     */
    fun uploadVideoFile(fileUrl : String) {
        httpRequest(
                this@UploadFileViewModel,
                { service.uploadVideo(File(fileUrl))  },
                { uploadFileResult->
                    uploadFileResult?.localPath = fileUrl
                    mUploadFileSuccess.value = uploadFileResult
                },
                {
                    mUploadFileFailure.value = it
                }
        )
    }

    /**
     * Unlike uploadImageFile, format 1 here is always compressed and cannot be opted out. Results
     * go only to the lambdas, never to the LiveData fields.
     */
    fun uploadSnapShotImageFile(imgFile : File, fileFormat : Int, courseScheduleID:String, success: (String)->Unit, failure:()->Unit) {
        var file = imgFile
        if(fileFormat == 1) {
            val compressPath = ImageCompressorUtil.lowCompress(imgFile.absolutePath, DalvaTorApplication.instance)
            file = File(compressPath)
        }
        // A missing fileUrl is passed on as an empty string. The failure lambda gets no Failure
        // detail.
        httpRequest(
            this@UploadFileViewModel,
            { service.uploadSnapShotImageFile(file, courseScheduleID) },
            { fileBaseBean ->
                success(fileBaseBean?.fileUrl ?: "")
            },
            {
                failure()
            }
        )
    }

    /**
     * Removes the given file references on the server. Both outcomes are reported only through the
     * lambdas.
     */
    fun deleteSnapShotImageFile(files : List<String>, success: ()->Unit, failure:()->Unit){
        httpRequest(
            this@UploadFileViewModel,
            { service.deleteSnapShotImageFile(files) },
            {
                success()
            },
            {
                failure()
            }
        )
    }

    /**
     * 获取截图detail
     */
    fun getSnapShotImage(courseScheduleID:String, success: (SCSnapShotDetailBean?)->Unit, failure: ()->Unit) {
        // The detail bean may be null on success, which is why the success lambda takes a nullable
        // type.
        httpRequest(
            this@UploadFileViewModel,
            { service.getSnapShotImageFile(courseScheduleID) },
            { sccSnapShotDetailBean ->
                success(sccSnapShotDetailBean)
            },
            {
                failure()
            }
        )
    }

    /**
     * Always compresses, whatever the image format, before uploading.
     */
    fun uploadLiveImageFile(imgFile : File) {
        val compressPath = ImageCompressorUtil.lowCompress(imgFile.absolutePath, DalvaTorApplication.instance)
        val file = File(compressPath)
        httpRequest(
            this@UploadFileViewModel,
            { service.uploadLiveProfileImage(file)  },
            {
                // Setting value rather than calling postValue means, under LiveData's rules, this
                // handler must run on the main thread. The same holds for every other LiveData
                // write in this class.
                mUploadLiveProfileSuccess.value = it
            },
            {
                mUploadLiveProfileFailure.value = it
            }
        )
    }

    /**
     * compressedFile is what gets sent. originalFile is only echoed back to observers on success.
     */
    fun uploadMicroCourseVideo(originalFile: File, compressedFile: File, videoName: String, forString: String, preview: String) {
        httpRequest(
            this@UploadFileViewModel,
            { service.uploadRecordVideoFile(compressedFile, videoName, forString, preview)  },
            {
                mUploadMicroCourseVideoSuccess.value = originalFile
                // The compressed copy is deleted only after a successful upload. After a failure
                // it stays on disk, so a retry can reuse it.
                if (compressedFile.exists()) {
                    compressedFile.delete()
                }
                Logger.d("上传微课到服务器成功")
            },
            {
                mUploadMicroCourseVideoFailure.value = it
                Logger.d("上传微课到服务器失败")
            }
        )
    }

    /**
     * Both outcomes are only logged. Callers get no signal of success or failure.
     */
    fun uploadWonderfulMoment(courseScheduleID: String, moment: List<WonderfulMomentBean>) {
        httpRequest(
            this@UploadFileViewModel,
            { service.uploadWonderfulMoment(courseScheduleID, moment)  },
            {
                Logger.d("上传精彩瞬间成功")
            },
            {
                Logger.d("上传精彩瞬间失败")
            }
        )
    }

    /** 上传截屏文件 */
    fun uploadScreenShotImage(file: File, courseId: String, courseScheduleID: String) {
        // The screenshot is deleted only after a successful upload. A failed upload is logged and
        // leaves the file in place.
        httpRequest(
                this@UploadFileViewModel,
                { service.uploadScreenShotFile(file, courseId, courseScheduleID) },
                {
                    if (file.exists()) {
                        file.delete()
                    }
                },
                {
                    Logger.d("alice 上传截图失败")
                }
        )
    }

}
