package com.dalvator.teacher.core.di

import android.content.Context
import com.dalvator.teacher.data.LoginManager
import com.dalvator.common.platform.http.UAInterceptor
import com.dalvator.teacher.utils.DomainManager
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * What every request of the app's services carries, and the Retrofit they are made from.
 */
object TeacherBaseApi {

    /**
     * The parameters every form request starts from: who is asking.
     */
    fun createBaseParams(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map["userID"] = LoginManager.getUserId()
        map["tokenPassed"] = LoginManager.getUserToken()
        return map
    }

    /**
     * The multipart counterpart of createBaseParams.
     */
    fun createBaseBuilder(): MultipartBody.Builder {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        createBaseParams().forEach { (key, value) -> builder.addFormDataPart(key, value) }
        return builder
    }

    /**
     * Requests go to DomainManager's base URL, with the app's user agent.
     */
    fun createRetrofit(context: Context): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(UAInterceptor(context))
            .build()
        return Retrofit.Builder()
            .baseUrl(DomainManager.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}

/**
 * The one Retrofit the services of koinHttpModule are made with.
 */
val koinApiModule = module {
    single { TeacherBaseApi.createRetrofit(androidContext()) }
}
