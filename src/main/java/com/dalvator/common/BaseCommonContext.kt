package com.dalvator.common

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.utils.Logger
import java.io.File
import java.net.JarURLConnection
import java.util.jar.JarFile
import org.koin.core.KoinApplication

/**
 * The shared library's start: keeps the application for the library's code and starts ARouter,
 * so the route tables under com.alibaba.android.arouter.routes are found.
 */
object BaseCommonContext {

    private const val ROUTES_PACKAGE = "com.alibaba.android.arouter.routes"

    lateinit var application: Application
        private set

    val appContext: Context
        get() = application.applicationContext

    fun init(application: Application) {
        this.application = application
        if (CommonConfig.isDebug) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        registerRoutesFromClassPath()
        ARouter.init(application)
    }

    /**
     * The shared library has no Koin modules of its own; the app's modules follow in the same
     * start block.
     */
    fun initKoin(koinApplication: KoinApplication) {
        Logger.d("koin: common modules ready for ${koinApplication.koin}")
    }

    /**
     * ARouter finds its tables by scanning the app's dex files, or through the register calls that
     * its build plugin writes into LogisticsCenter. Where there is no dex (a JVM, as under
     * Robolectric) the tables are plain classes on the class path: hand each root, provider and
     * interceptor table to LogisticsCenter's register, as the plugin's calls do.
     */
    private fun registerRoutesFromClassPath() {
        val names = routeTableNames()
        if (names.isEmpty()) return
        try {
            val center = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
            val register = center.getDeclaredMethod("register", String::class.java)
            register.isAccessible = true
            names.forEach { register.invoke(null, it) }
        } catch (e: Exception) {
            Logger.e("ARouter route tables not registered: $e")
        }
    }

    private fun routeTableNames(): List<String> {
        val path = ROUTES_PACKAGE.replace('.', '/')
        val names = sortedSetOf<String>()
        val urls = javaClass.classLoader?.getResources(path) ?: return emptyList()
        for (url in urls) {
            when (url.protocol) {
                "file" -> File(url.toURI()).list()?.forEach { names.add(it) }
                "jar" -> {
                    val jar: JarFile = (url.openConnection() as JarURLConnection).jarFile
                    jar.entries().toList().map { it.name }
                        .filter { it.startsWith("$path/") && it.indexOf('/', path.length + 1) < 0 }
                        .forEach { names.add(it.substring(path.length + 1)) }
                }
            }
        }
        return names.filter { it.endsWith(".class") }
            .map { it.removeSuffix(".class") }
            .filter {
                it.startsWith("ARouter\$\$Root\$\$") || it.startsWith("ARouter\$\$Providers\$\$") ||
                    it.startsWith("ARouter\$\$Interceptors\$\$")
            }
            .map { "$ROUTES_PACKAGE.$it" }
    }
}
