package com.dalvator.teacher.modules.live.draws.shapes

//状态
enum class OtherPointType(var otherPointType : Int) {
    //共线
    OtherPointTypeSameLine(0),
    //向两边扩散。
    OtherPointTypeNearPoint(1),
    //想反方向扩散
    OtherPointTypeCounterPoint(2);
}
