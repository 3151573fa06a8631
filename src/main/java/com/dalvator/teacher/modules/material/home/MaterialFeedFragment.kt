/*
 * Shows a material feed list whose header holds a horizontal tab list, a horizontal list of
 * people, the user's icon and name, and an upload button. initialize registers observers on two
 * view models, then builds the views, then requests feeds; pull-to-refresh repeats that request. A
 * feed result and a home-bean result both replace the same list adapter's data, so the list shows
 * whichever result was handled last. Every success and failure handler stops the refresh spinner.
 * The upload menu sends picked files to the material-create screen with a mode number that differs
 * for each source.
 */
package com.dalvator.teacher.modules.material.home

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.ResourceSelectFactory
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.material.MaterialHomeViewModel
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.bean.MaterialHomeBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabMoreBean
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabTitleBean
import com.dalvator.teacher.modules.material.feed.FeedListBean
import com.dalvator.teacher.modules.material.feed.MaterialFeedListAdapter
import com.dalvator.teacher.modules.material.feed.MaterialFeedViewModel
import com.dalvator.teacher.modules.material.localfileselect.MaterialLocalFileSelectManager
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.SolidDialog
import com.dalvator.teacher.utils.VideoUtil
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File

/**
 * Views are looked up through requireView() on each use, so these calls are valid only while the
 * fragment's view exists.
 */
class MaterialFeedFragment : BaseFragment() {


    /**
     * Supplies the home bean and handles folder creation; only failures and home-bean results are
     * observed from it here.
     */
    private val mViewModel: MaterialHomeViewModel by viewModel()
    /**
     * Supplies the feed list requested by initData.
     */
    private val mFeedViewModel: MaterialFeedViewModel by viewModel()
    /**
     * Set in initView; every result handler uses it, so initView must run before any result is
     * handled.
     */
    private lateinit var mRecycleViewAdapter: MaterialFeedListAdapter

    private lateinit var mPersonRecycleViewAdapter: MaterialHomePersonListAdapter
    private lateinit var mTabRecycleViewAdapter: MaterialHomeTabListAdapter //tab列表
    /**
     * Header view returned by setHeaderView; updateTitle looks up the icon and name views inside
     * it.
     */
    private lateinit var mHeadView: View
    /**
     * Tab titles from the last home bean, kept in sync with the tab adapter's data.
     */
    private var mTitleList: List<MaterialHomeTabTitleBean>? = null

    override fun layoutId(): Int = R.layout.fragment_material_feed

    /**
     * Observers are registered before initData sends the first request. initView runs before
     * initData so the lateinit adapters exist by the time a result handler reads them.
     */
    override fun initialize(rootView: View) {
        initViewModel()
        initView()
        initData()
    }

    /**
     * Also called on pull-to-refresh, so every refresh asks again with the same "0" argument.
     */
    private fun initData() {
        mFeedViewModel.requestUserFeeds("0")
    }


    private fun initView() {
        requireView().findViewById<View>(R.id.searchBg).setNoDoubleClickCallback {
            Navigator.showMaterialSearchActivity(requireActivity())
        }

        // Only pull-to-refresh is on and load-more is off, which is why onLoadMore below does
        // nothing.
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).setPullRefreshEnable(true)
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).setPullLoadEnable(false)
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView)
            .setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
                override fun onRefresh() {
                    initData()
                }

                override fun onLoadMore(isSilence: Boolean) {
                }
            })
        // Starts empty; data arrives only through setData in the success handlers.
        mRecycleViewAdapter = MaterialFeedListAdapter(mutableListOf(), requireContext())
        // Inflates the header layout against the feed RecyclerView and returns it, so initHeadView
        // can wire the nested lists inside it.
        mHeadView =
            mRecycleViewAdapter.setHeaderView(
                R.layout.head_fragment_material_home,
                requireView().findViewById(R.id.discoverRecyclerView)
            )
        initHeadView(mHeadView)


        // Clicks on list rows pass the row's bean to handleItemViewClick, which picks the screen
        // by the bean's type.
        mRecycleViewAdapter.setOnItemClickListener(::handleItemViewClick)
        requireView().findViewById<RecyclerView>(R.id.discoverRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.discoverRecyclerView).adapter = mRecycleViewAdapter
    }

    private fun initHeadView(view: View) {

        // The tab list and the people list both scroll horizontally inside the header; their click
        // listeners are empty, so tapping items does nothing.
        view.findViewById<RecyclerView>(R.id.tabRecycleView).layoutManager =
            LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
        mTabRecycleViewAdapter = MaterialHomeTabListAdapter(mutableListOf(), requireContext())
        mTabRecycleViewAdapter.setOnItemClickListener {
        }
        view.findViewById<RecyclerView>(R.id.tabRecycleView).adapter = mTabRecycleViewAdapter

        view.findViewById<RecyclerView>(R.id.myFollowRecycleView).layoutManager =
            LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
        mPersonRecycleViewAdapter = MaterialHomePersonListAdapter(mutableListOf(), requireContext())
        mPersonRecycleViewAdapter.setOnItemClickListener {
        }
        view.findViewById<RecyclerView>(R.id.myFollowRecycleView).adapter = mPersonRecycleViewAdapter

        // setNoDoubleClickCallback guards the button, so a quick second tap does not stack a
        // second menu.
        view.findViewById<TextView>(R.id.uploadFileBtn).setNoDoubleClickCallback {
            addMaterial(requireActivity())
        }
    }

    /**
     * Bean types other than these two are ignored with no feedback.
     */
    private fun handleItemViewClick(bean: Any) {
        if (bean is MaterialHomeTabMoreBean) {
            MaterialNavigator.showMorePublicMaterial(requireActivity(), bean)
        } else if (bean is MaterialBriefBean) {
            MaterialNavigator.showMaterialDetail(requireActivity(), bean)
        }
    }


    private fun initViewModel() {
        mViewModel.apply {
            observe(failure, ::handleFailure)
            observe(requestHomeBeanSuccess, ::handleGetSelfInfoSuccess)
        }
        mFeedViewModel.apply {
            observe(failure, ::handleFailure)
            observe(requestUserFeedsSuccess, ::handleRequestUserFeedsSuccess)
        }
    }

    /**
     * The spinner stops even when the result is null; a null result leaves the current list
     * unchanged.
     */
    private fun handleRequestUserFeedsSuccess(feedListBean: FeedListBean?) {
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).stopRefresh()
        feedListBean?.apply {
            mRecycleViewAdapter.setData(feeds)
        }
    }

    /**
     * Both view models' failure streams come here, so an error from either one ends the refresh.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).stopRefresh()
        handleRequestFailure(failure)
    }

    /**
     * Stopping the refresh happens before the null check, so a null bean still clears the spinner.
     */
    private fun handleGetSelfInfoSuccess(homeBean: MaterialHomeBean?) {
        requireView().findViewById<MyRefreshView>(R.id.discoverRefreshView).stopRefresh()
        homeBean ?: return
        // Replaces whatever the feed handler showed with the home bean's material list.
        mRecycleViewAdapter.setData(homeBean.getAllMaterialList())

        mTitleList = homeBean.getAllPublicTitleTabs()
        mTabRecycleViewAdapter.setData(mTitleList)

        updateTitle(homeBean)
    }

    /**
     * The icon and nickname go into the header; the nickname is trimmed and shown as an empty
     * string when missing. An empty description or counter is overwritten inside the bean itself
     * with placeholder text or "0", not written to a view here.
     */
    private fun updateTitle(homeBean: MaterialHomeBean) {
        mHeadView.findViewById<ImageView>(R.id.meIconIV)
            .loadUserIcon(homeBean.userInfo?.imageFileAddr)
        mHeadView.findViewById<TextView>(R.id.myNameTV).text =
            homeBean.userInfo?.userNickName?.trim() ?: ""
        if (TextUtils.isEmpty(homeBean.userInfo?.description)) {
            homeBean.userInfo?.description = "暂无介绍"
        }

        if (TextUtils.isEmpty(homeBean.numberOfMyMaterials)) {
            homeBean.numberOfMyMaterials = "0"
        }
        if (TextUtils.isEmpty(homeBean.numberOfHearts)) {
            homeBean.numberOfHearts = "0"
        }
    }

    companion object {
        const val TAG = "MaterialFragment"
        /**
         * Takes no arguments, so the fragment carries no Bundle state.
         */
        fun newInstance(): MaterialFeedFragment = MaterialFeedFragment()
    }


    /**
     * Builds a five-item menu. Create opens the create screen with mode 0, an image with 2, a
     * video with 3 and a local file with 1. The last item creates a folder through mViewModel.
     */
    fun addMaterial(activity: FragmentActivity) {
        MyMenuDialog.newInstance().addMenuItem(MyMenuDialog.MenuItem(activity.getString(R.string.create_material), {
            Navigator.showMaterialCreateActivity(activity, 0)
        })).addMenuItem(MyMenuDialog.MenuItem(activity.getString(R.string.upload_image), {
            // Only the first picked item is used. An empty result and a path that
            // FileUtils.isExist rejects both show the same toast.
            ResourceSelectFactory.createSystemImageSingleSelect(requireActivity()).onResult {
                if (it.isNotEmpty()) {
                    if (FileUtils.isExist(it[0].path)) {
                        Navigator.showMaterialCreateActivity(
                            activity,
                            2,
                            it[0].path
                        )
                    } else {
                        toast("选择的图片不存在，请重新选择")
                    }
                } else {
                    toast("选择的图片不存在，请重新选择")
                }
            }.start()
        })).addMenuItem(MyMenuDialog.MenuItem(activity.getString(R.string.upload_video), {
            ResourceSelectFactory.createSystemVideoSingleSelect(requireActivity()).onResult {
                if (it.isNotEmpty()) {
                    if (FileUtils.isExist(it[0].path)) {
                        val videoPath = it[0].path

                        // RemoteConfig decides whether the video's duration is allowed before any
                        // compression. A rejected video shows the limit dialog and leaves the
                        // picker callback early.
                        if (!RemoteConfig.checkUploadVideoDuration(videoPath)) {
                            SolidDialog.showUploadVideoLimit(requireActivity())
                            return@onResult
                        }
                        // The dialog cannot be cancelled by touch or back, so it stays up until
                        // onFail or onSuccess dismisses it; onProgress updates it in between.
                        val loadingDialog =
                            ProgressLoadingDialog.Builder(requireActivity()).setCancelOutside(false).setCancelable(false)
                                .setMessage("正在压缩，请等待...").create()
                        loadingDialog.show()
                        // The application context is used so the transcode does not depend on the
                        // activity; 960 is passed to VideoUtil as given.
                        com.dalvator.teacher.utils.VideoUtil.transcodeVideo(activity.applicationContext,
                            File(videoPath),
                            960,
                            object : VideoUtil.EditCallback {
                                override fun onProgress(progress: Float) {
                                    loadingDialog.setProgress(progress)
                                }

                                // Failure only dismisses the dialog and toasts; the user has to
                                // start the upload again.
                                override fun onFail(error: String) {
                                    loadingDialog.dismiss()
                                    ToastUtils.showToast("压缩失败啦....请重传试试...")
                                }

                                // A null file dismisses the dialog and shows the success toast but
                                // opens no screen.
                                override fun onSuccess(file: File?) {
                                    loadingDialog.dismiss()
                                    ToastUtils.showToast("压缩成功")

                                    file?.apply {
                                        Navigator.showMaterialCreateActivity(
                                            activity, 3, absolutePath
                                        )
                                    }
                                }
                            })
                    } else {
                        toast("视频不存在，请重新选择")
                    }
                } else {
                    toast("视频不存在，请重新选择")
                }
            }.start()
        })).addMenuItem(MyMenuDialog.MenuItem(activity.getString(R.string.input_phone_file), {
            // A null bean from the local file selector is ignored, so cancelling it does nothing.
            MaterialLocalFileSelectManager(activity).setOnCompleteListener { materialLocalFileBean ->
                if (materialLocalFileBean != null) {
                    Navigator.showMaterialCreateActivity(
                        activity,
                        1,
                        materialLocalFileBean.filePath
                    )
                }
            }.show()
        })).addMenuItem(MyMenuDialog.MenuItem("新建文件夹", {
            // The entered name goes straight to requestCreateFolder; no result for that request is
            // observed in this fragment.
            MyEditDialog(activity).setTitle("新建文件夹").setHint("请输入文件夹名称").setEditFinishListener {
                mViewModel.requestCreateFolder(it)
            }.show()
        })).show(activity)
    }
}
