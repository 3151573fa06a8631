/*
 * Shows the teacher's material home screen: a profile header with counts, a horizontal strip of
 * public category tabs, and a grid of materials loaded through MaterialHomeViewModel. The screen
 * registers observers, then builds its views, then sends the home request. Pull-to-refresh repeats
 * the same request, and both the success and failure handlers stop the refresh spinner. The two
 * adapters are linked: the grid adapter reports a title through setTitleSelectListener, which the
 * tab adapter shows, and tapping a tab scrolls the grid to that tab's startPosition. The create
 * button opens a menu that leads to creation screens or to a folder-creation request.
 */
package com.dalvator.teacher.modules.material

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.ResourceSelectFactory
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.bean.MaterialHomeBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabMoreBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabTitleBean
import com.dalvator.teacher.modules.material.list.MaterialLikeListActivity
import com.dalvator.teacher.modules.material.localfileselect.MaterialLocalFileSelectManager
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.SolidDialog
import com.dalvator.teacher.utils.VideoUtil
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File
import java.util.Collections

/**
 * Each view is looked up through requireView() when it is needed rather than cached, so every
 * handler here must run while the fragment's view exists.
 */
class MaterialFragment : BaseFragment() {
    companion object {
        const val TAG = "MaterialFragment"
        fun newInstance(): MaterialFragment {
            return MaterialFragment()
        }
    }

    /**
     * Lazily injected by Koin and shared by the home request, the observers and the
     * folder-creation menu entry.
     */
    private val mViewModel by viewModel<MaterialHomeViewModel>()
    /**
     * Assigned late in initView, but the grid adapter's title listener reads it, which is fine
     * only because that listener fires after initView has finished.
     */
    private lateinit var mTitleRecycleViewAdapter: MaterialHomeTitleListAdapter
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    /**
     * Null until the first successful load, then replaced on every later success.
     */
    private var mTitleList: List<MaterialHomeTabTitleBean>? = null
    override fun layoutId(): Int = R.layout.fragment_material


    /**
     * initView must run before any result is handled, because the success handler writes into both
     * lateinit adapters.
     */
    override fun initialize(rootView: View) {
        initViewModel()
        initView()
        initData()
    }

    /**
     * Also used as the pull-to-refresh action, so refreshing reloads the whole home payload.
     */
    private fun initData() {
        mViewModel.requestSelfMaterialHome()
    }

    private fun initView() {
        // Sizes a spacer view to the system status bar height so the header starts below the
        // status bar.
        requireView().findViewById<View>(R.id.statusBar).adjustHeight(DisplayUtils.getStatusBarHeight(requireContext()))
        requireView().findViewById<View>(R.id.searchBg).setNoDoubleClickCallback {
            Navigator.showMaterialSearchActivity(requireActivity())
        }
        requireView().findViewById<ImageView>(R.id.createBtn).setNoDoubleClickCallback {
            addMaterial(requireActivity())
        }
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).setPullRefreshEnable(true)
        // Load-more is turned off, which is why onLoadMore below does nothing; the page has no
        // paging.
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).setPullLoadEnable(false)
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView)
            .setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
                override fun onRefresh() {
                    initData()
                }

                override fun onLoadMore(isSlience: Boolean) {

                }

            })
        // Starts with an empty list; real data arrives through setData in
        // handleGetSelfInfoSuccess.
        mRecycleViewAdapter = MaterialCommonListAdapter(arrayListOf(), requireContext(), false)
        mRecycleViewAdapter.setOnItemClickListener {
            handleItemViewClick(it)
        }
        mRecycleViewAdapter.setTitleSelectListener {
            mTitleRecycleViewAdapter.handleSubItemShow(it)
        }
        // The layout manager comes from the adapter. The tab click handler only scrolls when this
        // is a GridLayoutManager.
        requireView().findViewById<RecyclerView>(R.id.discoverRecyclerView).layoutManager = mRecycleViewAdapter.getGridLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.discoverRecyclerView).adapter = mRecycleViewAdapter

        requireView().findViewById<ConstraintLayout>(R.id.myMaterialLayout).setNoDoubleClickCallback {
            Navigator.showSelfAllMaterialListActivity(requireActivity())
        }
        requireView().findViewById<ConstraintLayout>(R.id.myLikeLayout).setNoDoubleClickCallback {

            Navigator.showMaterialLikeListActivity(requireActivity(), MaterialLikeListActivity.TYPE_HEART, LoginManager.getUserId())
        }
        requireView().findViewById<ConstraintLayout>(R.id.myTeamLayout).setNoDoubleClickCallback {
            Navigator.showMaterialTeamListActivity(requireActivity())
        }

        // The tabs scroll sideways, in a separate list from the vertical grid.
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.titleRecycleView).layoutManager = layoutManager
        mTitleRecycleViewAdapter = MaterialHomeTitleListAdapter(Collections.emptyList(), requireContext())
        // The tab strip shows tabs only, without the adapter's footer.
        mTitleRecycleViewAdapter.removeFooterView()
        mTitleRecycleViewAdapter.setOnItemClickListener { bean ->
            if (bean is MaterialHomeTabTitleBean) {
                // Offset 0 puts the section's first item at the top edge; for example,
                // startPosition 12 makes grid item 12 the first visible row. Clicks on other bean
                // types are ignored.
                val discoverLayoutManager = requireView().findViewById<RecyclerView>(R.id.discoverRecyclerView).layoutManager
                if (discoverLayoutManager is GridLayoutManager) {
                    discoverLayoutManager.scrollToPositionWithOffset(bean.startPosition, 0)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.titleRecycleView).adapter = mTitleRecycleViewAdapter
    }

    /**
     * Picks the target screen from the runtime type of the clicked item; any other type, or null,
     * does nothing.
     */
    private fun handleItemViewClick(any: Any?) {
        if (any is MaterialHomeTabMoreBean) {
            MaterialNavigator.showMorePublicMaterial(requireActivity(), any)
        } else if (any is MaterialBriefBean) {
            MaterialNavigator.showMaterialDetail(requireActivity(), any)
        }
    }

    private fun initViewModel() {
        mViewModel.run {
            // Both handlers are bound to this fragment's lifecycle through the observe extension.
            this@MaterialFragment.observe(failure, ::handleFailure)
            this@MaterialFragment.observe(requestHomeBeanSuccess, ::handleGetSelfInfoSuccess)
        }
    }

    /**
     * The spinner is stopped here as well as on success, so a failed refresh does not leave it
     * spinning.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).stopRefresh()
        handleRequestFailure(failure)
    }

    private fun handleGetSelfInfoSuccess(homeBean: MaterialHomeBean?) {
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).stopRefresh()
        // A null payload only stops the spinner and leaves the previous grid and tabs unchanged.
        if (homeBean == null) {
            return
        }
        // The tabs' startPosition values are used as grid positions, so the tabs must match the
        // list set here.
        mRecycleViewAdapter.setData(homeBean.getAllMaterialList())
        mTitleList = homeBean.getAllPublicTitleTabs()
        mTitleRecycleViewAdapter.setData(mTitleList)
        updateTitle(homeBean)
    }

    private fun updateTitle(homeBean: MaterialHomeBean) {
        // A null userInfo passes null for the image address.
        requireView().findViewById<ImageView>(R.id.headImageView).loadUserIcon(homeBean.userInfo?.imageFileAddr)

        // A missing user or nickname shows an empty name; surrounding whitespace is trimmed.
        requireView().findViewById<TextView>(R.id.teacherName).text = homeBean.userInfo?.userNickName?.trim()?:""

        // This writes a fixed text into the bean; the description is not shown by this method.
        if (homeBean.userInfo?.description.isNullOrEmpty()) {
            homeBean.userInfo?.description = "暂无介绍"
        }

        // Empty or null counts are normalized to "0" before formatting, so a missing count shows
        // as 0 and "12" shows as 12 in the my_material string.
        if (homeBean.numberOfMyMaterials.isNullOrEmpty()) {
            homeBean.numberOfMyMaterials = "0"
        }
        requireView().findViewById<TextView>(R.id.myMaterialCountTV).text =
            String.format(getString(R.string.my_material), homeBean.numberOfMyMaterials.myToInt(0))

        if (homeBean.numberOfHearts.isNullOrEmpty()) {
            homeBean.numberOfHearts = "0"
        }
        requireView().findViewById<TextView>(R.id.myLikeCountTV).text =
            String.format(getString(R.string.my_like), homeBean.numberOfHearts.myToInt(0))

        if (homeBean.numberOfTeams.isNullOrEmpty()) {
            homeBean.numberOfTeams = "0"
        }
        requireView().findViewById<TextView>(R.id.myTeamCountTV).text =
            String.format(getString(R.string.my_team), homeBean.numberOfTeams.myToInt(0))
    }


    //--资源上传--
    fun addMaterial(activity: FragmentActivity) {
        MyMenuDialog.newInstance().addMenuItem(
            MyMenuDialog.MenuItem(activity.getString(R.string.create_material), {
                Navigator.showMaterialCreateActivity(activity, 0)
            })
        ).addMenuItem(
            MyMenuDialog.MenuItem(activity.getString(R.string.upload_image), {
                // Only the first selected item is used. An empty result or a missing file falls
                // through to the "not exist" toast below.
                ResourceSelectFactory.createSystemImageSingleSelect(requireActivity()).
                onResult {
                    if (it.isNotEmpty()) {
                        if (FileUtils.isExist(it[0].path)) {
                            Navigator.showMaterialCreateActivity(activity, 2, it[0].path)
                            return@onResult
                        }
                    }
                    this.toast("选择的图片不存在，请重新选择")
                }.start()
            })
        ).addMenuItem(
            MyMenuDialog.MenuItem(activity.getString(R.string.upload_video), {
                ResourceSelectFactory.createSystemVideoSingleSelect(requireActivity()).onResult {
                    if (it.isNotEmpty()) {
                        if (FileUtils.isExist(it[0].path)) {

                            // The duration is checked before any transcoding. Videos over the
                            // limit get the limit dialog and no toast.
                            if (!RemoteConfig.checkUploadVideoDuration(it[0].path)) {
                                SolidDialog.showUploadVideoLimit(requireActivity())
                                return@onResult
                            }
                            // The dialog cannot be cancelled, so it stays up until one of the
                            // transcode callbacks dismisses it.
                            val progressDialog = ProgressLoadingDialog.Builder(requireActivity()).
                            setCancelOutside(false).setCancelable(false).setMessage("正在压缩，请等待...").create()
                            progressDialog.show()
                            // Transcoding runs with callbacks. onProgress forwards each value to
                            // the dialog, and only onSuccess leads to the create screen, with the
                            // new file's path.
                            VideoUtil.transcodeVideo(activity.applicationContext, File(it[0].path), 960,
                                object : VideoUtil.EditCallback {
                                    override fun onProgress(progress: Float) {
                                        progressDialog.setProgress(progress)
                                    }

                                    // Both hideProgress and the local dialog are cleared, then the
                                    // user is asked to pick again.
                                    override fun onFail(error: String) {
                                        hideProgress()
                                        progressDialog.dismiss()
                                        ToastUtils.showToast("压缩失败，请重新选择。")
                                    }

                                    override fun onSuccess(file: File?) {
                                        hideProgress()
                                        progressDialog.dismiss()
                                        ToastUtils.showToast("压缩成功")
                                        // If the result file is null, the success toast still
                                        // shows but no screen opens.
                                        file?.let {
                                            Navigator.showMaterialCreateActivity(
                                                activity,
                                                3,
                                                file.absolutePath
                                            )
                                        }
                                    }
                                })
                            // This return stops the "video not exist" toast once transcoding has
                            // started for a valid file.
                            return@onResult
                        }
                    }
                    this.toast("视频不存在，请重新选择")
                }.start()
            })
        ).addMenuItem(
            MyMenuDialog.MenuItem(activity.getString(R.string.upload_audio), {
                // The audio picker uses TYPE_AUDIO. A null result is dropped silently, unlike the
                // image and video pickers.
                MaterialLocalFileSelectManager(activity, MaterialLocalFileSelectManager.TYPE_AUDIO).setOnCompleteListener {
                    if (it != null) {
                        Navigator.showMaterialCreateActivity(activity, 4, it.filePath)
                    }
                }.show()
            })
        ).addMenuItem(
            MyMenuDialog.MenuItem(activity.getString(R.string.input_phone_file), {
                // Same flow as audio, but without a type argument and with its own type code for
                // the create screen.
                MaterialLocalFileSelectManager(activity).setOnCompleteListener {
                    if (it != null) {
                        Navigator.showMaterialCreateActivity(activity, 1, it.filePath)
                    }
                }.show()
            })
        ).addMenuItem(
            MyMenuDialog.MenuItem("新建文件夹", {
                // The entered name goes straight to the view model; a failed request comes back
                // through the observed failure stream.
                MyEditDialog(activity).setTitle("新建文件夹").setHint("请输入文件夹名称").setEditFinishListener { s ->
                    mViewModel.requestCreateFolder(s)
                }.show()
            })
        ).show(activity)
    }
}
