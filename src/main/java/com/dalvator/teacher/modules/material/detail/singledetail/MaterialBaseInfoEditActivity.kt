/*
 * Edits a material's name, description, grade/subject/term keywords and public flag, then submits
 * them through MaterialDetailViewModel. ARouter fills mMaterialEditBean, and the view model is
 * observed in beforeOnCreate before initialize() populates the views from that bean. The keyword
 * row opens a selection dialog whose picks write IDs and names back into the same bean. Saving
 * copies the text fields into the bean and sends it, and a success value notifies listeners, shows
 * a toast and closes the screen one second later.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.os.Handler
import android.os.Looper

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialEditBean

import kotlinx.android.synthetic.main.activity_material_base_info_edit.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialBaseInfoEditActivity: BaseActivity() {
    companion object {
        /**
         * Same string as the field name below, under which the bean is injected.
         */
        const val MATERIAL_EDIT_BEAN = "mMaterialEditBean"
    }

    /**
     * Stays null if nothing is injected; then every ?. call skips, and saving only shows the
     * empty-name toast.
     */
    @Autowired
    @JvmField
    var mMaterialEditBean: MaterialEditBean? = null
    private val mViewModel: MaterialDetailViewModel by viewModel()

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Must run before initialize(), since initView reads the injected bean.
        ARouter.getInstance().inject(this)
        initViewModel()
    }

    override fun initialize() {
        initView()
    }

    private fun initView() {
        titleView.setOnBackClickListener { finish() }
        titleView.setOnRightBtnClickListener { doCreate() }

        nameValueET.setText(mMaterialEditBean?.newMaterialName)
        mMaterialEditBean?.newMaterialName?.let {
            // Places the cursor after the prefilled name.
            nameValueET.setSelection(it.length)
        }
        nameValueET.requestFocusFromTouch()
        descValueET.setText(mMaterialEditBean?.newMaterialIntroduce)
        // Category lookups below replace any IDs already in the bean; if this is null, those IDs
        // become null.
        val mCategoriesData = RemoteConfig.loadCategoriesData()
        val builder = StringBuffer()
        mMaterialEditBean?.gradeName?.let {
            // 构建年级 学期 学科字符串
            builder.append(it)
            builder.append(" ")
            // 赋值对应的ID
            mMaterialEditBean?.gradeID = mCategoriesData?.getGradeIdByName("$it")
        }
        mMaterialEditBean?.subjectName?.let {
            // 构建年级 学期 学科字符串
            builder.append(it)
            builder.append(" ")
            // 赋值对应的ID
            mMaterialEditBean?.subjectID = mCategoriesData?.getSubjectIdByName("$it")
        }
        mMaterialEditBean?.courseTermName?.let {
            // 构建年级 学期 学科字符串
            builder.append(it)
            builder.append(" ")
            //赋值对应的ID
            mMaterialEditBean?.courseTermID = mCategoriesData?.getTermIdByName("$it")
        }
        keyWordValueTV.text = builder.trim()
        keyWordLayer.setOnClickListener {
            // Preselects the bean's current IDs so the dialog opens on the saved choices.
            mCategoriesData?.selectTerm(mMaterialEditBean?.courseTermID)
            mCategoriesData?.selectGrade(mMaterialEditBean?.gradeID)
            mCategoriesData?.selectSubject(mMaterialEditBean?.subjectID)
            // The dialog height is three quarters of the screen height, e.g. 1920 px gives 1440.
            mCategoriesData?.let { mCategoriesDataX ->
                val dialog = MySelectDialog(
                    this@MaterialBaseInfoEditActivity,
                    (DisplayUtils.getScreenHeightPixels(this@MaterialBaseInfoEditActivity) * 1.0f / 4 * 3).toInt(),
                    "年级 学期 学科"
                )
                // The order of addSub calls fixes the indexes read below: 0 is grade, 1 is
                // subject, 2 is term.
                dialog.addSub("年级", mCategoriesDataX.grades, true)
                dialog.addSub("学科", mCategoriesDataX.subjects, true)
                dialog.addSub(
                    "学期",
                    mCategoriesDataX.course_terms, true
                )
                // Only the first item of each list is used; an empty list leaves that field in the
                // bean unchanged but drops it from the label.
                dialog.setOnFinishClick { selectItemLists ->
                        var mKeyWord = StringBuilder()

                        selectItemLists[0].run {
                            if (isNotEmpty()) {
                                mMaterialEditBean?.gradeID = this[0].getId()
                                mMaterialEditBean?.gradeName = this[0].getItemName()
                                mKeyWord.append(this[0].getItemName())
                                mKeyWord.append(" ")
                            }
                        }
                        selectItemLists[1].run {
                            if (isNotEmpty()) {
                                mMaterialEditBean?.subjectID = this[0].getId()
                                mMaterialEditBean?.subjectName = this[0].getItemName()
                                mKeyWord.append(this[0].getItemName())
                                mKeyWord.append(" ")
                            }
                        }
                        selectItemLists[2].run {
                            if (isNotEmpty()) {
                                mMaterialEditBean?.courseTermID = this[0].getId()
                                mMaterialEditBean?.courseTermName = this[0].getItemName()
                                mKeyWord.append(this[0].getItemName())
                                mKeyWord.append(" ")
                            }
                        }

                        // Not trimmed, so the label keeps the trailing space added after the last
                        // part.
                        keyWordValueTV.text = mKeyWord.toString()
                    }
                    .show()
            }
        }
        isOpenSwitchButton.apply {
            // Defaults to off when the bean or its flag is null.
            isChecked = mMaterialEditBean?.isPublic ?: false
        }
        // The flag goes into the bean at once, but it reaches the server only when doCreate runs.
        isOpenSwitchButton.setOnCheckedChangeListener { _, checked ->
            mMaterialEditBean?.isPublic = checked
        }
    }

    private fun doCreate() {
        // Edits are stored in the bean before validation, so a rejected attempt still keeps them.
        mMaterialEditBean?.newMaterialName = nameValueET.text.toString()
        mMaterialEditBean?.newMaterialIntroduce = descValueET.text.toString()
        if (mMaterialEditBean?.newMaterialName.isNullOrEmpty()) {
            ToastUtils.showToast("资料名称不能为空")
            return
        }

        mMaterialEditBean?.let { mViewModel.requestEditMaterial(it) }
    }


    private fun initViewModel() {
        mViewModel.apply {
            // Cleared before observing, so only a value set after this point calls the handler.
            requestEditMaterialSuccess.value = null
            observe(requestEditMaterialSuccess, ::handleEditMaterialSuccess)
        }
    }

    private fun handleEditMaterialSuccess(success: Boolean?) {
        // Any non-null value, including false, runs the success path.
        success?.let {
            //发送通知
            ObservableManager.get().notify("KEY_MATERIAL_BASE_INFO_EDIT", 0)
            toast("修改成功")
            // The one-second delay leaves the toast visible before the activity closes.
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 1000)

        }
    }

    override fun layoutId(): Int = R.layout.activity_material_base_info_edit
}
