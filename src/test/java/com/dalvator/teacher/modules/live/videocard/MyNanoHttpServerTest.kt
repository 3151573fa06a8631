/*
 * Starts MyNanoHttpServer on a free local port before each test and stops it after, then fetches
 * files over plain HTTP by putting a file's absolute path on this device into the request path.
 * The first test writes a playlist and a segment into the folder FileUtils.getM3u8FileDir gives
 * for one id, and checks each file's status, content type and body. The other two tests expect
 * 404, one for a file that does not exist and one for a real file in the app's files folder,
 * outside the video card folder. Koin's global context is stopped after each test.
 */
package com.dalvator.teacher.modules.live.videocard

import com.dalvator.teacher.utils.FileUtils
import org.koin.core.context.stopKoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

/**
 * The video card plays a downloaded video through the local server: the request path is the
 * file's path on this device under the video card folder, an m3u8 list is typed as such, a missing
 * file or one outside that folder is a 404.
 */
@RunWith(RobolectricTestRunner::class)
class MyNanoHttpServerTest {

    private lateinit var server: MyNanoHttpServer
    private var port = 0

    @Before
    fun start() {
        // Port 0 asks the system for any unused port; use closes this socket again, so the server
        // can bind the same number.
        port = ServerSocket(0).use { it.localPort }
        server = MyNanoHttpServer(port)
        server.start(5000, false)
    }

    @After
    fun stop() {
        server.stop()
        stopKoin()
    }

    /**
     * Only builds the connection; nothing is sent until responseCode or inputStream is read. The
     * path is appended as is, so it must start with a slash, as an absolute path does.
     */
    private fun get(path: String): HttpURLConnection =
        URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection

    @Test
    fun servesLocalFilesByPathAndTypesPlaylists() {
        // The id picks a subfolder, and the test deletes that folder at its end so files written
        // here do not carry into later runs.
        val dir = FileUtils.getM3u8FileDir("1001")
        val list = File(dir, "lesson.m3u8").apply { writeText("#EXTM3U\nseg0.ts\n") }
        val video = File(dir, "seg0.ts").apply { writeBytes(byteArrayOf(1, 2, 3)) }

        val listConnection = get(list.absolutePath)
        assertEquals(200, listConnection.responseCode)
        // The .m3u8 name is what gets the playlist type here, while the .ts segment below comes
        // back as video/mpeg.
        assertEquals("video/x-mpegURL", listConnection.contentType)
        assertEquals("#EXTM3U\nseg0.ts\n", listConnection.inputStream.bufferedReader().readText())

        val videoConnection = get(video.absolutePath)
        assertEquals(200, videoConnection.responseCode)
        assertEquals("video/mpeg", videoConnection.contentType)
        assertEquals(3, videoConnection.inputStream.readBytes().size)
        dir.deleteRecursively()
    }

    @Test
    fun missingFileIsNotFound() {
        // Only the temp folder is created; the file inside it is never written, so the path names
        // nothing.
        val connection = get(File(createTempDir(), "gone.mp4").absolutePath)
        assertEquals(404, connection.responseCode)
    }

    @Test
    fun fileOutsideTheVideoCardFolderIsNotFound() {
        // The file exists and has content, so the 404 comes from where it lies, outside the video
        // card folder, not from it being absent.
        val privateFile = File(RuntimeEnvironment.getApplication().filesDir, "login.txt").apply { writeText("token") }
        assertEquals(404, get(privateFile.absolutePath).responseCode)
    }
}
