/*
 * An OkHttp interceptor that rewrites every outgoing request's host to DomainManager's default
 * domain, keeping scheme, port, path and query. It then adds a User-Agent header built from the
 * device description.
 */
package com.dalvator.common.platform.http

import android.content.Context
import com.dalvator.common.core.base.DeviceInfo
import com.dalvator.teacher.utils.DomainManager
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UAInterceptor(val context: Context) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val osVersion: String? = DeviceInfo.description
        var request: Request

        // 所有请求 都设置host为默认路由
        val newUrl: HttpUrl = chain.request().url.newBuilder()
            .host(DomainManager.getDefaultDomain())
            .build()
        val builder: Request.Builder = chain.request().newBuilder()
        request = builder.url(newUrl).build()
        // If DeviceInfo.description is null, the header text contains the literal word null.
        val UA = "os/android SC_Android_Lecture $osVersion"
        return chain.proceed(
            request.newBuilder()
                .addHeader("User-Agent", UA)
                .build()
        )
    }
}
