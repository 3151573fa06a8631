/*
 * Stores the Application passed to initMediaKit; reading it before that call throws.
 */
package com.dalvator.mediakit

import android.app.Application

object MediaKitApp {

    lateinit var application: Application

    fun initMediaKit(application: Application) {
        this.application = application
    }
}
