/*
 * Wraps a ViewStub holding the blackboard writing toolbar and forwards each tool choice to
 * SCBlackboardWritingToolsInterface. The toolbar is inflated lazily by show, and one click handler
 * serves every button. The typing, laser and eraser submenus exclude one another, and
 * hideOtherLayout keeps their visibility and the selected state of their buttons in step. The
 * back, forward and clear enabled flags and the saved brush option live in fields, so they can be
 * set before inflation and are applied when show runs. A submenu's default item is picked by
 * replaying a click on the selected item, or on the first one, which re-enters onClick and reports
 * that choice to the interface.
 */
package com.dalvator.teacher.modules.live.stub.writing

import android.view.View
import android.view.ViewStub
import android.view.animation.TranslateAnimation
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCEraserSize
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPenWidthType

/**
 * 板书工具
 */
class SCBlackboardWritingToolsPanel(
    private val mWritingToolStub: ViewStub,
    private val mWritingToolsInterface: SCBlackboardWritingToolsInterface
) : View.OnClickListener {

    //菜单布局
    private lateinit var mPanel: View

    //打字菜单列表
    private var mTypingMenuList = mutableListOf<View>()

    //黑色画笔菜单列表
    private var mBlackPenMenuList = mutableListOf<View>()

    //红色画笔菜单列表
    private var mRedPenMenuList = mutableListOf<View>()

    //蓝色画笔菜单列表
    private var mBluePenMenuList = mutableListOf<View>()

    //荧光笔菜单列表
    private var mFluorescentPenMenuList = mutableListOf<View>()

    //镭射笔菜单列表
    private var mLaserMenuList = mutableListOf<View>()

    //橡皮笔菜单列表
    private var mEraserMenuList = mutableListOf<View>()

    /**
     * Cached enabled states for the back, forward and clear buttons. initInflate applies them on
     * every show, so a value set while the panel is hidden or not yet inflated still takes effect.
     */
    private var mBackEnabled = false
    private var mForwardEnabled = false
    private var mClearEnabled = false
    /**
     * The submenu layout most recently made active by hideOtherLayout, which showAnimation and
     * hideAnimation animate. It is null until a submenu is first chosen, and choosing the brush
     * does not reset it.
     */
    private var animationView: View? = null
    /**
     * The brush settings passed to penMenuClicked on a brush tap or in setBrushSelected. saveBrush
     * replaces them.
     */
    private var mBrushOption = SCBrushOpt(
        SCBrushMode.LINE,
        SCBrushColor.SCBrushColor0,
        SCBrushWidthType.BRUSH_WIDTH_NORMAL,
        SCPenWidthType.PEN_WIDTH_NORMAL
    )

    /**
     * 显示工具栏
     */
    fun show() {
        // initInflate runs on every show, not only the first, so the enabled flags and listeners
        // are applied again each time the panel appears.
        initInflate()
        mPanel.beVisible()
    }

    /**
     * 隐藏工具栏
     */
    fun hide() {
        // Before inflation mPanel is uninitialised, so hide does nothing and sends no callback.
        if (isInflated()) {
            mPanel.beGone()
            mWritingToolsInterface.hideLayoutCallBack()
        }

    }

    /**
     * 初始化工具面板布局
     */
    private fun initInflate() {
        // A ViewStub can be inflated only once, and inflating removes it from its parent.
        // isInflated checks that parent, and this guard stops a second inflate call.
        if (!isInflated()) {
            mPanel = mWritingToolStub.inflate()
        }
        mPanel.findViewById<ImageView>(R.id.backButton).isEnabled = mBackEnabled
        mPanel.findViewById<ImageView>(R.id.forwardButton).isEnabled = mForwardEnabled
        mPanel.findViewById<ImageView>(R.id.clearAllButton).isEnabled = mClearEnabled

        // setOnClickListener replaces any earlier listener, and each menu list is cleared before
        // it is refilled, so running this again on each show neither stacks listeners nor grows
        // the lists.
        initListener()
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        mPanel.findViewById<LinearLayout>(R.id.packUpButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.typingButton).setOnClickListener(this)
        mPanel.findViewById<LinearLayout>(R.id.mBrushIconView).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.takePictureButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.laserPenButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.eraserButton).setOnClickListener(this)
        mPanel.findViewById<ImageView>(R.id.forwardButton).setOnClickListener(this)
        mPanel.findViewById<ImageView>(R.id.backButton).setOnClickListener(this)
        mPanel.findViewById<ImageView>(R.id.clearAllButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.photoAlbumButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.foregroundButton).setOnClickListener(this)

        //打字菜单点击监听
        mPanel.findViewById<ImageButton>(R.id.blackTypingButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.redTypingButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.yellowTypingButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.blueTypingButton).setOnClickListener(this)
        // The list order matters: index 0, the black button, is the default that
        // setTypingMenuSelected clicks when no typing colour is selected.
        mTypingMenuList.clear()
        mTypingMenuList.add(mPanel.findViewById<ImageButton>(R.id.blackTypingButton))
        mTypingMenuList.add(mPanel.findViewById<ImageButton>(R.id.redTypingButton))
        mTypingMenuList.add(mPanel.findViewById<ImageButton>(R.id.yellowTypingButton))
        mTypingMenuList.add(mPanel.findViewById<ImageButton>(R.id.blueTypingButton))

        //镭射笔菜单点击监听
        mPanel.findViewById<ImageButton>(R.id.oneArrowLaserButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.handLaserButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.redLaserButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.greenLaserButton).setOnClickListener(this)
        // Index 0, the single-arrow pointer, is the default laser choice.
        mLaserMenuList.clear()
        mLaserMenuList.add(mPanel.findViewById<ImageButton>(R.id.oneArrowLaserButton))
        mLaserMenuList.add(mPanel.findViewById<ImageButton>(R.id.handLaserButton))
        mLaserMenuList.add(mPanel.findViewById<ImageButton>(R.id.redLaserButton))
        mLaserMenuList.add(mPanel.findViewById<ImageButton>(R.id.greenLaserButton))

        //橡皮笔菜单点击监听
        mPanel.findViewById<ImageButton>(R.id.bigEraserButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.smallEraserButton).setOnClickListener(this)
        mPanel.findViewById<ImageButton>(R.id.maxBigEraserButton).setOnClickListener(this)
        // Index 0, the big eraser, is the default eraser size, even though the small eraser comes
        // first in onClick.
        mEraserMenuList.clear()
        mEraserMenuList.add(mPanel.findViewById<ImageButton>(R.id.bigEraserButton))
        mEraserMenuList.add(mPanel.findViewById<ImageButton>(R.id.smallEraserButton))
        mEraserMenuList.add(mPanel.findViewById<ImageButton>(R.id.maxBigEraserButton))
    }

    /**
     * 监听事件
     */
    override fun onClick(v: View) {
        // Each branch looks its view up again and compares it with v. View does not override
        // equals, so this is an identity match, and the first matching branch wins.
        when (v) {
            mPanel.findViewById<LinearLayout>(R.id.packUpButton) -> {//收起
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u6536\u8d77")
                hide()
            }
            mPanel.findViewById<ImageButton>(R.id.takePictureButton) -> {
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u62cd\u7167")
                mWritingToolsInterface.takePictureIconClicked()
            }
            mPanel.findViewById<ImageButton>(R.id.typingButton) -> {//打字
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u6253\u5b57")
                // A tap on the typing button toggles its submenu. If the submenu is open, it is
                // closed and the interface is told. Otherwise the submenu becomes the active one
                // and the selected colour, or black, is replayed so the interface learns the
                // current colour.
                if (mPanel.findViewById<LinearLayout>(R.id.typingMenuLayout).isVisible()) {
                    mPanel.findViewById<LinearLayout>(R.id.typingMenuLayout).beGone()
                    mWritingToolsInterface.hideTypingMenuIfNull()
                } else {
                    hideOtherLayout(mPanel.findViewById<LinearLayout>(R.id.typingMenuLayout), true)
                    mPanel.findViewById<ImageButton>(R.id.typingButton).isSelected = true

                    showAnimation()
                    //默认选中黑色
                    setTypingMenuSelected(null)
                }
            }
            mPanel.findViewById<LinearLayout>(R.id.mBrushIconView) -> {//手写
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u624b\u5199")
                // The brush view's selected flag is read before hideOtherLayout sets it to true.
                // So the second argument tells the interface whether the brush was already the
                // active tool when it was tapped.
                if (mPanel.findViewById<LinearLayout>(R.id.mBrushIconView).isSelected) {
                    mWritingToolsInterface.penMenuClicked(mBrushOption, true)
                } else {
                    mWritingToolsInterface.penMenuClicked(mBrushOption, false)
                }
                hideOtherLayout(mPanel.findViewById<LinearLayout>(R.id.mBrushIconView), true)
                mWritingToolsInterface.hideTypingMenuIfNull()
            }
            mPanel.findViewById<ImageButton>(R.id.laserPenButton) -> {//镭射笔
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u6fc0\u5149\u7b14")
                // The laser button cycles through three states. From another tool, the first tap
                // only activates the laser and closes the other submenus, because the button is
                // not yet selected. The next tap finds it selected with its menu gone and opens
                // the menu with animation. A third tap collapses the menu and leaves the tool
                // selected.
                if (mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout).isVisible()) {
                    mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout).beGone()
                } else {
                    if (mPanel.findViewById<ImageButton>(R.id.laserPenButton).isSelected) {
                        mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout).beVisible()
                        hideOtherLayout(mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout), true)
                    } else {
                        mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout).beGone()
                        hideOtherLayout(mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout), false)
                    }
                    mPanel.findViewById<ImageButton>(R.id.laserPenButton).isSelected = true
                }
                //默认选中第一个箭头
                setLaserMenuSelected(null)
                mWritingToolsInterface.hideTypingMenuIfNull()
            }
            mPanel.findViewById<ImageButton>(R.id.eraserButton) -> {//橡皮笔
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u6a61\u76ae")
                // This follows the same three-state cycle as the laser button: activate, then open
                // the menu, then collapse it.
                if (mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout).isVisible()) {
                    mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout).beGone()
                } else {
                    if (mPanel.findViewById<ImageButton>(R.id.eraserButton).isSelected) {
                        mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout).beVisible()
                        hideOtherLayout(mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout), true)
                    } else {
                        mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout).beGone()
                        hideOtherLayout(mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout), false)
                    }
                    mPanel.findViewById<ImageButton>(R.id.eraserButton).isSelected = true
                }
                //默认选中大橡皮
                setEraserMenuSelected(null)
                mWritingToolsInterface.hideTypingMenuIfNull()
            }
            mPanel.findViewById<ImageView>(R.id.forwardButton) -> {//前进
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u524d\u8fdb")
                // Forward, back, clear and album only delegate to the interface and then let it
                // hide an empty typing menu. The panel's own state stays unchanged.
                mWritingToolsInterface.forwardIconClicked()
                mWritingToolsInterface.hideTypingMenuIfNull()
            }
            mPanel.findViewById<ImageView>(R.id.backButton) -> {//后退
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u540e\u9000")
                mWritingToolsInterface.backIconClicked()
                mWritingToolsInterface.hideTypingMenuIfNull()
            }
            mPanel.findViewById<ImageView>(R.id.clearAllButton) -> {//清除
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u6e05\u9664")
                mWritingToolsInterface.clearIconClicked()
                mWritingToolsInterface.hideTypingMenuIfNull()
            }
            mPanel.findViewById<ImageButton>(R.id.photoAlbumButton) -> {//相册
                Logger.d("\u677f\u4e66\u5de5\u5177 \u70b9\u51fb\u4e86\u76f8\u518c")
                mWritingToolsInterface.photoAlbumIconClicked()
                mWritingToolsInterface.hideTypingMenuIfNull()
            }
            mPanel.findViewById<ImageButton>(R.id.foregroundButton) -> {//前景
                // The foreground button is not in mTypingMenuList, so comparing each item with v
                // clears the selected state of every typing colour.
                setTypingMenuSelected(v)
                mWritingToolsInterface.foregroundIconClicked()
            }
            //打字菜单点击事件  黑色、红色、黄色、蓝色
            mPanel.findViewById<ImageButton>(R.id.blackTypingButton) -> {
                // setTypingMenuSelected marks only this button as selected. The colour is then
                // reported. The clicks replayed by setTypingMenuSelected(null) also arrive here.
                setTypingMenuSelected(v)
                mWritingToolsInterface.typingMenuClicked(SCBrushColor.SCBrushColorBlack)
            }
            mPanel.findViewById<ImageButton>(R.id.redTypingButton) -> {
                setTypingMenuSelected(v)
                mWritingToolsInterface.typingMenuClicked(SCBrushColor.SCBrushColorRed)
            }
            mPanel.findViewById<ImageButton>(R.id.yellowTypingButton) -> {
                setTypingMenuSelected(v)
                mWritingToolsInterface.typingMenuClicked(SCBrushColor.SCBrushColorYellow)
            }
            mPanel.findViewById<ImageButton>(R.id.blueTypingButton) -> {
                setTypingMenuSelected(v)
                mWritingToolsInterface.typingMenuClicked(SCBrushColor.SCBrushColorBlue)
            }

            //镭射笔菜单点击事件箭头、手指、红色圆点、绿色圆点
            mPanel.findViewById<ImageButton>(R.id.oneArrowLaserButton) -> {
                // Each pointer choice also swaps the laser button's icon, so the toolbar shows the
                // pointer currently in use.
                setLaserMenuSelected(v)
                mPanel.findViewById<ImageButton>(R.id.laserPenButton)
                    .setImageResource(R.drawable.live_class_writing_tools_menu_point_arrow)
                mWritingToolsInterface.pointerMenuClicked(SCBrushColor.SCBrushColorPointerRedArrow)
            }
            mPanel.findViewById<ImageButton>(R.id.handLaserButton) -> {
                setLaserMenuSelected(v)
                mPanel.findViewById<ImageButton>(R.id.laserPenButton)
                    .setImageResource(R.drawable.live_class_writing_tools_menu_point_hand)
                mWritingToolsInterface.pointerMenuClicked(SCBrushColor.SCBrushColorPointerWhiteHand)
            }
            mPanel.findViewById<ImageButton>(R.id.redLaserButton) -> {
                setLaserMenuSelected(v)
                mPanel.findViewById<ImageButton>(R.id.laserPenButton)
                    .setImageResource(R.drawable.live_class_writing_tools_menu_point_red_circular)
                mWritingToolsInterface.pointerMenuClicked(SCBrushColor.SCBrushColorPointerRed)
            }
            mPanel.findViewById<ImageButton>(R.id.greenLaserButton) -> {
                setLaserMenuSelected(v)
                mPanel.findViewById<ImageButton>(R.id.laserPenButton)
                    .setImageResource(R.drawable.live_class_writing_tools_menu_point_green_circular)
                mWritingToolsInterface.pointerMenuClicked(SCBrushColor.SCBrushColorPointerGreen)
            }

            //橡皮笔菜单点击事件大橡皮、小橡皮、最大橡皮
            mPanel.findViewById<ImageButton>(R.id.smallEraserButton) -> {
                // Marks this size alone as selected and reports it. Replayed clicks from
                // setEraserMenuSelected(null) also end here.
                setEraserMenuSelected(v)
                mWritingToolsInterface.eraserMenuClicked(SCEraserSize.ERASER_SIZE_SMALL)
            }
            mPanel.findViewById<ImageButton>(R.id.bigEraserButton) -> {
                setEraserMenuSelected(v)
                mWritingToolsInterface.eraserMenuClicked(SCEraserSize.ERASER_SIZE_BIG)
            }
            mPanel.findViewById<ImageButton>(R.id.maxBigEraserButton) -> {
                setEraserMenuSelected(v)
                mWritingToolsInterface.eraserMenuClicked(SCEraserSize.ERASER_SIZE_MAX_BIG)
            }
        }
    }

    /**
     * 重新设置前进后退是否可点击
     *
     * @param backEnabled    是否可以后退
     * @param forwardEnabled 是否可以前进
     */
    fun resetBackAndForward(backEnabled: Boolean, forwardEnabled: Boolean) {
        // The flags are stored even when the panel is hidden, and initInflate applies them on the
        // next show. The views change at once only while the panel is visible.
        this.mBackEnabled = backEnabled
        this.mForwardEnabled = forwardEnabled
        if (isShown()) {
            mPanel.findViewById<ImageView>(R.id.forwardButton).isEnabled = forwardEnabled
            mPanel.findViewById<ImageView>(R.id.backButton).isEnabled = backEnabled
        }
    }

    /**
     * 清除是否可点击
     *
     * @param enable 是否可以清除
     */
    fun isEnableClearButton(enable: Boolean) {
        // As with back and forward, the flag is kept for the next show and applied now only if the
        // panel is visible.
        this.mClearEnabled = enable
        if (isShown()) {
            mPanel.findViewById<ImageView>(R.id.clearAllButton).isEnabled = mClearEnabled
        }
    }

    /**
     * 隐藏 typing 菜单
     */
    fun hideTypingMenu() {
        // This simulates a tap on the brush view, which runs the brush branch of onClick. That
        // branch reports penMenuClicked, closes all three submenus and selects the brush. mPanel
        // must already be inflated.
        mPanel.findViewById<LinearLayout>(R.id.mBrushIconView).callOnClick()
    }

    /**
     * 选中、不选中 Typing menu
     * （1）参数不为空 选中参数的view 其他都不选中
     * （2）参数为空 重新点击已选中的view，没有已选中的则选中第一个view
     */
    private fun setTypingMenuSelected(selectedView: View?) {
        // isFirst stays true only if no item was handled. For example, with a null argument and
        // red selected, red.callOnClick runs the red branch of onClick. That branch calls this
        // method again with red, keeps only red selected and reports the red colour. A non-null
        // argument handles every item, so the default is never clicked in that case. The list must
        // already be filled by initListener, or index 0 throws.
        var isFirst = true
        mTypingMenuList.forEach { view ->
            if (selectedView == null) {
                if (view.isSelected) {
                    view.callOnClick()
                    isFirst = false
                }
            } else {
                view.isSelected = view == selectedView
                isFirst = false
            }
        }
        if (isFirst) {
            //如果isFirst为true，则默认选中第一个view
            mTypingMenuList[0].callOnClick()
        }
    }

    /**
     * 选中、不选中 Laser menu
     * （1）参数不为空 选中参数的view 其他都不选中
     * （2）参数为空 重新点击已选中的view，没有已选中的则选中第一个view
     */
    private fun setLaserMenuSelected(selectedView: View?) {
        // This mirrors setTypingMenuSelected. With a null argument and nothing selected, the arrow
        // button is clicked, which sets the arrow icon and reports SCBrushColorPointerRedArrow.
        var isFirst = true
        mLaserMenuList.forEach { view ->
            if (selectedView == null) {
                if (view.isSelected) {
                    view.callOnClick()
                    isFirst = false
                }
            } else {
                view.isSelected = view == selectedView
                isFirst = false
            }
        }
        if (isFirst) {
            //如果isFirst为true，则默认选中第一个view
            mLaserMenuList[0].callOnClick()
        }
    }


    /**
     * 选中、不选中 Eraser menu
     * （1）参数不为空 选中参数的view 其他都不选中
     * （2）参数为空 重新点击已选中的view，没有已选中的则选中第一个view
     */
    private fun setEraserMenuSelected(selectedView: View?) {
        // This mirrors setTypingMenuSelected. With a null argument and nothing selected,
        // bigEraserButton is clicked and ERASER_SIZE_BIG is reported.
        var isFirst = true
        mEraserMenuList.forEach { view ->
            if (selectedView == null) {
                if (view.isSelected) {
                    view.callOnClick()
                    isFirst = false
                }
            } else {
                view.isSelected = view == selectedView
                isFirst = false
            }
        }
        if (isFirst) {
            //如果isFirst为true，则默认选中第一个view
            mEraserMenuList[0].callOnClick()
        }
    }

    /**
     * 显示特定的 一个 动画效果
     *      管理特定子菜单的展开、隐藏状态
     *      管理对应按钮的选中、未选中状态
     *
     * 管理所有的menu 统一传入参数 这样可以控制是否要进行 一个   show操作
     */
    private fun hideOtherLayout(showLayout: View,isShowSubView: Boolean) {
        // The same pattern repeats for each of the three submenus. The one passed in becomes
        // animationView, is shown if isShowSubView is true, and has its button selected. The
        // others are hidden and their buttons cleared. Passing the brush view therefore closes all
        // three submenus and deselects their buttons. With isShowSubView false, the target submenu
        // is neither shown nor hidden, but its button is still selected.
        if (showLayout == mPanel.findViewById<LinearLayout>(R.id.typingMenuLayout)) {
            animationView = mPanel.findViewById<LinearLayout>(R.id.typingMenuLayout)
            if (isShowSubView) {
                mPanel.findViewById<LinearLayout>(R.id.typingMenuLayout).beVisible()
            }
            mPanel.findViewById<ImageButton>(R.id.typingButton).isSelected = true
        } else {
            mPanel.findViewById<LinearLayout>(R.id.typingMenuLayout).beGone()
            mPanel.findViewById<ImageButton>(R.id.typingButton).isSelected = false
        }
        if (showLayout == mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout)) {
            animationView = mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout)
            if (isShowSubView) {
                mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout).beVisible()
            }
            mPanel.findViewById<ImageButton>(R.id.laserPenButton).isSelected = true
        } else {
            mPanel.findViewById<LinearLayout>(R.id.laserMenuLayout).beGone()
            mPanel.findViewById<ImageButton>(R.id.laserPenButton).isSelected = false
        }
        if (showLayout == mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout)) {
            animationView = mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout)
            if (isShowSubView) {
                mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout).beVisible()
            }
            mPanel.findViewById<ImageButton>(R.id.eraserButton).isSelected = true
        } else {
            mPanel.findViewById<LinearLayout>(R.id.eraserMenuLayout).beGone()
            mPanel.findViewById<ImageButton>(R.id.eraserButton).isSelected = false
        }
        // The brush view is selected only when it is the layout passed in, so choosing any submenu
        // tool deselects the brush.
        mPanel.findViewById<LinearLayout>(R.id.mBrushIconView).isSelected =
            (showLayout == mPanel.findViewById<LinearLayout>(R.id.mBrushIconView))

        // The animation plays only when a submenu is being shown, so a tool switch that keeps its
        // menu closed does not animate.
        if (isShowSubView) {
            showAnimation()
        }
    }

    /**
     * 展示动画
     */
    private fun showAnimation() {
        // The X offset moves from minus one own width to zero, so the view slides in from the left
        // over 500 ms. The animation is assigned to animationView instead of being started with
        // startAnimation.
        val translateAnimation =
            TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f
            )
        translateAnimation.duration = 500
        animationView?.animation = translateAnimation
        // Scrolls the toolbar's horizontal scroller back to its start whenever a submenu slides
        // in.
        mPanel.findViewById<HorizontalScrollView>(R.id.mHorizontalScrollView).scrollX = 0
    }

    /**
     * 隐藏动画
     */
    private fun hideAnimation() {
        // This moves in the opposite direction: from one own width to the right, to one own width
        // to the left.
        val translateAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 1f,
            TranslateAnimation.RELATIVE_TO_SELF, -1f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f
        )
        translateAnimation.duration = 500
        animationView?.animation = translateAnimation
    }

    /**
     * 设置手写选择的状态
     */
    fun setBrushSelected() {
        // Like a brush tap, except that it always reports false as the already-selected flag and
        // never reads the brush view's current state. mPanel must already be inflated.
        mWritingToolsInterface.penMenuClicked(mBrushOption,false)
        hideOtherLayout(mPanel.findViewById<LinearLayout>(R.id.mBrushIconView),true)
        mWritingToolsInterface.hideTypingMenuIfNull()
    }

    /**
     * 工具条是否显示
     * @return true content为显示状态
     */
    fun isShown(): Boolean {
        // The && short-circuits, so the lateinit mPanel is read only after inflation.
        return isInflated() && mPanel.isVisible()
    }

    /**
     * @return 工具条布局
     */
    fun getPanel(): View {
        // Before the first show, mPanel is uninitialised and this throws
        // UninitializedPropertyAccessException.
        return mPanel
    }

    /**
     * @return 工具条是否已加载
     */
    fun isInflated(): Boolean {
        // This relies on ViewStub.inflate removing the stub from its parent.
        return mWritingToolStub.parent == null
    }

    /**
     * 保存当前选择的笔刷状态
     */
    fun saveBrush(brushOption: SCBrushOpt) {
        // This only stores the option. The interface does not hear of it until the next brush tap
        // or setBrushSelected call passes it to penMenuClicked.
        mBrushOption = brushOption
    }


}
