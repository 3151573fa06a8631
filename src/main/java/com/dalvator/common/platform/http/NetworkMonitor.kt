/*
 * Tracks whether the device can actually reach the internet, not only whether a network link
 * exists. Merlin connect, disconnect and bind events each launch a probe on one dedicated thread,
 * which asks MerlinsBeard for internet access and stores the answer in a volatile flag that
 * available() returns. bind() or init() must run before any events are delivered. init() also
 * passes the first probe result to a callback on the main thread, and if that probe fails it calls
 * retry() so later connects report again.
 */
package com.dalvator.common.platform.http

import com.dalvator.common.BaseCommonContext
import com.dalvator.common.utils.Logger
import com.novoda.merlin.Bindable
import com.novoda.merlin.Connectable
import com.novoda.merlin.Disconnectable
import com.novoda.merlin.Endpoint
import com.novoda.merlin.Merlin
import com.novoda.merlin.MerlinsBeard
import com.novoda.merlin.NetworkStatus
import com.novoda.merlin.ResponseCodeValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

object NetworkMonitor : Connectable, Disconnectable, Bindable {

    /**
     * Written only from the checker thread but read from any thread through available(), so
     * volatile makes each probe result visible; stays false until a probe finishes.
     */
    @Volatile
    private var realNetwork = false

    /**
     * A single thread runs the probes one after another, so their writes to realNetwork never
     * overlap.
     */
    private val httpRequestContext = newSingleThreadContext("NetworkMonitorChecker")

    /**
     * Built on first use with appContext; only an HTTP 200 from the endpoint counts as reachable,
     * and any other code counts as no access.
     */
    private val merlin by lazy {
        Merlin.Builder()
            .withEndpoint(Endpoint.from("https://hm.baidu.com"))
            .withResponseCodeValidator(ResponseCodeValidator { responseCode ->
                // 200 responses
                responseCode == 200
            })
            .withDisconnectableCallbacks()
            .withBindableCallbacks()
            .withConnectableCallbacks()
            .build(BaseCommonContext.appContext)
    }

    /**
     * Uses the same endpoint and 200 rule as merlin, so connectivity events and direct probes
     * judge reachability the same way.
     */
    val merlinsBeard: MerlinsBeard by lazy {
        MerlinsBeard.Builder()
            .withEndpoint(Endpoint.from("https://hm.baidu.com"))
            .withResponseCodeValidator(ResponseCodeValidator { responseCode ->
                // 200 responses
                responseCode == 200
            })
            .build(BaseCommonContext.appContext)
    }

    fun unBind() {
        merlin.unbind()
    }

    fun unregisterConnectAble(connectAble: Connectable) {
        merlin.clearConnectable(connectAble)
    }

    fun unregisterDisconnectAble(disConnectAble: Disconnectable) {
        merlin.clearDisconnectable(disConnectAble)
    }

    fun registerConnectAble(connectAble: Connectable) {
        merlin.registerConnectable(connectAble)
    }

    fun registerDisconnectAble(disConnectAble: Disconnectable) {
        merlin.registerDisconnectable(disConnectAble)
    }

    /**
     * Registers this object for all three event kinds, then binds, which starts Merlin's event
     * delivery.
     */
    fun bind() {
        merlin.registerConnectable(this)
        merlin.registerBindable(this)
        merlin.registerDisconnectable(this)
        merlin.bind()
    }

    override fun onConnect() {
        Logger.d("NetworkMonitor Connected Cellular:${merlinsBeard.isConnectedToMobileNetwork()},WIFI:${merlinsBeard.isConnectedToWifi()}")
        // A connect event alone does not prove reachability, so each handler re-probes off the
        // main thread.
        GlobalScope.launch(httpRequestContext) {
            realNetwork = merlinsBeard.hasInternetAccess()
        }
    }

    override fun onDisconnect() {
        Logger.d("NetworkMonitor DisConnected")
        GlobalScope.launch(httpRequestContext) {
            realNetwork = merlinsBeard.hasInternetAccess()
        }
    }

    override fun onBind(networkStatus: NetworkStatus?) {
        Logger.d("NetworkMonitor isAvailable\uff1a${networkStatus?.isAvailable}")
        GlobalScope.launch(httpRequestContext) {
            realNetwork = merlinsBeard.hasInternetAccess()
        }
    }

    /**
     * Returns the last stored probe result, which is false before any probe completes.
     */
    fun available(): Boolean {
        return realNetwork
    }

    /**
     * For example, if the first probe returns false, retry registers a listener and
     * callback(false) still runs; a later connect whose probe returns true then calls
     * callback(true).
     */
    fun init(callback: suspend (network: Boolean) -> Unit) {
        merlin.registerBindable(object : Bindable {
            override fun onBind(status: NetworkStatus?) {
                GlobalScope.launch(httpRequestContext) {
                    realNetwork = merlinsBeard.hasInternetAccess()
                    if (!realNetwork) {
                        retry(callback)
                    }
                    withContext(Dispatchers.Main) {
                        callback(available())
                    }
                }
            }
        })
        merlin.bind()
    }

    /**
     * Each call adds a listener that nothing here clears, so the callback runs again on every
     * later connect event.
     */
    fun retry(callback: suspend (network: Boolean) -> Unit) {
        merlin.registerConnectable(object : Connectable {
            override fun onConnect() {
                Logger.d("NetworkMonitor Retry Connected Cellular:${merlinsBeard.isConnectedToMobileNetwork()},Wifi:${merlinsBeard.isConnectedToWifi()}")
                GlobalScope.launch(httpRequestContext) {
                    realNetwork = merlinsBeard.hasInternetAccess()
                    withContext(Dispatchers.Main) {
                        callback(available())
                    }
                }
            }
        })
    }

}
