package com.dalvator.teacher.modules.live.panels.shape

//图形元素
data class SCShapeImageBean(
    var path: String,//本地资源
    val code: Int,//图形元素类型
    val type: SCShapeType,//画具元素
    val toStudentCode: Int = -1,
    var drawImagePath:String?=null,//绘制前的 asset 路径
){
    //多角星图形 的角数
    var polygonNumber:Int = 5

    //直角三角形 30,60 类型
    var angleOfTriangle1 = 90
    /**
     * Defaults give a right triangle with a 60-degree angle, leaving 30.
     */
    var angleOfTriangle2 = 60

    //行数/列数
    var rowNumber = 1
    var columnsNumber  = 1

}
