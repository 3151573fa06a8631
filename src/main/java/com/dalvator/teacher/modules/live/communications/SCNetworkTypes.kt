package com.dalvator.teacher.modules.live.communications

// The device's network type, as the media engine reports it.
const val SC_NETWORK_TYPE_UNKNOWN = -1
const val SC_NETWORK_TYPE_NONE = 0
const val SC_NETWORK_TYPE_WIFI = 2
const val SC_NETWORK_TYPE_2G = 3
const val SC_NETWORK_TYPE_3G = 4
const val SC_NETWORK_TYPE_4G = 5
const val SC_NETWORK_TYPE_MOBILE = 6

// Feedback events of the data channel coming back.
const val EVENT_RTM_RESUMED = 2026
const val EVENT_RTM_NEW_ENGINE = 2027
