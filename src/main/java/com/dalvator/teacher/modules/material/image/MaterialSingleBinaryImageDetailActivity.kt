/*
 * Shows one image loaded from a URL passed in the launching intent under FILE_URL, and the title
 * bar's back button closes the screen.
 */
package com.dalvator.teacher.modules.material.image

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_material_single_binary_image_detail.*

/**
 * A simple [BaseActivity] subclass.
 *
 */
class MaterialSingleBinaryImageDetailActivity : BaseActivity(){
    companion object {
        /**
         * The intent extra key under which callers pass the image URL.
         */
        const val FILE_URL = "file_url"
    }
    // lateinit, so it must be assigned in beforeOnCreate before initView reads it.
    private lateinit var mFileUrl: String

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mFileUrl = intent.getStringExtra(FILE_URL)
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        super.initialize()
        initView()
    }

    private fun initView() {
        titleView.setOnBackClickListener { finish() }
        zoomIV.loadFromUrl(mFileUrl)
    }

    override fun layoutId(): Int {
        return R.layout.activity_material_single_binary_image_detail
    }
}
