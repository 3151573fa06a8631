/*
 * Keeps short rolling histories of a student's network-quality, audio and video samples and turns
 * them into the texts and signal levels shown in a popover. Callers feed samples through the three
 * add methods, and each list drops its oldest entry once it holds more than five. The averaging
 * methods then use only samples younger than one minute and return null when none qualify.
 * calculateNetworkStatus reads all three averages at the moment it runs. clear() empties every
 * history at once.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import java.text.DecimalFormat

/**
 * 质量计算类
 */

/// maximum 5 pieces of Audio /Video / NetworkQty
class SCAvgAudioVideoQuality {
    companion object {
        /**
         * Caps each history list; the add methods trim to this size.
         */
        const val MAX_STATISTICS_COUNT = 5
        /**
         * 60 * 1000 = 60,000 ms, because sample ages are measured against
         * System.currentTimeMillis().
         */
        const val OLDEST_RECORD_GAP = 60 * 1000
    }

    /**
     * Each list is kept in arrival order with the oldest at index 0, which the add methods rely on
     * when trimming.
     */
    private var mArrayOfVideoStats = ArrayList<SCVideoStatistics>()
    private var mArrayOfAudioStats = ArrayList<SCAudioStatistics>()
    private var mArrayOfNetworkQty = ArrayList<SCNetworkQuality>()

    /**
     * After this, every average returns null until new samples arrive, so the popover shows its
     * still-detecting texts.
     */
    fun clear() {
        mArrayOfAudioStats.clear()
        mArrayOfVideoStats.clear()
        mArrayOfNetworkQty.clear()
    }

    /**
     * Builds the popover data in three independent parts: the overall network state from averaged
     * Tx/Rx quality, then audio, then video. A state argument of 1 or 0 short-circuits to a fixed
     * text and keeps the passed value as the signal level; any other value uses the averaged
     * samples.
     */
    fun calculateNetworkStatus(audioState: Int, videoState: Int): SCNetworkStatsForPopover {
        var networkState = 0
        var audioDescription: String
        var audioSignalLevel: Int = audioState
        var videoDescription: String
        var videoSignalLevel: Int = videoState
        var oneAvgStatistics: SCAvgAudioStats? = null
        var oneVideoStats: SCAvgVideoStats? = null

        val desc = "学生的网络状况未知，正在检测。"
        val oneSCAvgDegreeStatistics = getAvgNetworkQuality()
        var networkStatsDescription = if (oneSCAvgDegreeStatistics != null) {
            // Example: average Tx 1 and Rx 4 give (1 + 4) / 2 = 2.5, which falls in the <= 3 band,
            // so networkState is 3. Without averages networkState stays 0 and the
            // pending-detection text is used.
            val avgQuality = (oneSCAvgDegreeStatistics.mAvgRxQuality + oneSCAvgDegreeStatistics.mAvgTxQuality) / 2f
            if (avgQuality <= 2f) {
                networkState = 2
            } else if (avgQuality <= 3) {
                networkState = 3
            } else if (avgQuality <= 5) {
                networkState = 5
            } else {
                networkState = 6
            }

            // Tx and Rx are graded separately with the same <= 2 / 3 / 5 bands and their two
            // sentences are concatenated, so the text can read differently from the combined
            // networkState.
            var networkDescription = if (oneSCAvgDegreeStatistics.mAvgTxQuality <= 2f) {
                "学生网络输出优秀. "
            } else if (oneSCAvgDegreeStatistics.mAvgTxQuality <= 3) {
                "学生网络输出良好. "
            } else if (oneSCAvgDegreeStatistics.mAvgTxQuality <= 5) {
                "学生网络输出一般. "
            } else {
                "学生网络输出很差. "
            }

            networkDescription += if (oneSCAvgDegreeStatistics.mAvgRxQuality <= 2f) {
                "学生网络接收优秀. "
            } else if (oneSCAvgDegreeStatistics.mAvgRxQuality <= 3) {
                "学生网络接收良好. "
            } else if (oneSCAvgDegreeStatistics.mAvgRxQuality <= 5) {
                "学生网络接收一般. "
            } else {
                "学生网络接收很差. "
            }

            networkDescription
        } else {
            desc
        }

        // This default only survives when the average quality is 5 or more or when the jitter
        // branch sets it again.
        audioDescription = "学生音频质量很差。"
        if (audioState == 1) {
            audioDescription = "网络原因，音频质量比较差"
        } else if (audioState == 0) {
            audioDescription = "学生声音关闭"
        } else {
            oneAvgStatistics = avgAudioStatistics()
            if (oneAvgStatistics != null) {
                // A mean jitter-buffer delay above 1000 overrides the quality grade and forces
                // level 6.
                if (oneAvgStatistics.mAvgJitterBufferDelay > 1000.0) {
                    audioDescription = "学生音频质量很差。"
                    audioSignalLevel = 6
                } else {
                    // Audio bands use strict < comparisons, unlike the <= bands of the network
                    // grade, so an average of exactly 2 rates as level 3.
                    if (oneAvgStatistics.mAvgAudioQuality < 2) {
                        audioDescription = "学生音频质量优秀. "
                        audioSignalLevel = 2
                    } else if (oneAvgStatistics.mAvgAudioQuality < 3) {
                        audioDescription = "学生音频质量良好."
                        audioSignalLevel = 3
                    } else if (oneAvgStatistics.mAvgAudioQuality < 5) {
                        audioDescription = "学生音频质量一般."
                        audioSignalLevel = 5
                    } else {
                        audioSignalLevel = 6
                    }
                    // Only graded levels get the delay suffix; for example, a mean delay of 35.46
                    // is formatted to one decimal place as 35.5.
                    if (audioSignalLevel != 6) {
                        audioDescription += "平均延迟 " + DecimalFormat("#.#").format(oneAvgStatistics.mAvgNetworkDelay) + " 毫秒。"
                    }
                }
            } else {
                audioDescription = "学生音频质量检测中。"
            }
        }
        if (videoState == 1) {
            videoDescription = "网络原因，视频质量比较差"
        } else if (videoState == 0) {
            videoDescription = "学生关闭了视频"
        } else {
            oneVideoStats = avgVideoStatistics()
            if (oneVideoStats != null) {
                val bitRateString = DecimalFormat("0.#").format(oneVideoStats.mAvgBitRate)
                videoDescription = if (oneVideoStats.mAvgVideoFps >= 4.0) {
                    "视频流畅. 传输速率 " + bitRateString + " K(bps)。"
                } else {
                    "视频有停顿. 传输速率 " + bitRateString + " K(bps)。"
                }
                // Any available average sets level 2; the fps test above changes only the wording.
                videoSignalLevel = 2
            } else {
                videoDescription = "学生视频质量检测中。"
            }
        }

        return SCNetworkStatsForPopover(networkState,
                networkStatsDescription, audioSignalLevel,
                audioDescription, videoSignalLevel, videoDescription)
    }

    /**
     * Appends and then trims from the front, so the list holds at most the newest five samples.
     */
    fun addNetworkQuality(networkQuality: SCNetworkQuality) {
        mArrayOfNetworkQty.add(networkQuality)
        if (mArrayOfNetworkQty.size > MAX_STATISTICS_COUNT) {
            mArrayOfNetworkQty.removeAt(0)
        }
    }

    /**
     * Sums only samples younger than OLDEST_RECORD_GAP, so the divisor is the count of fresh
     * samples, not the list size. Example: fresh Tx values 1, 2 and 4 give 7 / 3 ≈ 2.33. Returns
     * null when the list is empty or every sample is stale.
     */
    fun getAvgNetworkQuality(): SCAvgNetworkQuality? {
        val currentTime = System.currentTimeMillis()
        var totalTxQuality = 0
        var totalRxQuality = 0
        var count = 0
        for (i in 0 until mArrayOfNetworkQty.size) {
            val networkQuality = mArrayOfNetworkQty[i]
            val deltaTime = currentTime - networkQuality.mTimeStampRecord
            if (deltaTime < OLDEST_RECORD_GAP) {
                count++
                totalTxQuality += networkQuality.mTxQuality
                totalRxQuality += networkQuality.mRxQuality
            }
        }
        if (count == 0) {
            return null
        } else {
            val countFloat = count.toFloat()
            // Dividing the Int totals by a Float count keeps the fraction that integer division
            // would drop.
            val avgTxQuality = totalTxQuality / countFloat
            val avgRxQuality = totalRxQuality / countFloat
            return SCAvgNetworkQuality(avgTxQuality, avgRxQuality)
        }
    }

    fun addVideoStatistics(videoStatistics: SCVideoStatistics) {
        mArrayOfVideoStats.add(videoStatistics)
        if (mArrayOfVideoStats.size > MAX_STATISTICS_COUNT) {
            mArrayOfVideoStats.removeAt(0)
        }
    }

    /**
     * Uses the same freshness window and averaging as getAvgNetworkQuality, over received bit rate
     * and decoded output fps.
     */
    fun avgVideoStatistics(): SCAvgVideoStats? {
        val currentTime = System.currentTimeMillis()
        var totalFps = 0
        var totalBitRate = 0
        var count = 0

        for (i in 0 until mArrayOfVideoStats.size) {
            val videoStatistics = mArrayOfVideoStats[i]
            val deltaTime = currentTime - videoStatistics.mTimeStampRecord
            if (deltaTime < OLDEST_RECORD_GAP) {
                count++
                totalBitRate += videoStatistics.mReceivedBitRate
                totalFps += videoStatistics.mDecodedOutputFps
            }
        }

        if (count == 0) {
            return null
        } else {
            val countFloat = count.toFloat()
            val avgFps = totalFps / countFloat
            val avgBitRate = totalBitRate / countFloat
            return SCAvgVideoStats(avgFps, avgBitRate)
        }
    }

    /**
     * Uses the same bounded append as addNetworkQuality.
     */
    fun addAudioStaticstics(audioStatistics: SCAudioStatistics) {
        mArrayOfAudioStats.add(audioStatistics)
        if (mArrayOfAudioStats.size > MAX_STATISTICS_COUNT) {
            mArrayOfAudioStats.removeAt(0)
        }
    }

    /**
     * Averages quality, transport delay and jitter-buffer delay, dividing each by the same count
     * of fresh samples; returns null when none are fresh.
     */
    fun avgAudioStatistics(): SCAvgAudioStats? {
        val currentTime = System.currentTimeMillis()
        var totalQuality = 0
        var totalTransportDelay = 0
        var totalJitterDelay = 0
        var count = 0
        for (i in 0 until mArrayOfAudioStats.size) {
            val audioStatistics = mArrayOfAudioStats[i]
            val deltaTime = currentTime - audioStatistics.mTimeStampRecord
            if (deltaTime < OLDEST_RECORD_GAP) {
                count++
                totalQuality += audioStatistics.mQuality
                totalTransportDelay += audioStatistics.mNetworkTransportDelay
                totalJitterDelay += audioStatistics.mJitterBufferDelay
            }
        }

        if (count == 0) {
            return null
        } else {
            val countFloat = count.toFloat()
            val quality = totalQuality / countFloat
            val transportDelay = (totalTransportDelay / countFloat)
            val jitterDelay = totalJitterDelay / countFloat
            return SCAvgAudioStats(quality, transportDelay, jitterDelay)
        }
    }

}
