/*
 * Serves local files over HTTP, using the request path itself as an absolute file path. A file is
 * returned only when its canonical path lies inside the video card folder and it exists; it is
 * then streamed in chunks. Any other request gets a 404 with an HTML message.
 */
package com.dalvator.teacher.modules.live.videocard

import com.dalvator.teacher.utils.FileUtils
import fi.iki.elonen.NanoHTTPD

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class MyNanoHttpServer(port: Int) : NanoHTTPD(port) {

    // Only files under the video card folder, where the downloaded videos are kept, are served.
    private val videoCardDir = FileUtils.getVideoCardFileDir().canonicalPath + File.separator

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri
        val localPath = uri.toString()
        val file = File(localPath)
        // Canonicalizing resolves ".." segments, so a path like videoCardDir + "../x" fails the
        // prefix check. The trailing separator keeps a sibling folder whose name merely begins
        // with the same text from matching.
        if (file.canonicalPath.startsWith(videoCardDir) && file.exists()) {
            val size = file.length()
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_HTML, "文件不存在：" + localPath);
            }

            var mimeType = "video/mpeg"
            // The match is on the whole path, so ".m3u8" anywhere in it selects the HLS playlist
            // type.
            if (localPath.contains(".m3u8")) {
                mimeType = "video/x-mpegURL"
            }
            return newChunkedResponse(Response.Status.OK, mimeType, fis)
        }

        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_HTML, "文件不存在：" + localPath);
    }

}
