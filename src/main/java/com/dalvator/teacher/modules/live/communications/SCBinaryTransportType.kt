/*
 * Integer codes compared against a binary partition's useageType when composing.
 */
package com.dalvator.teacher.modules.live.communications

object SCBinaryTransportType {
    const val TYPE_FILE = 0
    const val TYPE_USER_HEAD_IMAGE = 1
    const val TYPE_UNKNOWN = -1
}
