/*
 * A shared no-argument function object whose invoke does nothing and returns Unit.
 */
package com.dalvator.teacher.modules.live.draws

internal object EmptyTurnPageAction : () -> Unit {
    override fun invoke() {
    }

}
