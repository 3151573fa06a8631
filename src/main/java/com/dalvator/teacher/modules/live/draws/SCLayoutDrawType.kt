package com.dalvator.teacher.modules.live.draws

/**
 * Where a drawing board is shown: LIVE in a live class, OTHER elsewhere (e.g. recording a
 * homework video), which lays the board out differently.
 */
enum class SCLayoutDrawType {
    LIVE,
    OTHER
}
