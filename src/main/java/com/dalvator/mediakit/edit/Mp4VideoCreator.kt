/*
 * Concatenates several MP4 files into one on a background HandlerThread. startProcess starts the
 * thread on first use and posts the work. startInner opens each file with MediaExtractor, adds
 * muxer tracks from the files read before both a video and an audio track exist, and copies video
 * then audio samples. It shifts timestamps by the running end time, then calls successFunc and
 * quits the thread.
 */
package com.dalvator.mediakit.edit

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread

import com.dalvator.mediakit.kotlinExt.getMime

import java.io.File
import java.nio.ByteBuffer
import kotlin.math.max

class Mp4VideoCreator(
    val videoList: ArrayList<File>,
    val outputFile: String,
    val successFunc: () -> Unit
) {

    /**
     * The thread is created with the object but only started on the first startProcess call.
     */
    private val workThread:HandlerThread= HandlerThread(Mp4VideoCreator::class.java.simpleName)
    private  var isWorkThreadStart:Boolean=false

    private lateinit var workHandler:Handler
    fun startProcess(){
        if (!isWorkThreadStart){
            workThread.start()
            workHandler=Handler(workThread.looper)
            isWorkThreadStart=true
        }
        // The work runs on workThread, so successFunc is invoked there, not on the caller's
        // thread.
        workHandler.post {
            startInner()
        }
    }

    // Appends the video and audio samples of every file into one MP4, shifting timestamps by the running duration
    private fun startInner() {
        // With zero or one file, success is reported and no output file is written.
        if (videoList.size<=1){
            successFunc()
            return
        }
        // Every sample is read into this 512,000-byte buffer at offset 0.
        val buffer= ByteBuffer.allocate(500 * 1024)
        val writeMuxer= MediaMuxer(outputFile,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
        // -1 means no muxer track of that kind has been added yet.
        var audioTrackIndex:Int=-1
        var videoTrackIndex:Int=-1

        // These extractor track indexes come from the file that supplied the formats and are
        // reused for every later file.
        var videoDataIndex=-1
        var audioDataIndex=-1
        var totalDuration=0L
        val bufferInfo= MediaCodec.BufferInfo()
        videoList.forEach { file ->
            val mediaExtractor= MediaExtractor()
            try {
                mediaExtractor.setDataSource(file.path)

            }catch (e:Exception){
                // An unreadable file is skipped and marked for deletion when the JVM exits.
                file.deleteOnExit()
                mediaExtractor.release()
                return@forEach
            }

            if (audioTrackIndex==-1||videoTrackIndex==-1){
                for( index in 0 until mediaExtractor.trackCount){
                    val format=mediaExtractor.getTrackFormat(index)
                    val mime=format.getMime()
                    // Each matching track overwrites the previous one, so with several video
                    // tracks the last one is used.
                    if (mime.startsWith("video/")){
                        videoTrackIndex=writeMuxer.addTrack(format)
                        videoDataIndex=index
                    }

                    if (format.getMime().startsWith("audio/")){
                        audioTrackIndex=writeMuxer.addTrack(format)
                        audioDataIndex=index
                    }

                }
                // MediaMuxer requires start after all addTrack calls and before any
                // writeSampleData.
                if (videoTrackIndex!=-1&&audioTrackIndex!=-1){
                    writeMuxer.start()
                }
            }
            mediaExtractor.selectTrack(videoDataIndex)
            while (true){
                val sampleSize=mediaExtractor.readSampleData(buffer,0)
                if (sampleSize<0){
                   break
                }else{
                    val presentationTimeUs=mediaExtractor.sampleTime
                    bufferInfo.flags=mediaExtractor.sampleFlags
                    // Time and flags are captured before advance moves to the next sample; the
                    // buffer keeps the data just read.
                    mediaExtractor.advance()
                    bufferInfo.size=sampleSize
                    bufferInfo.offset=0
                    // Example: if the previous file's latest timestamp was 9,966,000 µs, a sample
                    // at 0 here is written at 9,966,000 µs.
                    bufferInfo.presentationTimeUs=totalDuration+presentationTimeUs
                    writeMuxer.writeSampleData(videoTrackIndex,buffer,bufferInfo)
                }
            }
            // Keeps the last offset video timestamp so it can be compared with audio below.
            var lastPresentTime=bufferInfo.presentationTimeUs
            mediaExtractor.selectTrack(audioDataIndex)
            while (true){
                val sampleSize=mediaExtractor.readSampleData(buffer,0)
                if (sampleSize<0){
                    break
                }else{
                    val presentationTimeUs=mediaExtractor.sampleTime
                    bufferInfo.flags=mediaExtractor.sampleFlags
                    mediaExtractor.advance()
                    bufferInfo.size=sampleSize
                    bufferInfo.offset=0
                    bufferInfo.presentationTimeUs=totalDuration+presentationTimeUs
                    writeMuxer.writeSampleData(audioTrackIndex,buffer,bufferInfo)
                }
            }
            // The next file's offset is the later of the last audio and last video start times,
            // not their end times.
            lastPresentTime=max(bufferInfo.presentationTimeUs,lastPresentTime)
            totalDuration=lastPresentTime
            mediaExtractor.release()
        }
        // stop finalizes the MP4; the finally block releases the muxer even when an exception
        // escapes, in which case successFunc is not called.
        writeMuxer.stop()
        } finally {
            writeMuxer.release()
        }
        successFunc()
        // quitSafely lets already queued messages finish before the looper ends.
        workThread.quitSafely()
    }
}
