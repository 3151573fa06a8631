/*
 * Hosts a material list for one folder. beforeOnCreate reads the folder id and title from the
 * intent extras keyed by DIR_ID and DIR_TITLE, and fragment() later uses them to build the list
 * fragment.
 */
package com.dalvator.teacher.modules.material.mymaterial

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment

class MaterialFolderListActivity : BaseActivity() {

    companion object{
      const val  DIR_ID="dir_id"
     const val  DIR_TITLE="dir_title"
    }

    private var mDirId:String? = null
    private var mDirTitile:String? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        requestImmerse()
        mDirId = intent.getStringExtra(DIR_ID)
        mDirTitile = intent.getStringExtra(DIR_TITLE)
    }


    override fun fragment(): BaseFragment {
       // A missing or empty id falls back to the fragment built without arguments, and the title
       // is then ignored.
       if(mDirId.isNullOrEmpty()){
           return SelfMaterialListFragment()
       }
        return  SelfMaterialListFragment.newInstance(mDirId,mDirTitile)
    }
}
