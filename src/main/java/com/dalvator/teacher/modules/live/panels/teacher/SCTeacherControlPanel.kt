/*
 * Builds the teacher's own control popover in a live class and turns each tap into a numeric
 * response code sent through SCPopoverInterface. initialize sets the order of work: initView fixes
 * which controls exist for the current course kind, initListener wires the taps, updateViewData
 * fills labels from the request data, updateTeacherHead marks the chosen head source, and
 * openCamera starts a camera preview. The preview and the frame subscriber it creates are handed
 * back to the interface with the opposite flag in onDismiss. The popover reads its state from two
 * places: mCurrentData, which carries the teacher ID into every response, and LiveConfig, which
 * holds the profile images, camera state and filter code.
 */
package com.dalvator.teacher.modules.live.panels.teacher

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.loadCircularImg
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.LiveConfig
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestDataTeacherIcon
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse
import com.dalvator.teacher.modules.live.userlist.SCUserHeadImageRender
import com.dalvator.teacher.modules.live.videoprocess.extra.SCPreviewListenTextureView

/**
 * A popup panel built on SCBasePopupWindowPanel whose rows change with the course kind: record,
 * video or web, low price, or user head image. The course kind is read from SCDataModelBean on
 * each check rather than cached.
 */
class SCTeacherControlPanel : SCBasePopupWindowPanel {
    /**
     * Passes every argument straight to the base panel and adds no setup of its own, so all view
     * work waits until initialize.
     */
    constructor(
        anchorView: View,
        popoverType: Int,
        allowedDirection: Int,
        requestData: SCPopoverRequestData?,
        entityID: Long,
        scInterface: SCPopoverInterface
    ) : super(
        anchorView,
        popoverType,
        allowedDirection,
        requestData,
        entityID,
        scInterface
    ) {

    }

    /**
     * Keeps the measured layout width and makes the height the screen height less 60 dp; for
     * example, a 2000 px screen at density 2 gives 2000 - 120 = 1880 px.
     */
    override fun size(): Size {
        return Size(mView.measuredWidth, DisplayUtils.getScreenHeightPixels(mContext) - DisplayUtils.dp2px(mContext, 60f))
    }

    override fun layoutId(): Int {
        return R.layout.popup_live_class_teacher_control
    }

    /**
     * The base initialize must run first, because every later step looks views up through mView.
     */
    override fun initialize() {
        super.initialize()

        initView()
        initListener()
        // Fills the labels from whatever request data the panel already holds, which can be data
        // stored earlier by updateData.
        updateViewData(mCurrentData)
        updateTeacherHead()
        // Starts the preview only after initView has chosen which camera view is visible.
        openCamera()
        //加载滤镜
        LiveConfig.getLiveConfig()?.apply {
            // The filter row belongs to the live camera picture. It is shown with the saved filter
            // selected only for video or web courses, and it is hidden for head-image courses.
            if (isCameraOn()) {
                if (isVideoCourse()) {
                    isShowFilter(true)
                    updateFilter()
                } else if (isUserHeadImageCourse()) {
                    isShowFilter(false)
                }
            } else {
                // With the camera off, hiding the filter row and clearing its selection are posted
                // 20 ms later on the main looper, so they run after initialize has returned.
                Handler(Looper.getMainLooper()).postDelayed({
                    isShowFilter(false)
                    filterClicked(null, null)
                }, 20)
            }
        }
    }


    /**
     * Branch order matters: a record course is tested first, so only the first matching course
     * kind changes the layout. A course that matches none keeps the layout's default visibility.
     */
    private fun initView() {
        if (SCDataModelBean.isRecordCourse()) {
            mView.findViewById<TextView>(R.id.voiceSwitchButtonTitle).beGone()
            mView.findViewById<MySwitchButton>(R.id.voiceSwitchButton).beGone()
            mView.findViewById<TextView>(R.id.headSetting).text = "微课头像设置"
        } else if(isVideoCourse()){
            mView.findViewById<TextView>(R.id.headSetting).text = "直播头像设置"

            //渲染摄像头的图
            mView.findViewById<RelativeLayout>(R.id.cameraRenderLayout).beVisible()
            //内置摄像头的图
            mView.findViewById<SCPreviewListenTextureView>(R.id.cameraView).beVisible()
            //非内置摄像头的图
            mView.findViewById<SCUserHeadImageRender>(R.id.cameraImageRenderView).beGone()
        }else if(isLowPriceCourse()){
            // Low price courses lose the camera tile, its marker and its label, and also the
            // full-screen and switch-camera rows.
            mView.findViewById<TextView>(R.id.headSetting).text = "直播头像设置(极速模式)"


            mView.findViewById<RelativeLayout>(R.id.cameraRenderLayout).beGone()

            mView.findViewById<ImageView>(R.id.cameraSelectedImageView).beGone()

            mView.findViewById<TextView>(R.id.cameraTextView).beGone()


            mView.findViewById<LinearLayout>(R.id.fullScreenLayout).beGone()
            mView.findViewById<LinearLayout>(R.id.switchCameraLayout).beGone()
        }else if (isUserHeadImageCourse()) {
            mView.findViewById<RelativeLayout>(R.id.cameraRenderLayout).beVisible()
            mView.findViewById<SCPreviewListenTextureView>(R.id.cameraView).beGone()
            mView.findViewById<SCUserHeadImageRender>(R.id.cameraImageRenderView).beVisible()
        }
        //滤镜
        mView.findViewById<ImageView>(R.id.normalImageView).loadCircularImg(R.drawable.live_class_filter_normal)
        // The five filter thumbnails are loaded here for every course kind, even when isShowFilter
        // later hides them.
        mView.findViewById<ImageView>(R.id.coolImageView).loadCircularImg(R.drawable.live_class_filter_cool)
        mView.findViewById<ImageView>(R.id.greyImageView).loadCircularImg(R.drawable.live_class_filter_subash)
        mView.findViewById<ImageView>(R.id.throbImageView).loadCircularImg(R.drawable.live_class_filter_inciting)
        mView.findViewById<ImageView>(R.id.morningImageView).loadCircularImg(R.drawable.live_class_filter_morning)
    }


    /**
     * Every listener ends in a callback on mScInterface, either directly or through setCallBack.
     * Those that build a response attach the teacher ID taken from mCurrentData when it is
     * present.
     */
    private fun initListener() {
        mView.findViewById<MySwitchButton>(R.id.voiceSwitchButton)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                val response = SCPopoverResponse()
                response.mPopoverType = mPopoverType
                // Sends 1 when the switch is turned on and 0 when it is turned off; updateViewData
                // sets the switch to the inverse of mIsVoiceMuted.
                response.mResponseCode = switch(isChecked, 1, 0)
                // 回传教师ID
                mCurrentData?.run {
                    // mCurrentData must be a SCPopoverRequestDataTeacherIcon; any other subtype
                    // fails this cast.
                    val requestData = mCurrentData as SCPopoverRequestDataTeacherIcon
                    response.mResponseUserID = requestData.mTeacherID
                }
                mScInterface.responseFromPopover(response, mPopoverType)
            }

        //是否上讲台
        if (SCDataModelBean.isRecordCourse()) {
            // In record courses the on-stage row does not toggle anything and always sends the
            // record-close code.
            mView.findViewById<LinearLayout>(R.id.onstageLayout).setNoDoubleClickCallback {
                val response = SCPopoverResponse()
                response.mPopoverType = mPopoverType
                response.mResponseCode = SCPopoverResponse.RESPONSE_RECORD_HEAD_IMAGE_CLOSE
                // 回传教师ID
                mCurrentData?.run {
                    val requestData = mCurrentData as SCPopoverRequestDataTeacherIcon
                    response.mResponseUserID = requestData.mTeacherID
                }
                mScInterface.responseFromPopover(response, mPopoverType)
            }
        } else {
            mView.findViewById<LinearLayout>(R.id.onstageLayout).setNoDoubleClickCallback {
                // The tag set by updateViewData holds the current on-stage Boolean. A tap flips
                // it, rewrites the label, and reports the new state: a tag of false becomes true,
                // the label switches to the first text, and the code is 11, while a tag of true
                // gives code 12.
                val isOnstage = !(mView.findViewById<TextView>(R.id.onStageTV)!!.tag as Boolean)
                mView.findViewById<TextView>(R.id.onStageTV)!!.tag = isOnstage
                mView.findViewById<TextView>(R.id.onStageTV).text = switch(isOnstage, "下讲台", "上讲台")
                val response = SCPopoverResponse()
                response.mPopoverType = mPopoverType
                response.mResponseCode = switch(
                    isOnstage,
                    11,
                    12
                )
                // 回传教师ID
                mCurrentData?.run {
                    val requestData = mCurrentData as SCPopoverRequestDataTeacherIcon
                    response.mResponseUserID = requestData.mTeacherID
                }
                mScInterface.responseFromPopover(response, mPopoverType)
            }
        }

        //全屏/切换摄像头
        mView.findViewById<LinearLayout>(R.id.fullScreenLayout).setNoDoubleClickCallback {
            // Low price courses send 1000 from both the full-screen and switch-camera rows, while
            // other courses send 46 here and 48 below.
            if (isLowPriceCourse()){
                setCallBack(1000)
            }else{
                setCallBack(46)
            }
        }
        mView.findViewById<LinearLayout>(R.id.switchCameraLayout).setNoDoubleClickCallback {
            if (isLowPriceCourse()){
                setCallBack(1000)
            }else{
                setCallBack(48)
            }
        }
        //摄像头
        mView.findViewById<RelativeLayout>(R.id.cameraRenderLayout).setNoDoubleClickCallback {
            // Low price courses send 1001 and change nothing on screen. Other courses switch the
            // filter row to match the course kind, mark the camera tile, and report code 30.
            if(isLowPriceCourse()){
                setCallBack(1001)
            }else{
                if (isVideoCourse()) {
                    isShowFilter(true)
                    updateFilter()
                } else if (isUserHeadImageCourse()) {
                    isShowFilter(false)
                }
                // headClicked has no camera marker among the views it shows, so passing
                // cameraSelectedImageView hides all three avatar markers while the camera tile
                // becomes selected.
                headClicked(mView.findViewById(R.id.cameraSelectedImageView), mView.findViewById(R.id.cameraRenderLayout))
                //切换成摄像头
                mScInterface?.let {
                    it.teacherHeadSetCallBack(30)
                }
            }
        }
        //男头像点击
        mView.findViewById<ImageView>(R.id.menImageView).setNoDoubleClickCallback {
            // Choosing a preset avatar hides the filter row and clears the filter selection, since
            // filters only apply to the camera picture.
            isShowFilter(false)
            filterClicked(null, null)
            //展示选中大小头像
            headClicked(mView.findViewById(R.id.menSelectedImageView), mView.findViewById(R.id.menImageView))
            //切换成默认头像
            LiveConfig.getLiveConfig()?.let { liveCfg ->
                liveCfg.default_live_profiles?.let { defaultProfiles ->
                    if (defaultProfiles.isNotEmpty()){
                        // The first entry of default_live_profiles is the male preset; with an
                        // empty list, only the selection changes and no callback is sent.
                        var uri:String = defaultProfiles[0]
                        mScInterface?.let {
                            it.teacherHeadSetCallBack(31, uri)
                        }
                    }
                }
            }
        }
        //女头像点击
        mView.findViewById<ImageView>(R.id.womenImageView).setNoDoubleClickCallback {
            isShowFilter(false)
            filterClicked(null, null)
            //展示选中大小头像
            headClicked(mView.findViewById(R.id.womenSelectedImageView), mView.findViewById(R.id.womenImageView))
            //切换成默认头像
            LiveConfig.getLiveConfig()?.let { liveCfg ->
                liveCfg.default_live_profiles?.let { defaultProfiles ->
                    if (defaultProfiles.size > 1){
                        // The female preset is the second entry, so the list needs at least two
                        // items before code 32 is sent.
                        var uri:String = defaultProfiles[1]
                        mScInterface?.let {
                            it.teacherHeadSetCallBack(32, uri)
                        }
                    }
                }
            }
        }
        //自定义头像点击
        mView.findViewById<ImageView>(R.id.myselfImageView).setNoDoubleClickCallback {
            //展示选中大小头像
            headClicked(mView.findViewById(R.id.myselfSelectedImageView), mView.findViewById(R.id.myselfImageView))
            // Here the avatar is marked before the filter row is hidden, the reverse of the two
            // preset handlers; the final view state is the same either way.
            isShowFilter(false)
            filterClicked(null, null)
            //切换成自定义头像
            LiveConfig.getLiveConfig()?.let {liveCfg ->
                if (!liveCfg.user_uploaded_live_profile.isNullOrEmpty()){
                    mScInterface?.let {
                        // Code 33 carries the uploaded profile, and it is skipped when that value
                        // is null or empty.
                        it.teacherHeadSetCallBack(33, liveCfg.user_uploaded_live_profile)
                    }
                }
            }
        }

        //上传头像点击
        mView.findViewById<ImageView>(R.id.uploadImageView).setNoDoubleClickCallback {
            // Upload sends code 34 with no URI and changes no selection, leaving the upload flow
            // to the interface.
            mScInterface?.let {
                it.teacherHeadSetCallBack(34)
            }
        }

        //滤镜正常
        mView.findViewById<ImageView>(R.id.normalImageView).setNoDoubleClickCallback {
            // Each filter tile marks itself and sends its own code, from 40 for the normal tile up
            // to 44 for the morning tile. The saved profile_filter is not written here.
            filterClicked(mView.findViewById(R.id.normalSelectedImageView),mView.findViewById(R.id.normalImageView))
            setCallBack(40)
        }
        //滤镜明亮
        mView.findViewById<ImageView>(R.id.coolImageView).setNoDoubleClickCallback {
            filterClicked(mView.findViewById(R.id.coolSelectedImageView),mView.findViewById(R.id.coolImageView))
            setCallBack(41)
        }
        //滤镜灰度
        mView.findViewById<ImageView>(R.id.greyImageView).setNoDoubleClickCallback {
            filterClicked(mView.findViewById(R.id.greySelectedImageView),mView.findViewById(R.id.greyImageView))
            setCallBack(42)
        }
        //滤镜燃炽
        mView.findViewById<ImageView>(R.id.throbImageView).setNoDoubleClickCallback {
            filterClicked(mView.findViewById(R.id.throbSelectedImageView),mView.findViewById(R.id.throbImageView))
            setCallBack(43)
        }
        //滤镜早春
        mView.findViewById<ImageView>(R.id.morningImageView).setNoDoubleClickCallback {
            filterClicked(mView.findViewById(R.id.morningSelectedImageView),mView.findViewById(R.id.morningImageView))
            setCallBack(44)
        }

    }

    /**
     * Set only for head-image courses in openCamera; onDismiss hands this same instance back so
     * the interface can tell which subscriber to release.
     */
    private var mImageCameraSubscriber:SCCameraImageProvider.CameraImageSubscribeInterface? = null


    /**
     * Record, video and web courses share the texture preview, handed over with false. Head-image
     * courses instead subscribe to camera bitmaps that are drawn into the render view. Other
     * course kinds start no preview.
     */
    private fun openCamera() {
        if (SCDataModelBean.isRecordCourse() || isVideoCourse()) {
            //内置摄像头
            mView.findViewById<SCPreviewListenTextureView>(R.id.cameraView).let {
                mScInterface!!.teacherPopoverDisplay(it,false)
            }
        }else if(isUserHeadImageCourse()){
            // The constructor argument 0 is passed through unchanged to SCCameraImageProvider.
            mImageCameraSubscriber = object : SCCameraImageProvider.CameraImageSubscribeInterface(0) {
                // Each incoming bitmap is pushed straight into the render view, so frames appear
                // only while that view is in the layout.
                override fun onNewCameraImageComing(bitmap:Bitmap){
                    mView.findViewById<SCUserHeadImageRender>(R.id.cameraImageRenderView).let{
                        it.pushNewHighFPSNewBitmap(bitmap)
                    }
                }

                // Raw byte-array frames are ignored; this panel only draws bitmaps.
                override fun onNewCameraImageComing(imageByteArray: ByteArray) {
                }
            }
            mScInterface!!.teacherHeadCameraDisplay(mImageCameraSubscriber!!,false)
        }
    }

    /**
     * Mirrors openCamera with the flag set to true, using the same course checks. The head-image
     * path runs only if openCamera actually created a subscriber.
     */
    override fun onDismiss() {
        if (SCDataModelBean.isRecordCourse() || isVideoCourse()) {
            //内置摄像头
            mView.findViewById<SCPreviewListenTextureView>(R.id.cameraView).let {
                mScInterface!!.teacherPopoverDisplay(it,true)
            }
        }else if(isUserHeadImageCourse()&&mImageCameraSubscriber!=null){
            mScInterface!!.teacherHeadCameraDisplay(mImageCameraSubscriber!!,true)
        }
    }



    /**
     * Selection works by reference equality: the tile equal to selectView becomes selected, and
     * only the marker equal to showView stays visible. Passing null, or a view not in the list,
     * clears every tile and every marker.
     */
    private fun headClicked(showView: View?, selectView: View?) {
        mView.findViewById<RelativeLayout>(R.id.cameraRenderLayout).isSelected = mView.findViewById<RelativeLayout>(R.id.cameraRenderLayout)  == selectView
        mView.findViewById<ImageView>(R.id.menImageView).isSelected = mView.findViewById<ImageView>(R.id.menImageView)  == selectView
        mView.findViewById<ImageView>(R.id.womenImageView).isSelected = mView.findViewById<ImageView>(R.id.womenImageView)  == selectView
        mView.findViewById<ImageView>(R.id.myselfImageView).isSelected = mView.findViewById<ImageView>(R.id.myselfImageView)  == selectView
        // The camera tile has no marker in this list, so selecting the camera always hides all
        // three avatar markers.
        mView.findViewById<ImageView>(R.id.menSelectedImageView).beVisibleIf( showView == mView.findViewById<ImageView>(R.id.menSelectedImageView))
        mView.findViewById<ImageView>(R.id.womenSelectedImageView).beVisibleIf(showView == mView.findViewById<ImageView>(R.id.womenSelectedImageView))
        mView.findViewById<ImageView>(R.id.myselfSelectedImageView).beVisibleIf(showView == mView.findViewById<ImageView>(R.id.myselfSelectedImageView))
    }

    /**
     * Works the same way as headClicked for the five filter tiles; filterClicked(null, null)
     * deselects every tile and hides every marker.
     */
    private fun filterClicked(showView: View?, selectView: View?) {
        mView.findViewById<ImageView>(R.id.normalImageView).isSelected = mView.findViewById<ImageView>(R.id.normalImageView)  == selectView
        mView.findViewById<ImageView>(R.id.coolImageView).isSelected = mView.findViewById<ImageView>(R.id.coolImageView)  == selectView
        mView.findViewById<ImageView>(R.id.greyImageView).isSelected = mView.findViewById<ImageView>(R.id.greyImageView)  == selectView
        mView.findViewById<ImageView>(R.id.throbImageView).isSelected = mView.findViewById<ImageView>(R.id.throbImageView)  == selectView
        mView.findViewById<ImageView>(R.id.morningImageView).isSelected = mView.findViewById<ImageView>(R.id.morningImageView)  == selectView
        mView.findViewById<ImageView>(R.id.normalSelectedImageView).beVisibleIf( showView == mView.findViewById<ImageView>(R.id.normalSelectedImageView))
        mView.findViewById<ImageView>(R.id.coolSelectedImageView).beVisibleIf(showView == mView.findViewById<ImageView>(R.id.coolSelectedImageView))
        mView.findViewById<ImageView>(R.id.greySelectedImageView).beVisibleIf(showView == mView.findViewById<ImageView>(R.id.greySelectedImageView))
        mView.findViewById<ImageView>(R.id.throbSelectedImageView).beVisibleIf(showView == mView.findViewById<ImageView>(R.id.throbSelectedImageView))
        mView.findViewById<ImageView>(R.id.morningSelectedImageView).beVisibleIf(showView == mView.findViewById<ImageView>(R.id.morningSelectedImageView))
    }

    /**
     * Stores the data even when it is null, but only non-null data updates the views, so null
     * leaves the earlier labels in place.
     */
    private fun updateViewData(requestData: SCPopoverRequestData?) {
        mCurrentData = requestData
        requestData?.run {
            val requestData = this as SCPopoverRequestDataTeacherIcon
            // Record courses always show the fixed close label. The tag still stores mIsOnStage,
            // but the record listener never reads it.
            if (SCDataModelBean.isRecordCourse()) {
                mView.findViewById<TextView>(R.id.onStageTV).text = "关闭"
            } else {
                mView.findViewById<TextView>(R.id.onStageTV).text =
                    switch(requestData.mIsOnStage, "下讲台", "上讲台")
            }
            mView.findViewById<TextView>(R.id.onStageTV).tag =
                requestData.mIsOnStage
            // The voice switch is on when the teacher is not muted.
            mView.findViewById<MySwitchButton>(R.id.voiceSwitchButton)
                .setChecked(!requestData.mIsVoiceMuted)

            // Camera position 0 shows the first label; any other value shows the second.
            if(requestData.mCurrentCameraPosition==0){
                mView.findViewById<TextView>(R.id.cameraStateTV).text ="后置摄像头"
            }else{
                mView.findViewById<TextView>(R.id.cameraStateTV).text ="前置摄像头"
            }
        }
    }

    /**
     * Public, so the head images and selection can be refreshed after LiveConfig changes, not only
     * during initialize. It does nothing when there is no config.
     */
    fun updateTeacherHead(){
        //加载默认头像
        LiveConfig.getLiveConfig()?.apply {
            default_live_profiles?.let{ defaultProfiles ->
                if (defaultProfiles.isNotEmpty()){
                    // The men and women tiles keep their previous image unless the list holds
                    // an entry for them.
                    var maleUrl = defaultProfiles[0]
                    mView.findViewById<ImageView>(R.id.menImageView).loadUserIcon(maleUrl)
                    if (defaultProfiles.size > 1) {
                        var femaleUrl = defaultProfiles[1]
                        mView.findViewById<ImageView>(R.id.womenImageView).loadUserIcon(femaleUrl)
                    }
                }
            }
            //加载自定义头像
            if (this.user_uploaded_live_profile.isNullOrEmpty()) {
                // With no uploaded profile, the custom tile and its label are removed, so that
                // head source cannot be chosen.
                mView.findViewById<ImageView>(R.id.myselfImageView).beGone()
                mView.findViewById<TextView>(R.id.myselfTextView).beGone()
            } else {
                mView.findViewById<ImageView>(R.id.myselfImageView).beVisible()
                mView.findViewById<TextView>(R.id.myselfTextView).beVisible()
                mView.findViewById<ImageView>(R.id.myselfImageView).loadUserIcon(this.user_uploaded_live_profile)
            }

            //摄像头
            if (this.isCameraOn()) {
                // A live camera takes priority over any avatar flag. Otherwise the flags are
                // checked in order men, women, custom; each headClicked resets the others, so if
                // several flags are true the last one wins. If none is true, the earlier selection
                // stays.
                headClicked(mView.findViewById(R.id.cameraSelectedImageView), mView.findViewById(R.id.cameraRenderLayout))
            } else {
                //展示选中大小头像
                if (this.isMenSelected()) {
                    headClicked(mView.findViewById(R.id.menSelectedImageView), mView.findViewById(R.id.menImageView))
                }
                if (this.isWomenSelected()) {
                    headClicked(mView.findViewById(R.id.womenSelectedImageView), mView.findViewById(R.id.womenImageView))
                }
                if (this.isMyselfSelected()) {
                    headClicked(mView.findViewById(R.id.myselfSelectedImageView), mView.findViewById(R.id.myselfImageView))
                }
            }

        }
    }

    /**
     * Matches LiveConfig.profile_filter against the same string values as the companion constants
     * and marks that tile; a null or unmatched code leaves the selection unchanged.
     */
    private fun updateFilter(){
        LiveConfig.getLiveConfig()?.let{
            when(it.profile_filter){
                "0"->{//正常
                    filterClicked(mView.findViewById<ImageView>(R.id.normalSelectedImageView),mView.findViewById<ImageView>(R.id.normalImageView))
                }
                "1"->{
                    filterClicked(mView.findViewById<ImageView>(R.id.coolSelectedImageView),mView.findViewById<ImageView>(R.id.coolImageView))
                }
                "9"->{
                    filterClicked(mView.findViewById<ImageView>(R.id.greySelectedImageView),mView.findViewById<ImageView>(R.id.greyImageView))
                }
                "4"->{
                    filterClicked(mView.findViewById<ImageView>(R.id.throbSelectedImageView),mView.findViewById<ImageView>(R.id.throbImageView))
                }
                "6"->{
                    filterClicked(mView.findViewById<ImageView>(R.id.morningSelectedImageView),mView.findViewById<ImageView>(R.id.morningImageView))
                }
            }
        }
    }
    /**
     * Always stores the new data, but redraws only while the panel is showing; a later initialize
     * reads the stored mCurrentData.
     */
    fun updateData(requestData: SCPopoverRequestData) {
        mCurrentData = requestData
        if (isShowing()) {
            updateViewData(requestData)
        }
    }

    /**
     * Shared sender for plain code taps: it fills the popover type and code, adds the teacher ID
     * when request data exists, and forwards to responseFromPopover.
     */
    private fun setCallBack(type: Int) {
        val response = SCPopoverResponse()
        response.mPopoverType = mPopoverType
        response.mResponseCode = type
        // 回传教师ID
        mCurrentData?.run {
            val requestData = mCurrentData as SCPopoverRequestDataTeacherIcon
            response.mResponseUserID = requestData.mTeacherID
        }
        mScInterface.responseFromPopover(response, mPopoverType)
    }

    /**
     * Shows or hides the filter header together with all five tiles and their five labels, so the
     * row never appears half shown.
     */
    private fun isShowFilter(isShow:Boolean){
        mView.findViewById<TextView>(R.id.filterSetting).beVisibleIf(isShow)

        mView.findViewById<ImageView>(R.id.normalImageView).beVisibleIf(isShow)
        mView.findViewById<ImageView>(R.id.coolImageView).beVisibleIf(isShow)
        mView.findViewById<ImageView>(R.id.greyImageView).beVisibleIf(isShow)
        mView.findViewById<ImageView>(R.id.throbImageView).beVisibleIf(isShow)
        mView.findViewById<ImageView>(R.id.morningImageView).beVisibleIf(isShow)

        mView.findViewById<TextView>(R.id.normalTextView).beVisibleIf(isShow)
        mView.findViewById<TextView>(R.id.coolTextView).beVisibleIf(isShow)
        mView.findViewById<TextView>(R.id.greyTextView).beVisibleIf(isShow)
        mView.findViewById<TextView>(R.id.throbTextView).beVisibleIf(isShow)
        mView.findViewById<TextView>(R.id.earlyTextView).beVisibleIf(isShow)
    }

    /**
     * Reports false when there is no ongoing course, so every branch guarded by it falls through
     * to the non-low-price path.
     */
    private fun isLowPriceCourse():Boolean{
        SCDataModelBean.mOngoingCourse?.let {
            return it.isLowPriceCourse()
        }
        return false
    }

    /**
     * String codes for the five filters, with the same values that updateFilter compares with
     * profile_filter.
     */
    companion object {
        const val FILTER_NORMAL_CODE = "0"
        const val FILTER_COOL_CODE = "1"
        const val FILTER_GREY_CODE = "9"
        const val FILTER_THROB_CODE = "4"
        const val FILTER_MORNING_CODE = "6"
    }

    /**
     * Web courses count as video courses here, so they get the texture preview, the filter row and
     * the same pairing in onDismiss.
     */
    private fun isVideoCourse(): Boolean {
        SCDataModelBean.mOngoingCourse?.run {
            return isVideoCourse()||isWebCourse()
        }
        return false
    }

    /**
     * False when no course is ongoing, which skips both the bitmap subscriber and its release.
     */
    private fun isUserHeadImageCourse(): Boolean {
        SCDataModelBean.mOngoingCourse?.run {
            return isUserHeadImageCourse()
        }
        return false
    }

}
