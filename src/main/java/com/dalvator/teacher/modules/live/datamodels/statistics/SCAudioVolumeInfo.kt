package com.dalvator.teacher.modules.live.datamodels.statistics

/**
 * Both fields default to 0, so a no-argument constructor also exists.
 */
data class SCAudioVolumeInfo(
        /**
         * User ID of the user who is speaking.
         */
        var uid :Int = 0,
        /**
         * The volume of the user.
         */
        var volume: Int = 0)
