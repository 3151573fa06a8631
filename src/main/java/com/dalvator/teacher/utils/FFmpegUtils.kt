/*
 * Turns a local CSV list of video clips into an ffconcat version 1.0 script for FFmpeg. Each row
 * of url,start,end becomes a file line and a duration line, and the file line prefers a downloaded
 * copy over the remote address. updateConcatFile picks the CSV and output files for a remote CSV
 * address, runs the conversion, then reports the output path.
 */
package com.dalvator.teacher.utils

import com.dalvator.common.utils.Logger

import java.io.File

import kotlin.math.roundToInt

object FFmpegUtils {

        /**
         * 将本地的CSV文件转换为合并文件
         * @param baseUrl video的基础地址
         * action 传入 VideoUrl和VideoDuration， 和这个video对应的存储路径
         */
        fun convertCsvToConcat(
            remoteUrl: String,
            csvFile: File,
            baseUrl: String,
            concatFile: File,
            action:(videoUrl:String,duration: Float,videoFile:File)->Unit)
        {
            Logger.d("chenyi 开始将本地的csv文件读取")
            val list = mutableListOf<String>()
            csvFile.bufferedReader().use { reader->
                list.add("ffconcat version 1.0")
                reader.lineSequence().forEach {
                    // Each row needs at least three comma-separated fields, with numeric start and
                    // end. A short or blank row throws an index error and a non-numeric one throws
                    // NumberFormatException, which ends the whole conversion.
                    val split = it.split(",")
                    val videoUrl = split[0]
                    val startSeconds = split[1]
                    val endSeconds = split[2]
                    // Relative addresses are joined to baseUrl by plain concatenation, so baseUrl
                    // must supply any separator.
                    val finalUrl = if(!videoUrl.startsWith("http")){
                        baseUrl +videoUrl
                    }else{
                        videoUrl
                    }
                    // Rounds the clip length to two decimals. For example, start 1.5 and end 4.237
                    // give 2.737; times 100 is 273.7, rounded to 274, and divided by 100 gives
                    // 2.74.
                    val duration = ((endSeconds.toFloat() - startSeconds.toFloat())*100).roundToInt().div(
                        100f
                    )

                    val videoDownloadFile = FileUtils.getVideoDownloadFile(finalUrl)
                    if(videoDownloadFile.exists()){
                        list.add("file 'file://$videoDownloadFile'")
                    }else{
                        list.add("file '$finalUrl'")
                    }
                    list.add("duration $duration")
                    action(finalUrl,duration,videoDownloadFile)
                }
            }
            if(list.isNotEmpty()){
                concatFile.bufferedWriter().use {
                    // Lines are joined with newlines, and the last line gets no trailing newline.
                    list.forEachIndexed { index, content ->
                        it.write(content)
                        if(index!=list.lastIndex){
                            it.newLine()
                        }
                    }
                    it.flush()
                }
            }
        }

        /**
         * 更新ConcatVideoSummary：将csvRemoteUrl对应的本地CSV文件转换为concat文件
         * @param csvRemoteUrl 远程csv文件地址
         * action 回调concat文件的路径
         */
        fun updateConcatFile(
            csvRemoteUrl:String,
            baseUrl:String,
            action:(concatFilePath:String)->Unit
        ){
            val csvVideoSummaryFile = FileUtils.getCsvVideoSummaryFile(csvRemoteUrl)
            val concatVideoSummaryFile = FileUtils.getConcatVideoSummaryFile(csvRemoteUrl)
            convertCsvToConcat(
                csvRemoteUrl,
                csvVideoSummaryFile,
                baseUrl,
                concatVideoSummaryFile
            ) {
                videoUrl, duration,videoFile->

            }
            // Runs only after the concat file has been written. If the CSV is missing or a row
            // fails, the exception escapes before this call.
            action(concatVideoSummaryFile.absolutePath)
        }
}
