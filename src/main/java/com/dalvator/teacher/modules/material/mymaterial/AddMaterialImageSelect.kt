/*
 * Starts the system single-image picker on the fragment's activity and passes the result to
 * ImageSelectAction, which uses this object's fragment and activity to react.
 */
package com.dalvator.teacher.modules.material.mymaterial

import androidx.fragment.app.FragmentActivity
import com.dalvator.common.utils.ResourceSelectFactory

//图片导入
class AddMaterialImageSelect(val fragment: SelfMaterialListFragment, val activity: FragmentActivity): () -> Unit {
    override fun invoke() {
        ResourceSelectFactory.createSystemImageSingleSelect(fragment.requireActivity())
                .onResult(ImageSelectAction(this))
                .start()
    }
}
