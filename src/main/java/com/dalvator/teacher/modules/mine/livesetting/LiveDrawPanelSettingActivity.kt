/*
 * Guides the user through calibrating a USB drawing panel in numbered steps. It finds an attached
 * USB device, asks the system for permission, opens the device and starts a background thread that
 * polls one IN endpoint, keeping the largest width and height the device reports. Broadcasts drive
 * the flow: an attach or the first scan leads to requestConnectPermission, and a granted
 * permission leads a second later to connectUsbDevice, which shows step 1. A detach closes the
 * connection and returns to step 0. The step buttons move through showStep, and saveInfo passes
 * the collected values to SCUsbManager at steps 2 and 3 and on destroy, while mIsStartRun is the
 * flag shared with the poll thread.
 */
package com.dalvator.teacher.modules.mine.livesetting

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.os.Parcelable

import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.live.ext.SCUsbManager
import kotlinx.android.synthetic.main.activity_live_draw_panel_setting.*
import kotlin.concurrent.thread

class LiveDrawPanelSettingActivity : BaseActivity() {


    private lateinit var      mUsbManager: UsbManager
    private lateinit var      mUsbPlugReceiver: UsbPlugReceiver
    /**
     * Open connection used by the poll thread; disConnectDevice closes and clears it, so it is
     * null whenever nothing is connected.
     */
    private var               mCurrUsbDeviceConnect: UsbDeviceConnection? = null
    /**
     * Readings for the current device; width and height start at 0 and only grow, because each
     * poll keeps the larger of the new and previous value.
     */
    private var               mCurrUsbDeviceInfo: SCUsbManager.UsbDeviceInfo = SCUsbManager.UsbDeviceInfo(null, 0, 0, 0, 0)
    @Volatile
    internal  var             mIsStartRun = false
    /**
     * Screen last shown by showStep: 0 no device, 1 first corner, 2 second corner, 3 finished.
     */
    private var               mCurrStep:Int = 0

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Obtained before initialize so that the scan and the receivers can use it.
        mUsbManager = getSystemService(Context.USB_SERVICE) as UsbManager

    }

    override fun initialize() {
        super.initialize()
        initView()
        //注册USB广播接受者
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        mUsbPlugReceiver = UsbPlugReceiver()
        registerReceiver(mUsbPlugReceiver, filter)

        // Handles a panel that was already plugged in when the screen opened, since the attach
        // broadcast only reports later plugs.
        checkDeviceList()

    }


    override fun layoutId(): Int {return R.layout.activity_live_draw_panel_setting}



    //在onDestory中反注册
    override fun onDestroy() {
        // Saving comes before disconnecting, so values read so far are kept even when calibration
        // is left part way.
        saveInfo()
        disConnectDevice()
        if (mUsbConnectReceiver != null) {
            unregisterReceiver(mUsbConnectReceiver)
            mUsbConnectReceiver = null
        }
        // The isInitialized check skips unregistering when initialize never registered the
        // receiver, because unregistering an unregistered receiver throws.
        if (::mUsbPlugReceiver.isInitialized) {
            unregisterReceiver(mUsbPlugReceiver)
        }

        super.onDestroy()

    }

    fun checkDeviceList(){
        //遍历看有没有Usb设备
        val devices: HashMap<String, UsbDevice> = mUsbManager.deviceList
        // The loop keeps only the last device the map yields, so with several devices attached
        // only one is asked for permission, and HashMap order is not defined.
        if (devices.isNotEmpty()) {
            var  usbDevice:UsbDevice? = null
            for (device: UsbDevice in devices.values) {
                usbDevice = device
            }
            if (usbDevice != null) {
                requestConnectPermission(usbDevice)
            }
        } else {
            showStep(0)
        }
    }

    companion object {
        /**
         * The same action string is used for the PendingIntent and the receiver filter, so the
         * permission result reaches UsbConnectReceiver.
         */
        const val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"
        const val TAG = "SCUsbManager"
        /**
         * Countdown length, in seconds, for each calibration step.
         */
        const val STEP_CHECK_DURATION = 5
        /**
         * Timeout in milliseconds for each bulkTransfer call.
         */
        const val TIMEOUT = 15
        const val BULK_TRANSFER_BETWEEN :Long = 20  // 接收线程的延迟时间
    }




    /**
     * Any earlier permission receiver is unregistered before a new one is registered, so at most
     * one waits for a result when the system answers with ACTION_USB_PERMISSION.
     */
    private fun requestConnectPermission(usbDevice: UsbDevice){
        Logger.d("$TAG ：  usbDevice =  ${usbDevice}")
        val permissionIntent = PendingIntent.getBroadcast(applicationContext, 0, Intent(ACTION_USB_PERMISSION), 0)
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        mUsbConnectReceiver?.let { unregisterReceiver(it) }
        mUsbConnectReceiver = UsbConnectReceiver()
        registerReceiver(mUsbConnectReceiver, filter)
        mUsbManager.requestPermission(usbDevice, permissionIntent)
    }

    private var mUsbConnectReceiver: UsbConnectReceiver? = null
    // 接收权限
    inner class UsbConnectReceiver:BroadcastReceiver() {
        /**
         * On grant, any open connection is closed and the new device is opened a second later on
         * the main thread; on denial a dialog asks the user to allow the device, and its callback
         * rescans after a second. Either way the receiver then unregisters itself, so each request
         * is answered once.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (ACTION_USB_PERMISSION == intent.action) {
                synchronized(this) {
                    val usbDevice: UsbDevice = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        //user choose YES for your previously popup window asking for grant permission for this usb device
                        Logger.d("$TAG :permission granted for device ${usbDevice}")
                        disConnectDevice()
                        Handler(Looper.getMainLooper()).postDelayed({
                            connectUsbDevice(usbDevice)
                        },1000)
                    } else {
                        //user choose NO for your previously popup window asking for grant permission for this usb device
                        Logger.d("$TAG :permission denied for device ${usbDevice}")
                        SingleButtonDialog(this@LiveDrawPanelSettingActivity,"","请同意连接该设备，否者将无法进行校准。", "我知道了"){
                            Handler(Looper.getMainLooper()).postDelayed({
                                checkDeviceList()
                            },1000)
                        }

                    }
                    if (mUsbConnectReceiver != null) {
                        unregisterReceiver(mUsbConnectReceiver)
                        mUsbConnectReceiver = null
                    }
                }
            }
        }
    }


    /**
     * bottomLeftTV shows the current step again and bottomRightTV moves to the next one, so from
     * step 1 it goes to step 2, which saves the readings.
     */
    private fun initView(){
        titleView.setOnBackClickListener {
            finish()
        }
        bottomCenterTV.setNoDoubleClickCallback {
            time(STEP_CHECK_DURATION)
        }
        bottomLeftTV.setNoDoubleClickCallback {
            showStep(mCurrStep)
        }
        bottomRightTV.setNoDoubleClickCallback {
            showStep(mCurrStep+1)
        }
        completeBtn.setNoDoubleClickCallback {
            finish()
        }
    }

    /**
     * Picks an interface, opens the device and starts the poll thread. When the device has no
     * interfaces, the chosen interface has no endpoint or openDevice returns null, it returns
     * before showStep(1), leaving the screen as it was.
     */
    fun connectUsbDevice(usbDevice:UsbDevice){
        mCurrUsbDeviceInfo.usbDevice = usbDevice
        if (usbDevice.interfaceCount < 1) {
            return
        }
        var  index =0
        // 从后往前找只有一个输入端点的接口
        for (i in 0 until usbDevice.interfaceCount) {
            index = usbDevice.interfaceCount - 1 - i
            val tempInterface = usbDevice.getInterface(index)
            if (tempInterface.endpointCount == 1) {
                val endpoint = tempInterface.getEndpoint(0)
                if (endpoint.direction == UsbConstants.USB_DIR_IN) {
                    break
                }
            }
        }
        val usbInterface = usbDevice.getInterface(index)
        if (usbInterface.endpointCount < 1) {
            return
        }
        val endpoint = usbInterface.getEndpoint(0)
            ?: return

        mCurrUsbDeviceConnect = mUsbManager.openDevice(usbDevice)
        val connection = mCurrUsbDeviceConnect
        if (connection == null) {
            return
        }
        else {
            showStep(1)
            connection.claimInterface(usbInterface, true)
            // Each report is read at bytes 0 to 7, so endpoints with packets shorter than 8 bytes
            // are not polled.
            if (endpoint.maxPacketSize < 8) {
                return
            }

            val data = ByteArray(endpoint.maxPacketSize)
            mIsStartRun = true
            thread {
                while (mIsStartRun) {
                    connection.bulkTransfer(endpoint, data, data.size, TIMEOUT)
                    // Bytes 2-3 and 4-5 are low-then-high 16-bit values masked to 0..65535; bytes
                    // 0x10, 0x27 give 0x2710, which is 10000.
                    mCurrUsbDeviceInfo.width =
                        Math.max(convertTwoSignInt(data[2], data[3]) and 0xffff, mCurrUsbDeviceInfo.width)
                    mCurrUsbDeviceInfo.height =
                        Math.max(convertTwoSignInt(data[4], data[5]) and 0xffff, mCurrUsbDeviceInfo.height)

                    // Bytes 6-7 decide which field bytes 0-1 update: zero or negative goes to
                    // hoverMoveValue, positive goes to moveValue.
                    if (convertTwoSignInt(data[6], data[7]) <= 0) {
                        mCurrUsbDeviceInfo.hoverMoveValue = convertTwoSignInt(data[0], data[1])
                    } else {
                        mCurrUsbDeviceInfo.moveValue = convertTwoSignInt(data[0], data[1])
                    }
                    // Waits 20 ms between reads, and the loop ends once mIsStartRun turns false.
                    Thread.sleep(BULK_TRANSFER_BETWEEN)
                }

            }
        }
    }

    // USB插拔广播
    inner class UsbPlugReceiver: BroadcastReceiver() {

        /**
         * A missing device extra leads to a full rescan. Otherwise an attach asks permission for
         * that device, and a detach closes the connection, drops any pending permission receiver
         * and returns to step 0.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val usbDevice: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    Logger.d("$TAG  ：  ACTION_USB_DEVICE_ATTACHED")
                    if (usbDevice == null){
                        checkDeviceList()
                    }
                    else{
                        requestConnectPermission(usbDevice)
                    }

                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    Logger.d("$TAG  ：  ACTION_USB_DEVICE_DETACHED")
                    if (usbDevice == null){
                        checkDeviceList()
                    }
                    else{
                        disConnectDevice()
                        //反注册
                        if (mUsbConnectReceiver != null) {
                            unregisterReceiver(mUsbConnectReceiver)
                            mUsbConnectReceiver = null
                        }
                        showStep(0)
                    }
                }
            }
        }

    }

    /**
     * Sets mCurrStep and toggles which views are visible; values other than 0 to 3 change nothing,
     * so pressing next at step 3 has no effect.
     */
    private fun showStep(step:Int){
        when(step){
            0 ->{
                mCurrStep = 0
                noDeviceNoteTV.beVisible()
                noDeviceNoteTV.text = "未检测到手写板\n请确认已连接手写板，并开启手机的OTG功能。"
                completeBtn.beGone()
                stepTitle.beGone()
                stepDescTV.beGone()
                panelShowIV.beGone()
                bottomCenterTV.beGone()
                stepEndLayout.beGone()
            }
            1 ->{
                mCurrStep = 1
                noDeviceNoteTV.beGone()
                completeBtn.beGone()
                stepTitle.beVisible()
                stepDescTV.beVisible()

                stepTitle.text = "第一步"
                stepDescTV.text = "请将手写笔按压在手写板的左上角，并保持5秒种。请点击开始按钮进行校准。"
                panelShowIV.beVisible()
                panelShowIV.loadGif(R.drawable.git_draw_panel_check_step_1)
                bottomCenterTV.beVisible()
                stepEndLayout.beGone()
                bottomCenterTV.text = "开始"
                // Binds the start button to a fresh countdown again whenever step 1 is shown.
                bottomCenterTV.setNoDoubleClickCallback {
                    time(STEP_CHECK_DURATION)
                }
            }
            2 ->{
                // Saving here stores the values gathered during step 1 before step 2 begins.
                saveInfo()

                mCurrStep = 2
                noDeviceNoteTV.beGone()
                completeBtn.beGone()

                stepTitle.beVisible()
                stepDescTV.beVisible()

                stepTitle.text = "第二步"
                stepDescTV.text = "请将手写笔按压在手写板的右下角，并保持5秒种。请点击开始按钮进行校准。"
                panelShowIV.beVisible()
                panelShowIV.loadGif(R.drawable.git_draw_panel_check_step_2)
                bottomCenterTV.beVisible()
                stepEndLayout.beGone()
                bottomCenterTV.text = "开始"
            }
            3 ->{
                saveInfo()

                mCurrStep = 3
                noDeviceNoteTV.beVisible()
                noDeviceNoteTV.text = "恭喜你已经完成了手写板校准。"
                completeBtn.beVisible()

                stepTitle.beGone()
                stepDescTV.beGone()
                panelShowIV.beGone()
                bottomCenterTV.beGone()
                stepEndLayout.beGone()
            }
        }
    }

    private fun saveInfo(){
        // Saves only after a poll has produced a positive width or height, so an untouched record
        // is never stored.
        if (mCurrUsbDeviceInfo.height > 0 || mCurrUsbDeviceInfo.width > 0) {
            SCUsbManager.saveUsbDeviceInfo(mCurrUsbDeviceInfo)
        }
    }

    /**
     * Counts down by one each second, reading the next value back from the button's own text. At 0
     * it hides the button and shows stepEndLayout; time(5) shows 5, 4, 3, 2, 1 and then 0 over
     * five seconds.
     */
    fun time(seconds: Int){
        bottomCenterTV.text = seconds.toString()
        if (bottomCenterTV.text.toString().myToInt(0) > 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                time(bottomCenterTV.text.toString().myToInt(0) - 1)
            },1000)
        }
        else{
            bottomCenterTV.beGone()
            stepEndLayout.beVisible()
        }
    }

    fun disConnectDevice(){
        // Clearing the flag first lets the poll thread leave its loop before the connection is
        // released.
        mIsStartRun = false
        mCurrUsbDeviceConnect?.close()
        mCurrUsbDeviceConnect = null
    }

    //计算byte高低位组成的Int
    fun convertTwoSignInt(byte1: Byte, byte2: Byte): Int            {
        var i = 0
        i = byte1.toInt() and 0xff
        return byte2.toInt() shl 8 or i
    }

}
