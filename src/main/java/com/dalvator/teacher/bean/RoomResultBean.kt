package com.dalvator.teacher.bean

/*
"count": 1,
"rooms": [ ]
*/
data class RoomResultBean(
        val count: Int,
        val rooms: MutableList<RoomBean>?,
)
