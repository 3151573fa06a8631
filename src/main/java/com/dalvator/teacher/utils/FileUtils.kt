/*
 * Builds the app's on-device folder layout and runs the file operations that use it, all inside
 * one singleton. Most getters resolve a path under one of two roots and create any missing folders
 * as a side effect. The first root is a fixed folder in external storage. The second is the path
 * stored by initCacheFile, which has to be called before the getters built on getSuperCoachingDir.
 * Cached resources, videos and homework images are keyed by md5() of a URL or path and split into
 * three two-character folder levels. The remaining methods hash, zip, copy, move, delete and save
 * bitmaps, images and videos, including publishing them to the gallery through MediaStore, with a
 * pending-row path from Android Q.
 */
package com.dalvator.teacher.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.dalvator.common.core.base.DeviceInfo
import com.dalvator.common.extensions.md5
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.data.LoginManager
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.copyTo
import org.joda.time.DateTime

object FileUtils {

    /**
     * Uppercase digit table for toHexString: each byte becomes two characters, indexed by its high
     * and low nibble.
     */
    private val hexCode = "0123456789ABCDEF".toCharArray()

    /**
     * Root for the resource, image, temp and live-log folders; it holds whatever initCacheFile
     * last stored.
     */
    private var mParentCacheDir = ""

    /**
     * Returns the sharded folder that holds the url's resource; going through
     * getResourcePathFromKey also creates that folder.
     */
    fun getResourceDirFromUrl(url: String): File = File(getResourcePathFromKey(url.md5())).parentFile

    /**
     * Maps a key to Resource/k[0..2]/k[2..4]/k[4..6]/key, so key "a1b2c3ff" ends in
     * Resource/a1/b2/c3/a1b2c3ff. Keys shorter than six characters make substring throw. Only the
     * parent folders are created; the file is left for the caller to write.
     */
    fun getResourcePathFromKey(key: String): String {
        val file = File(getResourceDir(), "${key.substring(0, 2)}/${key.substring(2, 4)}/${key.substring(4, 6)}/$key")
        if (!file.exists()) {
            file.parentFile.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * Resource sits under the initCacheFile root; mkdirs also creates that root if it is missing.
     */
    fun getResourceDir(): File {
        val file = File(getSuperCoachingDir(), "Resource")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * Fixed app folder directly under the external storage root; mkdir creates only this single
     * level.
     */
    fun getExternalStorageParentFile(): File {
        val cacheFile = Environment.getExternalStorageDirectory()
        val parentPath = "${cacheFile.absolutePath}/51Teacher"
        val parentFile = File(parentPath)
        if (!parentFile.exists()) {
            parentFile.mkdir()
        }
        return parentFile
    }

    /**
     * Returns the path string of the xlog folder under the external app folder; getLogPath builds
     * both its log and its zip names here.
     */
    fun getLoggerDir(): String = File(getExternalStorageParentFile(),"xlog").let {
        if (!it.exists()) {
            it.mkdirs()
        }
        it.path
    }
    /**
     * Same pattern as getLoggerDir, for a testMic folder.
     */
    fun getTestMicDir(): String = File(getExternalStorageParentFile(),"testMic").let {
        if (!it.exists()) {
            it.mkdirs()
        }
        it.path
    }

    /**
     * day defaults to the current date as yyyyMMdd, computed on each call. When no xlog exists for
     * that day, the missing .xlog path is returned as is. Otherwise any earlier <day>.zip is
     * removed so zip writes a fresh archive holding only that log. The zip path is returned
     * whether or not zip reported success.
     */
    fun getLogPath(day: String = DateTime().toString("yyyyMMdd")): File {
        val xlog = File(getLoggerDir(), "xlog_$day.xlog")
        if (!xlog.exists()) {
            return xlog
        }else{
            val zip = File(getLoggerDir(),"$day.zip")
            if(zip.exists()){
                zip.delete()
            }
            zip(listOf(xlog.absolutePath),zip.absolutePath)
            return  zip
        }
    }

    /**
     * Internal-cache counterpart of getExternalStorageParentFile, using the same folder name under
     * context.cacheDir; it does not depend on the initCacheFile root.
     */
    fun getInternalStorageParentFile(context: Context): File {
        val cacheFile = context.cacheDir
        val parentPath = "${cacheFile.absolutePath}/51Teacher"
        val parentFile = File(parentPath)
        if (!parentFile.exists()) {
            parentFile.mkdir()
        }
        return parentFile
    }

    /**
     * Wraps the path set by initCacheFile. mkdir creates only the last level, so the directory
     * appears here only if its parent already exists; getters that call mkdirs on a subfolder
     * create the whole chain anyway.
     */
    fun getSuperCoachingDir(): File {
        val file = File(this.mParentCacheDir)
        if (!file.exists()) {
            file.mkdir()
        }
        return file
    }

    /**
     * img subfolder of the initCacheFile root, where getCompressPath places its files.
     */
    fun getImageParentFile(): File {
        val superCoachingDir = getSuperCoachingDir()
        val file = File("${superCoachingDir.absolutePath}/img")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * Names the file after encode(path), so the same source path always maps to the same file
     * under img. createNewFile leaves an existing file untouched and returns false rather than
     * throwing, so repeated calls return the same path; otherwise an empty placeholder is created.
     */
    fun getCompressPath(path: String): String {
        val type = encode(path)
        return "${getImageParentFile()}/$type".also {
            File(it).createNewFile()
        }
    }

    /**
     * Only stores the string and creates no directory; the root folder appears on the first getter
     * that builds on it.
     */
    fun initCacheFile(parentPath: String) {
        this.mParentCacheDir = parentPath
    }

    /**
     * Parent folders of the archive are created before the empty-input check, so even a false
     * result can leave new folders. Each entry is named by the text after the last '/': /a/x.log
     * and /b/x.log would both become x.log, which makes putNextEntry throw and the method return
     * false. Any exception while adding files also gives false.
     */
    fun zip(files:List<String>,zipFilePath:String):Boolean{
        Logger.d("--> zip(String[] files=$files, String zipFilePath=$zipFilePath)")
        val zipFilePathFile = File(zipFilePath)
        val parentFile = zipFilePathFile.parentFile
        if(!parentFile.exists()){
            parentFile.mkdirs()
        }
        if ( files.isEmpty() || zipFilePath.isEmpty()) {
            return false
        }

        var out: ZipOutputStream? = null

        var origin: BufferedInputStream? = null
        var dest: FileOutputStream? = null
        try {
            dest = FileOutputStream(zipFilePath)
            out = ZipOutputStream(BufferedOutputStream(dest))
            // Copy buffer; read returns up to 1024 bytes per call and -1 at end of file, which
            // ends the loop.
            val data = ByteArray(1024)

            for (file in files) {
                Logger.d("Adding: $file")
                val i = file.lastIndexOf("/")
                val filename = file.substring(i + 1)
                val entry = ZipEntry(filename)

                out.putNextEntry(entry)
                val fi = FileInputStream(file)
                origin = BufferedInputStream(fi)

                var count: Int = origin.read(data, 0, 1024)
                while (count != -1) {
                    out.write(data, 0, count)
                    count = origin.read(data, 0, 1024)
                }
                // Each source is closed before the next entry starts; origin is closed again in
                // finally for the case where a read throws midway.
                origin.close()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("zip exception: $e")
            return false
        } finally {
            try {
                // Closing the ZipOutputStream writes the archive's central directory and closes
                // the buffered and file streams beneath it; without this step the archive cannot
                // be read.
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                origin?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return true
    }

    /**
     * Returns a File in the Sounds folder under the external app folder; only the folder is
     * created, not the file.
     */
    fun getRecordVoiceFile(fileName: String): File {
        val file = File(getExternalStorageParentFile(), "Sounds")
        if (!file.exists()) {
            file.mkdirs()
        }
        return File(file, fileName)
    }

    /**
     * Same layout as getResourcePathFromKey(url.md5()), returned as a File.
     * copyLocalFileToResourceUrl and saveBitmapToResource rely on this path matching the one the
     * key-based getters produce.
     */
    fun getResourceFileFromUrl(url: String): File {
        val md5Key = url.md5()
        val parentFile = File(getResourceDir(), "${md5Key.substring(0, 2)}/${md5Key.substring(2, 4)}/${md5Key.substring(4, 6)}/$md5Key")
        if (!parentFile.exists()) {
            parentFile.parentFile.mkdirs()
        }
        return parentFile
    }

    /**
     * Returns the MD5 as uppercase hex via toHexString, or an empty string for null, missing or
     * unreadable files, so the result cannot tell those three cases apart.
     */
    fun getFileMd5(file: File?): String {
        if (file == null) {
            return ""
        }
        if (!file.exists()) {
            return ""
        }
        return try {
            FileInputStream(file).use { fis ->
                val md = MessageDigest.getInstance("MD5")
                // Reads in 8 KiB chunks, so large files are hashed without loading them whole;
                // read returns -1 at end, which stops the loop.
                var buffer = ByteArray(8*1024)
                var read = fis.read(buffer)
                while (read > 0) {
                    md.update(buffer, 0, read)
                    read = fis.read(buffer)
                }
                toHexString(md.digest())
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * apk folder under the external app folder, created on demand.
     */
    fun getApkLocalPath(): File {
        val parentApkFile = File(getExternalStorageParentFile(), "apk")
        if (!parentApkFile.exists()) {
            parentApkFile.mkdirs()
        }
        return parentApkFile
    }
    /**
     * Download folder that getMyMaterialDownloadPath joins names onto.
     */
    fun getMyMaterialDownloadFile():File{
        val parentDir = File(getExternalStorageParentFile(), "Download")
        if (!parentDir.exists()) {
            parentDir.mkdirs()
        }
        return parentDir
    }

    /**
     * Joins the name onto the Download folder as given; a fileName containing '/' points into
     * subfolders that are not created here.
     */
    fun getMyMaterialDownloadPath(fileName:String): String {
        return "${getMyMaterialDownloadFile().absolutePath}/$fileName"
    }

    /**
     * oldFileName is replaced wherever it occurs in filePath, not only in the last path segment,
     * and the file is moved to the resulting path. A true result only says the name was found; the
     * outcome of renameTo is not checked.
     */
    fun renameFile(filePath: String ,oldFileName: String, newFileName: String):Boolean{
        val file = File(filePath)
        if (!file.exists()) {
           Logger.d("重命名失败，文件不存在")
            return false
        }
        if (filePath.contains(oldFileName)){
            val newPath = filePath.replace(oldFileName, newFileName)
            file.renameTo(File(newPath))
            return true
        }else{
            Logger.d("重命名失败，文件名不正确")
            return false
        }
    }

    /**
     * Creates LivingLog/<courseID>_<courseScheduleID> under the initCacheFile root and an empty
     * agoraLog.txt inside it, then returns that file's path.
     */
    fun getAgoraFilePath(courseID: String, courseScheduleID: String): String {
        val file = File("${getSuperCoachingDir().absolutePath}/LivingLog/${courseID}_$courseScheduleID")
        if (!file.exists()) {
            file.mkdirs()
        }
        val logFile = File("${file.absolutePath}/agoraLog.txt")
        if (!logFile.exists()) {
            logFile.createNewFile()
        }
        return logFile.absolutePath
    }


    /**
     * Uppercase hex of the bytes. Kotlin bytes are signed, so the high nibble is masked after the
     * shift. Byte 0xAB is -85; -85 shr 4 is -6, and -6 and 0x0F is 10, giving 'A'. -85 and 0x0F is
     * 11, giving 'B', so the pair reads "AB".
     */
    fun toHexString(data: ByteArray): String {
        val sb = StringBuilder(data.size * 2)
        data.forEach {
            sb.append(hexCode[it.toInt() shr 4 and 0x0F])
            sb.append(hexCode[it.toInt() and 0x0F])
        }
        return sb.toString()
    }

    /**
     * Compares ignoring case, so an expected lowercase digest matches the uppercase string that
     * getFileMd5 produces.
     */
    fun checkMd5(file: File?, md5: String): Boolean {
        if (file == null) {
            return false
        }
        val fileMd5 = getFileMd5(file)
        return fileMd5.equals(md5, true)
    }

    /**
     * Lowercase hex MD5 of the string's bytes in the platform default charset. Integer.toHexString
     * drops leading zeros, so one-digit results are padded: 0x05 gives "5" and is written as "05",
     * keeping two characters per byte. Returns an empty string only if MD5 is unavailable.
     */
    private fun encode(password: String): String {
        try {
            val instance = MessageDigest.getInstance("MD5")
            val digest = instance.digest(password.toByteArray())
            val sb = StringBuffer()
            digest.forEach {
                val hex = Integer.toHexString(0xff and it.toInt())
                if (hex.length == 1) {
                    sb.append('0').append(hex)
                } else {
                    sb.append(hex)
                }
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Saves a JPEG at quality 90, named by the current millisecond time. The folder depends on the
     * lower-cased device brand: two brand values map to DCIM/Camera and all others to DCIM.
     * Returns false on any exception. Otherwise it sends a media-scan broadcast for the computed
     * path and returns true.
     */
    fun saveBitmapToGallery(context: Context, mBitmap: Bitmap): Boolean {
        val fileName = "${System.currentTimeMillis()}.jpg"
        val brand = DeviceInfo.getPhoneBrand()
        Logger.d("机型品牌  brand =$brand")
        val filePath = when (brand.toLowerCase()) {
            "xiaomi" -> {
                "${Environment.getExternalStorageDirectory().path}/DCIM/Camera/$fileName"
            }
            "huawei" -> {
                "${Environment.getExternalStorageDirectory().path}/DCIM/Camera/$fileName"
            }
            else -> {
                "${Environment.getExternalStorageDirectory().path}/DCIM/$fileName"
            }
        }
        // Any old file at the computed path is removed and its folder created in both branches,
        // even though from Android Q the image goes through MediaStore rather than through this
        // File.
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        try {
            // From Android Q the provider refuses DATA: a pending MediaStore row is inserted under
            // the same folder, the image written through it, then released. Earlier versions write
            // the file and use insertImage, which adds the file through the content resolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The relative path is the chosen folder relative to external storage, so
                // <storage>/DCIM/Camera becomes DCIM/Camera, and the row lands where the pre-Q
                // branch would write.
                insertPendingImage(context, fileName, file.parentFile.toRelativeString(Environment.getExternalStorageDirectory())) {
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
            } else {
                val out = FileOutputStream(file)
                // insertImage runs only when compress reports success; a false result skips the
                // insert but still reaches the broadcast and returns true.
                if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush()
                    out.close()
                    MediaStore.Images.Media.insertImage(context.contentResolver,
                        file.absolutePath,
                        fileName,
                        null)
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Logger.d("存储失败 FileNotFoundException")
            return false
        } catch (e: IOException) {
            Logger.d("存储失败 IOException")
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            Logger.d("存储失败 ${e.message}")
            e.printStackTrace()
            return false
        }
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
            Uri.parse("file://$filePath")))
        return true
    }
    /**
     * Android Q+: a pending MediaStore JPEG row named [fileName] under [relativePath] is inserted,
     * [write] fills it, and it is released.
     */
    private fun insertPendingImage(context: Context, fileName: String, relativePath: String, write: (OutputStream) -> Unit) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        // The !! turns a null row or stream into a NullPointerException; both callers catch
        // Exception and return false.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        // use closes the stream after write returns or throws; the row is published only after
        // that, when IS_PENDING is reset to 0.
        context.contentResolver.openOutputStream(uri)!!.use(write)
        context.contentResolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
    }

    /**
     * Adds an existing file to the gallery under a new millisecond name, then asks the scanner
     * about the source path. Returns false if the file is missing or the insert throws.
     */
    fun saveImageToGallery(context: Context, file: File): Boolean {
        if (!file.exists()) {
            Logger.d("保存图片到相册文件不存在,${file.absolutePath}")
            return false
        }
        val fileName = "${System.currentTimeMillis()}.jpg"
        try {
            // From Android Q the provider refuses DATA: a pending row under DCIM is inserted, the
            // file copied into it, then released.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                insertPendingImage(context, fileName, Environment.DIRECTORY_DCIM) { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                MediaStore.Images.Media.insertImage(context.contentResolver,
                    file.absolutePath,
                    fileName,
                    null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            e.printStackTrace()
            Logger.d("保存图片到相册失败 " +
                "  =${Unit}")
            return false
        }
        // From KitKat the source file is scanned directly. Older versions broadcast one of two
        // intents: media-mounted to the media provider's receiver for a directory, or scan-file
        // for a single file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        } else {
            var intent = if (file.isDirectory) {
                Intent(Intent.ACTION_MEDIA_MOUNTED)
                    .apply {
                        setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver")
                        data = Uri.fromFile(Environment.getExternalStorageDirectory())
                    }
            } else {
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    .apply { data = Uri.fromFile(file) }
            }
            context.sendBroadcast(intent)
        }
        return true
    }

    /**
     * Copies or moves a video into DCIM/Camera and registers it. Returns the new File, or null
     * when metadata cannot be read or the move fails, with a toast when isShowFail is set.
     */
    fun saveVideoToGallery(
        context: Context,
        file: File,
        isShowFail: Boolean = true,
        isRetainOriginalVideo: Boolean = false
    ): File? {
        // A null result from VideoUtil.getSimpleMetadata ends the call before anything is copied
        // or moved.
        val data = VideoUtil.getSimpleMetadata(context, Uri.fromFile(file))
        if (data != null) {
            // Every ".mp4" in the name is removed, then the millisecond time and the extension are
            // appended: lesson.mp4 at time T becomes lessonT.mp4.
            val fileName = "${file.name.replace(".mp4", "")}${System.currentTimeMillis()}.mp4"
            val file1 = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$fileName")
            // With isRetainOriginalVideo the source stays and copyTo writes a copy; its exceptions
            // are not caught here and reach the caller. Otherwise renameTo moves the file, and a
            // false result ends in null.
            if (isRetainOriginalVideo) {
                file.copyTo(file1)
            } else if (!file.renameTo(file1)) {
                if (isShowFail) {
                    ToastUtils.showToast("保存文件出现错误")
                }
                return null
            }
            // These values, including the DATA path, size and duration, are inserted only before
            // Android Q; from Q the file is handed to the media scanner with its MIME type
            // instead.
            val date = System.currentTimeMillis()
            val values = ContentValues()
            values.put(MediaStore.Video.Media.TITLE, file1.name)
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file1.name)
            values.put(MediaStore.Video.Media.DATE_MODIFIED, date)
            values.put(MediaStore.Video.Media.DATE_ADDED, date)
            values.put(MediaStore.Video.Media.DATA, file1.absolutePath)
            values.put(MediaStore.Video.Media.SIZE, file1.length())
            values.put(MediaStore.Video.Media.DATE_TAKEN, date)
            values.put(MediaStore.Video.Media.DURATION, data.duration)
            values.put(MediaStore.Video.Media.WIDTH, data.width)
            values.put(MediaStore.Video.Media.HEIGHT, data.height)
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // From Android Q the provider refuses DATA: the file written under DCIM is scanned in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaScannerConnection.scanFile(context, arrayOf(file1.absolutePath), arrayOf("video/mp4"), null)
            } else {
                context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            }
            return file1
        } else {
            if (isShowFail) {
                ToastUtils.showToast("保存文件出现错误")
            }
            return null
        }
    }

    /**
     * 作业保存
     */
    fun saveHomeworkBitmapToFile(bm: Bitmap, filePath: String) {
        // Writes PNG, for which the quality argument has no effect. Open and write errors are only
        // printed, so the caller gets no result either way.
        val file = File(filePath)
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(file)
            bm.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            out?.close()
        }
    }

//截屏保存路径

    fun getScreenShotFile(): File {
        // screenshot folder under the external app folder; saveScreenShotBitmap writes into it.
        val parentFile = File(getExternalStorageParentFile(), "screenshot")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    /**
     * Writes <millis>.png into the screenshot folder and returns it, or null if the stream cannot
     * be opened or written. The delete clears a leftover file with the same millisecond name
     * before it is rewritten.
     */
    fun saveScreenShotBitmap(bm: Bitmap): File? {
        val file = File(getScreenShotFile(), "${System.currentTimeMillis()}.png")

        if (file.exists()) {
            file.delete()
        }
        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            fileOutputStream?.close()
        }
        return file
    }

    /**
     * Same write sequence as saveScreenShotBitmap, directly inside the external app folder.
     */
    fun saveBitmapToLocal(bm: Bitmap): File? {
        val path = File(getExternalStorageParentFile().absolutePath,
            System.currentTimeMillis().toString() + ".png")
        if (path.exists()) {
            path.delete()
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(path)
            bm.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            out?.close()
        }
        return path
    }

    /**
     * Variant taking the target folder, which is not created here; a missing dirPath makes
     * FileOutputStream fail, and the method returns null.
     */
    fun saveBitmapToLocal(bm: Bitmap,dirPath:String): File? {
        val path = File(dirPath,
            System.currentTimeMillis().toString() + ".png")
        if (path.exists()) {
            path.delete()
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(path)
            bm.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            out?.close()
        }
        return path
    }

    /**
     * Writes to exactly filePath, replacing any existing file; its parent folders must already
     * exist.
     */
    fun saveBitmapToLocalPath(bm: Bitmap,filePath:String): File? {
        val path = File(filePath)
        if (path.exists()) {
            path.delete()
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(path)
            bm.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            out?.close()
        }
        return path
    }

    /**
     * homework folder; getHomeworkMarksSavedPath and getHomeworkImageSavedPath shard files beneath
     * it.
     */
    fun getHomeworkSavedDir() : File {
        val parentFile = File(getExternalStorageParentFile(), "homework")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    /**
     * The folder name is record_ followed by type, so the default type gives a folder named
     * record_.
     */
    fun getRecordSaveDir(type: String = "") : File {
        val parentFile = File(getExternalStorageParentFile(), "record_$type")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }
    /**
     * 播放视频写入的缓存文件
     */
    fun getLiveVideoPlayDir(type: String = "") : File {
        // videoPlay_ followed by type, following the same naming rule as getRecordSaveDir.
        val parentFile = File(getExternalStorageParentFile(), "videoPlay_$type")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    fun getLiveEventLogFileDir() : File {
        // event_log folder under the external app folder, created on demand.
        val parentFile = File(getExternalStorageParentFile(), "event_log")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }
    /**
     * 外部下载的视频文件缓存目录
     */
    fun getVideoCardFileDir() : File {
        // video_card folder; the m3u8 folders and the url-keyed video files below are all placed
        // under it.
        val parentFile = File(getExternalStorageParentFile(), "video_card")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    /**
     * One folder per courseScheduleID inside video_card.
     */
    fun getM3u8FileDir(courseScheduleID:String) : File {
        val parentFile = File(getVideoCardFileDir(),courseScheduleID )
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    /**
     * Same three-level sharding as the resource files, under video_card. The concat and csv
     * variants below use the same folder with a suffix on the name, so all three files for one url
     * sit side by side.
     */
    fun getVideoDownloadFile(url: String): File {
        val md5Key = url.md5()
        val parentFile =
            File(getVideoCardFileDir(), "${md5Key.substring(0, 2)}/${md5Key.substring(2, 4)}/${md5Key.substring(4, 6)}/$md5Key")
        if (!parentFile.exists()) {
            parentFile.parentFile?.mkdirs()
        }
        return parentFile
    }

    fun getConcatVideoSummaryFile(url: String): File {
        val md5Key = url.md5()
        val parentFile =
            File(getVideoCardFileDir(), "${md5Key.substring(0, 2)}/${md5Key.substring(2, 4)}/${md5Key.substring(4, 6)}/$md5Key.concat")
        if (!parentFile.exists()) {
            parentFile.parentFile?.mkdirs()
        }
        return parentFile
    }

    fun getCsvVideoSummaryFile(url: String): File {
        val md5Key = url.md5()
        val parentFile =
            File(getVideoCardFileDir(), "${md5Key.substring(0, 2)}/${md5Key.substring(2, 4)}/${md5Key.substring(4, 6)}/$md5Key.csv")
        if (!parentFile.exists()) {
            parentFile.parentFile?.mkdirs()
        }
        return parentFile
    }

    fun getSnapShotDir() : File {
        val parentFile = File(getExternalStorageParentFile(), "snapShot")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    /**
     * Copies a local file onto the resource path for fileUrl, replacing what is there. Returns
     * false only when the source is missing; I/O exceptions are not caught and propagate once
     * finally has closed both channels.
     */
    fun copyLocalFileToResourceUrl(localFilePath: String, fileUrl: String):Boolean{
        val file = File(localFilePath)
        if(!file.exists()){
            return false
        }
        val resourceFile = getResourceFileFromUrl(fileUrl)
        if (!resourceFile.exists()) {
            resourceFile.createNewFile()
        }
        val iChannel = FileInputStream(file).channel
        var oChannel: FileChannel? = null
        try {
            oChannel = FileOutputStream(resourceFile).channel
            // A single transferFrom call copies from position 0 up to the source's size.
            oChannel.transferFrom(iChannel,0,iChannel.size())
        }finally {
            iChannel.close()
            oChannel?.close()
        }
        return true
    }

    fun deleteLocalFile(localFilePath:String){
        deleteLocalFile(File(localFilePath))

    }

    /**
     * Deletes recursively. isDeleteSelf applies only to the top folder, because subfolders go
     * through the default of true, so false empties a folder but keeps it. For a plain file the
     * flag is ignored and the file is deleted.
     */
    fun deleteLocalFile(file: File, isDeleteSelf: Boolean = true){
        if(!file.exists()){
            return
        }
        if(file.isFile){
            file.delete()
            return
        }
        val files = file.listFiles()
        for (subFile in files){
            deleteLocalFile(subFile)
        }
        if(isDeleteSelf) file.delete()
    }


    /**
     * 获取素材临时文件目录
     */
    fun getMaterialTempDir() : File{
        // temp folder under the initCacheFile root, created on demand.
        val superCoachingDir = getSuperCoachingDir()
        val file = File("${superCoachingDir.absolutePath}/temp")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    fun getVideoEditTempDir() : File{
        // video_edit_temp folder under the initCacheFile root, created on demand.
        val superCoachingDir = getSuperCoachingDir()
        val file = File("${superCoachingDir.absolutePath}/video_edit_temp")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * Returns false for null or empty input without touching the file system.
     */
    fun isExist(pathStr:String?):Boolean{
        return if(pathStr.isNullOrEmpty()){
            false
        }else{
            File(pathStr).exists()
        }
    }

    fun getCacheTempDir() : File{
        val superCoachingDir = getSuperCoachingDir()
        // The leading dot gives a hidden .cache folder under the initCacheFile root.
        val file = File("${superCoachingDir.absolutePath}/.cache")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * orientation == 1 picks one of the two folder names through switch and any other value the
     * other. The key is sharded like the resource files, under homework/marks.
     */
    fun getHomeworkMarksSavedPath(path: String, orientation: Int) : String {
        val md5Key = path.md5()
        val parentFile =
            File(getHomeworkSavedDir(), "marks/${(orientation == 1).switch("portrait", "landscape")}/${md5Key.substring(0, 2)}/${md5Key.substring(2, 4)}/${md5Key.substring(4, 6)}/$md5Key")
        if (!parentFile.exists()) {
            parentFile.parentFile.mkdirs()
        }
        return parentFile.absolutePath
    }

    /**
     * Same sharding under homework/image, keyed by md5() of the path string, not of the file
     * contents.
     */
    fun getHomeworkImageSavedPath(path: String) : String {
        val md5Key = path.md5()
        val parentFile =
            File(getHomeworkSavedDir(), "image/${md5Key.substring(0, 2)}/${md5Key.substring(2, 4)}/${md5Key.substring(4, 6)}/$md5Key")
        if (!parentFile.exists()) {
            parentFile.parentFile.mkdirs()
        }
        return parentFile.absolutePath
    }

    /**
     * 文件复制
     *
     * @param fromPath 被复制的文件路径
     * @param toPath   复制后的路径
     * @return boolean 是否复制成功
     */
    fun copyFile(fromPath: String, toPath: String): Boolean {
        var inputStream: FileInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            val oldFile = File(fromPath)
            if (!oldFile.exists()) {
                Logger.e("copyFile:  oldFile not exist.")
                return false
            } else if (!oldFile.isFile) {
                Logger.e("copyFile:  oldFile not file.")
                return false
            } else if (!oldFile.canRead()) {
                Logger.e("copyFile:  oldFile cannot read.")
                return false
            }

            // FileOutputStream creates or truncates toPath, whose folder must already exist; any
            // exception during the copy returns false.
            inputStream = FileInputStream(fromPath)
            outputStream = FileOutputStream(toPath)
            val bt = ByteArray(1024)
            var c: Int = inputStream.read(bt)
            while (-1 != c) {
                outputStream.write(bt, 0, c)
                c = inputStream.read(bt)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // The streams are flushed and closed in finally on both success and failure.
            inputStream?.close()
            outputStream?.flush()
            outputStream?.close()
        }
        return true
    }

    /**
     * If a resource file for url already exists it is returned as is, without writing the bitmap.
     * Otherwise path is built from the same parent and url.md5(), so it names that same file, and
     * a later call returns early.
     */
    fun saveBitmapToResource(bitmap: Bitmap, url:String): File? {
        val file = getResourceFileFromUrl(url)
        if(file.exists()){
            return file
        }
        val dirPath = file.parentFile.absolutePath
        val path = File(dirPath,
            url.md5())
        if (path.exists()) {
            path.delete()
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(path)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            out?.close()
        }
        return path
    }

    private fun getRecordCourseSaveParentDir(): File {
        // Per-user folder record_local/<LoginManager.getUserId()>, so the compose, temp and
        // single-record folders below are kept apart by user.
        val parentFile = File(getExternalStorageParentFile(), "record_local/${LoginManager.getUserId()}")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    fun getRecordCourseSaveStoreDir(): File {
        // compose_result folder inside the per-user record folder.
        val parentFile = File(getRecordCourseSaveParentDir(), "compose_result")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    fun getRecordCourseSaveTempDir(): File {
        // temp_video folder inside the per-user record folder; getRecordCourseSaveSingleDir nests
        // one folder per record here.
        val parentFile = File(getRecordCourseSaveParentDir(), "temp_video")
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }

    fun getRecordCourseSaveSingleDir(recordId: String): File {
        // temp_video/<recordId>, created on demand.
        val parentFile = File(getRecordCourseSaveTempDir(), recordId)
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        return parentFile
    }
    /**
     * Does nothing if the source is missing or the target is blank after trimming; the renameTo
     * result is not reported.
     */
    fun moveFile(oldFilePath:String,newFilePath:String){
        val oldFile = File(oldFilePath)
        if (!oldFile.exists()){
            return
        }
        if(newFilePath.trim().isEmpty()){
            return
        }
        oldFile.renameTo(File(newFilePath))
    }

    // Callers read these getters as properties too.
    val externalStorageParentFile: File @JvmName("externalStorageParentFileProperty") get() = getExternalStorageParentFile()
    val imageParentFile: File @JvmName("imageParentFileProperty") get() = getImageParentFile()
    val cacheTempDir: File @JvmName("cacheTempDirProperty") get() = getCacheTempDir()
}
