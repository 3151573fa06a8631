package com.dalvator.teacher.modules.live.broadcast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.modules.live.SCBroadcastViewModel
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.liverecord.SCRecordRelativeLayout
import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.modules.tool.video.VideoCreator
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import java.io.File
import java.util.Comparator

/**
 * 直播活动视图
 */
class SCLiveBroadCastActivity {

    // 直播页面活动方法
    class SCBroadCastMethodService(val activity: SCLiveBroadCastActivity) {


    }

    /**
     * Function0 lets this serve as a lazy initializer. Each invoke asks Koin for the view model
     * scoped to owner, so repeated calls on the same owner share one instance.
     */
    class BroadcastViewModelProvider(
        private val owner: LifecycleOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: (() -> DefinitionParameters)? = null
    ) : Function0<ViewModel> {
        override fun invoke(): ViewModel {
            // Nullable qualifier and parameters are forwarded unchanged.
            return owner.getViewModel(SCBroadcastViewModel::class, qualifier, parameters)
        }

    }

    class UploadFileViewModelProvider(
        private val owner: LifecycleOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: (() -> DefinitionParameters)? = null
    ) : Function0<ViewModel> {
        override fun invoke(): ViewModel {
            return owner.getViewModel(UploadFileViewModel::class, qualifier, parameters)
        }

    }

    class MaterialViewModelProvider(
        private val owner: LifecycleOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: (() -> DefinitionParameters)? = null
    ) : Function0<ViewModel> {
        override fun invoke(): ViewModel {
            return owner.getViewModel(SCLiveMaterialViewModel::class, qualifier, parameters)
        }

    }

    class RemoteConfigViewModelProvider(
        private val owner: LifecycleOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: (() -> DefinitionParameters)? = null
    ) : Function0<ViewModel> {
        override fun invoke(): ViewModel {
            return owner.getViewModel(RemoteConfigViewModel::class, qualifier, parameters)
        }

    }

    /**
     * 按学生是否已加入班级降序排列
     */
    class JoinedInDescendingComparator<T>: Comparator<T> {
        override fun compare(p0: T?, p1: T?): Int {
            // A null or non-ParticipantBean element makes the cast throw.
            val e1 = p0 as ParticipantBean
            val e2 = p1 as ParticipantBean
            // Arguments are swapped to give descending order. compareValues ranks null below any
            // value, so null join data sorts last.
            return compareValues(e2.mClassJoinedInData,e1.mClassJoinedInData)
        }
    }

    /**
     * 录制文件视频文件名比较器，依据文件名中的时间戳比较
     */
    class RecordVideoFileComparator<T>: Comparator<T> {
        override fun compare(p0: T?, p1: T?): Int {
            val f0 = p0 as File
            val splitF0 = f0.name.split("_")
            // Timestamp is taken from the fourth "_"-separated field. "a_b_c_123_x.mp4" yields
            // "123" as is; "a_b_c_123.mp4" yields "123" once the extension is cut; "rec_123.mp4"
            // falls back to the text after the last "_", again "123". Each is parsed by myToLong
            // with 0L as the default.
            val time0: Long = if (splitF0.size > 4) splitF0[3].myToLong(0L) else if (splitF0.size == 4) splitF0[3].substringBeforeLast(".").myToLong(0L) else
                f0.name.substringBeforeLast(".").substringAfterLast("_").myToLong(0L)
            val f1 = p1 as File
            val splitF1 = f1.name.split("_")
            val time1: Long = if (splitF1.size > 4) splitF1[3].myToLong(0L) else if (splitF1.size == 4) splitF1[3].substringBeforeLast(".").myToLong(0L) else
                f1.name.substringBeforeLast(".").substringAfterLast("_").myToLong(0L)
            // Ascending by timestamp, so the earliest recording sorts first.
            return compareValues(time0, time1)
        }
    }

    /**
     * Runnable 退出直播间
     */
    class ExitLiveRoomRunnable(private val service: SCBroadCastMethodService) : Runnable {
        override fun run() {
            service.recordVideoCheckAndCompose()
        }
    }

    /**
     * 老师点击确认退出：正在录制时停止录制并结束，否则结束并跳转课程编辑页面
     */
    class ExitLiveRoomConfirm(private val service: SCBroadCastMethodService) : () -> Unit {
        override fun invoke() {
            Logger.d("老师点击了确认退出")
            // While recording, the recording must stop before finishing. Otherwise the page ends
            // and course editing opens.
            if (service.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout).isRecording) {
                // 老师点击确认退出再次停止录屏执行的方法
                service.activity.mMethodInfo.stopRecordAndFinish()
            } else
                service.finishAndJumpToCourseEditActivity()
        }
    }

    /**
     * 结束页面
     */
    class FinishActivityRunnable(private val service: SCBroadCastMethodService) : Runnable {
        override fun run() {
            service.activity.finish()
        }
    }

    /**
     * 跳转课程编辑页面
     */
    class FinishAndJumpRunnable(private val service: SCBroadCastMethodService) : Runnable {
        override fun run() {
            // With no ongoing course, an empty course content is passed.
            Navigator.showCourseEdit2Activity(service.activity, service.activity.mCourseScheduleId,
                    SCDataModelBean.mOngoingCourse?.courseContent?:"")
        }
    }

    /**
     * 按学生是否已加入班级降序排列
     */
    class ServiceJoinedComparatorA<T>: Comparator<T> {
        override fun compare(p0: T?, p1: T?): Int {
            val e1 = p0 as ParticipantBean
            val e2 = p1 as ParticipantBean
            // Same ordering as JoinedInDescendingComparator.
            return compareValues(e2.mClassJoinedInData,e1.mClassJoinedInData)
        }
    }

    /**
     * 按学生是否已加入班级降序排列
     */
    class ServiceJoinedComparatorB<T>: Comparator<T> {
        override fun compare(p0: T?, p1: T?): Int {
            val e1 = p0 as ParticipantBean
            val e2 = p1 as ParticipantBean
            // Same ordering as JoinedInDescendingComparator.
            return compareValues(e2.mClassJoinedInData, e1.mClassJoinedInData)
        }
    }


    class RecordVideoEditorListener(private val compose: RecordVideoCompose, private val loadingDialog: ProgressLoadingDialog,
                                    private val tempOutFile: File) : VideoCreator.EditorListener {
        override fun onSuccess() {
            // Callbacks are posted to mMainHandler so dialog and activity calls run on that
            // handler's thread, not the editor's calling thread.
            compose.service.activity.mMainHandler.post(SuccessRunnable(this))
        }

        override fun onFailure() {
            compose.service.activity.mMainHandler.post(FailureRunnable(this))
        }

        override fun onProgress(progress: Float) {
            compose.service.activity.mMainHandler.post(ProgressRunnable(this, progress))
        }

        class SuccessRunnable(private val listener: RecordVideoEditorListener) : Runnable {
            override fun run() {
                Logger.d("Live_Broadcast_activity : VideoCreator success")
                listener.loadingDialog.dismiss()
                // The loading dialog is dismissed before saving, so it does not outlive the exit.
                listener.compose.service.recordVideoSaveAndExit(listener.compose.recordFileDir)
            }
        }

        class FailureRunnable(private val listener: RecordVideoEditorListener) : Runnable {
            override fun run() {
                // Partial output is deleted before the local recording is handed to
                // composeLocalRecordCourseVideo.
                FileUtils.deleteLocalFile(listener.tempOutFile)
                LocalVideoManager.composeLocalRecordCourseVideo()
                listener.loadingDialog.dismiss()
                Logger.e("Live_Broadcast_activity : VideoCreator failure")
                // 录课失败时提示老师

                SingleButtonDialog(listener.compose.service.activity, "",
                        "视频暂时生成失败，你可以稍后在视频管理中查看刚刚录制的微课视频",
                        listener.compose.service.activity.getStringExt(R.string.i_know))
                { listener.compose.service.activity.finish() }
            }
        }

        class ProgressRunnable(private val listener: RecordVideoEditorListener, private val progress: Float) : Runnable {
            override fun run() {
                listener.loadingDialog.setProgress(progress)
            }
        }
    }




}
