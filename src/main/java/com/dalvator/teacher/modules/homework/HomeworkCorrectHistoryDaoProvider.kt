/*
 * Lazily looks up the homework correction history DAO in Koin's root scope, reaching Koin through
 * the Android component it was given.
 */
package com.dalvator.teacher.modules.homework

import android.content.ComponentCallbacks

import com.dalvator.teacher.database.dao.HomeworkCorrectHistoryDao

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class HomeworkCorrectHistoryDaoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : () -> HomeworkCorrectHistoryDao {
    override fun invoke(): HomeworkCorrectHistoryDao {
        // Every invoke asks Koin again, passing the qualifier and parameter supplier through
        // unchanged, so whether the same DAO comes back depends on its Koin definition.
        return callbacks.getKoin().rootScope.get(
            HomeworkCorrectHistoryDao::class,
            qualifier,
            function
        )
    }
}
