/*
 * Collects one piece of text, publishes it under "key_add_edit_text" when the right title button
 * is pressed, and then closes. The source page is read from the intent in beforeOnCreate, before
 * initialize runs, and only decides the input hint.
 */
package com.dalvator.teacher.modules.tool.qa

import android.os.Handler
import android.os.Looper
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_text.*

/**
 *  编辑内容页面
 */
class EditTextActivity : BaseActivity() {

    // 页面来源
    private var mFromPage = FROM_QA_CREATE

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mFromPage = intent.getIntExtra(KEY_FROM_PAGE, FROM_QA_CREATE)
    }

    override fun initialize() {
        initView()
        initListener()
    }

    private fun initView() {
        // Any other source value leaves the layout's own hint in place.
        when (mFromPage) {
            FROM_QA_CREATE -> {
                mEditText.hint = "输入答疑的内容"
            }
            FROM_HOMEWORK_CREATE -> {
                mEditText.hint = "输入内容"
            }
        }
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        // 返回键
        titleLayout.setOnBackClickListener {
            finish()
        }

        // 确定按钮
        titleLayout.setRightButtonListener("确定") {
            // The text is sent as typed, even when it is empty.
            val content = mEditText.text.toString()
            ObservableManager.get().notify("key_add_edit_text", content)
            // finish runs 10 ms later on the main looper, after notify has returned.
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 10)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_text
    }


    // The key name and source values match the ones AudioRecordActivity declares.
    companion object {

        // 获取设置页面来源
        const val KEY_FROM_PAGE = "key_from_page"

        // 问答页面创建
        const val FROM_QA_CREATE = 0x0001

        // 作业页面创建
        const val FROM_HOMEWORK_CREATE = 0x0002
    }
}
