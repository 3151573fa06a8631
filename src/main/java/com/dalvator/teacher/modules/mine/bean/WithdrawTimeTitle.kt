package com.dalvator.teacher.modules.mine.bean

// 时间标题
data class WithdrawTimeTitle(
    val date: String
)
