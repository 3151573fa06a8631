package com.dalvator.teacher.modules.live.panels.teachingplan

import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean

//授课计划面板回调接口.
interface SCTeachingPlanToolsInterface {
    //"添加资料"按钮回调.
    fun addMaterialsClicked()
    //隐藏工具箱.
    fun hideLayoutCallBack()
    //切换当前资料.
    fun changeCurrentMaterials(materialID: Long, pageNum: Int, userID: Long)
    //切换当前页
    fun changeCurrentPage(materialID: Long, fromPageNum: Int, toPageNum: Int, userID: Long)
    //开启视频播放.
    fun onOpenVideo(bean: MaterialDetailBean)
    //开启音频播放.
    fun onOpenAudio(bean: MaterialDetailBean)
}
