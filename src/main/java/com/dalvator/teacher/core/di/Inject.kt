package com.dalvator.teacher.core.di

import org.koin.core.KoinApplication

/**
 * Loads the app's modules into the Koin that DalvaTorApplication starts.
 */
fun injectAll(koinApplication: KoinApplication) {
    koinApplication.modules(listOf(koinApiModule, koinHttpModule, koinViewModelModule))
}
