package com.dalvator.common.core.base

/**
 * The fragments' base is the app's: one class, whichever package names it.
 */
typealias BaseFragment = com.dalvator.teacher.core.base.BaseFragment
