/*
 * Runs one shared local HTTP server on port 8081 for the whole process, created when the object is
 * first used. executeIfNeeded starts it once and sets the started flag only after start returns
 * without throwing. finish stops it and clears the flag, so a later executeIfNeeded can start it
 * again.
 */
package com.dalvator.teacher.modules.live.videocard

import com.dalvator.common.utils.Logger
import fi.iki.elonen.NanoHTTPD

object HttpServerManager {

    const val TAG = "Video_Local_HttpServerManager"

    public const val HTTP_SEVER_PORT = 8081

    private var mHttpServer: MyNanoHttpServer? = null
    private var mServerHasStarted = false

    init {
        try {
            mHttpServer = MyNanoHttpServer(HTTP_SEVER_PORT)
        } catch (e: Exception) {
            Logger.d( "local http server init failed")
        } finally {
            Logger.d( "local http server init success")
        }
    }

    fun executeIfNeeded() {
        if (mServerHasStarted) {
            return
        }
        try {
            // The first argument is the per-connection socket read timeout; false means the server
            // threads are not daemon threads.
            mHttpServer?.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
        } catch (e: Exception) {
            Logger.d( "local http server start error")
            return
        }
        Logger.d( "local http server start success")

        mServerHasStarted = true

        try {
            System.`in`.read()
        } catch (e : Throwable) {
            //ignore
        }
    }

    fun finish() {
        if (!mServerHasStarted) {
            return
        }
        mHttpServer?.let {
            it.stop()
            mServerHasStarted = false
            Logger.d( "local http server finished")
        }
    }

}
