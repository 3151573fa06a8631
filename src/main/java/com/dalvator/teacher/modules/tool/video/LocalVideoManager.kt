/*
 * Manages recordings kept on disk. Live-class recordings sit in a per-user store and are grouped
 * into one subdirectory per course and schedule pair, both taken from the file name.
 * Recorded-course segments are merged from a temp directory into timestamp-named store
 * directories. Loose live files are moved into their schedule directory first, then the store is
 * pruned to its most recently modified entries and listed by one file per directory. Course names
 * are held in a lazily loaded map that is saved as JSON through KV. Segment merging runs on a
 * background thread, and moves and cleanups are posted to the main looper.
 */
package com.dalvator.teacher.modules.tool.video

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.biivii.android.logger.Logger
import com.google.gson.Gson
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.toJson
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.VideoUtil
import java.io.File

object LocalVideoManager {

    /**
     * Number of store entries kept by deleteUselessLiveVideo; MAX_SHOW_COURSE_VIDEO_SIZE caps how
     * many directories getLocalLiveVideoDir returns.
     */
    const val MAX_STORE_COURSE_VIDEO_SIZE = 5
    const val MAX_SHOW_COURSE_VIDEO_SIZE = 5

    /**
     * Moves each loose file in the live store into its schedule subdirectory. Subdirectories are
     * skipped, and files whose names give no directory stay where they are.
     */
    fun composeLocalLiveVideo() {
        val liveDir = getLiveRecordStoreDir()
        for (file in liveDir.listFiles()) {
            if (file.isFile) {
                 getScheduleStoreDirFile(file)?.let { FileUtils.moveFile(file.absolutePath, "${it.absolutePath}/${file.name}") }
            }
        }
    }

    // File names look like "<prefix>_<courseId>_<scheduleId>_..."; videos are grouped per course schedule
    fun getScheduleStoreDirFile(file: File): File? {
        var storeDirFile:File?=null
        val list = file.name.split("_")
        // The name must split into more than three parts. For "v_12_34_9.mp4" the parts are v, 12,
        // 34 and 9.mp4, giving the directory "12_34" inside the live store, which is created if
        // missing. Otherwise null is returned and callers skip the file.
        if (list.size > 3) {
            val dirName = list[1] + "_" + list[2]
            storeDirFile = File(getLiveRecordStoreDir(), dirName)
            if (!storeDirFile.exists()) {
                storeDirFile.mkdirs()
            }
        }
        return storeDirFile
    }

    /**
     * Copies the file into its schedule directory and leaves the original in place, unlike
     * composeLocalLiveVideo, which moves it.
     */
    fun copyLiveVideoToLocal(file: File) {
        val dirFile = getScheduleStoreDirFile(file)
        dirFile?.let {
            FileUtils.copyFile(file.absolutePath, "${it.absolutePath}/${file.name}")
        }
    }

    /**
     * Path is per logged-in user and is created on every call, so callers can list it right away.
     */
    fun getLiveRecordStoreDir():File{
        return File("${FileUtils.getSuperCoachingDir().absolutePath}/live_record_store/${LoginManager.getUserId()}").let {
            if (!it.exists()) {
                it.mkdirs()
            }
            it
        }
    }

    /**
     * Deletes each child of the current user's store but keeps the store directory itself. It then
     * deletes the temp directory, which is shared by all users.
     */
    fun deleteAllLiveRecordVideo() {
          getLiveRecordStoreDir()?.let {
              if (it.exists() && it.isDirectory) {
                  val files = it.listFiles()
                  files?.forEach {
                      FileUtils.deleteLocalFile(it)
                  }
              }
          }
          // getTempLiveRecordStoreDir creates the temp directory if it is missing, just before it
          // is deleted.
          FileUtils.deleteLocalFile(getTempLiveRecordStoreDir())
    }

    /**
     * Sits beside the per-user directories under live_record_store and is not tied to a user id.
     */
    fun getTempLiveRecordStoreDir(): File {
       return File("${FileUtils.getSuperCoachingDir().absolutePath}/live_record_store/temp").let {
           if (!it.exists()) {
               it.mkdirs()
           }
           it
       }
    }

    /**
     * Only the first entry listFiles returns in each directory is checked. Underscores on both
     * sides of the ids stop partial matches: "_15_7_" does not contain "_5_7_". Returns null when
     * either id is null or empty, or when nothing matches.
     */
    fun getLocalLiveDirFile(courseId: String?, courseScheduleId: String?):File?{
        var localDirFile:File?=null
        if(!courseId.isNullOrEmpty() && !courseScheduleId.isNullOrEmpty()){
            val dirs = getLiveRecordStoreDir().listFiles()
            for (dir in dirs) {
                if (dir.isDirectory) {
                    val files = dir.listFiles().toList()
                    if(files.isNotEmpty()) {
                        if(files.first().name.contains("_${courseId}_${courseScheduleId}_")) {
                            localDirFile = dir
                            break
                        }
                    }
                }
            }
        }
        return localDirFile
    }

    /**
     * Gathers loose files first, then keeps the five most recently modified store entries. With 8
     * entries sorted oldest first and then reversed, indices 5 to 7, the three oldest, are
     * deleted. Any exception during sorting or deleting is swallowed.
     */
    fun deleteUselessLiveVideo(){
        composeLocalLiveVideo()
        val fileList = getLiveRecordStoreDir().listFiles().toMutableList()
        val fileCount = fileList.size
        if (fileCount <= 5)
            return
        try {
            fileList.sortBy { it.lastModified() }
            // asReversed is a newest-first view over the sorted list, not a copy.
            val reverseFileList = fileList.asReversed()
            if (reverseFileList.size > MAX_STORE_COURSE_VIDEO_SIZE) {
                for (index in MAX_STORE_COURSE_VIDEO_SIZE until reverseFileList.size) {
                    val file = reverseFileList[index]
                    FileUtils.deleteLocalFile(file)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Sorts entries by the lastModified time of the last non-directory child listed, or by the
     * entry's own time if it has none. The order is newest first, and at most five are kept.
     * Returns the first listed file of each non-empty directory, so loose top-level files never
     * appear. If sorting fails, the error is logged and the listing order is used.
     */
    fun getLocalLiveVideoDir():List<File> {
        val fileList = getLiveRecordStoreDir().listFiles().toMutableList()
        val sortFileList = try {
            fileList.sortBy {
                val endFile = it.listFiles()?.lastOrNull { childFile ->  !childFile.isDirectory }
                endFile?.lastModified()?:it.lastModified()
            }
            fileList.asReversed()
        } catch (e: Exception) {
            Logger.e("sort  error, ${e.message}")
            fileList
        }
        val topFiles = if (sortFileList.size > MAX_SHOW_COURSE_VIDEO_SIZE) {
            sortFileList.subList(0, MAX_SHOW_COURSE_VIDEO_SIZE)
        } else {
            sortFileList
        }
       val result = ArrayList<File>()
       topFiles.forEach {
          if (it.isDirectory) {
              val videos = it.listFiles().toList()
              if (videos.isNotEmpty()) {
                  result.add(videos[0])
              }
          }
       }
       return result
    }

    /**
     * Adds up the duration metadata, in milliseconds, of files in the "live" record save directory
     * whose names carry both ids. One retriever is reused for all of them. For 90500 ms, 90
     * seconds go to TimeUtils.secondToString after a fixed prefix. Returns null when no file
     * matches or the total is 1000 ms or less.
     */
    fun getCurrCourseNeedUploadVideoDurationStr(courseId: String?, courseScheduleId: String?):String?{
        var durationStr:String?=null
        val videos = FileUtils.getRecordSaveDir("live").listFiles().toList()
                .filter { it.name.contains("_${courseId}_${courseScheduleId}_") }
        if (videos.isNotEmpty()) {
            val retriever = MediaMetadataRetriever()
            var totalDuration = 0L
            videos.forEach {
                retriever.setDataSource(DalvaTorApplication.appContext, Uri.fromFile(it))
                // A missing or unparsable duration counts as 0.
                totalDuration += retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.myToLong(0)?:0L
            }
            retriever.release()
            if (totalDuration > 1000) {
                durationStr = "待上传${TimeUtils.secondToString(totalDuration / 1000)}"
            }
        }
        return durationStr
    }

    /**
     * Shared by saveCourseName and getCourseName; null means it has not been loaded from KV yet.
     */
    private var courseMap: HashMap<String, String>? =null

    const val KEY_COURSE_NAME = "KEY_COURSE_NAME"

    /**
     * On first use, JSON that fails to parse or gives an empty map is replaced by a new empty map.
     * Each call then stores the name, replacing any earlier name for the same prefix, and writes
     * the whole map back to KV.
     */
    fun saveCourseName(namePrefix: String, courseName: String) {
        if(courseMap==null){
            val json = KV.get(KEY_COURSE_NAME,"")
            if(json.isNotEmpty()){
                courseMap = try {
                    Gson().fromJson(json,HashMap::class.java) as HashMap<String, String>
                }catch (e:Exception){
                    null
                }
                if(courseMap==null || courseMap!!.isEmpty()){
                    courseMap = HashMap<String, String>()
                }
            }else{
                courseMap = HashMap()
            }
        }
        courseMap!!.put(namePrefix,courseName)
        KV.set(KEY_COURSE_NAME,courseMap!!.toJson())

    }

    /**
     * Loads the map the same way as saveCourseName and returns null for an unknown id.
     */
    fun getCourseName(id: String):String?{
        if(courseMap==null){
            val json = KV.get(KEY_COURSE_NAME,"")
            if(json.isNotEmpty()){
                courseMap = try {
                    Gson().fromJson(json,HashMap::class.java) as HashMap<String, String>
                }catch (e:Exception){
                    null
                }
                if(courseMap==null || courseMap!!.isEmpty()){
                    courseMap = HashMap<String, String>()
                }
            }else{
                courseMap = HashMap()
            }
        }
        return courseMap!![id]
    }

    /**
     * On a new thread, each segment directory in the temp dir loses its invalid videos. If the
     * directory is then empty, it is deleted. Otherwise a fresh store file is made: a single
     * segment is moved there, and several are sorted and merged by VideoCreator.
     */
    fun composeLocalRecordCourseVideo(){
        Thread {
            val childDir = FileUtils.getRecordCourseSaveTempDir()
            val list = childDir.listFiles()
            if(list.isEmpty()){
                return@Thread
            }
            val listData = childDir.listFiles()
            listData?.forEach {
                   var tempChildList = it.listFiles()
                   tempChildList.forEach {
                       if (!VideoUtil.checkVideoIsValid(it)) {
                           FileUtils.deleteLocalFile(it)
                       }
                   }
                   tempChildList = it.listFiles()
                   if (tempChildList.isEmpty()) {
                       FileUtils.deleteLocalFile(it)
                   }else{
                       // The output path gets a new store directory on every call, before the
                       // merge result is known.
                       val resultFile = getRecordCourseSaveStoreFile("示例学校微课视频.mp4")
                       if (tempChildList.size ==1) {
                           // The move and the directory delete run on the main thread one second
                           // later, after the background loop has finished.
                           Handler(Looper.getMainLooper()).postDelayed(Runnable {
                               FileUtils.moveFile(tempChildList[0].absolutePath,resultFile.absolutePath)
                               FileUtils.deleteLocalFile(it)
                           },1000)
                       }else{
                           // Order the recorded segments by the timestamp part of their names
                           tempChildList.sortBy {
                               // Sort key: "a_b_c_123_x.mp4" gives "123" from part 3;
                               // "a_b_c_123.mp4" gives part 3 without its extension; shorter names
                               // use the text after the last underscore. Values that fail to parse
                               // sort as 0.
                               val fileNameParts = it.name.split("_")
                               if(fileNameParts.size>4) {
                                   fileNameParts[3].myToLong(0)
                               }else if(fileNameParts.size==4){
                                   fileNameParts[3].substringBeforeLast(".").myToLong(0)
                               }else {
                                   it.name.substringBeforeLast(".").substringAfterLast("_").myToLong(0)
                               }
                           }
                           val turnTempChildLists = arrayListOf<File>()
                           tempChildList.forEach {
                               turnTempChildLists.add(it)
                           }
                               val metaData =
                                   VideoUtil.getSimpleMetadata(
                                       DalvaTorApplication.appContext,
                                       Uri.fromFile(turnTempChildLists.first())
                                   )
                               // Width and height come from the earliest segment, with 15 as the
                               // third argument. The option stays null when that segment's
                               // metadata cannot be read.
                               var outputOption:VideoCreator.OutputOption?=null
                               if (metaData != null) {
                                   outputOption = VideoCreator.OutputOption(metaData.width, metaData.height, 15)
                               }
                               VideoCreator(
                                   turnTempChildLists,
                                   resultFile.absolutePath,
                                   outputOption,
                                   object : VideoCreator.EditorListener {
                                       override fun onSuccess() {
                                           Logger.d("composeLocalRecordCourseVideo : VideoCreator success")
                                           Handler(Looper.getMainLooper()).postDelayed(Runnable {
                                               // it here is the segment directory from the outer
                                               // loop, so the source segments are removed one
                                               // second after a successful merge.
                                               FileUtils.deleteLocalFile(it)
                                           },1000)
                                       }
                                       override fun onFailure() {
                                           Handler(Looper.getMainLooper()).post(Runnable {
                                               // Removes the partly written output. Its timestamp
                                               // directory is left in the store.
                                               FileUtils.deleteLocalFile(resultFile)
                                           })
                                           Logger.d("composeLocalRecordCourseVideo : VideoCreator fail")
                                       }
                                       override fun onProgress(progress: Float) {

                                       }
                                   }).startProcess()

                       }
                   }
               }
        }.start()
    }


    /**
     * For each store directory, its first listed child is returned if valid; if the directory is
     * empty or that child is invalid, the whole directory is deleted. Loose files are kept if
     * valid and deleted if not. The result is ordered newest first by lastModified.
     */
    fun getRecordCourseStoreVideoList():List<File>{
        val resultVideoList = arrayListOf<File>()
         FileUtils.getRecordCourseSaveStoreDir().listFiles().forEach {
             if(it.isDirectory){
                 val childList = it.listFiles()
                 if(childList.isEmpty()){
                     FileUtils.deleteLocalFile(it)
                 }else{
                     if (!VideoUtil.checkVideoIsValid(childList.get(0))) {
                         FileUtils.deleteLocalFile(it)
                     }else{
                         resultVideoList.add(childList.get(0))
                     }
                 }
             }else{
                 if (!VideoUtil.checkVideoIsValid(it)) {
                     FileUtils.deleteLocalFile(it)
                 }else{
                     resultVideoList.add(it)
                 }
             }
        }

        if(resultVideoList.size > 1){
            resultVideoList.sortByDescending { it.lastModified() }
        }
        return resultVideoList
    }

    fun getRecordCourseSaveStoreFile(fileName:String):File{
       // Each call gets a directory not yet in use, named by a time in milliseconds.
       var dirTime = System.currentTimeMillis()
       var subFile =  File(FileUtils.getRecordCourseSaveStoreDir(), dirTime.toString())
        // If directory 5000 already exists, 5001 is tried, and so on until a free name is found.
        while(subFile.exists()){
            dirTime++
            subFile = File(FileUtils.getRecordCourseSaveStoreDir(), dirTime.toString())
        }
        subFile.mkdirs()
       // Only the directory is created; the returned file does not exist until something writes to
       // it.
       return File(subFile,fileName)
    }

}
