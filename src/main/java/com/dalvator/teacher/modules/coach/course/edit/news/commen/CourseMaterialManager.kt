/*
 * Drives the material workflow of a course-editing screen: viewing the materials attached to the
 * activity's course schedule, adding them from the library or by uploading new files, and deleting
 * them. Each action runs from a click handler, through a view-model request, into a success or
 * failure callback that hides the activity's progress indicator and then calls
 * refreshCourseEditData. The shared state is the activity's course detail bean, whose
 * courseMaterials list is rebuilt on every fetch and read by both selection panels, plus the two
 * panel fields, which the panels' exit listeners set back to null. Record courses take their own
 * path: the add panel is single select, the upload options are hidden, and a pick replaces the
 * schedule's video instead of adding materials.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.commen

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.toJson
import com.dalvator.common.extensions.toast
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ResourceSelectFactory
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditNew2Activity
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.localfileselect.MaterialLocalFileSelectManager
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.SolidDialog
import com.dalvator.teacher.utils.VideoUtil
import java.io.File

/**
 * Holds no course data of its own; everything is read through the activity. The
 * refreshCourseEditData callback receives the outcome after a delete, an add or an upload.
 */
class CourseMaterialManager(
    val mActivity: CourseEditNew2Activity,
    val mViewModel: CourseDetailViewModel,
    val mMaterialViewModel: MaterialViewModel,
    val refreshCourseEditData: (isSuccess: Boolean) -> Unit
) {

    /**
     * Reads the activity's bean on every call rather than caching it, so each method checks it for
     * null again before use.
     */
    private fun getCourseDetail(): CourseDetailOutClassBean? = mActivity.mCourseDetailBean

    /**
     * Non-null only while the view panel is open; handleRequestMaterialsSuccess uses it to refresh
     * the open panel instead of opening a second one.
     */
    var mMaterialSelectPanelManager: MaterialSelectPanelManager? = null
    /**
     * Non-null only while the library add panel is open; its exit listener clears it.
     */
    var mAddPanelManager: MaterialSelectPanelManager? = null

    /**
     * 查看资料
     */
    fun handleSelectMaterialClicked() {
        if (mActivity.isFinishing) {
            return
        }
        if (getCourseDetail() == null) {
            return
        }
        // Every path hides this progress indicator: handleRequestMaterialsSuccess on success,
        // handleRequestFailure on failure.
        mActivity.showProgress()

        // The current material list is sent, and the response is then used to rebuild that same
        // list.
        mMaterialViewModel.requestMaterials(
            getCourseDetail()!!.courseMaterials,
            ::handleRequestMaterialsSuccess,
            ::handleRequestFailure
        )
    }

    /**
     * Rebuilds courseMaterials from the response, then either refreshes the open view panel or
     * builds and shows a new one.
     */
    private fun handleRequestMaterialsSuccess(materialListBean: MaterialBriefListBean?) {
        if (mActivity.isFinishing) {
            return
        }
        mActivity.hideProgress()
        if (getCourseDetail() == null) {
            return
        }

        // The list is created if missing and emptied if present, so it ends up holding only the
        // fetched materials; a null response or null materials leaves it empty.
        if (getCourseDetail()!!.courseMaterials == null) {
            getCourseDetail()!!.courseMaterials = arrayListOf()
        } else if (getCourseDetail()!!.courseMaterials!!.isNotEmpty()) {
            getCourseDetail()!!.courseMaterials!!.clear()
        }
        if (materialListBean != null && materialListBean.materials != null) {
            getCourseDetail()!!.courseMaterials!!.addAll(materialListBean.materials!!)
        }

        // A repeat fetch while the panel is open only refreshes its disabled list and returns, so
        // one view panel exists at a time.
        if (mMaterialSelectPanelManager != null) {
            mMaterialSelectPanelManager!!.updateDisableSelectList()
            return
        }


        // canEdit is false for finished courses and for record courses, and otherwise comes from
        // isCanEdit; for example, an unfinished record course gives canEdit false while both
        // !isFinishCourse arguments are true.
        val isFinishCourse = getCourseDetail() != null && getCourseDetail()!!.isFinishCourse()
        val canEdit = if (isFinishCourse) {
            false
        } else {
            if (getCourseDetail()!!.isRecordCourse()) {
                false
            } else {
                getCourseDetail()!!.isCanEdit()
            }
        }
        // The last constructor argument is the record-course flag, and it falls back to false when
        // the bean is gone.
        mMaterialSelectPanelManager =
            MaterialSelectPanelManager(
                mActivity,
                canEdit,
                false,
                !isFinishCourse,
                !isFinishCourse,
                getCourseDetail()?.isRecordCourse() ?: false
            )
                .setIsSingleSelect(false)
                .setDisableSelectListGeter { getCourseDetail()?.courseMaterials ?: arrayListOf() }
                .setSingleDeleteListener {
                    // The delete sends the schedule id and the material id, using "" for either
                    // one when it is null; progress is hidden in handleDeleteCourseMaterialSuccess
                    // or handleRequestFailure.
                    mActivity.showProgress()
                    mViewModel.deleteCourseMaterial(
                        getCourseDetail()?.courseScheduleId ?: "",
                        it.materialId ?: "",
                        ::handleDeleteCourseMaterialSuccess,
                        ::handleRequestFailure
                    )
                }.setOnRequestUpdateDisSelectListListener {
                    mMaterialViewModel.requestMaterials(getCourseDetail()?.courseMaterials)
                }.setOnAddMaterialsListener {
                    handleAddMaterialClicked()
                }.setOnExitListener {
                    // Clearing the field lets the next handleSelectMaterialClicked build a fresh
                    // panel instead of only updating a closed one.
                    mMaterialSelectPanelManager = null
                }

        mMaterialSelectPanelManager!!.show(true)
    }

    /**
     * 添加资料
     */
    private fun handleAddMaterialClicked() {
        if (getCourseDetail() == null) {
            return
        }
        // This flag decides both which menu items appear and whether the library panel allows one
        // selection or several.
        val isRecordCourse = getCourseDetail()?.isRecordCourse() ?: false

        val dialog = MyMenuDialog.newInstance()
        dialog.setTitle("选择")
        dialog.addMenuItem(MyMenuDialog.MenuItem("从我的资料库中选择") {
            // Library option: opens a second panel on top of the view panel, single select for
            // record courses, which matches the one-item rule in addOrReplaceVideoForRecordCourse.
            mAddPanelManager =
                MaterialSelectPanelManager(
                    mActivity,
                    true,
                    true,
                    false,
                    false,
                    false,
                    isRecordCourse
                )
                    .setIsSingleSelect(isRecordCourse)//是否单选
                    .setDisableSelectListGeter {
                        // Reads the same courseMaterials list as the view panel, so both panels'
                        // disabled lists come from the materials already attached to the schedule.
                        Logger.d("资料个数： ${getCourseDetail()?.courseMaterials?.size ?: 0}")
                        getCourseDetail()?.courseMaterials ?: arrayListOf()
                    }
                    .setSingleDeleteListener {
                        // Unlike the view panel's delete, this path does not show progress before
                        // the request; the handlers still call hideProgress.
                        mViewModel.deleteCourseMaterial(
                            getCourseDetail()?.courseScheduleId ?: "",
                            it.materialId ?: "",
                            ::handleDeleteCourseMaterialSuccess,
                            ::handleRequestFailure
                        )
                    }
                    .setOnCompleteListener { arrayList ->
                        Logger.d("course material 点击了完成 选择")
                        // Order matters: the request starts first, then exit runs the exit
                        // listener that clears mAddPanelManager, and then the view panel, if open,
                        // reloads its list fragment.
                        addCourseMaterials(arrayList)
                        mAddPanelManager?.exit()
                        mMaterialSelectPanelManager?.updateMaterialListFragment()
                    }
                    .setOnExitListener {
                        mAddPanelManager = null
                    }
            mAddPanelManager!!.show(true)
        })
        // Image, video, audio and local-file uploads are offered only for courses that are not
        // record courses.
        if (!isRecordCourse) {
            dialog.addMenuItem(MyMenuDialog.MenuItem(
                mActivity.getString(R.string.upload_image)
            ) {
                ResourceSelectFactory.createSystemImageSingleSelect(mActivity)
                    .onResult {
                        // Only the first returned item is used; an empty result or a path that no
                        // longer exists shows a toast and uploads nothing.
                        if (it.isNotEmpty() && FileUtils.isExist(it[0].path)) {
                            uploadMaterialImage(
                                File(it[0].path),
                                null,
                                getCourseDetail()?.courseScheduleId ?: ""
                            )
                        } else {
                            mActivity.toast("选择的图片不存在，请重新选择")
                        }
                    }.start()
            })

            dialog.addMenuItem(MyMenuDialog.MenuItem(
                mActivity.getStringExt(R.string.upload_video)
            ) {
                ResourceSelectFactory.createSystemVideoSingleSelect(mActivity)
                    .onResult {
                        if (mActivity.isFinishing) {
                            return@onResult
                        }
                        if (it.isNotEmpty() && FileUtils.isExist(it[0].path)) {
                            // The duration check runs before any transcoding, so a video over the
                            // remote limit shows the limit dialog and is never compressed.
                            if (!RemoteConfig.checkUploadVideoDuration(it[0].path)) {
                                SolidDialog.showUploadVideoLimit(mActivity)

                                return@onResult
                            }

                            // The loading dialog cannot be cancelled, which keeps it on screen
                            // until the transcode callbacks call dismiss.
                            val progressDialog = ProgressLoadingDialog.Builder(mActivity)
                                .setCancelOutside(false).setCancelable(false)
                                .setMessage("正在压缩，请等待...").create()

                            progressDialog.show()

                            VideoUtil.transcodeVideo(mActivity.applicationContext,
                                File(it[0].path),
                                960,
                                object : VideoUtil.EditCallback {
                                    override fun onProgress(progress: Float) {
                                        progressDialog.setProgress(progress)
                                    }

                                    override fun onFail(error: String) {
                                        progressDialog.dismiss()
                                        ToastUtils.showToast("压缩失败,请重新选择上传。")
                                    }

                                    // A null output path dismisses the dialog and shows the
                                    // success toast but uploads nothing; otherwise the activity
                                    // progress covers the upload, which is sent without a preview
                                    // image.
                                    override fun onSuccess(path: File?) {
                                        progressDialog.dismiss()
                                        ToastUtils.showToast("压缩成功")
                                        if (path != null) {
                                            mActivity.showProgress()
                                            uploadMaterialVideo(
                                                path,
                                                null,
                                                null,
                                                getCourseDetail()?.courseScheduleId ?: ""
                                            )
                                        }
                                    }
                                })

                        } else {
                            mActivity.toast("视频不存在，请重新选择")
                        }
                    }.start()
            })

            dialog.addMenuItem(MyMenuDialog.MenuItem(
                mActivity.getStringExt(R.string.upload_audio)
            ) {
                MaterialLocalFileSelectManager(mActivity, 1)
                    .setOnCompleteListener {
                        // A null selection ends here without showing progress or starting an
                        // upload.
                        if (it == null) {
                            return@setOnCompleteListener
                        }
                        mActivity.showProgress()
                        val audioFile = File(it.filePath)
                        uploadMaterialAudio(
                            audioFile,
                            null,
                            getCourseDetail()?.courseScheduleId ?: ""
                        )
                    }
                    .show()

            })

            dialog.addMenuItem(MyMenuDialog.MenuItem(
                mActivity.getStringExt(R.string.input_phone_file)
            ) {
                // Local file option: uses the selector without the numeric argument the audio
                // option passes, and uploads through uploadTextFileImage.
                MaterialLocalFileSelectManager(mActivity)
                    .setOnCompleteListener {
                        if (it == null) {
                            return@setOnCompleteListener
                        }
                        mActivity.showProgress()
                        val textFile = File(it.filePath)
                        uploadTextFileImage(
                            textFile,
                            null,
                            getCourseDetail()?.courseScheduleId ?: ""
                        )
                    }
                    .show()
            })
        }

        dialog.show(mActivity)
    }

    /**
     * A null result hides progress and returns without a refresh.
     */
    private fun handleDeleteCourseMaterialSuccess(isSuccess: Boolean?) {
        if (mActivity.isFinishing) {
            return
        }
        mActivity.hideProgress()
        if (isSuccess == null) {
            return
        }
        // A false result still reaches refreshCourseEditData, so the screen refreshes after a
        // failed delete as well as a successful one.
        mActivity.toast(if (isSuccess) "删除成功" else "删除失败")
        refreshCourseEditData(isSuccess)
    }

    /**
     * Shows progress and then dispatches on the course type; each branch ends with hideProgress,
     * whether through a validation error, the success handler or the failure handler.
     */
    private fun addCourseMaterials(arrayList: ArrayList<MaterialBriefBean>) {
        mActivity.showProgress()

        if ((getCourseDetail()?.isRecordCourse() ?: false)) {
            addOrReplaceVideoForRecordCourse(getCourseDetail()?.courseScheduleId ?: "", arrayList)
        } else {
            addCourseMaterials(getCourseDetail()?.courseScheduleId ?: "", arrayList)
        }
    }

    /**
     * Wraps each selected material id in a bean, using "" when the id is null, and sends the list
     * as JSON; for example, two selected materials produce a two-element JSON array in one
     * request.
     */
    private fun addCourseMaterials(
        courseScheduleId: String,
        addList: ArrayList<MaterialBriefBean>
    ) {
        val list = ArrayList<CourseDetailViewModel.AddOrDeleteMaterialFromCourseScheduleBean>()

        addList.forEach {
            list.add(
                CourseDetailViewModel.AddOrDeleteMaterialFromCourseScheduleBean(
                    it.materialId ?: ""
                )
            )
        }
        mViewModel.httpRequest(
            {
                mViewModel.courseService.addCourseMaterialNew(
                    courseScheduleId,
                    list.toJson()
                )
            }, {
                Logger.d("course material 添加讲义成功")
                handleAddCourseMaterialSuccess(true)
            }, {
                Logger.d(it)
                handleRequestFailure(it)
            }
        )
    }


    /**
     * Record courses attach at most one video by editing the schedule, and the checks run in
     * order: schedule id, an empty list, more than one item, and then the file type.
     */
    private fun addOrReplaceVideoForRecordCourse(
        courseScheduleId: String,
        addList: ArrayList<MaterialBriefBean>
    ) {
        if (courseScheduleId.isEmpty()) {
            mActivity.hideProgress()
            mActivity.toast("数据有误请退出重新添加")
            return
        }
        if (addList.isEmpty()) {
            mActivity.hideProgress()
            mActivity.toast("选择的资料为空")
            return
        }

        // For example, two selected items stop here with a toast, and no request is made.
        if (addList.size > 1) {
            mActivity.hideProgress()
            mActivity.toast("只能选择一个视频资料")
            return
        }
        if (!addList[0].isVideoFile()) {
            mActivity.hideProgress()
            mActivity.toast("只能选择视频资料")
            return
        }
        mViewModel.httpRequest({
            // The schedule is edited with the single material's id, or "" if that id is null.
            mViewModel.courseService.editSchedule(courseScheduleId, addList[0].materialId ?: "")
        }, {
            Logger.d("course material 添加讲义成功")
            handleAddCourseMaterialSuccess(true)
        }, {
            Logger.d(it)
            handleRequestFailure(it)
        })

    }

    /**
     * Unlike the delete handler, this also returns early once the activity is destroyed, and it
     * shows the added toast whatever the boolean's value.
     */
    private fun handleAddCourseMaterialSuccess(isSuccess: Boolean?) {
        if (mActivity.isFinishing || mActivity.isDestroyed) {
            return
        }
        mActivity.hideProgress()
        if (isSuccess == null) {
            return
        }

        mActivity.toast("添加成功")
        refreshCourseEditData(isSuccess)
    }

    /**
     * 上传图片, 或者上传图片到资料库
     * target Dir 资料的目标文件夹
     */
    private fun uploadMaterialImage(
        imgFile: File,
        targetDirId: String?,
        courseScheduleID: String? = null
    ) {
        // The image is compressed first and only the compressed copy is uploaded; the chosen file
        // itself is not sent.
        mActivity.showProgress()
        val compressPath = ImageCompressorUtil.lowCompress(
            imgFile.absolutePath, DalvaTorApplication.instance
        )

        mMaterialViewModel.httpRequest({
            mMaterialViewModel.materialService.uploadMaterialFile(
                File(compressPath),
                targetDirId,
                courseScheduleID = courseScheduleID
            )
        }, {
            handleUploadMaterialFileSuc(it)
        }, {
            Logger.d(it)
            handleRequestFailure(it)
        })

    }

    private fun uploadMaterialVideo(
        videoFile: File,
        targetDirId: String?,
        previewImageFile: File? = null,
        courseScheduleID: String? = null
    ) {
        // A preview image is compressed only when one is given; the only caller here passes null,
        // so compressImgFile stays null.
        val compressImgFile = previewImageFile?.let {
            val compressPath = ImageCompressorUtil.lowCompress(
                it.absolutePath,
                DalvaTorApplication.instance
            )
            File(compressPath)
        }


        mMaterialViewModel.httpRequest({
            mMaterialViewModel.materialService.uploadMaterialFile(
                videoFile,
                targetDirId,
                compressImgFile,
                courseScheduleID
            )
        }, {
            handleUploadMaterialFileSuc(it)
        }, {
            Logger.d(it)
            handleRequestFailure(it)
        })

    }

    /**
     * Audio files go to the same upload service as images and videos, with no compression and no
     * preview image.
     */
    private fun uploadMaterialAudio(
        videoFile: File,
        targetDirId: String?,
        courseScheduleID: String? = null
    ) {
        mMaterialViewModel.httpRequest({
            mMaterialViewModel.materialService.uploadMaterialFile(
                videoFile,
                targetDirId,
                courseScheduleID = courseScheduleID
            )
        }, {
            handleUploadMaterialFileSuc(it)
        }, {
            Logger.d(it)
            handleRequestFailure(it)
        })

    }

    /**
     * 上传本地文件
     */
    private fun uploadTextFileImage(
        file: File,
        targetDirId: String?,
        courseScheduleID: String? = null
    ) {
        // Local files are uploaded unchanged, through the same service call as audio.
        mMaterialViewModel.httpRequest({
            mMaterialViewModel.materialService.uploadMaterialFile(
                file,
                targetDirId,
                courseScheduleID = courseScheduleID
            )
        }, {
            handleUploadMaterialFileSuc(it)
        }, {
            Logger.d(it)
            handleRequestFailure(it)
        })

    }

    /**
     * Any non-null result counts as success and refreshes with true; a null result only hides
     * progress.
     */
    private fun handleUploadMaterialFileSuc(uploadFileResult: UploadFileResult?) {
        if (mActivity.isFinishing) {
            return
        }
        mActivity.hideProgress()
        if (uploadFileResult == null) {
            return
        }
        refreshCourseEditData(true)
    }

    /**
     * 请求错误
     */
    private fun handleRequestFailure(failure: Failure?) {
        // Maps the failure to a toast: a generic server message for null, the server's message for
        // a business error (with a fallback when that message is null), a network message for
        // connection errors, and a generic failure message otherwise.
        if (mActivity.isFinishing || mActivity.isDestroyed) {
            return
        }
        mActivity.hideProgress()
        if (failure == null) {
            mActivity.toast("服务端异常 请稍后再试")
        } else if (failure is Failure.BusinessError) {
            mActivity.toast(failure.errorMsg ?: "未知错误")
        } else if (failure is Failure.NetworkConnection) {
            mActivity.toast("网络连接错误，请检查网络")
        } else {

            mActivity.toast("请求失败")
        }
    }

    /**
     * Builds a JSON-style array with one prepareID object per MaterialBriefBean and skips elements
     * of other types; null or empty input returns null.
     */
    private fun toMaterialDataStr(list: List<Any?>?): String? {
        val sb = StringBuffer()
        if (list == null || list.isEmpty()) {
            return null
        }
        sb.append("[")
        list.forEach {
            if (it is MaterialBriefBean) {
                sb.append("{\"prepareID\":\"").append(it.materialId).append("\"},")
            }

        }
        // Removes the comma after the last object; for example, ids a and b produce
        // [{"prepareID":"a"},{"prepareID":"b"}].
        sb.deleteCharAt(sb.length - 1)
        sb.append("]")
        return sb.toString()
    }
}
