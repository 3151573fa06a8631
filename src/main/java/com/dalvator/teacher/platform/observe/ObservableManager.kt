package com.dalvator.teacher.platform.observe

/**
 * The app's observer hub is the shared library's: one instance, whichever package names it.
 */
typealias ObservableManager<T> = com.dalvator.common.platform.observe.ObservableManager<T>
