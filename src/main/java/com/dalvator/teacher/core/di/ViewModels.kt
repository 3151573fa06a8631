package com.dalvator.teacher.core.di

import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.modules.login.LoginViewModel
import com.dalvator.teacher.modules.mine.addressbook.course.StudentCourseScheduleViewModel
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.edit.EditUserInfoViewModel
import com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The view models the screens get with `by viewModel()`; each takes its services from
 * koinHttpModule.
 */
val koinViewModelModule = module {
    viewModel { LoginViewModel(get()) }
    viewModel { RemoteConfigViewModel(get(), get(), get()) }
    viewModel { UploadFileViewModel(get()) }
    //------------------我的 / 通讯录--------
    viewModel { TeacherInfoViewModel(get()) }
    viewModel { AddressBookViewModel(get(), get()) }
    viewModel { com.dalvator.teacher.modules.mine.addressbook.AddressBookViewModel(get()) }
    viewModel { ClassViewModel(get(), get()) }
    viewModel { EditUserInfoViewModel(get()) }
    viewModel { EvaluationViewModel(get()) }
    viewModel { StudentCourseScheduleViewModel(get()) }
}
