/*
 * Reassembles binary data that students send in slices and routes the result by its use type. Each
 * slice is posted to the main thread and checked for required fields. It is then either composed
 * at once when its total is one, or buffered per server URL until all its indices have arrived.
 * Composing sorts the slices by index, checks the last slice's MD5, joins the raw bytes and passes
 * them to composeBinaryPartAfter. mBinaryMap is only touched from these main-thread callbacks.
 */
package com.dalvator.teacher.modules.live.communications

import android.os.Handler
import android.util.SparseArray
import com.dalvator.common.extensions.md5
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout

class SCBinaryReceiver(val activity: SCLiveBroadCastActivity) {

    companion object {
        const val TAG = "SCBinaryReceiver"
    }

    /**
     * Bound to the application's main looper, so every slice is handled on the UI thread, one at a
     * time, and all mBinaryMap access happens there.
     */
    private val mMainHandler: Handler = Handler(DalvaTorApplication.appContext.mainLooper)

    /**
     * value -> SparseArray<SCBinPartPackFromRemote>
     * description:
     *      1. 使用 SparseArray 存储切片;
     *      2. value 中的 key, 对应 binary partition object 的 index;
     *      3. 当 SparseArray 中的元素个数等于  totalPartitions 时，进行合包;
     *          3.1 将 所有binary partition 的 rawData 合成 ByteArray，
     *          最后一个切片通过 md5 校验后，交给 composeBinaryPartAfter 处理；
     *
     *          3.2 合包 完成后， 需要将 当前 binary partition 对应的使用的 SparseArray(value) 从 mBinaryMap 的 remove掉；
     */
    private val mBinaryMap = HashMap<String, SparseArray<SCBinPartPackFromRemote>>()

    /**
     * 切换到主线程处理收到的切片;
     */
    fun binaryMessageFromStudent(binaryFromNet: SCBinPartPackFromRemote) {
        mMainHandler.post {
            handleBinaryMessageFromStudent(binaryFromNet)
        }
    }

    /**
     * Slices missing data or any header field are dropped silently, because the later steps
     * force-unwrap these fields.
     */
    private fun handleBinaryMessageFromStudent(binaryFromNet: SCBinPartPackFromRemote) {
        val binaryPartition = binaryFromNet.binaryPartition
        //校验跳过
        if (null == binaryPartition.partitionRawData ||
            binaryPartition.partitionRawData!!.isEmpty()) return;
        //校验跳过
        if (binaryPartition.serverURL.isNullOrEmpty() ||
            null == binaryPartition.partitionIndex ||
            null == binaryPartition.partitionTotal ||
            null == binaryPartition.useageType ||
            null == binaryPartition.partitionMD) {
            return;
        }

        // A one-slice transfer skips the map and is never buffered.
        if (binaryPartition.partitionTotal == 1) {
            composeBinaryPartition(listOf(binaryFromNet))
        } else {
            var binPartPackArray = mBinaryMap[binaryPartition.serverURL!!]
            if (null == binPartPackArray) {
                binPartPackArray = SparseArray()
                mBinaryMap[binaryPartition.serverURL!!] = binPartPackArray
            }

            // SparseArray.append replaces an existing key, so a repeated index overwrites the
            // earlier slice and does not raise the count.
            binPartPackArray.append(binaryPartition.partitionIndex!!, binaryFromNet)

            val curBinPartCount = binPartPackArray.size()
            // Completion depends only on the count of distinct indices. For example, with a total
            // of 3 and indices arriving as 2, 0, 1, composing happens on the third arrival.
            if (null != binaryPartition.partitionTotal && curBinPartCount == binaryPartition.partitionTotal) {
                composeBinaryPartition(binPartPackArray.toArrayList()!!)
                // This runs even when the MD5 check inside composeBinaryPartition fails, so a
                // failed transfer is discarded and later slices for that URL start a new buffer.
                mBinaryMap.remove(binaryPartition.serverURL!!)
            }
        }

    }

    private fun composeBinaryPartition(originalList: List<SCBinPartPackFromRemote>) {
        if (originalList.isEmpty()) return

        // Sorting sets the join order and decides which slice counts as last for the MD5 check.
        val binaryPartitions = originalList.sortedBy {
            it.binaryPartition.partitionIndex
        }

        val binaryPartition = binaryPartitions.last().binaryPartition


        // Only the highest-index slice is hashed. It passes when its MD5 hex string ends with
        // partitionMD, ignoring case.
        if (null == binaryPartition.partitionMD
            || null == binaryPartition.partitionRawData
            || md5(binaryPartition.partitionRawData!!)?.endsWith(binaryPartition.partitionMD!!, true) != true) {
            Logger.e("$TAG  md5 check error  useType = ${binaryPartition.useageType}  url = ${binaryPartition.serverURL}   md5 = ${binaryPartition.partitionMD}")
            return
        }

        if (binaryPartitions.size == 1) {
            val binaryPartPack = binaryPartitions.first()
            composeBinaryPartAfter(
                fromUser = binaryPartPack.fromUserID,
                url = binaryPartPack.binaryPartition.serverURL!!,
                useType = binaryPartPack.binaryPartition.useageType!!,
                allRawData = binaryPartPack.binaryPartition.partitionRawData!!,
                partitionFormat = binaryPartPack.binaryPartition.partitionFormat
            )

        } else {
            // The buffer size is the sum of the slice sizes. For example, slices of 4, 4 and 2
            // bytes give a 10-byte buffer, filled at offsets 0, 4 and 8.
            val streamDataRet = ByteArray(binaryPartitions.sumBy { it.binaryPartition.partitionRawData?.size ?: 0 })
            var offSet = 0
            binaryPartitions.forEach {
                val rawData = it.binaryPartition.partitionRawData
                if (null != rawData) {
                    System.arraycopy(rawData, 0, streamDataRet, offSet, rawData.size)
                    offSet += rawData.size
                }

            }

            // The sender, URL, type and format are taken from the lowest-index slice.
            val binaryPartPack = binaryPartitions.first()
            composeBinaryPartAfter(
                fromUser = binaryPartPack.fromUserID,
                url = binaryPartPack.binaryPartition.serverURL!!,
                useType = binaryPartPack.binaryPartition.useageType!!,
                allRawData = streamDataRet,
                partitionFormat = binaryPartPack.binaryPartition.partitionFormat
            )
        }
    }

    private fun composeBinaryPartAfter(fromUser: Long, url: String, useType: Int, allRawData: ByteArray, partitionFormat: Int?) {
        // Any other use type, including TYPE_FILE, is composed but has no effect here.
        if (SCBinaryTransportType.TYPE_USER_HEAD_IMAGE == useType) {
            //绘制到 动态加载的用户列表上 <-- 用户头像
            activity.findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.dispatchUserBitmap(
                fromUser.toString(),//fromUser 是 长整型的ID
                allRawData
            )

        }

    }
}
