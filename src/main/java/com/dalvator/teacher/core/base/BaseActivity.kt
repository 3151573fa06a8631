package com.dalvator.teacher.core.base

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * 拓展 [FragmentManager] 函数, 简化 fragment 事务
 * <p>
 * Example:
 * <pre>{@code
 *
 *      supportFragmentManager.inTransaction {
 *
 *          add(fragment) /or/ replace(fragment) /or/ remove(fragment)
 *      }
 * }
 *
 * @see inTransaction
 * @return fragment事务ID
 */
fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) : Int {
    // func must return the transaction it changed so commit() applies to it. commit() returns the
    // transaction id.
    return beginTransaction().func().commit()
}
