/*
 * Loads a list of local files from the device MediaStore on a background thread and hands it to a
 * listener. The constructor's type picks the query: MP3 audio, or PDF, PowerPoint, Word and .wps
 * documents. onPreExecute tells the listener loading has begun and fetches the ContentResolver.
 * doInBackground then fills a private list with one bean per cursor row, and onPostExecute passes
 * that same list to onFinishLoad on the main thread. An AsyncTask instance can run only once, so
 * each load starts with an empty list.
 */
package com.dalvator.teacher.modules.material.localfileselect

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.provider.MediaStore
import com.dalvator.teacher.modules.material.bean.MaterialLocalFileBean

class ContentDataLoadTask(
    var mContext: Context,
    var type: Int
) :
    AsyncTask<Void, Void, Void>() {
    /**
     * Filled only on the background thread and read only afterwards in onPostExecute; the listener
     * receives this list instance itself.
     */
    private val mLocalFileList: ArrayList<MaterialLocalFileBean> = ArrayList<MaterialLocalFileBean>()
    /**
     * May be set back to null before the task finishes, in which case the start and finish
     * callbacks are skipped.
     */
    private var mOnContentDataLoadListener: OnContentDataLoadListener? = null
    /**
     * Set in onPreExecute, which AsyncTask runs before doInBackground; while it is null, both
     * queries are skipped and the list stays empty.
     */
    private var mContentResolver: ContentResolver? = null

    fun setOnContentDataLoadListener(onContentDataLoadListener: OnContentDataLoadListener?) {
        mOnContentDataLoadListener = onContentDataLoadListener
    }

    override fun doInBackground(vararg params: Void?): Void? {
        // A type other than the two handled here runs no query, so the listener gets an empty
        // list.
        when (type) {
            MaterialLocalFileSelectManager.TYPE_FILE -> {
                getAllText()
            }
            MaterialLocalFileSelectManager.TYPE_AUDIO -> {
                getAllAudio()
            }
        }
        return null
    }

    /**
     * Queries external audio rows whose MIME type is exactly audio/mpeg, newest modified first,
     * and tags every bean with the fixed type music, which the list adapter maps to the audio
     * icon.
     */
    private fun getAllAudio() {
        val columns = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DISPLAY_NAME,
        )
        val selBuilder = StringBuffer()
        selBuilder.append("${MediaStore.Audio.Media.MIME_TYPE}= ? ")
        val selArgs = arrayOf("audio/mpeg")
        val cursor: Cursor? = mContentResolver?.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            columns,
            selBuilder.toString(), selArgs,
            MediaStore.Audio.Media.DATE_MODIFIED + " desc"
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val bean = MaterialLocalFileBean()
                // Null column values become empty strings, so these bean fields are never null.
                bean.fileId =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)) ?: ""
                bean.fileName =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
                        ?: ""
                bean.filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                    ?: ""
                bean.fileType = "music"
                mLocalFileList.add(bean)
            }
            cursor.close()
        }
    }

    // 第一步
    override fun onPreExecute() {
        super.onPreExecute()
        // Runs on the main thread, so the listener can show progress UI directly.
        mOnContentDataLoadListener?.onStartLoad()
        mContentResolver = mContext.contentResolver
    }

    /**
     * Queries the general Files table for three MIME types, or for any path ending in .WPS.
     * SQLite's LIKE ignores ASCII case, so lower-case .wps paths match too.
     */
    private fun getAllText() {
        val columns = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
        val selBuilder = StringBuffer()
        val selArgs: Array<String>
        // wps文件按扩展名匹配
        selBuilder.append("${MediaStore.Files.FileColumns.MIME_TYPE}= ? ").append(" or ${MediaStore.Files.FileColumns.MIME_TYPE} = ? ")
            .append(" or ${MediaStore.Files.FileColumns.MIME_TYPE} = ? ")
            .append(" or ${MediaStore.Files.FileColumns.DATA} like  '%.WPS' ")
        // These pair in order with the three ? placeholders above; adding a MIME type needs both a
        // new placeholder and a new argument.
        selArgs = arrayOf(
            "application/pdf",
            "application/vnd.ms-powerpoint",
            "application/msword"
        )
        val cursor: Cursor? = mContentResolver?.query(
            MediaStore.Files.getContentUri("external"),
            columns,
            selBuilder.toString(), selArgs,
            MediaStore.Files.FileColumns.DATE_MODIFIED + " desc"
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val bean = MaterialLocalFileBean()
                bean.fileId =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)) ?: ""
                bean.fileName =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE))
                        ?: ""
                // A path such as /sdcard/a.WPS gets the wps type whatever MIME type the store
                // recorded, because the extension test below runs before the MIME column is read.
                val data =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                bean.filePath = data ?: ""
                // Holds the raw MIME string, or "wps" for files matched by extension. The adapter
                // matches these exact strings to choose an icon.
                bean.fileType = if (data != null && data.endsWith(".wps", true)) MaterialLocalFileBean.TYPE_WPS else
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE))
                        ?: ""
                mLocalFileList.add(bean)
            }
            cursor.close()
        }
    }

    // 第四步
    override fun onPostExecute(result: Void?) {
        // AsyncTask skips this method after cancel(), so a cancelled load never reaches
        // onFinishLoad.
        super.onPostExecute(result)
        mOnContentDataLoadListener?.onFinishLoad(mLocalFileList)
    }

    /**
     * Both callbacks run on the main thread: onStartLoad before the query and onFinishLoad with
     * the results after it.
     */
    interface OnContentDataLoadListener {
        fun onStartLoad()
        fun onFinishLoad(list: ArrayList<MaterialLocalFileBean>)
    }

}
