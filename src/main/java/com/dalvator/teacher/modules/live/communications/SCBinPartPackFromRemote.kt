/*
 * Pairs one SCBinaryPartition with the same sender, sequence, meta type and received id fields.
 */
package com.dalvator.teacher.modules.live.communications

data class SCBinPartPackFromRemote(
        var binaryPartition: SCBinaryPartition,
        var fromUserID: Long,
        var messageSeq: Long,
        var actionMetaType: Int,
        var receivedID: Long
                                  ) {
}
