/*
 * Hosts the directory picker. ARouter injects the activity before it is created, the first
 * fragment opens the ROOT_DIR_ID directory, and showDirFragment swaps in a fragment for the chosen
 * directory.
 */
package com.dalvator.teacher.modules.material.dirselect

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment

class MaterialDirSelectActivity:BaseActivity(){
    
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
    }
    
    override fun fragment(): BaseFragment {
        return MaterialDirSelectFragment.newInstance("")
    }

    fun showDirFragment(dirId:String){
        replaceFragment(MaterialDirSelectFragment.newInstance(dirId),true)
    }

}
