/*
 * Checks device cameras and the runtime permissions for camera and microphone. checkCameraLevel
 * sits on the companion: it scans each camera's hardware level and passes one flag to KV.set.
 * checkMicAndCameraPermission needs an instance: it asks for both permissions when needed and
 * reports the outcome through two callbacks. On a denial it also builds a dialog that offers the
 * system settings page.
 */
package com.dalvator.teacher.utils

import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.KV
import com.yanzhenjie.permission.AndPermission

class CheckPermissionUtils {
    companion object{
    const val PERMISSION_CAMERA_LEVEL="camera_level"
        /**
         * The stored flag is true when no camera reports the LEGACY hardware level, including when
         * the device lists no cameras. It becomes false as soon as one camera does. Any exception
         * drops the result without storing anything.
         */
        fun checkCameraLevel(context: Context) {
            try {
                val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val camerasId: Array<String> = manager.getCameraIdList()
                var isNotSupport = true
                for (cameraId in camerasId) {
                    val characteristics =
                        manager.getCameraCharacteristics(cameraId)
                    val hardwareLevel = characteristics.get(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    )
                    if (hardwareLevel != null) {
                        if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                            isNotSupport = false
                        }
                    }
                    // Stops at the first LEGACY camera, since the flag can no longer change after
                    // that.
                    if (!isNotSupport) {
                        break
                    }
                }
                KV.set(PERMISSION_CAMERA_LEVEL, isNotSupport)
            } catch (_: Exception) {
            }
        }
    }
    /**
     * 验证是否开启摄像头和麦克风权限
     */
    fun checkMicAndCameraPermission(
        activity: Activity,
        onGrantedCallBack: () -> Unit,
        onDeniedCallBack: () -> Unit
    ) {
        val isCameraGranted: Boolean = AndPermission.hasPermissions(
            activity,
            "android.permission.CAMERA"
        )
        val isMicGranted: Boolean = AndPermission.hasPermissions(
            activity,
            "android.permission.RECORD_AUDIO"
        )
        // Requests both permissions together even if only one is missing. When both are already
        // held, onGrantedCallBack runs at once and no request is made.
        if (!isCameraGranted || !isMicGranted) {
            AndPermission
                .with(activity)
                .runtime()
                .permission(
                    "android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO"
                )
                .onGranted {
                    // Checks both permissions again, so onGrantedCallBack runs only when camera
                    // and microphone are held together; otherwise the denied path runs.
                    val isCameraGrantedSecond: Boolean =
                        AndPermission.hasPermissions(activity, "android.permission.CAMERA")
                    val isMicGrantedSecond: Boolean = AndPermission.hasPermissions(
                        activity,
                        "android.permission.RECORD_AUDIO"
                    )
                    if (isCameraGrantedSecond && isMicGrantedSecond) {
                        onGrantedCallBack()
                    } else {
                        onDeniedCallBack()
                        showPermissionDeniedDialog(activity)
                    }
                }.onDenied {
                    // The caller's callback runs before the dialog is built.
                    onDeniedCallBack()
                    showPermissionDeniedDialog(activity)
                }
                .start()
        } else {
            onGrantedCallBack()
        }
    }

    /**
     * Builds a two-button prompt. Cancel does nothing, while confirm opens the app's permission
     * settings page through AndPermission with request code 0.
     */
    private fun showPermissionDeniedDialog(activity: Activity) {
        TwoButtonDialog(
            activity = activity,
            "提示",
            "检测到你没有开启麦克风和摄像头权限或者麦克风或摄像头被占用，若已开启，请尝试再次进入",
            "取消",
            "前往设置页面开启",
            cancelOnTouchOutside = true,
            onCancel = {
            },
            onOk = {
                AndPermission.with(activity)
                    .runtime()
                    .setting()
                    .start(0)
            })
    }
}
