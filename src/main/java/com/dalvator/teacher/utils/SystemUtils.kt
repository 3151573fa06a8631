package com.dalvator.teacher.utils

/**
 * Facts about the device: the shared library's, under the app's name too.
 */
typealias SystemUtils = com.dalvator.common.utils.SystemUtils
