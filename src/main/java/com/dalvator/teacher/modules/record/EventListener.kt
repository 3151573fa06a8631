/*
 * Recording error callbacks; overriding onConfigError is optional since its default does nothing.
 */
package com.dalvator.teacher.modules.record

interface EventListener {

    fun onStateError(error: String)

    fun onGenerateError()

    fun onConfigError(error: String) {

    }
}
