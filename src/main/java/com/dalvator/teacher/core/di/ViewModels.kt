package com.dalvator.teacher.core.di

import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.modules.login.LoginViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The view models the screens get with `by viewModel()`; each takes its services from
 * koinHttpModule.
 */
val koinViewModelModule = module {
    viewModel { LoginViewModel(get()) }
    viewModel { RemoteConfigViewModel(get(), get(), get()) }
}
