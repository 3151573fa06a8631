/*
 * Names the five color looks that SCLiveCustomFilters maps to lookup-table assets.
 */
package com.dalvator.teacher.modules.live.videoprocess.filters

enum class SCCustomFilterDefine {
    SCCustomFilterDefineTypeNormal,
    SCCustomFilterDefineTypeCool,
    SCCustomFilterDefineTypeSubash,
    SCCustomFilterDefineInciting,
    SCCustomFilterDefineMorning
}
