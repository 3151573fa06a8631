package com.dalvator.teacher.modules.mine.device

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.internal.LastmileProbeConfig

/**
 * Device-test view for the network: an Agora last-mile probe (app id: the string agora_app_id)
 * measures the link while the ring fills. A complete probe with a quality from excellent to poor
 * passes; an engine that can't start, a worse quality or no result before the ring is full fails.
 * The host hears the start and the result through bindCallBack.
 */
class TestNetworkLayout : RelativeLayout, TestNetworkEventHandler {

    companion object {
        private const val TEST_TIMEOUT_MS = 40_000L
        private const val TICK_MS = 200L
    }

    private var mOnStart: (() -> Unit)? = null
    private var mOnResult: ((Boolean) -> Unit)? = null
    private var mRtcEngine: RtcEngine? = null
    private var mQuality = Constants.QUALITY_UNKNOWN
    private var mIsTesting = false
    private var mDegree = 0f
    private val mHandler = Handler(Looper.getMainLooper())

    private val mProgressRunnable = object : Runnable {
        override fun run() {
            mDegree += 360f * TICK_MS / TEST_TIMEOUT_MS
            findViewById<ProgressView>(R.id.networkProgressView).updateDegree(mDegree.coerceAtMost(360f))
            if (mDegree >= 360f) {
                finishTest(false)
            } else {
                mHandler.postDelayed(this, TICK_MS)
            }
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_device_setting_network, this)
    }

    fun bindCallBack(onStart: () -> Unit, onResult: (Boolean) -> Unit) {
        mOnStart = onStart
        mOnResult = onResult
    }

    fun startTestNetwork() {
        mIsTesting = true
        mDegree = 0f
        mQuality = Constants.QUALITY_UNKNOWN
        findViewById<TextView>(R.id.networkStateTV).text = "网络检测中..."
        mOnStart?.invoke()
        try {
            val eventHandler = MyEngineEventHandler()
            eventHandler.bindEventHandler(this)
            mRtcEngine = RtcEngine.create(context.applicationContext, context.getString(R.string.agora_app_id), eventHandler)
                    ?: throw IllegalStateException("no engine: its native libraries did not load")
            val config = LastmileProbeConfig()
            config.probeUplink = true
            config.probeDownlink = true
            config.expectedUplinkBitrate = 100000
            config.expectedDownlinkBitrate = 100000
            mRtcEngine?.startLastmileProbeTest(config)
            mHandler.postDelayed(mProgressRunnable, TICK_MS)
        } catch (e: Throwable) {
            Logger.d("网络检测启动失败 e=${e.message}")
            // Posted, as the engine's results are: the host shows step four only after this call returns.
            mHandler.post { finishTest(false) }
        }
    }

    /**
     * Ends a running probe without reporting a result; does nothing when none runs.
     */
    fun stopLastmileProbeTest() {
        mHandler.removeCallbacks(mProgressRunnable)
        mIsTesting = false
        releaseEngine()
    }

    // Agora calls these on its own thread.
    override fun onLastmileQuality(quality: Int) {
        mHandler.post { mQuality = quality }
    }

    override fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult) {
        val complete = result.state.toInt() == Constants.LASTMILE_PROBE_RESULT_COMPLETE
        mHandler.post {
            finishTest(complete && mQuality >= Constants.QUALITY_EXCELLENT && mQuality <= Constants.QUALITY_POOR)
        }
    }

    private fun finishTest(isSuccess: Boolean) {
        if (!mIsTesting) return
        mIsTesting = false
        mHandler.removeCallbacks(mProgressRunnable)
        releaseEngine()
        findViewById<ProgressView>(R.id.networkProgressView).updateDegree(360f)
        findViewById<TextView>(R.id.networkStateTV).text = if (isSuccess) "网络良好" else "网络较差"
        mOnResult?.invoke(isSuccess)
    }

    private fun releaseEngine() {
        if (mRtcEngine != null) {
            mRtcEngine?.stopLastmileProbeTest()
            mRtcEngine = null
            RtcEngine.destroy()
        }
    }
}
