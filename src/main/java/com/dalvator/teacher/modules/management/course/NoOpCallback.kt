package com.dalvator.teacher.modules.management.course

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * A no-argument callback whose invocation does nothing.
 */
internal object NoOpCallback : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
    }
}
