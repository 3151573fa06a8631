/*
 * Callbacks through which a text box asks its owner to move, resize or remove it.
 */
package com.dalvator.teacher.modules.live.draws.addtexts

interface SCAddTextLayoutInterface {
    fun moveAddTextView(xOffsetDelta: Int, yOffsetDelta: Int)
    fun resizeAddTextView(xOffsetDelta: Int, yOffsetDelta: Int)
    fun cancelAddTextView()
}
