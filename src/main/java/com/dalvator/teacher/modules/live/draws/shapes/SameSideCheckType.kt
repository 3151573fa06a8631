/*
 * Lists the three point pairings that a same-side check can test, each with a fixed integer code.
 */
package com.dalvator.teacher.modules.live.draws.shapes

enum class SameSideCheckType(var sameSideCheckType: Int) {
    SameSideCheckTypeTopNearFont(0), // 顶点与near点同侧
    SameSideCheckTypeTopCounterFont(1), // 顶点与counter点同侧
    SameSideCheckTypeNearCounterFont(2) // near点与counter点同侧
}
