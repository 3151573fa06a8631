/*
 * Registers a Koin module that supplies one shared instance of each HTTP service, plus a DAO from
 * the app database. Each service takes a single constructor argument that Koin resolves by type
 * through get() when the service is first created.
 */
package com.dalvator.teacher.core.di

import com.dalvator.teacher.common.CommonService
import com.dalvator.teacher.database.AppDatabase
import com.dalvator.teacher.modules.coach.dao.CourseService
import com.dalvator.teacher.modules.homeworknew.HomeworkService
import com.dalvator.teacher.modules.login.UserService
import com.dalvator.teacher.modules.material.MaterialService
import com.dalvator.teacher.modules.material.feed.MaterialFeedService
import com.dalvator.teacher.modules.material.team.MaterialTeamService
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookService
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassService
import com.dalvator.teacher.modules.org.OrgService
import com.dalvator.teacher.modules.pay.PayService
import com.dalvator.teacher.modules.tool.ToolsService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val koinHttpModule = module {
    // single creates the instance lazily on first request and returns that same object to every
    // later injection.
    single { UserService(get()) }
    single { AddressBookService(get()) }
    // The fully qualified name is needed because the imported data-package AddressBookService has
    // the same simple name; Koin keeps the two as separate types.
    single { com.dalvator.teacher.modules.mine.addressbook.AddressBookService(get()) }
    single { MaterialService(get()) }
    single { CommonService(get()) }
    single { CourseService(get()) }
    single { MaterialTeamService(get()) }
    single { MaterialFeedService(get()) }
    //------------------我班--------
    single { ClassService(get()) }
    //------------------我校-------
    single { OrgService(get()) }
    //------------------工具-------
    single { ToolsService(get()) }
    single { HomeworkService(get()) }
    single { PayService(get()) }
    //------------------作业批改记录（本地数据库）-------
    single { AppDatabase.getInstance(androidContext()).homeworkCorrectHistoryDao() }

}
