/*
 * Splits a file or byte array into 28,000-byte partitions that share a checksum suffix, and hands
 * them to an SCBinaryTransporterInterface, either directly or through two FIFO queues.
 * sendImageFileForUrl and sendVideoFileForUrl read a whole file and call sliceRawData. They record
 * the URL in mDictOfCompletedUrl, append to the immediate or paced queue, then call
 * sendPartitions. sendPartitions drains one batch from one queue through internalSendPartition, at
 * most once per 500 ms. initWithInterface must run before any partition is sent, because the
 * interface is lateinit.
 */
package com.dalvator.teacher.modules.live.communications

import android.os.Handler
import com.google.gson.GsonBuilder
import com.dalvator.common.extensions.md5
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.utils.FileUtils
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream

class SCBinaryTransporterManager {


    companion object {
        const val TAG = "SCBinaryTransporterManager : "
        /**
         * Bytes per partition; a 60,000-byte file gives three slices of 28,000, 28,000 and 4,000
         * bytes.
         */
        const val SC_BINARY_PACKET_SIZE = (28 * 1000)
        const val SC_IMAGE_NO_CONVERT = 0
        const val SC_IMAGE_CONVERT = 1

        const val SCBinaryFileTypeUnknown = 0
        const val SCBinaryFileTypeImage_JPG = 1
        const val SCBinaryFileTypeVideo_MP4 = 2
        const val SCBinaryFileTypeImage_PNG = 4

        // 最大 单次读取的最大的字节数
        const val ONCE_READ_MAX_SIZE = 6 * 10 * 1024
        // 原始文件太大 不分包了
        const val ORIGINAL_FILE_MAX_SIZE = 7 * 1024 * 1024

    }

    private lateinit var mBinaryTransportInterface: SCBinaryTransporterInterface

    /**
     * Epoch millis of the last batch; starting at 0 lets the first sendPartitions pass the 500 ms
     * gate.
     */
    private var mTimeStampLastSent: Long = 0

    /**
     * FIFO queues; partitions are taken from index 0, and this one is always drained before the
     * paced queue.
     */
    private var mArrayOfDataImmediateSend: ArrayList<SCBinaryPartition> = ArrayList()
    private var mArrayOfDataPaceSend: ArrayList<SCBinaryPartition> = ArrayList()

    /**
     * Only key presence matters; the value stored is always 1.
     */
    private var mDictOfCompletedUrl: HashMap<String, Int> = HashMap()

    private val mHandler by lazy {
        // A no-argument Handler binds to the Looper of the thread that first touches mHandler.
        Handler()
    }

    private val mGson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    // 多次传输file

    private fun sliceRawData(
        rawData: ByteArray,
        url: String,
        type: Int,
        fileFormat: Int,
        receiptID: Long
    ): ArrayList<SCBinaryPartition>? {
        // Ceiling division: 56,001 bytes gives 2 + 1 = 3, and an empty array gives 0, so it
        // returns null.
        val partitionTotal = rawData.size / SC_BINARY_PACKET_SIZE + if (((rawData.size % SC_BINARY_PACKET_SIZE) > 0)) 1 else 0
        if (partitionTotal <= 0) return null
        val arrayList = ArrayList<SCBinaryPartition>(partitionTotal)
        var lower = 0
        var partitionIndex = 0
        // Runs at least once, which is safe because partitionTotal > 0 guarantees a non-empty array.
        do {
            var upper = lower + SC_BINARY_PACKET_SIZE
            if (upper > rawData.size) {
                upper = rawData.size
            }

            // partitionIndex is 0-based, and every partition carries the same partitionTotal.
            val partition = SCBinaryPartition(url, "", partitionIndex, partitionTotal, fileFormat, receiptID, type)
            arrayList.add(partition)

            partition.partitionRawData = rawData.copyOfRange(lower, upper)
            ++partitionIndex
            lower = upper
        } while (lower < rawData.size)

        val lastPartition = arrayList.last()
        val lastRawData = lastPartition.partitionRawData
        // Unreachable for non-empty input, since the last slice spans lower to upper with lower <
        // size.
        if (lastRawData == null || lastRawData.isEmpty()) {
            Logger.e(TAG + " sliceRawData  last rawData is  null")
            return null
        }

        // md5
        val lastMD5 = lastRawData.md5()
        if (lastMD5.isNullOrEmpty() || lastMD5.length < 5) {
            Logger.d(TAG + " sliceRawData md5 less than 5")
            return null
        }
        // Every partition gets the last four characters of the last slice's md5, not of the whole
        // file.
        val md5Suffix = lastMD5.substring(lastMD5.length - 4)
        arrayList.onEach {
            it.partitionMD = md5Suffix
        }

        return arrayList
    }

    private fun clearManagedBuffer() {
        mArrayOfDataImmediateSend.clear()
        mArrayOfDataPaceSend.clear()
        mDictOfCompletedUrl.clear()
    }

    private fun internalSendPartition(
        arrayOfPartitions: ArrayList<SCBinaryPartition>,
        count: Int
    ) {
        if (arrayOfPartitions.isEmpty()) return

        // The timestamp is stamped before sending, so a failing send still counts against the 500
        // ms gate.
        if (count > 0) {
            mTimeStampLastSent = System.currentTimeMillis()
        }

        for (i in 0 until count) {
            if (arrayOfPartitions.isEmpty()) {
                break
            }


            val partition = arrayOfPartitions[0]


            val receiptID = partition.receiptID
            // A partition with a null receiptID is still removed below, so it is dropped without
            // being sent.
            if (receiptID != null) {
                val json = mGson.toJson(partition)
                val rawData = partition.partitionRawData
                // 发送分片数据
                mBinaryTransportInterface.sendBinaryPartition(json, rawData, receiptID)
            }
            arrayOfPartitions.removeAt(0)

        }
    }

    fun urlSentToPeers(fileUrl: String): Boolean {
        // URLs shorter than two characters are reported as sent, matching the send methods that
        // ignore them.
        if (fileUrl.length < 2) return true

        // True as soon as partitions are queued, even if they have not yet left the queue.
        return mDictOfCompletedUrl[fileUrl] != null
    }


    fun getDataImmediateSendCount(): Int {
        return mArrayOfDataImmediateSend.size
    }

    fun sendPartitions() {
        // Each call sends at most one batch: 15 from the immediate queue, or else 10 paced ones.
        // Queued partitions wait for later calls.
        if (System.currentTimeMillis() - mTimeStampLastSent > 500) {
            if (mArrayOfDataImmediateSend.size > 0) {
                internalSendPartition(mArrayOfDataImmediateSend, 15)
            } else if (mArrayOfDataPaceSend.size > 0) {
                internalSendPartition(mArrayOfDataPaceSend, 10)
            }
        }
    }

    fun initWithInterface(binaryTransportInterface: SCBinaryTransporterInterface) {
        mBinaryTransportInterface = binaryTransportInterface
        // Resets both queues and the sent-URL record, so earlier state is not carried over.
        clearManagedBuffer()
    }

    fun sendVideoFileList(urlList: ArrayList<String>?) {
        if (urlList.isNullOrEmpty()) {
            return
        }

        var i = 0
        var delayTime: Long = 0L
        // Processes one URL per run, then reposts itself. A 700,000-byte file waits 10,000 + 3,000
        // = 13,000 ms before the next URL.
        val task = object : Runnable {
            override fun run() {
                if (i >= urlList.size) {
                    return
                }

                val file = FileUtils.getResourceFileFromUrl(urlList[i])

                // 原始文件太大 不分包发送
                if (file.length() >= ORIGINAL_FILE_MAX_SIZE) {
                    Logger.d("SCBinaryTransporterManager :  sendVideoFileList  is  to big  ")
                    // Skipped files still wait 3,300 ms before the next URL.
                    delayTime = 300
                    ++i
                    mHandler.postDelayed(this, delayTime + 3000)
                    return
                }

                // isForceSend is false, so already-sent URLs return early, but the delay below
                // still applies.
                sendVideoFileForUrl(urlList[i], file.absolutePath, SCBinaryFileTypeVideo_MP4, -1L, false, false)

                delayTime = file.length() / 70

                ++i
                mHandler.postDelayed(this, delayTime + 3000)

            }
        }

        mHandler.post(task)
    }

    fun sendImageFileForUrl(
        fileUrl: String,
        imageFormat: Int,
        receiptID: Long,
        isImmediate: Boolean,
        isForceSend: Boolean
    ) {
        // Dedupe is skipped when isForceSend is true, and the URL entry is rewritten later.
        if (fileUrl.length < 2) return

        if (!isForceSend) {
            // not to send duplicated messages
            val sentAlready = mDictOfCompletedUrl[fileUrl]
            if (sentAlready != null) return
        }

        val localImageFile: File = FileUtils.getResourceFileFromUrl(fileUrl)
        // local image does not exist
        if (!localImageFile.exists()) {
            Logger.d(TAG + " sendImageFileForUrl " + fileUrl + " not exists")
            return
        }


        // Reads the whole file into memory. readFully throws if fewer bytes arrive, and nothing
        // here catches that.
        val dataBuff = ByteArray(localImageFile.length().toInt())
        val dataInput = DataInputStream(FileInputStream(localImageFile))
        dataInput.readFully(dataBuff)
        dataInput.close()

        if (dataBuff.isEmpty()) {
            Logger.d(TAG + " sendImageFileForUrl " + fileUrl + " empty")
            return
        }
        val arrayOfData = sliceRawData(
            dataBuff,
            fileUrl,
            SCBinaryFileTypeUnknown,
            imageFormat,
            receiptID
        ) ?: return
        if (arrayOfData.isEmpty()) return

        // The URL is marked only after slicing succeeds, so a failed read or slice lets a later
        // call retry.
        mDictOfCompletedUrl[fileUrl] = 1

        if (isImmediate) {
            mArrayOfDataImmediateSend.addAll(arrayOfData)
        } else {
            mArrayOfDataPaceSend.addAll(arrayOfData)
        }

        Logger.d(TAG + "  " + "mArrayOfDataImmediateSend count: " + mArrayOfDataImmediateSend.size)

        // The call may be throttled, so the queued partitions go out on a later sendPartitions.
        sendPartitions()


    }

    //mp4

    fun sendVideoFileForUrl(
        fileUrl: String,
        localUrl: String,
        format: Int,
        receiptID: Long,
        isImmediate: Boolean,
        isForceSend: Boolean
    ) {
        Logger.d("SCBinaryTransporterManager :   sendVideoFileForUrl  url = $fileUrl")
        if (fileUrl.length < 2) {
            return
        }

        if (!isForceSend) {
            // not to send duplicated messages
            val sentAlready = mDictOfCompletedUrl[fileUrl]
            if (sentAlready != null) {
                Logger.d("SCBinaryTransporterManager :   sendVideoFileForUrl  is  already  send")
                return
            }
        }

        // The file is read from localUrl, while fileUrl is the dedupe key and partition URL.
        val localVideoFile = File(localUrl)
        if (!localVideoFile.exists()) {
            Logger.d(TAG + " sendVideoFileForUrl " + localUrl + " not exists")
            return
        }

        val dataBuff = ByteArray(localVideoFile.length().toInt())
        var dataInput: DataInputStream? = null
        try {
            dataInput = DataInputStream(FileInputStream(localVideoFile))


            if (dataBuff.size <= ONCE_READ_MAX_SIZE) {
                dataInput.read(dataBuff)
            } else {
                // For 150,000 bytes the reads advance to 61,440, then 122,880, and the final read
                // takes 27,120. Each step adds what read reports.
                var lastRead = 0
                lastRead += dataInput.read(dataBuff, lastRead, ONCE_READ_MAX_SIZE)
                while (dataBuff.size > lastRead + ONCE_READ_MAX_SIZE) {
                    lastRead += dataInput.read(dataBuff, lastRead, ONCE_READ_MAX_SIZE)
                }
                dataInput.read(
                    dataBuff,
                    lastRead,
                    dataBuff.size - lastRead

                )
            }


        } catch (e: Exception) {
            // Any read failure abandons the send without marking the URL.
            Logger.d("SCBinaryTransporterManager :  sendVideoFileForUrl  error  e=$e ")
            return
        } finally {
            dataInput?.close()
        }



        if (dataBuff.isEmpty()) {
            Logger.d("SCBinaryTransporterManager :  sendVideoFileForUrl  $localUrl empty")
            return
        }

        val arrayOfData = sliceRawData(
            dataBuff,
            fileUrl,
            SCBinaryFileTypeUnknown,
            format,
            receiptID
        )
                ?: return
        if (arrayOfData.isEmpty()) return

        mDictOfCompletedUrl[fileUrl] = 1

        if (isImmediate) {
            mArrayOfDataImmediateSend.addAll(arrayOfData)
        } else {
            mArrayOfDataPaceSend.addAll(arrayOfData)
        }
        sendPartitions()


    }

    fun sendSelfHeadImageData(imageData: ByteArray) {
        if (imageData.isEmpty()) return

        val user = LoginManager.userId
        val millis = System.currentTimeMillis()
        // The ID is unique per user and millisecond and is never recorded, so head images are
        // never deduplicated.
        val transportID = "scfile://user/image/$user/$millis"

        val arrayOfData =
            sliceRawData(imageData, transportID, SCBinaryTransportType.TYPE_USER_HEAD_IMAGE, SCBinaryFileTypeImage_JPG, -1L)
        if (arrayOfData == null || arrayOfData.isEmpty()) {
            return
        }

        // Every partition is sent at once, bypassing both queues, the 500 ms gate and the
        // timestamp.
        arrayOfData.forEach {
            it.receiptID?.let { receiptID ->
                val json = mGson.toJson(it)
                val rawData = it.partitionRawData
                mBinaryTransportInterface.sendBinaryPartition(json, rawData, receiptID)
            }
        }

    }
}
