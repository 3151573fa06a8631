/*
 * Lets the user pick materials for the course being edited and writes the choice back into the
 * shared CourseEditLiveData. Before creation it reads the intent to choose between the
 * send-material list and the course material list, then records the ids already chosen there in a
 * SparseArray. Each successful load marks the fetched materials whose id is in that array as
 * selected and rebuilds mSelectMaterialList from them. Item clicks then add or remove entries, and
 * the right title button publishes the list to the matching LiveData and finishes.
 */
package com.dalvator.teacher.modules.coach.course.addmaterial

import android.util.SparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.course.detail.CourseEditLiveData
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import kotlinx.android.synthetic.main.activity_course_add_material.*
import org.koin.android.viewmodel.ext.android.viewModel

/*
 * 添加公有课件
 */
class CourseAddMaterialActivity : BaseActivity() {

    private val mViewModel: MaterialViewModel by viewModel()
    private lateinit var mListRecyclerViewAdapter: CourseAddPublicMaterialListAdapter

    /**
     * Rebuilt on every successful load and then changed by clicks; on confirm it becomes the
     * LiveData value.
     */
    private lateinit var mSelectMaterialList: ArrayList<MaterialBriefBean>

    /*设置默认课件*/
    private var mDefaultMaterial: MaterialBriefBean? = null

    /**
     * initOriginData reads this with !!, so opening the screen with no current course edit data
     * throws.
     */
    private lateinit var mCourseEditLiveData: CourseEditLiveData

    /*选中的课件 key 为 materialId 的整数值，value 为 materialId*/
    private lateinit var mSelectMaterialSparseArray: SparseArray<String>

    /*是否是添加发放课件*/
    private var mIsSendMaterial = false

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)

        // A missing extra falls back to TYPE_MATERIAL, so only an explicit 1 turns on send mode.
        mIsSendMaterial = intent.getIntExtra(KEY_MATERIAL_TYPE, TYPE_MATERIAL) == TYPE_SEND_MATERIAL
        initViewModel()
        // Must run before initialize calls refreshData, because the load handler reads
        // mSelectMaterialSparseArray and mSelectMaterialList.
        initOriginData()
    }

    private fun initOriginData() {
        mSelectMaterialList = ArrayList()
        mCourseEditLiveData = CourseEditLiveData.getCurrCourseEditLiveData()!!
        mSelectMaterialSparseArray = SparseArray()
        if (mIsSendMaterial) {
            // 发放的课件列表
            mCourseEditLiveData.sendMaterialList.value?.forEach {
                // The key is the id's integer value, so lookup by key is fast; a non-numeric id
                // becomes key 0 through myToInt(0).
                mSelectMaterialSparseArray.append(it.materialId.myToInt(0), it.materialId)
            }
        } else {
            // 课程中的课件列表
            mCourseEditLiveData.materialList.value?.forEach {
                mSelectMaterialSparseArray.append(it.materialId.myToInt(0), it.materialId)
                // The default material is kept aside so that in course mode it is appended again
                // when the selection is confirmed.
                if (it.isDefauleBankMaterial()) mDefaultMaterial = it
            }

        }
    }

    private fun initViewModel() {
        observe(mViewModel.requestMyAllMaterialSuccess, ::handleReqMyAllMaterialSuc)
    }

    private fun handleReqMyAllMaterialSuc(allMaterialBean: MaterialBriefListBean?) {
        // Runs before the null check, so an empty response still ends the refresh indicator.
        listRefreshView.stopRefresh()
        allMaterialBean ?: return
        val totalCount = allMaterialBean.count.myToInt(0)
        // For example, count "20" with 20 returned materials means everything is loaded, so
        // load-more is switched off.
        if (allMaterialBean.materials != null && totalCount == allMaterialBean.materials!!.size) {
            listRefreshView.setLoadComplete(true)
            listRefreshView.setAutoLoadMore(false)
        }

        // The sparse array never changes on clicks, so a pull refresh resets the selection to the
        // one the screen opened with.
        mSelectMaterialList.clear()
        allMaterialBean.materials?.forEach {
            if (mSelectMaterialSparseArray.indexOfKey(it.materialId.myToInt(0)) >= 0) {
                it.isLocalSelect = true
                mSelectMaterialList.add(it)
            }
        }

        mListRecyclerViewAdapter.setData(allMaterialBean.materials)
    }

    override fun layoutId(): Int {
        return R.layout.activity_course_add_material
    }

    override fun initialize() {
        super.initialize()
        initView()
        refreshData()
    }

    private fun initView() {
        titleView.setLeftTextViewClickListener {
            finish()
        }

        titleView.setOnRightBtnClickListener {
            if (mIsSendMaterial) {
                mCourseEditLiveData.sendMaterialList.value = mSelectMaterialList
            } else {
                mDefaultMaterial?.let {
                    mSelectMaterialList.add(it)
                }

                // The activity's own list is assigned, not a copy.
                mCourseEditLiveData.materialList.value = mSelectMaterialList
            }

            finish()
        }

        listRefreshView.setPullRefreshEnable(true)
        // Only pull-to-refresh is used; onLoadMore below is empty.
        listRefreshView.setPullLoadEnable(false)
        listRefreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })

        listRecycleView.layoutManager = LinearLayoutManager(applicationContext)
        // Starts empty; the load handler fills it through setData.
        mListRecyclerViewAdapter = CourseAddPublicMaterialListAdapter(mutableListOf(), applicationContext)
        mListRecyclerViewAdapter.setOnItemClickListener(::handleListItemViewClick)
        listRecycleView.adapter = mListRecyclerViewAdapter

    }

    /**
     * Every refresh asks for the logged-in user's materials with the fixed argument 1.
     */
    private fun refreshData() = mViewModel.requestSingleMaterials(LoginManager.getUserId(), 1)

    private fun handleListItemViewClick(item: Any) {
        if (item !is MaterialBriefBean) return

        // Reads the flag after the adapter has set it: true adds the item, while false or null
        // removes it.
        val select = item.isLocalSelect ?: false
        if (select) {
            mSelectMaterialList.add(item)
        } else {
            mSelectMaterialList.removeAt(mSelectMaterialList.indexOf(item))
        }
    }

    companion object {
        /*课件类型：一般课件或发放课件*/
        const val KEY_MATERIAL_TYPE = "material_type"

        /*一般课件*/
        const val TYPE_MATERIAL = 0

        /*发放课件*/
        const val TYPE_SEND_MATERIAL = 1
    }
}
