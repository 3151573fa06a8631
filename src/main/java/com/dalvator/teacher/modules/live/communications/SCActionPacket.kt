/*
 * Holds a text message with an integer type and two Long values as a plain data record.
 */
package com.dalvator.teacher.modules.live.communications

data class SCActionPacket(
                          var scMsg: String,
                          var scType: Int,
                          val scRec: Long,
                          val scTm: Long
) {
}
