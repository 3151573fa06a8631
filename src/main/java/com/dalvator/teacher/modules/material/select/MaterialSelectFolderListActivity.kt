/*
 * Hosts a MaterialSelectSingleListFragment for one directory, built from the id and title extras,
 * and closes when the selection manager's finish event arrives. Whether the close is posted or
 * immediate depends on the fragment's mIsSelfFinish flag.
 */
package com.dalvator.teacher.modules.material.select

import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.observe
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment

class MaterialSelectFolderListActivity : BaseActivity() {

    private var mIsFromEditCoursePage = false;


    companion object {
        const val DIR_ID: String = "dir_id"
        const val DIR_TITLE: String = "dir_title"
    }


    private lateinit var mDirId: String;
    private lateinit var mDirTitile: String;

    private lateinit var mFragment: MaterialSelectSingleListFragment

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mIsFromEditCoursePage = intent.getBooleanExtra("isFromEditCoursePage", false);
        ARouter.getInstance().inject(this);
        // Both extras are expected to be present, because they are assigned to non-null lateinit
        // fields that fragment() reads later.
        mDirId = intent.getStringExtra(DIR_ID)
        mDirTitile = intent.getStringExtra(DIR_TITLE)

        MaterialSelectManager.getMaterialSelectManager()?.let {
            observe(it.finish) {
                // The observer reads mFragment, so it relies on fragment() having already created
                // it; a positive FINISH_DELAY delays the close, and otherwise it is posted to the
                // main looper.
                if(this.mFragment.mIsSelfFinish){
                    val finishRunnable = Runnable {
                        finish()
                    }
                    if(MaterialSelectManager.FINISH_DELAY > 0){
                        Handler(Looper.getMainLooper()).postDelayed(finishRunnable,MaterialSelectManager.FINISH_DELAY)
                    }else{
                        Handler(Looper.getMainLooper()).post(finishRunnable)
                    }

                }else{
                    this.finish()
                }
            }
        }

    }


    override fun fragment(): BaseFragment {
        // The fragment gets the directory id, title and edit-course flag read in beforeOnCreate,
        // so it must be built after that method has run.
        mFragment = MaterialSelectSingleListFragment.getInstance(mDirId,mDirTitile,mIsFromEditCoursePage)
        return mFragment
    }


}
