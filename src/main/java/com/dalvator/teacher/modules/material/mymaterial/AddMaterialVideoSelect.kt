/*
 * Starts the system single-video picker on the fragment's activity and passes the result to
 * VideoSelectAction, which uses this object's fragment and activity to continue.
 */
package com.dalvator.teacher.modules.material.mymaterial

import androidx.fragment.app.FragmentActivity
import com.dalvator.common.utils.ResourceSelectFactory

//视频导入
class AddMaterialVideoSelect(val fragment: SelfMaterialListFragment, val activity: FragmentActivity): () -> Unit {
    override fun invoke() {
        ResourceSelectFactory.createSystemVideoSingleSelect(fragment.requireActivity())
                .onResult(VideoSelectAction(this))
                .start()
    }
}
