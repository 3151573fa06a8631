/*
 * Contract for sending one described binary slice with a receipt ID.
 */
package com.dalvator.teacher.modules.live.communications

interface SCBinaryTransporterInterface {

    fun sendBinaryPartition(describeText: String, rawData: ByteArray?, receiptID: Long)
}
