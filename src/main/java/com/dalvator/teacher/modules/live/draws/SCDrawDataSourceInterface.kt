package com.dalvator.teacher.modules.live.draws

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import android.view.View

import com.dalvator.teacher.modules.live.communications.SCPreSendingImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCCoordinatesModel
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath

import java.io.File
import java.util.ArrayList

/**
 * Board data and callbacks for the drawing layers. The background layer reads
 * reservoirBackgroundElements on every redraw and resize, so the list order sets child order, and
 * the first element ends up as the video-capable layer. retrieveImageFileAt decides whether an
 * image is set right away. notificationFromDrawing receives the download-failure notice with a
 * duration of 3 * 1000.
 */
interface SCDrawDataSourceInterface {

    /**
     * 获取背景元素黑板数据
     */
    fun reservoirBackgroundElements(): ArrayList<SCDrawingElement>

    /**
     * 获取坐标系黑板数据
     */
    fun reservoirCoordinateSystems(): ArrayList<SCCoordinatesModel>

    /**
     * 获取绘画元素黑板数据
     */
    fun reservoirDrawingPaths(): ArrayList<SCPath>

    /**
     * 获取前景元素黑板数据
     */
    fun reservoirForegroundElements(): ArrayList<SCDrawingElement>

    /**
     * 展示提示
     *
     * @param notifyString 文字
     * @param notifyLevel 提示级别
     * @param frontShowDuration 提示的显示时长
     */
    fun notificationFromDrawing(notifyString: String, notifyLevel: SCNotificationType, frontShowDuration: Long)

    /**
     * 发送绘制行为通知
     * @param drawAction: SCDrawingAction
     */
    fun relayDrawAction(drawAction: SCDrawingAction)

    /**
     * 向其他端发送文件地址
     * @param fileUrl [String] 文件地址
     * @param imageFormat [Int] 图片格式
     * @param forImmediate [Boolean] 是否需立即发送
     * @param isForceSend [Boolean] 是否强制发送
     */
    fun peerSendingUrl(fileUrl: String, imageFormat: Int, forImmediate: Boolean, isForceSend: Boolean)

    /**
     * 图片是否已发送给其他端
     * @param fileUrl [String]  图片地址
     */
    fun imageSentToPeers(fileUrl: String): Boolean

    /**
     * 获取指定页的讲义图片
     * @param index [Int]  讲义页索引
     */
    fun pptImageForPageIndex(index: Int): SCPreSendingImage?

    /**
     * 获取当前讲义总页数
     * @return [Int] 当前讲义总页数
     */
    fun totalPagesInDataSource(): Int

    /**
     * 从绘图区截取指定区域的图片
     * @param rect [Rect] 截取区域
     * @return [Bitmap] 截取的图片
     */
    fun clipImageFromDrawingLayout(rect: Rect): Bitmap?

    /**
     * 获取图片文件
     * @param fileUrl [String] 文件地址
     * @return [Boolean] 是否获取成功
     */
    fun retrieveImageFileAt(fileUrl: String): Boolean

    /**
     * 获取下一个操作Id
     */
    fun getNextSequenceID(): Int

    /**
     * 是否支持绘画
     * @param drawingTouchEnabled [Boolean] 是否支持绘画
     * @param touchWarningText [String] 触摸提示文字
     */
    fun enableDrawingTouch(drawingTouchEnabled: Boolean, touchWarningText: String)

    /**
     * 重置绘画锁定
     * @param lockingSecs [Int] 锁定秒数
     */
    fun resetDrawingLock(lockingSecs: Int)

    /**
     * 更新背景元素数据
     * @param arrayOfElements [ArrayList< SCDrawingElement >] 背景元素
     */
    fun updateReservoirBackgroundElements(arrayOfElements: ArrayList<SCDrawingElement>)

    /**
     * 更新绘画路径数据
     * @param arrayOfPaths [ArrayList< SCPath >] 绘画路径
     */
    fun updateReservoirDrawingPaths(arrayOfPaths: ArrayList<SCPath>)

    /**
     * 更新前景元素数据
     * @param arrayOfElements [ArrayList< SCDrawingElement >] 前景元素
     */
    fun updateReservoirForegroundElements(arrayOfElements: ArrayList<SCDrawingElement>)

    /**
     * 获取上次绘图区偏移
     * @return [Int]  偏移
     */
    fun lastDrawingOffset(): Int

    /**
     * 改变讲义文件
     * @param materialID [Long]  讲义ID
     */
    fun changeDataMaterial(materialID: Long)

    /**
     * 改变讲义文件的具体位置
     * @param index [Int]  页面索引
     */
    fun changeDataToIndex(index: Int)

    /**
     * 编辑老师照片
     * @param fileUrl [String]  文件地址
     * @param userName [String]   用户名
     */
    fun editTeacherPhoto(fileUrl: String, userName: String)

    /**
     * 设置清除页面按钮是否可用
     */
    fun enableCleanPageButton(enabled: Boolean)

    /**
     * 设置上下页按钮是否可用
     * @param backwardEnabled [Boolean] 上一页是否可用
     * @param forwardEnabled  [Boolean] 下一页是否可用
     */
    fun changeBackForwardButtons(backwardEnabled: Boolean, forwardEnabled: Boolean)

    /**
     * 上传照片
     * @param file [File]  文件
     * @param fileFormat [Int] 文件格式
     * @param imageConvert  [Int]  图片转换方式
     */
    fun uploadImageFile(file: File, fileFormat: Int, imageConvert: Int)

    /**
     * 检查学生是否正在书写后切换上一页或者下一页
     * @param turnPageHandler 翻页处理
     * @param isRevoke [Boolean] 是否撤销
     */
    fun onTurnPageWithCheckStudentIsWriting(turnPageHandler: () -> Unit, isRevoke: Boolean)

    /**
     * 当触摸开始在绘画面板上
     */
    fun onTouchStartOnDrawView()

    /**
     * 恢复书写权限
     */
    fun restoreWritingRight()

    /**
     * 点击老师摄像头图标
     * @param teacherView [View]   头像视图
     */
    fun onClickTeacherIcon(teacherView: View)

    /**
     * 点击学生摄像头图标
     * @param studentView [View]   头像视图
     * @param userID [Long]   学生ID
     */
    fun onClickStudentIcon(studentView: View, userID: Long)

    /**
     * 点击旋转老师摄像头图标
     * @param teacherView [View]   头像视图
     */
    fun onClickRotateTeacherCameraIcon(teacherView: View)

    /**
     * 当绘制开始在绘画面板上
     */
    fun onDrawBeginsOnDrawView()

    /**
     * 截图并移出
     * @param directionLeft [Boolean] 是否向左移出
     */
    fun snapshotAndMoveOut(directionLeft: Boolean)

    /**
     * 绘图区更新视野偏差
     * @param topOffset [Int] 视野偏差
     */
    fun updateLastDrawingOffset(topOffset: Int)

    /**
    * 更新绘图区可见尺寸
    * @param visibleSize [Size] 可见尺寸
    */
    fun updateLastDrawingVisibleSize(visibleSize: Size)

    /**
    * 获取绘图区可见尺寸
    * @return lastVisibleSize:Size 可见尺寸
    */
    fun lastDrawingVisibleSize(): Size

   /**
    * 保存并收回书写
    * @param reasonCode: Int 原因代码
    */
   fun saveAndRevokeWriting(reasonCode: Int): Boolean

}
