/*
 * Screen for editing a material series' name, description, subject/grade/term tags and public
 * flag, then submitting them as either a new series or an edit. A shared
 * MaterialSeriesBaseInfoEditManager instance supplies the starting bean and the create-or-edit
 * choice, and receives the edited bean through complete() once the request succeeds. View
 * listeners change the bean in place, doRequest copies the two text fields into it and calls the
 * view model, and LiveData observers registered before initialize react to the results. Category
 * lists come from RemoteConfig's cache, or are fetched first when the cache is empty.
 */
package com.dalvator.teacher.modules.material.detail.seriesdetail

import android.os.Handler
import android.os.Looper
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Layer

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MySelectDialog
import com.dalvator.common.extensions.toast
import com.dalvator.common.extensions.observe
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CategorieBean
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel

import kotlinx.android.synthetic.main.activity_material_series_create.*

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSeriesBaseInfoEditActivity : BaseActivity() {
    private lateinit var mMaterialSeriesEditBean: MaterialEditBean
    private lateinit var mBaseInfoEditManager: MaterialSeriesBaseInfoEditManager
    private val mViewModel: MaterialDetailViewModel by viewModel()
    internal val mRCViewModel: RemoteConfigViewModel by viewModel()

    /**
     * The manager instance must exist before this screen opens, otherwise the activity finishes at
     * once. A null initial bean becomes a fresh MaterialEditBean. Observers are registered here,
     * so they are in place before any request from initView can be sent.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        if (MaterialSeriesBaseInfoEditManager.instance == null) {
            finish()
            return
        }
        mBaseInfoEditManager = MaterialSeriesBaseInfoEditManager.instance!!
        mMaterialSeriesEditBean = mBaseInfoEditManager.getInitEditInfo() ?: MaterialEditBean()
        initViewModel()
    }

    override fun initialize() {
        initView()
    }


    override fun layoutId(): Int {
        return R.layout.activity_material_series_create
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        titleView.setOnRightBtnClickListener {
            doRequest()
        }
        seriesNameValueET.setText(mMaterialSeriesEditBean.newMaterialName ?: "")
        seriesDescValueET.setText(mMaterialSeriesEditBean.newMaterialIntroduce ?: "")
        seriesKeyWordLayer.setOnClickListener {
            val categoriesData = RemoteConfig.loadCategoriesData()
            if (categoriesData == null) {
                // No cached categories yet: fetch them, the dialog reopens once they arrive
                showProgress()
                mRCViewModel.getCategories("1", "1", "1", "1", "1", "1")
            } else {
                // Marks the bean's current subject, grade and term as selected in the cached
                // lists, so the dialog opens with them ticked. Ids with no matching entry change
                // nothing.
                if (!mMaterialSeriesEditBean.subjectID.isNullOrEmpty()) {
                    categoriesData.subjects.find { it.subject_id == mMaterialSeriesEditBean.subjectID }
                        ?.isSelected = true
                }
                if (!mMaterialSeriesEditBean.gradeID.isNullOrEmpty()) {
                    categoriesData.grades.find { it.grade_id == mMaterialSeriesEditBean.gradeID }
                        ?.isSelected = true
                }
                if (!mMaterialSeriesEditBean.courseTermID.isNullOrEmpty()) {
                    categoriesData.course_terms.find { it.course_term_id == mMaterialSeriesEditBean.courseTermID }
                        ?.isSelected = true
                }
                // The dialog height is three quarters of the screen height, so a 1920 px screen
                // gives 1440 px.
                MySelectDialog(
                    this,
                    (DisplayUtils.getScreenHeightPixels(this) / 4.0f * 3).toInt(),
                    "年级 学期 学科"
                ).also {
                    it.addSub("学科", categoriesData.subjects, true)
                    it.addSub("年级", categoriesData.grades, true)
                    it.addSub("学期", categoriesData.course_terms, true)
                    // The result is indexed in the order the sections were added: 0 subject, 1
                    // grade, 2 term. Only the first item of each section is used. An empty section
                    // keeps the bean's previous id, but its name is left out of the label. The
                    // label ends with a trailing space, for example "Math Grade3 Spring ".
                    it.setOnFinishClick {
                        val mutableListOf = StringBuilder()
                        if (!it[0].isNullOrEmpty()) {
                            mMaterialSeriesEditBean.subjectID = it[0][0].getId()
                            mutableListOf.append(it[0][0].getItemName()).append(" ")
                        }
                        if (!it[1].isNullOrEmpty()) {
                            mMaterialSeriesEditBean.gradeID = it[1][0].getId()
                            mutableListOf.append(it[1][0].getItemName()).append(" ")
                        }
                        if (!it[2].isNullOrEmpty()) {
                            mMaterialSeriesEditBean.courseTermID = it[2][0].getId()
                            mutableListOf.append(it[2][0].getItemName()).append(" ")
                        }
                        findViewById<TextView>(R.id.seriesKeyWordValueTV).text = mutableListOf.toString()
                    }
                }.show()
            }
        }
        // The listener writes straight into the bean, and doRequest sends the bean as it stands.
        isOpenSwitchButton.isChecked = mMaterialSeriesEditBean.isPublic
        isOpenSwitchButton.setOnCheckedChangeListener { _, isChecked ->
            mMaterialSeriesEditBean.isPublic = isChecked
        }
    }

    /**
     * Text fields are read only at submit time. An empty name shows a toast and sends nothing.
     * mIsCreateNew, owned by the manager, chooses between the create request and the edit request.
     */
    private fun doRequest() {
        mMaterialSeriesEditBean.newMaterialName = seriesNameValueET.text.toString()
        mMaterialSeriesEditBean.newMaterialIntroduce = seriesDescValueET.text.toString()
        if (mMaterialSeriesEditBean.newMaterialName.isNullOrEmpty()) {
            ToastUtils.showToast("合集名称不能为空")
            return
        }
        if (mBaseInfoEditManager.mIsCreateNew) {
            mViewModel.requestCreateSeries(mMaterialSeriesEditBean)
        } else {
            mViewModel.requestEditMaterial(mMaterialSeriesEditBean)
        }
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.mRequestCreateSeriesSuccess, ::handleCreateSuc)
        observe(mViewModel.requestEditMaterialSuccess, ::handleEditSuc)
        observe(mRCViewModel.mCategoriesDataSuccess, ::handleConfigDataSuccess)
        observe(mRCViewModel.mCategoriesDataFailure, ::handleRequestFailure)
    }

    /**
     * Failures from the detail view model get the base handling and then the same handler used for
     * category fetch failures.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }

    /**
     * Any non-null value counts here, including false, because let only checks for null. The bean
     * goes to the manager first, and the activity finishes 500 ms later on the main looper.
     */
    private fun handleEditSuc(isSuccess: Boolean?) {
        isSuccess?.let {
            toast("修改成功")
            mBaseInfoEditManager.complete(mMaterialSeriesEditBean)
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 500)
        }
    }

    /**
     * Progress is hidden even when data is null. With data, the click on the keyword layer is
     * replayed so its handler runs again and can read the categories.
     */
    private fun handleConfigDataSuccess(data: CategorieBean?) {
        hideProgress()
        data?.let {
            findViewById<Layer>(R.id.seriesKeyWordLayer)?.callOnClick()
        }
    }

    /**
     * Same flow as handleEditSuc, but for the create request.
     */
    private fun handleCreateSuc(isSuccess: Boolean?) {
        isSuccess?.let {
            toast("创建成功")
            mBaseInfoEditManager.complete(mMaterialSeriesEditBean)
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 500)
        }
    }

}
