/*
 * Builds a context from this one using an empty Configuration.
 */
package com.dalvator.teacher.view

import android.content.Context
import android.content.res.Configuration

fun Context.getFixedContext(): Context {
    return createConfigurationContext(Configuration())
}
