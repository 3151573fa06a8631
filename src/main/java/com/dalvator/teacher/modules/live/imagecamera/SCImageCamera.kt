/*
 * Opens a camera through the Camera2 API and streams small YUV frames into an ImageReader with a
 * single slot. Each frame is turned into mirrored NV21, cropped and JPEG-encoded under a byte
 * limit, then decoded to a Bitmap and handed to the preview listener on the main thread. Opening
 * and encoding run on a private HandlerThread, while a main-thread handler times the 60-second
 * recovery from a tense network. setMode must run before startCamera so the reader is created at
 * the mode's size. switchCamera and changeToCamera restart the whole pipeline with the other
 * camera id.
 */
package com.dalvator.teacher.modules.live.imagecamera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Range

import androidx.core.app.ActivityCompat

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.videoprocess.generateNV21DataMirror

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

import kotlin.math.min

/**
 * @description 控制拍照的细节，屏蔽相机厂商的差异（目前基于Camera2 API）
 */
class SCImageCamera {

    // 各种handler
    private val mMainHandler: Handler
    /**
     * Its own HandlerThread receives the openCamera callbacks, so takePreview and the ImageReader
     * listener it installs also run there, keeping JPEG encoding off the main thread.
     */
    private val mCameraHandler: Handler

    private val mCameraManager = DalvaTorApplication.appContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * Becomes true only once the repeating request starts in onConfigured, and stopCamera clears
     * it; changeToCamera reads it to skip a needless restart.
     */
    private var mIsCameraOn = false // 相机是否可用


    private var mCameraDevice: CameraDevice? = null // 摄影机
    private var mCaptureSession: CameraCaptureSession? = null //带有获取CaptureRequest的会话
    private var mImageReader: ImageReader? = null //图像读取器

    /**
     * A local latch on SCDataModelBean's flag: the first tense frame sets it, and
     * MSG_CHECK_NETWORK clears it MSG_CHECK_NETWORK_DELAY later.
     */
    private var mIsNetworkTense = false // 网络是否紧张
    var mlastIsSend = false // 图片发送是否发送
    private var mPreviewListener: ((ByteArray, Bitmap) -> Unit)? = null // 预览监听者


    /**
     * The ImageReader is created at this size; setMode overwrites it.
     */
    private var mImageWidth = 240 // 图片宽度
    private var mImageHeight = 240 // 图片高度
    private var mCompressWidth = 240 // 压缩后图片宽度
    private var mCompressHeight = 240 // 压缩后图片高度

    private var mWHRatio = 1.0 // 宽高比例

    /**
     * JPEG byte limit; the encode loop keeps lowering quality until the output is below this.
     */
    private var mMaxSize = 12000 // 最大压缩图片大小

    /**
     * Starts true so the first frame computes the crop size; setMode sets it again.
     */
    private var mIsModeChange = true // 相机模式是否改变

    private var mCurrentCameraId = CAMERA_ID_LENS_FACING_BACK // 当前的摄像机id

    private var mIsForceMirror = true //图片是否强制镜像

    companion object {
        const val TAG = "SCImageCamera"
        const val CAMERA_ID_LENS_FACING_BACK = "1"
        const val CAMERA_ID_LENS_FACING_FRONT = "0"
        // 网络紧张时停止延时时间
        const val MSG_CHECK_NETWORK_DELAY = 60000L
        const val MSG_CHECK_NETWORK = 0 // 检测网络是否好的标示
    }

    var count = 0
    var mIsNeedCompress: Boolean
    var mJPEGBytes: ByteArray
    /**
     * Carries over between frames. startCamera and the first frame after a mode change reset it to
     * 90.
     */
    var mCompressQuality: Int
    /**
     * While the network is tense this flips on every frame, so only every other frame is encoded.
     */
    var mIsSendImage: Boolean

    init {
        mMainHandler = object : Handler(DalvaTorApplication.appContext.mainLooper) {
            override fun handleMessage(msg: Message) {
                // 进行网络恢复的检测
                when (msg.what) {
                    MSG_CHECK_NETWORK -> {
                        // If SCDataModelBean still reports a tense network, the next frame sets
                        // the latch again and arms another check.
                        mIsNetworkTense = false
                    }
                }
            }
        }
        val ht = HandlerThread(TAG)
        ht.start()
        mCameraHandler = Handler(ht.looper)
        mIsNeedCompress = true // 是否需要去压缩
        mJPEGBytes = ByteArray(0) // Bytes
        mCompressQuality = 90 // 压缩质量
        mIsSendImage = true   // 是否可以将图片发送给对方，若否就丢弃该帧
    }

    /**
     * 通过摄像头id开启相机
     */
    @SuppressLint("MissingPermission")
    private fun startInternalCamera() {
        Logger.d("$TAG ： initCameraAndPreview()")
        // 授予了相机权限才行
        if (ActivityCompat.checkSelfPermission(DalvaTorApplication.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission nothing is opened and mIsCameraOn stays false, with no error
            // reported.
            return
        }
        try {
            // 第一个参数标示摄像头id 第二个参数使是状态监听 第三个参数是回调所在的handler
            //初始化摄像头信息 即后置以及前置摄像头
            mCameraManager.openCamera(mCurrentCameraId, object : CameraDevice.StateCallback() {
                // 第一次初始化打开摄像头后进行预览
                override fun onOpened(camera: CameraDevice) {
                    Logger.d("$TAG ： onOpened  success ")
                    mCameraDevice = camera
                    try {
                        // Runs on the camera thread, which is why the ImageReader listener
                        // installed inside also lands there.
                        takePreview()
                    } catch (e: CameraAccessException) {
                        Logger.e("$TAG ： takePreview error : ${e.message}")
                    }

                }

                override fun onDisconnected(camera: CameraDevice) {
                    Logger.d("$TAG ： onOpened  onDisconnected ")
                    mCameraDevice?.let {
                        it.close()
                        mCameraDevice = null
                    }
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    Logger.d("$TAG ： onOpened  fail ")
                    camera.close()
                    // Clear the field only if it still holds this device, so a newer device opened
                    // meanwhile is kept.
                    if (mCameraDevice == camera) {
                        mCameraDevice = null
                    }
                }
            }, mCameraHandler)
        } catch (e: CameraAccessException) {
            Logger.e("$TAG ： openCamera error : ${e.message}")
        }
    }

    /**
     * 成功获取到照片
     * @param bytes
     */
    private fun takePictureSuccess(bytes: ByteArray) {
        // Decoding happens on the camera thread; only the listener call is posted, so subscribers
        // always run on the main thread.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        //可以在这里处理拍照得到的临时照片 例如，写入本地
        mMainHandler.post(Runnable {
            mPreviewListener?.invoke(bytes, bitmap)
        })
    }

    /**
     * 预览界面
     */
    @Throws(CameraAccessException::class)
    fun takePreview() {
        // 1、这个ImageReader就是为相机框架和App的渲染（比如生成一张jpeg图片），构建一个类似Surface的东西。
        mImageReader = ImageReader.newInstance(mImageWidth, mImageHeight, ImageFormat.YUV_420_888, 1)
        // A null handler makes the listener run on the calling thread's looper, the camera thread
        // when reached from onOpened.
        mImageReader?.setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener {
            // 4、回调OnImageAvailableListener有新的image，然后获取这张image
            override fun onImageAvailable(reader: ImageReader) {

                var acquired: Image? = null
                try {
                    val image = reader.acquireNextImage() //读取往image中写入的最后一张图片
                    acquired = image
                    // 若当前网络已经紧张，则调整图像的发送频率
                    if (SCDataModelBean.mIsNetworkTense && !mIsNetworkTense) {
                        // 进行时间校验
                        mIsNetworkTense = true
                        // Dropping any queued check first keeps at most one recovery message
                        // pending.
                        mMainHandler.removeMessages(MSG_CHECK_NETWORK)
                        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, MSG_CHECK_NETWORK_DELAY)
                    }
                    // Not tense: always true. Tense: toggles, e.g. true, false, true across three
                    // frames, halving the rate.
                    mIsSendImage = !mIsNetworkTense || !mIsSendImage
                    if (mIsSendImage) {
                        // 第一帧到来
                        if (mIsModeChange) {
                            mIsModeChange = false
                            mCompressQuality = 90
                            // 按宽高比例得到捕获大小
                            mCompressHeight = min(image.height, image.width)
                            mCompressWidth = (mCompressHeight * mWHRatio).toInt()
                        }
                        mIsNeedCompress = true
                        val nv21 = generateNV21DataMirror(image, 2, mIsForceMirror && mCurrentCameraId == CAMERA_ID_LENS_FACING_BACK)
                        val yuvImage = YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
                        // Each pass lowers the JPEG quality by 10 until the output is under
                        // mMaxSize bytes or the quality reaches 0. The lowered value stays in mCompressQuality, so the next
                        // frame starts from it.
                        while (mIsNeedCompress) {
                            val baos = ByteArrayOutputStream()
                            // The Rect crops the region from the top-left corner, so in mode 0 the
                            // right 60 columns of a 300-wide frame are dropped.
                            yuvImage.compressToJpeg(Rect(0, 0, mCompressWidth, mCompressHeight), mCompressQuality, baos)
                            mJPEGBytes = baos.toByteArray()
                            if (mJPEGBytes.size < mMaxSize) {
                                takePictureSuccess(mJPEGBytes)
                                mIsNeedCompress = false
                            } else if (mCompressQuality >= 10) {
                                mCompressQuality -= 10
                            } else {
                                takePictureSuccess(mJPEGBytes)
                                mIsNeedCompress = false
                            }
                            baos.close()
                        }
                    }
                    // Frames that are skipped by the throttle are closed here too, freeing the
                    // single slot for the next image.
                    image.close()
                } catch (e: Exception) {
                    Logger.e("$TAG :  take  picture is   error  : ${e.message}")
                    acquired?.close()
                    return
                }

            }
        }, null)
        // 2、 预览即是相机聚焦， 第一个参数给手机摄像头所拍摄的图片，它的结果接收就是在ImageReceiver中进行接收
        mCameraDevice?.let {
            // 第二个参数是上面会话准备的回调接口
            it.createCaptureSession(listOf(mImageReader!!.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Logger.d("$TAG ： " + "  onConfigureFailed  ")
                }

                // session 准备好了就可以获取CaretureRequest了
                override fun onConfigured(session: CameraCaptureSession) {
                    Logger.d("$TAG ： " + "  onConfigured ")
                    // stopCamera may have closed the device before the session finished
                    // configuring; then the session is neither stored nor started.
                    if (mCameraDevice == null) {
                        return
                    }
                    mCaptureSession = session // 记录相机会话
                    // 3、显示第一张图片
                    try {
                        //  第一个参数类型，是TEMPLATE_PREVIEW（预览）还是 TEMPLATE_STILL_CAPTURE(捕获）
                        val mPreviewBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                        mPreviewBuilder.addTarget(mImageReader!!.surface)
                        // Asks auto-exposure for a fixed 7 fps, which bounds how often
                        // onImageAvailable fires.
                        mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(7, 7))
                        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                        // No capture callback is set; frames are only seen through the
                        // ImageReader.
                        session.setRepeatingRequest(mPreviewBuilder.build(), null, null)
                        mIsCameraOn = true
                    } catch (e: CameraAccessException) {
                        Logger.d("$TAG ：  onConfigured  : e =  ${e.message} ")
                    }
                }
            }, null)
        }
    }

    /**
     * 启动相机
     */
    fun startCamera() {
        // Starts each run at full quality so a quality lowered in an earlier session does not
        // carry over.
        mCompressQuality = 90
        startInternalCamera()
    }

    /**
     * 关闭相机相关资源
     */
    fun stopCamera() {
        // 释放所有相机所用的资源
        mImageReader?.close()
        mCameraDevice?.close()
        mCaptureSession?.close()
        mImageReader = null
        mCameraDevice = null
        mCaptureSession = null
        mIsCameraOn = false
        mMainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 切换摄像头
     * @param listener
     */
    fun switchCamera(listener: ((Int) -> Unit)? = null) {
        stopCamera()
        // Toggles between the two ids, so calling it twice returns to the first camera.
        mCurrentCameraId = if (mCurrentCameraId == CAMERA_ID_LENS_FACING_BACK) CAMERA_ID_LENS_FACING_FRONT else CAMERA_ID_LENS_FACING_BACK
        startCamera()
        // Called right after the asynchronous open is requested, before the camera is running; it
        // reports the new position.
        listener?.invoke(getCurrCameraPosition())
    }

    fun changeToCamera(isFacingBack: Boolean) {
        // Does nothing if the requested camera is already the current one and running; otherwise
        // it restarts.
        if (isFacingBack && mCurrentCameraId == CAMERA_ID_LENS_FACING_BACK && mIsCameraOn) {
            return
        }
        if (!isFacingBack && mCurrentCameraId == CAMERA_ID_LENS_FACING_FRONT && mIsCameraOn) {
            return
        }
        stopCamera()
        mCurrentCameraId = if (isFacingBack) CAMERA_ID_LENS_FACING_BACK else CAMERA_ID_LENS_FACING_FRONT
        startCamera()
    }

    /**
     * 设置图片预览回调
     * @param previewListener
     */
    fun setPreviewListener(previewListener: (ByteArray, Bitmap) -> Unit) {
        this.mPreviewListener = previewListener
    }


    private fun yuv420ToNV21(data: ByteArray, width: Int, height: Int): ByteArray {
        val ret = ByteArray(data.size)
        val total = width * height
        val bufferY = ByteBuffer.wrap(ret, 0, total)
        val bufferV = ByteBuffer.wrap(ret, total, total / 4)
        val bufferU = ByteBuffer.wrap(ret, total + total / 4, total / 4)
        bufferY.put(data, 0, total)
        for (i in 0 until total / 4) {
            bufferV.put(data[total + i])
            bufferU.put(data[i + total + total / 4])
        }
        return ret
    }

    fun getCurrCameraPosition(): Int {
        // 0 for the back id and 1 for any other id.
        return if (mCurrentCameraId != CAMERA_ID_LENS_FACING_BACK) {
            1
        } else {
            0
        }
    }

    fun setForceMirror(open: Boolean) {
        mIsForceMirror = open
    }

    fun setMode(cameraMode: Int) {
        // Any value other than 0 or 1 keeps the previous sizes but still forces the crop to be
        // recomputed on the next frame.
        mIsModeChange = true
        when(cameraMode) {
            0 -> {
                mImageWidth = 300
                mImageHeight = 240
                mCompressWidth = 240
                mCompressHeight = 240
                mWHRatio = 1.0
                mMaxSize = 12000
            }
            1 -> {
                mImageWidth = 640
                mImageHeight = 480
                mCompressWidth = 640
                mCompressHeight = 480
                // 640 / 480 ≈ 1.333, so the crop keeps the frame's 4:3 shape.
                mWHRatio = 640 / 480.toDouble()
                mMaxSize = 27000
            }
        }
    }
}
