/*
 * Displays one material series, chosen by the id and owner flag in the launching intent, and lets
 * the owner add, edit, delete or reorder its materials while other viewers can like it. View-model
 * observers are registered before the views are built, and initData then requests the detail. Each
 * success handler updates mMaterialSerialDetailBean and the views. Adding, editing and deleting
 * also broadcast "KEY_MATERIAL_SERIES_EDIT" through ObservableManager. Until the first detail
 * response arrives the cached bean is null, so delete, sort, like and author navigation do
 * nothing.
 */
package com.dalvator.teacher.modules.material.detail.seriesdetail

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.extensions.toInt
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.bean.MaterialSerialDetailBean
import com.dalvator.teacher.modules.material.detail.seriesdetail.sort.MaterialSeriesSortManager
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.select.MaterialSelectManager
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.activity_material_serial_detail.*

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSerialDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra keys the launching screen must supply; a missing owner flag defaults to
         * false.
         */
        const val KEY_MATERIAL_SERIAL_ID = "materialSerialID"
        const val KEY_IS_FROM_SELF = "isFromSelf"
    }

    /**
     * Read from the intent in beforeOnCreate; used as the series id for loading and for adding
     * materials.
     */
    private lateinit var mMaterialSerialId: String

    /**
     * True shows the add and more buttons and hides the like button; false does the reverse.
     */
    private var mIsFromSelf = false

    private val mViewModel: MaterialDetailViewModel by viewModel()
    /**
     * Last loaded detail. The sort callback and like handler change it in place, so later actions
     * see those changes.
     */
    var mMaterialSerialDetailBean: MaterialSerialDetailBean? = null
    /**
     * Like state as confirmed by the server. It chooses the reaction code sent and is flipped only
     * in handleMaterialReactionSuccess.
     */
    private var mIsHearted = false
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter

    /**
     * Reads the extras that initView and initData rely on, then wires the observers.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mMaterialSerialId = intent.getStringExtra(KEY_MATERIAL_SERIAL_ID)
        mIsFromSelf = intent.getBooleanExtra(KEY_IS_FROM_SELF, false)
        ARouter.getInstance().inject(this)

        initViewModel()
    }

    override fun layoutId(): Int = R.layout.activity_material_serial_detail

    override fun initialize() {
        super.initialize()

        initView()
        initData()
    }



    private fun initData() {
        // The response reaches handleReqMaterialSerialDetailSuc. This is also called again after
        // materials are added, to reload the list.
        mViewModel.requestMaterialSerialDetail(mMaterialSerialId)
    }



    private fun initView() {
        backBtn.setNoDoubleClickCallback {
            finish()
        }
        if (mIsFromSelf) {
            addMaterialIV.beVisible()
            moreIV.beVisible()
            likeTV.beGone()
        } else {
            addMaterialIV.beGone()
            moreIV.beGone()
            likeTV.beVisible()
        }

        // Materials already in the list are passed as not selectable so they cannot be added
        // twice; rows that are not MaterialBriefBean are filtered out.
        addMaterialIV.setNoDoubleClickCallback {
            //添加素材
            MaterialSelectManager(this).setIsSingleSelect(false)
                .setDisenableSelectList(mRecycleViewAdapter.data?.filterIsInstance<MaterialBriefBean>())
                .setOnCompleteListener {
                    // The success handler hides this progress and reloads the detail.
                    showProgress()
                    mViewModel.requestAddMaterialsToSerial(mMaterialSerialId, it)
                }.show()
        }

        moreIV.setNoDoubleClickCallback {


            MyMenuDialog.newInstance()
                .addMenuItem(MyMenuDialog.MenuItem("编辑", {

                    // The edit form is prefilled from the cached detail; before it loads, every
                    // field except the id is null and isPublic is false.
                    val materialEditBean = MaterialEditBean()
                    materialEditBean.materialID = mMaterialSerialId
                    materialEditBean.newMaterialName = mMaterialSerialDetailBean?.materialName
                    materialEditBean.newMaterialIntroduce =
                        mMaterialSerialDetailBean?.introduce
                    materialEditBean.subjectID = mMaterialSerialDetailBean?.subjectId
                    materialEditBean.gradeID = mMaterialSerialDetailBean?.gradeId
                    materialEditBean.courseTermID = mMaterialSerialDetailBean?.courseTermId
                    materialEditBean.isPublic = mMaterialSerialDetailBean?.isPublic() ?: false
                    MaterialSeriesBaseInfoEditManager(this).initEditInfo(materialEditBean)
                        .setOnCompleteListener {
                            // After saving, other screens are notified and only the title and
                            // introduction on this screen are updated, without a reload.
                            ObservableManager.get()
                                .notify("KEY_MATERIAL_SERIES_EDIT", 0)
                            updateBaseInfo(it)
                        }.show()
                }))
                .addMenuItem(MyMenuDialog.MenuItem("删除", {
                    // ask for confirmation before deleting the series
                    TwoButtonDialog(
                        this, "提示",
                        "删除集合时，合集里的资料仍然会在你的资料库中找到。",
                        okText = "确认删除",
                        onOk = {
                            mMaterialSerialDetailBean?.materialId?.let {
                                // A missing rawMaterialId is sent as an empty string; on success
                                // handleReqDeleteSeriesSuc closes the screen.
                                mViewModel.requestDeleteMaterial(
                                    it,
                                    mMaterialSerialDetailBean?.rawMaterialId ?: ""
                                )
                                showProgress()
                            }
                        }
                    )
                }))
                .addMenuItem(MyMenuDialog.MenuItem("排序", {
                    // Sorting needs loaded materials; the manager gets a new ArrayList, so the
                    // cached list is replaced only in the callback.
                    mMaterialSerialDetailBean?.materials?.let {
                        MaterialSeriesSortManager(
                            this@MaterialSerialDetailActivity,
                            mMaterialSerialDetailBean?.materialSerialId ?: "",
                            ArrayList(it)
                        ).setOnCompleteListener { list, _ ->
                            mMaterialSerialDetailBean?.materials = list
                            // The sorted list becomes both the cached materials and the adapter
                            // data; the callback's second argument is ignored.
                            mRecycleViewAdapter.data = list.toMutableList<Any>()
                        }.show()
                    }
                })).show(this)

        }

        likeTV.setNoDoubleClickCallback {
            mMaterialSerialDetailBean?.materialSerialId?.let {
                // Sends "1" when currently liked and "0" otherwise; the local state is not changed
                // until the success callback.
                if (mIsHearted) {
                    mViewModel.requestMaterialReaction(it, "1")

                } else {
                    mViewModel.requestMaterialReaction(it, "0")
                }
            }
        }

        // Pull refresh and load-more are both disabled; handleFailure still stops them in case
        // either is running.
        refreshView.setPullLoadEnable(false)
        refreshView.setPullRefreshEnable(false)

        authorLayer.setNoDoubleClickCallback {
            // Opens the author page with the creator id and the name currently shown in
            // authorNameTV.
            mMaterialSerialDetailBean?.createdBy?.let {
                Navigator.showMaterialAuthorSelfHomeActivity(
                    this,
                    it,
                    authorNameTV.text.toString()
                )
            }
        }





        recycleView.layoutManager = LinearLayoutManager(applicationContext)
        // The adapter starts empty and is filled when the detail arrives or after sorting.
        mRecycleViewAdapter =
            MaterialCommonListAdapter(arrayListOf(), applicationContext, false)
        mRecycleViewAdapter.setOnItemClickListener {
            handleItemViewClick(it)
        }
        recycleView.adapter = mRecycleViewAdapter


    }

    //确认编辑基本信息接口完成
    fun updateBaseInfo(baseInfo: MaterialEditBean) {
        // Only the name and introduction are shown on this screen, so only those two fields are
        // applied.
        materialNameKeyTV.text = baseInfo.newMaterialName
        introductionValue.text = baseInfo.newMaterialIntroduce
    }

    fun handleItemViewClick(bean: Any) {
        // Rows that are not MaterialBriefBean are ignored.
        if (bean !is MaterialBriefBean) return
        MaterialNavigator.showMaterialDetail(this, bean)
    }



    private fun initViewModel() {
        with(mViewModel) {
            // Each LiveData feeds one handler, and every handler returns early on a null value.
            observe(failure, ::handleFailure)
            observe(
                reqMaterialSerialDetailSuc,
                ::handleReqMaterialSerialDetailSuc
            )
            observe(
                requestDeleteMaterialSuccess,
                ::handleReqDeleteSeriesSuc
            )
            observe(mMaterialReactionSuccess, ::handleMaterialReactionSuccess)

            observe(
                requestAddMaterialsToSerialSuc,
                ::handleReqAddMaterialsToSerialSuc
            )
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Stops any refresh animation before the shared failure handling runs.
        this.refreshView.stopRefresh()
        this.refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun handleReqAddMaterialsToSerialSuc(isSucc: Boolean?) {
        if (isSucc == null) return
        ObservableManager.get()
            .notify("KEY_MATERIAL_SERIES_EDIT", 0)
        hideProgress()
        // Reloads the whole detail so the new materials appear, instead of merging them locally.
        initData()
        toast("添加成功")
    }

    private fun handleMaterialReactionSuccess(isSucc: Boolean?) {
        if (isSucc == null) return
        mMaterialSerialDetailBean?.let {
            try {
                // The count is parsed with a default of 0 and adjusted using the state before the
                // toggle; e.g. "12" with mIsHearted false becomes 13 and is stored back as "13".
                var heartCount: Int = it.heart.myToInt(0)
                if (mIsHearted) {
                    heartCount -= 1
                } else {
                    heartCount += 1
                }
                it.heart = "$heartCount"
                likeTV.text = String.format(getString(R.string.like_x), heartCount)
            } catch (e: Exception) {
                // If the update throws, the count and its text stay unchanged, but the like state
                // is still toggled below.
                Logger.d("转化失败")
            }
        }


        // A tip dialog is constructed only when the action was a like, that is, when the state
        // before toggling is false.
        if (!mIsHearted) {
            SingleButtonDialog(
                this, null,
                "你可以在上课中使用该资料，同时可以在我的喜欢里面找到该资料",
                "我知道了"
            )
        }
        // The toggle must come after the count update, which relies on the old value.
        mIsHearted = !mIsHearted
        changeTextStyle(likeTV, mIsHearted)

        mMaterialSerialDetailBean?.let {
            // The cached flag is stored as "1" or "0" so it matches the new state.
            it.hearted = mIsHearted.toInt().toString()

        }
    }

    private fun handleReqDeleteSeriesSuc(isSucc: Boolean?) {
        if (isSucc == null) return
        // Other screens are notified before this one closes.
        ObservableManager.get()
            .notify("KEY_MATERIAL_SERIES_EDIT", 0)
        hideProgress()
        finish()
    }


    private fun handleReqMaterialSerialDetailSuc(bean: MaterialSerialDetailBean?) {

        if (bean == null) return
        // The bean is cached before the views are filled, so the menu and like actions work from
        // here on.
        mMaterialSerialDetailBean = bean
        materialNameKeyTV.text = bean.materialName
        authorHeadIV.loadFromUrl(bean.createdByUser?.imageFileAddr)
        authorNameTV.text = bean.createdByUser?.userNickName?.trim() ?: ""
        introductionValue.text = bean.introduce

        // A missing or non-numeric heart value is shown as 0.
        likeTV.text = String.format(getString(R.string.like_x), bean.heart.myToInt(0))

        mIsHearted = bean.isHearted()
        changeTextStyle(likeTV, mIsHearted)
        val materials = bean.materials
        // With null or empty materials the adapter keeps its previous contents.
        if (materials.isNullOrEmpty()) return
        mRecycleViewAdapter.data = materials
    }

    private fun changeTextStyle(textView: TextView, isSelect: Boolean) {
        // Liked is drawn filled with white text; not liked is drawn with a border and the theme
        // colour.
        if (isSelect) {
            textView.setTextColor(getColorExt(R.color.white))
            textView.setBackgroundResource(R.drawable.bg_blue_material_title_operate)
        } else {
            textView.setTextColor(getColorExt(R.color.color_theme))
            textView.setBackgroundResource(R.drawable.bg_blue_material_title_operate_border)
        }
    }


}
