/*
 * Registers, with Koin's viewModel DSL, one factory per screen view model in a module that
 * injectAll loads beside the API and HTTP modules. A factory runs when a screen first asks for its
 * view model, and each get() inside it resolves one constructor argument by its declared type from
 * the loaded modules. The number of get() calls must match the constructor. The dashed comments
 * only group entries by screen area and change nothing.
 */
package com.dalvator.teacher.core.di

import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.modules.coach.course.CourseViewModel
import com.dalvator.teacher.modules.coach.course.MoreCourseViewModel
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.homeworknew.HomeworkViewModel
import com.dalvator.teacher.modules.live.SCBroadcastViewModel
import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel
import com.dalvator.teacher.modules.login.LoginViewModel
import com.dalvator.teacher.modules.main.MainViewModel
import com.dalvator.teacher.modules.management.SuperViewModel
import com.dalvator.teacher.modules.material.MaterialHomeViewModel
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.book.MaterialBookViewModel
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.feed.MaterialFeedViewModel
import com.dalvator.teacher.modules.material.team.MaterialTeamViewModel
import com.dalvator.teacher.modules.mine.addressbook.course.StudentCourseScheduleViewModel
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.edit.EditUserInfoViewModel
import com.dalvator.teacher.modules.mine.addressbook.evaluate.EvaluationViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import com.dalvator.teacher.modules.org.OrgViewModel
import com.dalvator.teacher.modules.pay.PayOrderViewModel
import com.dalvator.teacher.modules.teacher.TeacherHomePageViewModel
import com.dalvator.teacher.modules.rtmp.LiveClassRTMPViewModel
import com.dalvator.teacher.modules.tool.ToolsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The view models the screens get with `by viewModel()`; each takes its services from
 * koinHttpModule.
 */
val koinViewModelModule = module {
    // Entry order carries no meaning: every get() is resolved when its factory runs, after all
    // modules passed to injectAll are loaded.
    viewModel { LoginViewModel(get()) }
    // Three arguments, each filled by type, so two parameters of the same type would receive the
    // same definition.
    viewModel { RemoteConfigViewModel(get(), get(), get()) }
    viewModel { UploadFileViewModel(get()) }
    viewModel { MainViewModel(get()) }
    //------------------我的 / 通讯录--------
    viewModel { TeacherInfoViewModel(get()) }
    viewModel { AddressBookViewModel(get(), get()) }
    // Written with its full package because the imported AddressBookViewModel is the one from the
    // data package; they are separate types, so both are registered without clashing.
    viewModel { com.dalvator.teacher.modules.mine.addressbook.AddressBookViewModel(get()) }
    viewModel { ClassViewModel(get(), get()) }
    viewModel { EditUserInfoViewModel(get()) }
    viewModel { EvaluationViewModel(get()) }
    viewModel { StudentCourseScheduleViewModel(get()) }
    //------------------作业 / 管理 / 工具 / 机构--------
    viewModel { HomeworkViewModel(get()) }
    viewModel { SuperViewModel(get()) }
    viewModel { ToolsViewModel(get()) }
    viewModel { OrgViewModel(get()) }
    viewModel { TeacherHomePageViewModel(get()) }
    viewModel { PayOrderViewModel(get()) }
    viewModel { LiveClassRTMPViewModel(get()) }
    //------------------课程--------
    viewModel { CourseViewModel(get()) }
    viewModel { MoreCourseViewModel(get()) }
    // Adding a constructor parameter means adding a get() here too, or the module no longer
    // compiles.
    viewModel { CourseDetailViewModel(get(), get()) }
    //------------------资料--------
    viewModel { MaterialViewModel(get()) }
    viewModel { MaterialHomeViewModel(get()) }
    viewModel { MaterialDetailViewModel(get()) }
    viewModel { MaterialTeamViewModel(get()) }
    viewModel { MaterialBookViewModel(get()) }
    viewModel { MaterialFeedViewModel(get()) }
    //------------------直播--------
    viewModel { SCBroadcastViewModel(get(), get()) }
    viewModel { SCLiveMaterialViewModel(get(), get(), get()) }
}
