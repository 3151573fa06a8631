/*
 * Turns a USB drawing pad into on-screen pointer input. After init registers for attach and detach
 * broadcasts, a chosen device goes through a permission request, and a granted answer connects it
 * a second later on the main looper. connectUsbDevice picks an input interface, sizes the pad from
 * stored settings or from the endpoint address, shows a small floating cursor and starts a reader
 * thread that polls eight-byte packets. Each position change becomes a MotionEvent passed through
 * DataHandler, which moves the cursor and hands the event to the registered callback.
 * disConnectDevice stops the thread and removes the cursor, finish also drops the receivers, and
 * per-device pad sizes and pen values are kept as JSON lists in KV.
 */
package com.dalvator.teacher.modules.live.ext

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import kotlin.math.max

/**
 * The activity supplies the USB and window services and is where every receiver is registered and
 * unregistered; init must run before any other call because mUsbManager is only set there.
 */
class SCUsbManager(val activity: Activity) {

    // region Vars
    // 屏宽 自适应屏宽
    private val mScreenWidth: Int = DisplayUtils.getScreenWidthPixels(DalvaTorApplication.appContext)
    // 屏高 自适应屏高
    private val mScreenHeight: Int = DisplayUtils.getScreenHeightPixels(DalvaTorApplication.appContext)
    private lateinit var mUsbManager: UsbManager
    private var mUsbConnectReceiver: UsbConnectReceiver? = null
    private var mUsbPlugReceiver: UsbPlugReceiver? = null
    // 当前 UsbDevice
    private var mCurrUsbDeviceConnect: UsbDeviceConnection? = null
    /**
     * The cursor view, its window manager and its layout params exist only between showFloatMouse
     * and dimissFloatMouse; moveMouse does nothing while they are null.
     */
    private var mFloatMouse: View? = null
    private var mFloatWM: WindowManager? = null
    private var mFloatWMParams: WindowManager.LayoutParams? = null
    // 面板的宽度
    private var mPanelWidth = 1
    // 面板的高度
    private var mPanelHeight = 1
    // 压力值，默认为 1
    private val mPressureCheck = 1
    // 悬浮判定值，默认为 0
    private var mHoverMoveCheckValue = 0
    // 落笔判定值，与数据中的状态值相等时视为落笔，默认为 0
    private var mMoveCheckValue = 0
    // 数据流间隔读取时间
    private var mBulkTransferBetween = BULK_TRANSFER_BETWEEN
    /**
     * Written on the main thread by connectUsbDevice and disConnectDevice and read on each pass of
     * the reader thread, so volatile makes a stop visible to the loop.
     */
    @Volatile
    private var mIsStartRun = false
    // timeout
    private var mTimeOut = TIMEOUT
    // 数据处理的handler
    private var mUsbHandler: DataHandler? = null
    // endregion

    // region Constructors

    /**
     * initialize
     */
    fun init() {
        mUsbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        val usbPlugFilter = IntentFilter()
        usbPlugFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        usbPlugFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        mUsbPlugReceiver = UsbPlugReceiver()
        // Stays registered until finish unregisters it.
        activity.registerReceiver(mUsbPlugReceiver, usbPlugFilter)
        // check device list
        checkDeviceList()
    }

    // endregion

    // region Event Handlers

    /**
     * 遍历连接的设备，取最后一台请求连接
     */
    private fun checkDeviceList() {
        // The map's iteration order is not defined, so the device asked for is whichever value
        // comes last in it, and only that one device gets a permission request.
        val deviceList: HashMap<String, UsbDevice>? = mUsbManager.deviceList
        if (deviceList == null || deviceList.isEmpty()) return
        var device: UsbDevice? = null
        for (usbDevice in deviceList.values) {
            device = usbDevice
        }

        device?.let {
            requestConnectPermission(it)
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun requestConnectPermission(usbDevice: UsbDevice) {
        Logger.d("$TAG  \uFF1A  usbDevice =  $usbDevice")
        // The broadcast carries ACTION_USB_PERMISSION, the same action the receiver below filters
        // on, so the user's answer reaches UsbConnectReceiver.
        val permissionIntent = PendingIntent.getBroadcast(activity.applicationContext, 0, Intent(ACTION_USB_PERMISSION), 0)
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        // A previous permission receiver is dropped first so that a repeated attach never leaves
        // two receivers reacting to one answer.
        mUsbConnectReceiver?.let { activity.unregisterReceiver(it) }
        mUsbConnectReceiver = UsbConnectReceiver()
        activity.registerReceiver(mUsbConnectReceiver, filter)
        mUsbManager.requestPermission(usbDevice, permissionIntent)
    }
    // endregion

    // region Methods
    // 外弄关心Pad滑动事件
    private var mUsbMotionEventHandler: ((MotionEvent) -> Unit)? = null

    /**
     * Only one callback is kept, and a later call replaces it. It runs on the thread that owns
     * DataHandler, after the cursor has moved, and the event is recycled right after it returns,
     * so it must not keep the event.
     */
    fun setOnUsbMotionEventHandler(handler: (MotionEvent) -> Unit) {
        mUsbMotionEventHandler = handler
    }

    /**
     * 根据位置 （x，y）做成像
     */
    private fun moveMouse(x: Int, y: Int) {
        // Gravity is START or TOP, so x and y are pixel offsets from the top-left corner, matching
        // the screen coordinates computed by the reader thread.
        mFloatWMParams?.x = x
        mFloatWMParams?.y = y
        mFloatWM?.updateViewLayout(mFloatMouse, mFloatWMParams)
    }

    /**
     * 显示笔画影像
     */
    private fun showFloatMouse() {
        Logger.d("$TAG : showFloatImage()   ")
        // 获取浮动窗口视图所在布局
        val imageView: ImageView = LayoutInflater.from(activity.applicationContext).inflate(R.layout.view_float_mouse, null) as ImageView
        mFloatWM = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val wmParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        //设置窗口类型为 TYPE_APPLICATION（应用窗口）
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
        //设置图片格式，效果为背景透明 ,此项设置必不可少，不然图片显示会有背景的障碍，因为手机系统的设定而无效的原因。
        wmParams.format = PixelFormat.RGBA_8888
        //设置不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        //设置窗口初始停靠位置
        wmParams.gravity = Gravity.START or Gravity.TOP
        // The cursor is a 20 dp square that starts at the top-left corner.
        wmParams.width = DisplayUtils.dp2px(activity.applicationContext, 20f)
        wmParams.height = DisplayUtils.dp2px(activity.applicationContext, 20f)
        wmParams.x = 0
        wmParams.y = 0
        mFloatWMParams = wmParams
        // The view is added at once, so showFloatMouse must run on a thread allowed to touch
        // windows; connectUsbDevice calls it before the reader thread starts.
        mFloatWM?.addView(imageView, wmParams)
        mFloatMouse = imageView
    }

    /**
     * 消失笔画
     */
    private fun dimissFloatMouse() {
        // The fields are cleared so that later moveMouse calls do nothing until a new connection
        // shows the cursor again.
        mFloatWM?.removeView(mFloatMouse)
        mFloatWMParams = null
        mFloatWM = null
        mFloatMouse = null
    }

    // check UsbDevice
    // 搜索数据传输 Interface
    internal fun connectUsbDevice(device: UsbDevice) {
        // Interfaces are scanned from the highest index down, and the first one with exactly one
        // endpoint pointing IN ends the loop with interfaceIndex holding its index. For three
        // interfaces the order is 2, 1, 0.
        if (device.interfaceCount < 1) return
        var interfaceIndex = 0
        for (i in 0 until device.interfaceCount) {
            interfaceIndex = device.interfaceCount - 1 - i
            // 根据interface的member变量countEndpoints获取相应数量UsbEndpoint
            val usbInterface: UsbInterface = device.getInterface(interfaceIndex)
            if (usbInterface.endpointCount == 1) {
                val bulkInEndpoint: UsbEndpoint = usbInterface.getEndpoint(0)
                if (bulkInEndpoint.direction == UsbConstants.USB_DIR_IN) {
                    break
                }
            }
        }

        // 未找到输入端点时使用最后检查的接口（序号 0）
        val mUsbInterface: UsbInterface = device.getInterface(interfaceIndex)
        if (mUsbInterface.endpointCount < 1) return
        val mUsbEndpointCheck = mUsbInterface.getEndpoint(0) ?: return

        // openDevice may return null, in which case no cursor is shown and no thread starts.
        mCurrUsbDeviceConnect = mUsbManager.openDevice(device)

        mCurrUsbDeviceConnect?.let { mCurrUsbDevConnectCheck ->
            // 展示 float mouse
            showFloatMouse()
            // initDeviceSize must run before the loop because the scaling and pen rules read the
            // panel size, the check values and the timing fields it sets.
            initDeviceSize(device, mUsbEndpointCheck)

            // Passing true asks Android to detach any kernel driver from the interface before
            // claiming it.
            mCurrUsbDevConnectCheck.claimInterface(mUsbInterface, true)

            // The parser reads bytes 0 to 7 of every packet, so endpoints with smaller packets are
            // not read.
            if (mUsbEndpointCheck.maxPacketSize < 8) return
            val recvBuffer = ByteArray(mUsbEndpointCheck.maxPacketSize)
            mIsStartRun = true
            // Created here, the Handler binds to the looper of the calling thread; on the
            // permission path that is the main looper, so handleMessage and the cursor updates run
            // there.
            mUsbHandler = DataHandler()
            val usbThread = Thread {
                //region vars
                var oldUsbX = 0
                var oldUsbY = 0

                var newUsbX = 0
                var newUsbY = 0
                var newUsbPress = 0
                var newPressCheck = 0

                var absX = 0
                var absY = 0
                var absPress = 0
                var absPressCheck = 0
                var isDown = false
                var action = 0
                //endregion
                var msg: Message
                while (mIsStartRun) {
                    // Blocks for at most mTimeOut milliseconds while filling recvBuffer from the
                    // IN endpoint.
                    mCurrUsbDevConnectCheck.bulkTransfer(mUsbEndpointCheck, recvBuffer, recvBuffer.size, mTimeOut)

                    // Each field is two bytes, low byte first: status at 0-1, X at 2-3, Y at 4-5,
                    // pressure at 6-7. X and Y are masked to 0..65535 because convertTwoSignInt
                    // sign-extends the high byte.
                    newPressCheck = convertTwoSignInt(recvBuffer[0], recvBuffer[1])
                    newUsbX = convertTwoSignInt(recvBuffer[2], recvBuffer[3]) and 0xffff
                    newUsbY = convertTwoSignInt(recvBuffer[4], recvBuffer[5]) and 0xffff
                    newUsbPress = convertTwoSignInt(recvBuffer[6], recvBuffer[7])

                    // Only a change in position produces an event; a pressure or status change
                    // with the pen at the same point is not reported until the pen moves.
                    if (newUsbX != oldUsbX || newUsbY != oldUsbY) {
                        oldUsbX = newUsbX
                        oldUsbY = newUsbY
                        absPressCheck = newPressCheck

                        // 减法取负
                        absX = ((mPanelWidth - oldUsbY).toDouble() / mPanelWidth * mScreenWidth).toInt()
                        absY = (oldUsbX.toDouble() / mPanelHeight * mScreenHeight).toInt()
                        absPress = newUsbPress
                        // With stored check values, pen contact is decided by the status word:
                        // equal to mMoveCheckValue means down, and anything else means up. DOWN or
                        // UP is sent once per transition; between transitions the action is MOVE
                        // while down and HOVER_MOVE while up.
                        if (mMoveCheckValue != 0 || mHoverMoveCheckValue != 0) {
                            action = when {
                                (absPressCheck == mMoveCheckValue) && !isDown -> {
                                    isDown = true
                                    MotionEvent.ACTION_DOWN
                                }
                                (absPressCheck != mMoveCheckValue) && isDown -> {
                                    isDown = false
                                    MotionEvent.ACTION_UP
                                }
                                else -> if (!isDown) MotionEvent.ACTION_HOVER_MOVE else MotionEvent.ACTION_MOVE
                            }
                        } else {
                            // Without stored check values the pressure word decides: above
                            // mPressureCheck (1) presses, below it lifts, and exactly 1 keeps the
                            // previous state. For example, pressures 0, 5, 5, 1, 0 at changing
                            // points give HOVER_MOVE, DOWN, MOVE, MOVE, UP.
                            action = when {
                                (absPress > mPressureCheck) && !isDown -> {
                                    isDown = true
                                    MotionEvent.ACTION_DOWN
                                }
                                (absPress < mPressureCheck) && isDown -> {
                                    isDown = false
                                    MotionEvent.ACTION_UP
                                }
                                else -> if (!isDown) MotionEvent.ACTION_HOVER_MOVE else MotionEvent.ACTION_MOVE
                            }
                        }
                        msg = Message.obtain()
                        msg.what = MSG_USB_EVENT
                        // Down time and event time are both the current uptime and meta state is
                        // 0; the handler reads the event's raw coordinates to place the cursor.
                        msg.obj = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, absX.toFloat(), absY.toFloat(), 0)
                        mUsbHandler?.sendMessage(msg)
                    }

                    // The pause between reads is 5 ms or 20 ms depending on initDeviceSize. The
                    // loop checks mIsStartRun only after the pause, so a stop takes effect after
                    // at most one more read and one pause.
                    Thread.sleep(mBulkTransferBetween)
                }
            }
            usbThread.start()
        }
    }

    // 初始化设备数据
    private fun initDeviceSize(device: UsbDevice, endpoint: UsbEndpoint) {
        // Stored entries for this manufacturer and product name are used when present; otherwise
        // the size is derived from the endpoint address.
        val allStore = getStoreList(device)
        if (allStore.isEmpty()) {
            // The size is 2 raised to (0x91 minus the endpoint address), so a difference of 12
            // gives 4096. Results under 100, including those from zero or negative differences,
            // fall back to 0x1000 on both axes.
            val bit = 0x91 - endpoint.address
            mPanelWidth = 1
            for (i in 0 until bit) {
                mPanelWidth *= 2
            }
            mPanelHeight = mPanelWidth
            if (mPanelHeight < 100) {
                mPanelWidth = 0x1000
                mPanelHeight = mPanelWidth
            }
            mMoveCheckValue = 0
            mHoverMoveCheckValue = 0
        } else {
            // An entry with the same vendor and product id wins; otherwise the first stored entry
            // is used. Both axes take the larger of the stored width and height, so scaling treats
            // the pad as square.
            val usbInfo = allStore.find {
                it.vendorId == device.vendorId && it.productId == device.productId
            } ?: allStore.first()
            mPanelWidth = max(usbInfo.height, usbInfo.width)
            mPanelHeight = mPanelWidth
            mHoverMoveCheckValue = usbInfo.hoverMoveValue ?: 0
            mMoveCheckValue = usbInfo.moveValue ?: 0
        }

        // Manufacturers listed in HEIGHT_SPEED_DEVICES keep the 4 ms timeout and 5 ms pause; every
        // other device gets a 16 ms timeout and a 20 ms pause.
        val find = HEIGHT_SPEED_DEVICES.find { device.manufacturerName == it }
        if (null == find) {
            mTimeOut = 16
            mBulkTransferBetween = 20L
        } else {
            mTimeOut = TIMEOUT
            mBulkTransferBetween = BULK_TRANSFER_BETWEEN
        }
    }

    /**
     * disconnect device
     */
    fun disConnectDevice() {
        // Clearing the flag lets the reader thread leave its loop. Queued events are dropped
        // before the handler is released, and the connection is closed after that.
        mIsStartRun = false
        mUsbHandler?.removeCallbacksAndMessages(null)
        mUsbHandler = null

        mCurrUsbDeviceConnect?.close()
        mCurrUsbDeviceConnect = null
        // When no cursor was shown, mFloatWM is null and this only clears the fields.
        dimissFloatMouse()
    }

    /**
     * After this call no broadcast reaches this instance, and a new init is needed to listen
     * again.
     */
    fun finish() {
        disConnectDevice()
        mUsbPlugReceiver?.let {
            activity.unregisterReceiver(it)
            mUsbPlugReceiver = null
        }
        mUsbConnectReceiver?.let {
            activity.unregisterReceiver(it)
            mUsbConnectReceiver = null
        }
    }

    /**
     * 两个字节合成一个整数（低字节在前）
     */
    internal fun convertTwoSignInt(byte1: Byte, byte2: Byte) = byte1.toInt() and 0xff or (byte2.toInt() shl 8)
    // endregion

    // region Inner and Anonymous Classes
    inner class DataHandler : Handler() {
        // Only MSG_USB_EVENT messages holding a MotionEvent are handled. The cursor moves first,
        // the callback then receives the event, and the event is recycled afterwards so its
        // storage returns to the pool.
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_USB_EVENT -> {
                    val event = msg?.obj
                    if (event is MotionEvent) {
                        moveMouse(event.rawX.toInt(), event.rawY.toInt())
                        mUsbMotionEventHandler?.invoke(event)
                        try {
                            event.recycle()
                        } catch (ex: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * USB接口插拔监听类，当USB设备与安卓设备进行连接时，执行相应的操作
     */
    inner class UsbPlugReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The device is read before the action is checked; an attach without a device extra
            // falls back to scanning the whole device list.
            val findForUsbDevice: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    Logger.d("$TAG  \uFF1A  ACTION_USB_DEVICE_ATTACHED")
                    if (findForUsbDevice == null) {
                        checkDeviceList()
                    } else {
                        // 请求连接许可
                        requestConnectPermission(findForUsbDevice)
                    }
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    Logger.d("$TAG  \uFF1A  ACTION_USB_DEVICE_DETACHED")
                    // Any detach, whether of this device or another, stops the current connection
                    // and drops a pending permission receiver.
                    disConnectDevice()
                    if (mUsbConnectReceiver != null) {
                        activity.unregisterReceiver(mUsbConnectReceiver)
                        mUsbConnectReceiver = null
                    }
                }
            }
        }
    }

    /**
     * 接收用户对设备连接授权的结果
     */
    inner class UsbConnectReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {
                synchronized(this) {
                    val usbDevice = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice

                    when (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        true -> {
                            Logger.d("$TAG :permission granted for device $usbDevice")
                            // 启动连接设备线程
                            // 断开之前连接的设备
                            disConnectDevice()
                            Handler(Looper.getMainLooper()).postDelayed({
                                connectUsbDevice(usbDevice)
                            }, 1000)
                        }
                        else -> {
                            Logger.d("$TAG :permission denied for device $usbDevice")
                            SingleButtonDialog(activity,
                                    "",
                                    "你拒绝了连接该设备，如果需要重新连接，可重新插入该设备并连接。",
                                    "我知道了") {}
                        }
                    }

                    // The receiver unregisters itself after one answer, whether granted or denied;
                    // requestConnectPermission registers a fresh one for the next request.
                    if (null != mUsbConnectReceiver) {
                        activity.unregisterReceiver(mUsbConnectReceiver)
                        mUsbConnectReceiver = null
                    }
                }
            }
        }
    }

    /**
     * Holds the values gathered for a device before saving; saveUsbDeviceInfo rounds width and
     * height up to powers of two and stores them with the device's names and ids.
     */
    data class UsbDeviceInfo(
            var usbDevice: UsbDevice? = null,
            var width: Int,
            var height: Int,
            var moveValue: Int,
            var hoverMoveValue: Int) {

        /**
         * 转换为 usb device store model
         *
         * @return UsbStoreDeviceInfo
         */
        fun parseToUsbStoreDeviceInfo(): UsbStoreDeviceInfo = UsbStoreDeviceInfo(
                width,
                height,
                moveValue,
                hoverMoveValue,
                usbDevice?.manufacturerName ?: "",
                usbDevice?.productName ?: "",
                usbDevice?.vendorId ?: 0,
                usbDevice?.productId ?: 0)
    }

    /**
     * This is the stored form, serialized to JSON for KV and to a Parcel. moveValue and
     * hoverMoveValue are nullable, and initDeviceSize substitutes 0 when they are missing.
     */
    data class UsbStoreDeviceInfo(
            var width: Int,
            var height: Int,
            var moveValue: Int? = 0,
            var hoverMoveValue: Int? = 0,
            var manufacturerName: String = "",
            var productName: String = "",
            var vendorId: Int = 0,
            var productId: Int = 0) : Parcelable {

        /**
         * Vendor and product ids are left untouched because they are what matched this entry in
         * saveUsbDeviceInfo.
         */
        fun update(usbInfo: UsbDeviceInfo) {
            this.height = usbInfo.height
            this.width = usbInfo.width
            this.moveValue = usbInfo.moveValue
            this.hoverMoveValue = usbInfo.hoverMoveValue
            this.manufacturerName = usbInfo.usbDevice?.manufacturerName ?: ""
            this.productName = usbInfo.usbDevice?.productName ?: ""
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Each nullable int is written either as a presence flag 1 followed by the value or as a
         * single 0; createFromParcel must read the fields in exactly this order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(width)
            parcel.writeInt(height)
            moveValue?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            hoverMoveValue?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(manufacturerName)
            parcel.writeString(productName)
            parcel.writeInt(vendorId)
            parcel.writeInt(productId)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UsbStoreDeviceInfo> {
                override fun createFromParcel(parcel: Parcel): UsbStoreDeviceInfo {
                    val width = parcel.readInt()
                    val height = parcel.readInt()
                    val moveValue = if (parcel.readInt() == 0) null else parcel.readInt()
                    val hoverMoveValue = if (parcel.readInt() == 0) null else parcel.readInt()
                    // The string fields are non-null, so parcels written by writeToParcel always
                    // carry strings here.
                    val manufacturerName = parcel.readString()!!
                    val productName = parcel.readString()!!
                    val vendorId = parcel.readInt()
                    val productId = parcel.readInt()
                    return UsbStoreDeviceInfo(
                            width,
                            height,
                            moveValue,
                            hoverMoveValue,
                            manufacturerName,
                            productName,
                            vendorId,
                            productId)
                }

                override fun newArray(size: Int): Array<UsbStoreDeviceInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
    // endregion

    // region Static


    companion object {
        const val TAG = "SCUsbManager"

        /**
         * Used both for the PendingIntent and for the receiver's filter, so the two must match.
         */
        const val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"
        /**
         * This is the only message type DataHandler handles.
         */
        const val MSG_USB_EVENT = 0x000
        const val STORE_KEY_PREFIX = "USB_DEVICES"
        const val BULK_TRANSFER_BETWEEN = 5L
        const val TIMEOUT = 4

        val HEIGHT_SPEED_DEVICES = listOf("VEIKK.INC")

        /**
         * insert or update
         *
         * @receiver UsbDeviceInfo
         */
        fun saveUsbDeviceInfo(usbInfo: UsbDeviceInfo) {
            // Nothing is saved for an info without a device, since the storage key and the ids
            // come from it.
            usbInfo.usbDevice?.let { usbDevice ->
                // 宽高向上取到 2 的幂
                var retWidth = 1
                for (i in 1 until 50) {
                    retWidth *= 2
                    if (usbInfo.width <= retWidth) {
                        usbInfo.width = retWidth
                        break
                    }
                }
                var retHeight = 1
                for (i in 1 until 50) {
                    retHeight *= 2
                    if (usbInfo.height <= retHeight) {
                        usbInfo.height = retHeight
                        break
                    }
                }
                // The whole list under one key is read, modified and written back. An entry with
                // the same vendor and product id is updated in place; otherwise a new entry is
                // appended.
                val allUsbDeviceInfo = getStoreList(usbDevice).toMutableList()
                val find = allUsbDeviceInfo.find { it.vendorId == usbInfo.usbDevice?.vendorId && it.productId == usbInfo.usbDevice?.productId }
                find?.update(usbInfo) ?: allUsbDeviceInfo.add(usbInfo.parseToUsbStoreDeviceInfo())
                KV.set(getStoreListKey(usbDevice), allUsbDeviceInfo.toJson())
            }
        }

        /**
         * get store list
         *
         * @param usbDevice UsbDevice
         * @return List<UsbStoreDeviceInfo>
         */
        fun getStoreList(usbDevice: UsbDevice): List<UsbStoreDeviceInfo> {
            // An empty value, unparseable JSON or JSON null each yield an empty list, which makes
            // initDeviceSize use the endpoint-based size.
            val saveStr = KV.get(getStoreListKey(usbDevice), "")
            if (saveStr.isNotEmpty()) {
                return try {
                    val type = object : TypeToken<List<UsbStoreDeviceInfo>>() {}.type
                    Gson().fromJson<List<UsbStoreDeviceInfo>>(saveStr, type) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }
            return emptyList()
        }

        /**
         * get store list cache key
         *
         * @param usbDevice UsbDevice
         * @return String
         */
        fun getStoreListKey(usbDevice: UsbDevice): String {
            // Empty or missing names are replaced by placeholders, so the key is always the prefix
            // followed by two underscore-separated parts. Devices sharing manufacturer and product
            // names share one list.
            val mName = if (usbDevice.manufacturerName.isNullOrEmpty()) "manufacturerName" else usbDevice.manufacturerName
            val pName = if (usbDevice.productName.isNullOrEmpty()) "productName" else usbDevice.productName
            return "${STORE_KEY_PREFIX}_${mName}_${pName}"
        }
    }
    // endregion
}
