package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.bean.MaterialBriefBean

// 资料tab
data class MaterialHomeTab(
    //标题
    var title: String?,
    //资料列表
    var materials: List<MaterialBriefBean>?,
    //我的资料 描述
    @SerializedName("number_of_my_materials")
    var numberOfMyMaterials: String?,
    //其他资料 描述
    @SerializedName("number_of_materials")
    var numberOfMaterials: String?,
    //过滤（用作筛选）
    @SerializedName("filter")
    var filters: Filters?,
    //tab type
    @SerializedName("tab_type")
    var tabType: Int?,
    @SerializedName("tips_for_more")
    var tipsForMore: String? = null,
    //请求更多时(tab_more)需要的参数
    @SerializedName("request_param_data")
    var requestParamData: RequestParamData? = null,

)
