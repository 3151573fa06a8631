/*
 * The two recorder states: idle, which start requires, and recording.
 */
package com.dalvator.teacher.modules.record

enum class State {
    STATE_IDLE, STATE_ING
}
