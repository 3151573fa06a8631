/*
 * Menu action that sets the fragment's material type to "3" and reloads its data.
 */
package com.dalvator.teacher.modules.material.mymaterial

//选择全部视频
class MaterialTypeVideoSelect(private val owner: MaterialTypeMenuClick): ()->Unit{
    override fun invoke() {
        owner.fragment.mMaterialType = "3"
        //选择特定的类型了必须重新拉取数据
        owner.fragment.initData()
    }
}
