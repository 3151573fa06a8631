/*
 * Holds the state of one video edit: the source clips, slice counts, trim indexes and paths, and
 * the clip times. Its methods derive two working folders under fileParentPath. The clip folder
 * keeps its contents, while the frame folder is emptied each time it is requested, and clearCashe
 * removes both.
 */
package com.dalvator.teacher.modules.tool.video

import com.dalvator.teacher.utils.FileUtils
import java.io.File

/**
 *    desc   :视频编辑的bean
 */
class VideoEditBean(

    //视频文件的父目录(存放分割时间切片)
    var fileParentPath: String = "",

    //视频文件集合
    var videoFileList: ArrayList<VideoFileBean> = arrayListOf(),

    //总的切片数
    var allFrameCounut: Int = 0,

    //间隔时间
    var betweenDuration: Int = 0,

    //视频剪辑后的路径
    var videoCutAfterPath: String? = null,

    var duration: Long = 0,

    var previewImagePagePosition: Long? = null,

    var frameList: ArrayList<String>? = null,

    var durationStr: String = "00:00",


    /**开始剪辑时间*/
    var startClipTime: Long = 0,


    /**切除开头视频索引*/
    var cutHeadVideoIndex: Int = 0,

    /**切除结尾视频索引*/
    var cutEndVideoIndex: Int = 0,

    /**切除开头视频路径*/
    var cutHeadVidePath: String? = null,

    /**切除结尾视频路径*/
    var cutEndVideoPath: String? = null,


    var endClipTime: Long = 0

) {
    //得到剪辑后的目录
    fun getClipVideoDirFile(): File {
        // For example, fileParentPath "/a/b" gives "/a/b/clip", and an existing folder is reused
        // along with its contents.
        var clipDir = File(fileParentPath + "/" + "clip")
        if (!clipDir.exists()) {
            clipDir.mkdirs()
        }
        return clipDir
    }

    //得到切片目录
    fun getNewFrameDirFile(): File {
        var frameFile = File(fileParentPath + "/" + "frame")

        // Deleting and then recreating gives every caller an empty frame folder, so old slices
        // never mix with new ones.
        if (frameFile.exists()) {
            FileUtils.deleteLocalFile(frameFile.absolutePath)
        }
        frameFile.mkdirs()

        return frameFile
    }

    fun clearCashe() {
        // Each getter creates its folder before handing it to deleteLocalFile, and the frame
        // getter also clears it first.
        FileUtils.deleteLocalFile(getClipVideoDirFile())
        FileUtils.deleteLocalFile(getNewFrameDirFile())
    }

}
