package com.dalvator.teacher.modules.management.course

/**
 * Shared do-nothing callback for anywhere a () -> Unit is required.
 */
internal object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
