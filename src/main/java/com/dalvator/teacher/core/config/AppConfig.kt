/*
 * Holds app-wide constants and runs app startup. Startup sets up the album picker, then picks a
 * storage root based on the write-storage permission. It points the file cache and the image
 * loader at that root, then installs a shared OkDownload instance. The getters return fixed
 * values: isDebug is always false, and agencyId is "10000" in both branches.
 */
package com.dalvator.teacher.core.config

import android.app.Application
import android.content.Context

import com.dalvator.common.platform.http.UAInterceptor
import com.dalvator.imageloader.ImageLoaderConfig
import com.dalvator.lib_refresh.refreshview.utils.LogUtils
import com.dalvator.teacher.BuildConfig
import com.dalvator.teacher.utils.FileUtils
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import com.yanzhenjie.permission.AndPermission

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * @Description: 项目配置信息
 */
object AppConfig {

    const val PAGE_SIZE = 20

    /**
     * bugly
     */
    const val BUGLY_KEY: String = "YOUR_BUGLY_APP_ID"

    /**
     * 是否是Debug包
     */
    val isDebug: Boolean
        get() = false

    /**
     * 是否是开发测试设备
     */
    val isDevDevice: Boolean
        get() = BuildConfig.IS_DEV_DEVICE

    /**
     * 获取代理商ID
     */
    val agencyId: String
        get() = if (isDebug) "10000" else "10000"

    /**
     * app init
     */
    fun init(context: Application) {
        //albumConfig init
        AlbumConfig.initializeAlbum(context)
        // The permission is checked once here, so granting it later does not move the cache until
        // init runs again.
        val baseFile = if (AndPermission.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            //有文件权限就以外部存储路径为准
            FileUtils.externalStorageParentFile
        } else {
            //木有文件权限
            FileUtils.getInternalStorageParentFile(context)
        }

        LogUtils.enableLog(false)
        // The cache root is set before FileUtils.imageParentFile is read on the next line.
        FileUtils.initCacheFile(baseFile.absolutePath)
        ImageLoaderConfig.init(FileUtils.imageParentFile.path)
        setupDownloader(context)
    }

    /**
     * 通过代码配置初始化获取OKDownload
     */
    private fun setupDownloader(context: Context) {
        val builder = OkDownload.Builder(context)
        // Downloads use their own OkHttp client with 30-second write, read and connect timeouts
        // and the shared user-agent interceptor.
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS) //设置读取超时时间
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS) //设置连接超时时间
        okHttpClientBuilder.addInterceptor(UAInterceptor(context))
        val factory = DownloadOkHttp3Connection.Factory().setBuilder(okHttpClientBuilder)
        factory.builder()
        builder.connectionFactory(factory)
        // If installing the singleton throws, the exception is swallowed and init still completes.
        try {
            OkDownload.setSingletonInstance(builder.build())
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * 获取项目的版本号
     */
    val versionCode: Int
        get() = 300

    /**
     * 获取项目的版本名称
     */
    val versionName: String
        get() = "5.11.0"

    /**
     * 获取项目的打包日期
     */
    val buildTime: String
        get() = "2021-04-27 18:31"
    const val DELSY_FINISH_ACTIVITY: Long = 500

    // Callers also ask for this as a function.
    @JvmName("versionCodeFunction") fun getVersionCode(): Int = versionCode
}
