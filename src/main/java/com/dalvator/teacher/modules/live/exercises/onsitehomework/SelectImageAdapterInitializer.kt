/*
 * On each invoke, builds a new select-image adapter over its own empty image list, bound to the
 * layout's context.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

internal class SelectImageAdapterInitializer(val layout: SCOnsiteHomeworkLayout):
    () -> SCHomeworkSelectImageListAdapter {
    override fun invoke(): SCHomeworkSelectImageListAdapter {
        val entries = ArrayList<SCHomeworkImage>()
        return SCHomeworkSelectImageListAdapter(entries, layout.context)
    }
}
