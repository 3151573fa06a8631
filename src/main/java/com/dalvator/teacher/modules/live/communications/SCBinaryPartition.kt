/*
 * Describes one part of a split binary payload and parses it from JSON. Callers keep the
 * downloaded bytes separately on each instance.
 */
package com.dalvator.teacher.modules.live.communications

import com.google.gson.Gson
import com.google.gson.annotations.Expose

data class SCBinaryPartition(
        @Expose(serialize = true, deserialize = true) var serverURL: String?,
        @Expose(serialize = true, deserialize = true) var partitionMD: String?,
        @Expose(serialize = true, deserialize = true) var partitionIndex: Int?,
        @Expose(serialize = true, deserialize = true) var partitionTotal: Int?,
        @Expose(serialize = true, deserialize = true) var partitionFormat: Int?,
        @Expose(serialize = true, deserialize = true) var receiptID: Long?,
        @Expose(serialize = true, deserialize = true) var useageType: Int?
                            ) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore these bytes.
     */
    @Expose(serialize = false, deserialize = false) var partitionRawData: ByteArray? = null

    companion object{
        /**
         * One shared Gson instance serves every parse.
         */
        var gson: Gson = Gson()
        /**
         * Malformed JSON makes Gson throw JsonSyntaxException. Fields missing from the JSON stay
         * null.
         */
        fun apartStrToPartition(msgStr: String): SCBinaryPartition{
            return gson.fromJson(msgStr, SCBinaryPartition::class.java)
        }
    }
}
