/*
 * Checks local media files for audio and video tracks and pulls out their audio. Each method first
 * checks that the file exists. It then reads the has-video and has-audio flags with a
 * MediaMetadataRetriever on the application context and picks a path from them.
 * extractFileWithMediaExtractor copies the audio track into an MPEG-4 file with MediaExtractor and
 * MediaMuxer, while extractFile hands the work to EpEditor's demuxer to write an MP3.
 * checkAudioFileAvailable compares durations, and the other methods report results through
 * callbacks instead of return values.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import VideoHandle.EpEditor
import VideoHandle.OnEditorListener
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import java.io.File
import java.nio.ByteBuffer

class SCVideoExtractor {

    /**
     * Calls back once with (hasVideo, hasAudio); a missing file or any exception from the
     * retriever gives (false, false).
     */
    fun checkVideoFile(filePath: String, callback: (Boolean, Boolean)->Unit) {

        val file = File(filePath)
        if(!file.exists()) {
            callback(false, false)
            return
        }

        val filePathUri = Uri.fromFile(file)
        val mRetriever = MediaMetadataRetriever()

        var hasVideo = false
        var hasAudio = false
        try {
            mRetriever.setDataSource(DalvaTorApplication.appContext, filePathUri)
            // The retriever returns the string "yes" when that kind of track is present; any other
            // value, null included, counts as absent.
            hasVideo = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes"
            hasAudio = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
            Logger.d("SCVideoExtractor check, ${filePath} , hasVideo: ${hasVideo}, hasAudio: ${hasAudio}")
        } catch (e: Exception) {
            Logger.d("SCVideoExtractor: check file exception : $e")
            callback(false, false)
            return
        } finally {
            mRetriever.release()
        }
        callback(hasVideo, hasAudio)
    }

    /**
     * Copies the first audio track into filePathOut as MPEG-4 and reports progress for each
     * sample. success receives (hasAudio, hasVideo), the reverse of checkVideoFile's order.
     * Video-only input succeeds with (false, true) and writes nothing. A missing file, input with
     * neither track, or any exception calls failure.
     */
    fun extractFileWithMediaExtractor(filePathIn: String, filePathOut: String, success: (Boolean, Boolean)->Unit, progress: (Float)->Unit, failure: ()->Unit) {

        val file = File(filePathIn)
        if(!file.exists()) {
            failure()
            return
        }

        val filePathUri = Uri.fromFile(file)
        val mRetriever = MediaMetadataRetriever()
        var mediaMuxer: MediaMuxer? = null
        var mediaExtractor: MediaExtractor? = null

        try {
            mRetriever.setDataSource(DalvaTorApplication.appContext, filePathUri)
            val hasVideo = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes"
            val hasAudio = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"

            mRetriever.release()
            Logger.d("SCVideoExtractor, extractFileWithMediaExtractor，${filePathIn} , hasVideo: ${hasVideo}, hasAudio: ${hasAudio}")

            if(hasAudio) {

                mediaMuxer = MediaMuxer(filePathOut, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

                mediaExtractor = MediaExtractor()
                mediaExtractor.setDataSource(filePathIn)
                val count = mediaExtractor.trackCount

                //声音轨道索引
                var audioIndex = -1
                var muxerTrackIndex = -1
                // Starts at 1 and is replaced by the audio track's duration in microseconds;
                // progress divides by it.
                var totalTime: Long = 1
                for (index in 0 until  count) {
                    val trackFormat = mediaExtractor.getTrackFormat(index)
                    //音频轨道
                    val mime = trackFormat.getString(MediaFormat.KEY_MIME)
                    // Only the first track whose MIME type contains "audio/" is selected and added
                    // to the muxer; later audio tracks are ignored.
                    if (mime.contains("audio/")) {
                        audioIndex = index
                        //添加到输出
                        mediaExtractor.selectTrack(audioIndex)

                        totalTime = trackFormat.getLong(MediaFormat.KEY_DURATION)

                        muxerTrackIndex = mediaMuxer.addTrack(trackFormat)
                        break
                    }
                }

                mediaMuxer.start()

                // No audio track was added, so both media objects are released and failure is
                // called.
                if (-1 == muxerTrackIndex) {
                    mediaExtractor.release()
                    mediaMuxer.release()
                    failure()
                    return
                }
                val bufferInfo = MediaCodec.BufferInfo()
                bufferInfo.presentationTimeUs = 0
                // The sample buffer holds 1024 * 100 = 102400 bytes and is reused for every
                // sample.
                val byteBufferMax1K = 1024 * 100
                val byteBuffer = ByteBuffer.allocate(byteBufferMax1K)
                while (true) {
                    val readSampleData = mediaExtractor.readSampleData(byteBuffer, 0)
                    // readSampleData returns a negative size once the selected track has no more
                    // samples, which ends the copy.
                    if (readSampleData < 0) {
                        break
                    }
                    bufferInfo.offset = 0
                    //读取总大小
                    bufferInfo.size = readSampleData
                    //开始时间
                    bufferInfo.presentationTimeUs = mediaExtractor.sampleTime
                    val sampleTime = bufferInfo.presentationTimeUs
                    mediaMuxer.writeSampleData(muxerTrackIndex, byteBuffer, bufferInfo)

                    // Progress is the sample time over the track duration, both in microseconds; a
                    // sample at 1,500,000 in a 3,000,000 track reports 0.5.
                    progress(1.0F * sampleTime / totalTime)

                    //跳转到下一帧
                    mediaExtractor.advance()
                }

                mediaExtractor.release()
                mediaMuxer.stop()
                mediaMuxer.release()

                success(hasAudio, hasVideo)

            } else if(hasVideo && !hasAudio) {
                success(false, true)
            } else {
                failure()
            }
        } catch (e: Exception) {
            Logger.d("SCVideoExtractor: check file exception : $e")
            mRetriever.release()
            // Releases whatever was created before the exception; the extractor and muxer are
            // still null if it was thrown before they were made.
            mediaExtractor?.release()
            mediaMuxer?.release()
            failure()
        }
    }

    /**
     * Returns true only when both files can be read and their durations differ by less than 1000
     * milliseconds. A missing audio file, an unreadable file or a missing duration gives false.
     */
    fun checkAudioFileAvailable(videoPath: String, audioPath: String): Boolean {

        val videoFile = File(videoPath)
        val audioFile = File(audioPath)
        if(!audioFile.exists()) {
            return false
        }

        val videoPathUri = Uri.fromFile(videoFile)
        val mVideoRetriever = MediaMetadataRetriever()//视频

        val audioPathUri = Uri.fromFile(audioFile)
        val mAudioRetriever = MediaMetadataRetriever()//音频

        var isAvailable = false
        try {
            mVideoRetriever.setDataSource(DalvaTorApplication.appContext, videoPathUri)
            val duration = mVideoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val videoDuration = Integer.parseInt(duration)

            mAudioRetriever.setDataSource(DalvaTorApplication.appContext, audioPathUri)
            val audioDuration = mAudioRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val audioDurationI = Integer.parseInt(audioDuration)

            // Durations are in milliseconds. A 60000 video with a 59200 audio differs by 800 and
            // passes, while 61000 against 59900 differs by 1100 and fails.
            val time = kotlin.math.abs(audioDurationI - videoDuration)
            if(time < 1000) { //声音和视频长度差距小于1秒
                isAvailable = true
            }

            mVideoRetriever.release()
            mAudioRetriever.release()
        } catch (e: Exception) {
            Logger.d("SCVideoExtractor: check file exception : $e")
            mVideoRetriever.release()
            mAudioRetriever.release()
        }

        return isAvailable
    }

    /**
     * Uses the same track checks as extractFileWithMediaExtractor, but any input with audio is
     * demuxed by EpEditor to an MP3 at filePathOut. Progress, success and failure arrive through
     * its listener. Video-only input succeeds at once with (false, true), and input with no tracks
     * calls failure.
     */
    fun extractFile(filePathIn: String, filePathOut: String, success: (Boolean, Boolean)->Unit, progress: (Float)->Unit, failure: ()->Unit) {

        val file = File(filePathIn)
        if(!file.exists()) {
            failure()
            return
        }

        val filePathUri = Uri.fromFile(file)
        val mRetriever = MediaMetadataRetriever()

        try {
            mRetriever.setDataSource(DalvaTorApplication.appContext, filePathUri)
            val hasVideo = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes"
            val hasAudio = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
            Logger.d("SCVideoExtractor, extractFile，${filePathIn} , hasVideo: ${hasVideo}, hasAudio: ${hasAudio}")
            mRetriever.release()

            // Forwards EpEditor's events to the caller's callbacks; success again receives
            // (hasAudio, hasVideo).
            val aEpListener = object : OnEditorListener {
                override fun onFailure() {
                    failure()
                }

                override fun onProgress(progress1: Float) {
                    progress(progress1)
                }

                override fun onSuccess() {
                    success(hasAudio, hasVideo)
                }
            }

            // Both branches with audio make the same demux call, so whether the input has video
            // does not change the MP3 output.
            if (hasVideo && hasAudio) {
                EpEditor.demuxer(filePathIn, filePathOut, EpEditor.Format.MP3, aEpListener)
            } else if(hasAudio && !hasVideo) {
                EpEditor.demuxer(filePathIn, filePathOut, EpEditor.Format.MP3, aEpListener)
            } else if(hasVideo && !hasAudio) {
                success(false, true)
            } else {
                failure()
            }
        } catch (e: Exception) {
            Logger.d("SCVideoExtractor: check file exception : $e")
            mRetriever.release()
            failure()
        }
    }
}
