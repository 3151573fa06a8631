package com.dalvator.teacher.modules.live.communications

/**
 * Why an audio or video session of the class was interrupted or resumed.
 */
class SCVideoSessionInterruption(val reason: Int = 0)

val AudioSessionInterruptionBadNetwork = SCVideoSessionInterruption(SCRealTimeManager.AUDIO_REASON_BAD_NETWORK)
val VideoSessionInterruptionBadNetwork = SCVideoSessionInterruption(SCRealTimeManager.VIDEO_REASON_BAD_NETWORK)
val AudioSessionInterruptionAudioFallbackRecover = SCVideoSessionInterruption(SCRealTimeManager.VIDEO_REASON_AUDIO_FALLBACK_RECOVER)
