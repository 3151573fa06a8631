/*
 * Lets the user pick a book, browse its two-level category tree and choose a video to attach to a
 * course. When the view is first attached to a parent, it reads the last selection from KV
 * storage. If a book is cached it requests that book's category tree; otherwise it fetches the
 * category list and opens the subject picker. The detail handler tells the two kinds of response
 * apart by whether `nodes` is non-empty. With nodes it fills the expandable list and then requests
 * videos for the selected child node; without nodes it fills the video grid. `bindViewModel` and
 * `initWithListener` must run before `addedToTheParentView`, because the first data load and most
 * clicks use the lateinit `mViewModel` and `mInterface`.
 */
package com.dalvator.teacher.modules.live.panels.selectvideo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toJson
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.constants.Key
import com.dalvator.teacher.modules.live.broadcast.SCBroadCastSelectVideoMaterialsInterface
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.material.bean.CategoriesDetailNodeBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesDetailBean
import com.dalvator.teacher.modules.material.bean.SelectCategoriesBean
import com.dalvator.teacher.modules.material.bean.SelectVideoFooterBean
import kotlinx.android.synthetic.main.view_live_class_select_video_material_layout.view.*

class SCSelectVideoMaterialLayout : FrameLayout {

    // Book chosen from the cache or the subject picker; both values are needed before a child-node
    // selection is saved.
    private var mRawMaterialId: String? = null
    private var mOrgName: String? = null
    // Category list kept after the first successful request, so reopening the picker does not
    // fetch it again.
    private var mCategoriesList: List<SCVideoMaterialCategoriesBean>? = null
    // Group list and per-group child lists are index-aligned; the detail handler builds one child
    // list per group, in group order.
    private val mAdapter by lazy {
        SCMExpandableListAdapter(
            this.context,
            arrayListOf<CategoriesDetailNodeBean>(),
            arrayListOf<ArrayList<CategoriesDetailNodeBean>>()
        )
    }

    // Holds `MaterialDetailBean` items followed by one trailing `SelectVideoFooterBean`.
    private val mVideoMaterialAdapter by lazy {
        SCVideoMaterialAdapter(
            this.context,
            ArrayList()
        )
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // The layout is inflated into this view before `initView` looks up its children; the listeners
    // only touch `mInterface` and `mViewModel` later, when they fire.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_live_class_select_video_material_layout, this)
        initView()
        initListener()
    }

    private fun initView() {
        mExpandListView.setAdapter(mAdapter)
        searchTV.setNoDoubleClickCallback {
            if (searchVideoMaterialsLayout.isShown()) {
                searchVideoMaterialsLayout.hide()
            } else {
                searchVideoMaterialsLayout.show()
            }
        }
        // Picking a book resets the cache to just the book, with no node ids, and then loads that
        // book's category tree.
        selectSubjectLayout.setOnSelectMaterialCategories { orgName, rawMaterialId ->
            bookNameTV.text = orgName
            mRawMaterialId = rawMaterialId
            mOrgName = orgName
            updateAndSaveDataToLocal(orgName, rawMaterialId)
            requestMaterialCategoriesDetails(mRawMaterialId)
        }
        bookNameTV.setNoDoubleClickCallback {
            if (selectSubjectLayout.isShown()) {
                selectSubjectLayout.hide()
            } else {
                // The first open fetches the categories and
                // `handleRequestMaterialCategoriesSuccess` shows the picker; later opens reuse
                // `mCategoriesList`.
                if (mCategoriesList.isNullOrEmpty()) {
                    requestMaterialCategories()
                } else {
                    selectSubjectLayout.show()
                    selectSubjectLayout.setData(mCategoriesList!!)
                }
            }
        }
        // Back closes the subject picker if it is open, and exits only when the picker is closed.
        backIV.setNoDoubleClickCallback {
            if (selectSubjectLayout.isShown()) {
                selectSubjectLayout.hide()
            } else {
                mInterface.onExitClicked()
            }
        }
        // Clicking the group clicked last time returns false, so `ExpandableListView` handles the
        // click itself and toggles that group. Clicking a different group records it, expands only
        // that group and returns true to stop the default toggle.
        mExpandListView.setOnGroupClickListener { parent, v, groupPosition, id ->
            val data = mAdapter.getGroup(groupPosition)
            if (mPreviousGroupNodeId != null && mPreviousGroupNodeId == data.node_id) {
                //当前点击的节点和上次点击节点相同
                return@setOnGroupClickListener false
            } else {
                mPreviousGroupNodeId = data.node_id
                //重新记录当前的节点id,设置指定的节点展开，其他节点收起显示
            }
            // Groups are matched by `node_id` against the adapter's group list, so the index
            // passed to expand or collapse is the adapter position.
            mAdapter.mGroupDataList.forEachIndexed { index, _data ->
                if (data.node_id == _data.node_id) {
                    mExpandListView.expandGroup(index)
                } else {
                    mExpandListView.collapseGroup(index)
                }
            }
            return@setOnGroupClickListener true
        }

        // The clicked child is marked selected before the equality check, so clicking the same
        // child again sends no new request. Otherwise the previous child is unmarked, its videos
        // are requested and the group and child ids are saved, but only once a book is known.
        mExpandListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val item = mAdapter.getChild(groupPosition, childPosition)
            item.mIsSelect = true
            if (mPreviousChildNodeBean != null && mPreviousChildNodeBean == item) {
                return@setOnChildClickListener true
            }
            mPreviousChildNodeBean?.mIsSelect = false
            mPreviousChildNodeBean = item
            mAdapter.notifyDataSetChanged()
            requestMaterialCategoriesDetails(nodeIDs = arrayListOf(item.node_id))
            val data = mAdapter.getGroup(groupPosition)
            if (mOrgName.isNullOrEmpty() == false&& mRawMaterialId.isNullOrEmpty()==false) {
                updateAndSaveDataToLocal(mOrgName!!, mRawMaterialId!!, data.node_id, item.node_id)
            }
            return@setOnChildClickListener true
        }
        // Only a `MaterialDetailBean` that reports itself as a video file is added; anything else
        // only shows a toast.
        mVideoMaterialAdapter.setOnItemClickListener {
            if (it is MaterialDetailBean && it.isVideoFile()) {
                addMaterialToCourse(it)
            } else {
                Logger.d("你选择的文件不是一个视频文件")
                this.context.toast("此文件不是一个视频文件请重新选择")
            }
        }
        // Two-column grid: the footer spans both columns on a row of its own, and each material
        // takes one column.
        val layoutManager = GridLayoutManager(context, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val itemData = mVideoMaterialAdapter.getItemData(position)
                    return if (itemData is SelectVideoFooterBean) {
                        2
                    } else {
                        1
                    }
                }

            }
        }
        videoMaterialRecyclerView.layoutManager = layoutManager
        videoMaterialRecyclerView.adapter = mVideoMaterialAdapter
        mVideoMaterialAdapter.removeFooterView()
    }

    // Record courses skip the server call and pass the item straight on. Other courses get their
    // ids from `mInterface` and add the material through the view model; `materialId!!` throws if
    // the id is null.
    private fun addMaterialToCourse(item: MaterialDetailBean) {
        if (SCDataModelBean.isRecordCourse()) {
            addCourseMaterialSuccess(item)
        } else {
            val (courseId, classNodeId) = mInterface.getCourseInfo()

            mViewModel.requestAddCourseMaterial(
                courseId,
                classNodeId,
                item.materialId!!,
                false,
                {
                    addCourseMaterialSuccess(
                        item
                    )
                },
                { addCourseMaterialFailure(it) }
            )
        }
    }

    // The chosen item is handed back through the interface only after the add succeeds, or at once
    // for record courses.
    private fun addCourseMaterialSuccess(item: MaterialDetailBean) {
        Logger.d("添加视频资源到课程成功")
        mInterface.selectSingleMaterial(item)
    }

    private fun addCourseMaterialFailure(msg: String) {
        this.context.toast(msg)
    }

    // Set only in `addedToTheParentView`; calling `removeSelfFromParentView` before that throws,
    // because the property is lateinit.
    private lateinit var mParentView: ViewGroup
    // `mInterface` is assigned in `initWithListener` and `mViewModel` in `bindViewModel`.
    lateinit var mInterface: SCSelectVideoMaterialsInterface
    lateinit var mViewModel: SCLiveMaterialViewModel

    //记录最抱紧选中的nodeid
    private var mPreviousGroupNodeId: String? = null

    // Child whose `mIsSelect` flag is set; its flag is cleared when another child is chosen.
    private var mPreviousChildNodeBean: CategoriesDetailNodeBean? = null

    // The view is added only if it is not already a child, so `initData` and its requests run once
    // per attach, not on every call.
    fun addedToTheParentView(parentView: ViewGroup) {
        this.mParentView = parentView
        if (parentView.indexOfChild(this) == -1) {
            parentView.addView(this)
            initData()
        }
    }

    fun removeSelfFromParentView() {
        if (mParentView.indexOfChild(this) != -1) {
            mParentView.removeView(this)
        }
    }

    // Checks child membership, not visibility.
    fun isShowing(parentView: ViewGroup): Boolean {
        return parentView.indexOfChild(this) != -1
    }

    //界面初始化加载数据的逻辑
    private fun initData() {
        //1.本地是否有缓存,如果有缓存就使用缓存的数据，如果没有 或者缓存被清空了就走接口请求
        //2.拿到缓存数据后组合成SelectCategoriesBean 立即使用缓存组合出来得SelectCategoriesBean 进行接口请求,拿到返回值后
        //  更改缓存根据返回值动态变化
        val bean = loadDataFromLocal()
        // Both book fields must be non-empty; a partial or unreadable cache falls back to the full
        // category request.
        if (bean != null && bean.orgName.isNullOrEmpty() == false && bean.rawMaterialId.isNullOrEmpty() == false) {
            //缓存数据有，直接进行请求
            bookNameTV.text = bean.orgName
            mRawMaterialId = bean.rawMaterialId
            mOrgName = bean.orgName
            requestMaterialCategoriesDetails(mRawMaterialId)
        } else {
            //如果本地没有缓存的数据，请求教育细分类看着选择，让后进行选中
            requestMaterialCategories()
        }
    }

    /*
     * 从后台获取大类详情
     * **/
    private fun requestMaterialCategoriesDetails(
        rawMaterialID: String? = null,
        nodeIDs: List<String>? = null
    ) {
        // Progress is shown only when the context is a `BaseActivity`; both the success and
        // failure handlers hide it again.
        if (this.context is BaseActivity) {
            (this.context as BaseActivity).showProgress()
        }
        // The same request serves both stages. Called with a raw material id it returns the node
        // tree; called with node ids the handler expects materials.
        mViewModel.requestVideoMaterialCategoriesDetail(
            rawMaterialID,
            nodeIDs,
            ::handleRequestMaterialCategoriesDetailSuccess,
            ::handleFailure
        )
    }

    /*
    * 从后台获取教育分类,没有材料大类id和细分类Id的时候调用
    * */
    private fun requestMaterialCategories() {
        if (this.context is BaseActivity) {
            (this.context as BaseActivity).showProgress()
        }
        // Null entries are dropped before the list is handled.
        mViewModel.requestVideoMaterialCategories(
            { handleRequestMaterialCategoriesSuccess(it.filterNotNull()) },
            ::handleFailure
        )
    }

    // An empty listener still consumes taps, so they do not reach the views underneath.
    private fun initListener() {
        //拦截点击，避免点击穿透到下层视图
        this.setOnClickListener {

        }
    }

    // The cast throws `ClassCastException` if the object does not also implement
    // `SCSelectVideoMaterialsInterface`. A pick from the search panel goes through the same add
    // path.
    fun initWithListener(mInterface: SCBroadCastSelectVideoMaterialsInterface) {
        this.mInterface = mInterface as SCSelectVideoMaterialsInterface
        searchVideoMaterialsLayout.setOnSlectMaterial {
            addMaterialToCourse(it)
        }
    }

    // The same view model is shared with the search panel.
    fun bindViewModel(viewModel: SCLiveMaterialViewModel) {
        this.mViewModel = viewModel
        searchVideoMaterialsLayout.bindViewModel(viewModel)
    }

    private fun handleRequestMaterialCategoriesSuccess(dataList: List<SCVideoMaterialCategoriesBean>?) {
        if (this.context is BaseActivity) {
            (this.context as BaseActivity).hideProgress()
        }
        // A null or empty list only shows a retry toast; the picker stays closed.
        if (dataList == null || dataList.isEmpty()) {
            this.context.toast("请求失败请重试")
        } else {
            mCategoriesList = dataList
            selectSubjectLayout.setData(dataList)
            selectSubjectLayout.show()
        }
    }

    //更新缓存的选择数据：组和子节点id都为空时重写缓存，否则在已有的缓存上更新
    private fun updateAndSaveDataToLocal(
        orgName: String,
        rawMaterialId: String,
        groupNodeId: String? = null,
        childNodeId: String? = null
    ) {
        // When both node ids are empty, the cache is rewritten with just the book, which clears
        // any saved nodes. Otherwise the new ids are merged into the existing cache. Example: a
        // cache of {A, R, null, null} updated with G and C is saved as {A, R, G, C}.
        if (groupNodeId.isNullOrEmpty() && childNodeId.isNullOrEmpty()) {
            val bean = SelectCategoriesBean(
                orgName,
                rawMaterialId,
                null,
                null
            )
            KV.set(Key.selectMaterialCategories, bean.toJson())
        } else {
            val json = KV.get(Key.selectMaterialCategories, "")
            var bean: SelectCategoriesBean? = null
            if (json.isNullOrEmpty() == false) {
                try {
                    // A parse failure leaves `bean` null, so nothing is saved.
                    bean = Gson().fromJson(json, SelectCategoriesBean::class.java)
                } catch (e: Exception) {

                }
                // Only non-empty ids overwrite; a cache without both book fields is left
                // unchanged.
                if (bean != null && bean.orgName.isNullOrEmpty() == false && bean.rawMaterialId.isNullOrEmpty() == false) {
                    if (groupNodeId.isNullOrEmpty() == false) {
                        bean.groupNodeId = groupNodeId
                    }
                    if (childNodeId.isNullOrEmpty() == false) {
                        bean.childNodeId = childNodeId
                    }
                    KV.set(Key.selectMaterialCategories, bean.toJson())
                }
            }
        }

    }

    // Returns null when the key is empty or the JSON does not parse.
    private fun loadDataFromLocal(): SelectCategoriesBean? {
        val json = KV.get(Key.selectMaterialCategories, "")
        var bean: SelectCategoriesBean? = null
        if (json.isNullOrEmpty() == false) {
            try {
                bean = Gson().fromJson(json, SelectCategoriesBean::class.java)
            } catch (e: Exception) {

            }

        }
        return bean
    }

    private fun handleRequestMaterialCategoriesDetailSuccess(dataList: SCVideoMaterialCategoriesDetailBean?) {
        if (this.context is BaseActivity) {
            (this.context as BaseActivity).hideProgress()
        }
        if (dataList != null && dataList.nodes.isNullOrEmpty() == false) {
            // Groups without children get an empty list so the indexes stay aligned with the
            // groups.
            val listData = arrayListOf<ArrayList<CategoriesDetailNodeBean>>()
            dataList.nodes.forEach {
                if (it.nodes.isNullOrEmpty()) {
                    listData.add(arrayListOf())
                } else {
                    listData.add(it.nodes!!)
                }
            }
            mAdapter.updateData(dataList.nodes!!, listData)

            //尝试从缓存当中获取用户上次选择的年级和，教材版本
            val bean = loadDataFromLocal()
            // The saved selection is restored only if both ids are cached. The matching group is
            // expanded and the others collapsed, and the cached child is marked selected and its
            // videos requested. If that child is no longer in the tree, no video request is made.
            if (bean != null && bean.groupNodeId.isNullOrEmpty() == false && bean.childNodeId.isNullOrEmpty() == false) {
                //缓存的数据存在,并且group和childe的node_id都有直才是有缓存的数据
                //groupNodeId 分组对应的n0de_id
                //childNode 小组分对应的node_id
                var theChildSelectNodeId: String? = null
                // `groupNodeId` and `childNodeId` are compared with the fresh node ids, so a
                // cached id that is missing from the new tree selects nothing.
                dataList.nodes.forEachIndexed { index, categoriesDetailNodeBean ->
                    if (bean.groupNodeId == categoriesDetailNodeBean.node_id) {
                        //特定的group收起展开
                        mExpandListView.expandGroup(index)
                        if (bean.childNodeId.isNullOrEmpty() == false) {
                            //二级child节点展开，并且显示选中
                            val childNodes = categoriesDetailNodeBean.nodes
                            if (childNodes.isNullOrEmpty() == false) {
                                val selectNode =
                                    childNodes.firstOrNull { it.node_id == bean.childNodeId }
                                if (selectNode != null) {
                                    mPreviousChildNodeBean = selectNode
                                    theChildSelectNodeId = selectNode.node_id
                                    selectNode.mIsSelect = true
                                }

                            }

                        }

                    } else {
                        mExpandListView.collapseGroup(index)
                    }
                }
                mAdapter.notifyDataSetChanged()
                if (theChildSelectNodeId.isNullOrEmpty() == false) {
                    requestMaterialCategoriesDetails(nodeIDs = listOf(theChildSelectNodeId!!))
                }
            } else {
                //如果用户上次选择是空的，加载细分类的第一个视频列表
                if (dataList.nodes[0].nodes.isNullOrEmpty() == false) {
                    if (mOrgName.isNullOrEmpty() == false && mRawMaterialId.isNullOrEmpty() == false) {
                        val firstChildNode = dataList.nodes[0].nodes!![0]
                        firstChildNode.mIsSelect = true
                        mPreviousChildNodeBean = firstChildNode
                        requestMaterialCategoriesDetails(nodeIDs = listOf(firstChildNode.node_id))
                        updateAndSaveDataToLocal(
                            mOrgName!!,
                            mRawMaterialId!!,
                            dataList.nodes[0].node_id,
                            firstChildNode.node_id
                        )
                    }

                }
                mAdapter.notifyDataSetChanged()
                // Group 0 is expanded in this branch even when no child was selected.
                mExpandListView.expandGroup(0)
            }
            // The grid is cleared while the child's video request is pending, and the tip is shown
            // with empty text.
            mVideoMaterialAdapter.setData(ArrayList())
            emptyTipTextView.beVisible()
            emptyTipTextView.text = ""
        } else if (dataList != null) {
            //加载当前的配置的视频列表
            if (dataList.materials.isNullOrEmpty() == false) {
                val listData = mutableListOf<Any>().apply {
                    addAll(dataList.materials!!)
                }
                // Footer text depends on the material count: 5 materials gives 6 items with the
                // first text, and 4 or fewer materials get the second.
                if (listData.size > 4) {
                    listData.add(SelectVideoFooterBean("已经到底了"))
                } else {
                    listData.add(SelectVideoFooterBean("没有更多内容了"))
                }

                mVideoMaterialAdapter.setData(listData)
                videoMaterialRecyclerView.beVisible()
                emptyTipTextView.beGone()
            } else {
                emptyTipTextView.beVisible()
                videoMaterialRecyclerView.beGone()
                mVideoMaterialAdapter.setData(ArrayList<Any>())
                emptyTipTextView.text = "暂时没有视频"
            }

        }

    }

    // Hides progress and lets the activity handle the failure; nothing happens when the context is
    // not a `BaseActivity`.
    private fun handleFailure(failure: Failure) {
        if (this.context is BaseActivity) {
            (this.context as BaseActivity).hideProgress()
            (this.context as BaseActivity).handleRequestFailure(failure)
        }
    }
}
