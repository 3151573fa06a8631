/*
 * Shows a three-tier picker of learning period, subject and material, each a six-column grid whose
 * cells widen with the length of the category name. setData fills the period grid, preselects its
 * first entry and lists that entry's subjects followed by a fixed MoreSubjectsBean notice.
 * Clicking a period rebuilds the subject grid and empties the material grid. Clicking a subject
 * fills the material grid from its content, and clicking a material with a non-empty
 * raw_material_id reports it through the callback and hides the view. Selection lives in the
 * mIsSelect flag on the beans, so each click clears flags, sets the clicked one and refreshes that
 * adapter.
 */
package com.dalvator.teacher.modules.live.panels.selectvideo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.MoreSubjectsBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesBean
import kotlinx.android.synthetic.main.view_live_class_select_subject_layout.view.*

// 选择素材
class SCSelectMaterialCategoriesLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Adapter for the top tier; like the other two it starts with an empty list and is first
    // created when initView passes it to initLayoutManager.
    private val mLearningPeriodAdapter: SCMaterialCategoriesAdapter by lazy { SCMaterialCategoriesAdapter(context, arrayListOf()) }

    private val mSubjectAdapter: SCMaterialCategoriesAdapter by lazy { SCMaterialCategoriesAdapter(context, arrayListOf()) }

    private val mMaterialsAdapter: SCMaterialCategoriesAdapter by lazy { SCMaterialCategoriesAdapter(context, arrayListOf()) }

    // Assigned in initView during construction, so they are ready once the constructor returns.
    lateinit var mLearningPeriodLayoutManager: GridLayoutManager
    lateinit var mSubjectLayoutManager: GridLayoutManager
    lateinit var mMaterialsLayoutManager: GridLayoutManager

    // Set only by setOnSelectMaterialCategories; because it is lateinit, a valid material click
    // before that throws UninitializedPropertyAccessException.
    private lateinit var mOnSelectCategories: ((categor: String, data: String) -> Unit)

    init {
        // Inflation must come first: initView and initListener reach the child views through
        // synthetic properties, which need these children in place.
        LayoutInflater.from(context).inflate(R.layout.view_live_class_select_subject_layout, this)
        initView()
        initListener()
    }

    private fun initView() {
        mLearningPeriodLayoutManager = GridLayoutManager(context, 6)
        initLayoutManager(mLearningPeriodLayoutManager, mLearningPeriodAdapter)

        mSubjectLayoutManager = GridLayoutManager(context, 6)
        initLayoutManager(mSubjectLayoutManager, mSubjectAdapter)

        mMaterialsLayoutManager = GridLayoutManager(context, 6)
        initLayoutManager(mMaterialsLayoutManager, mMaterialsAdapter)

        learningPeriodRecyclerView.layoutManager = mLearningPeriodLayoutManager
        mLearningPeriodAdapter.removeFooterView()
        learningPeriodRecyclerView.adapter = mLearningPeriodAdapter
        learningPeriodRecyclerView.isNestedScrollingEnabled = true

        subjectRecyclerView.layoutManager = mSubjectLayoutManager
        mSubjectAdapter.removeFooterView()
        subjectRecyclerView.adapter = mSubjectAdapter
        subjectRecyclerView.isNestedScrollingEnabled = true

        materialRecyclerView.layoutManager = mMaterialsLayoutManager
        mMaterialsAdapter.removeFooterView()
        materialRecyclerView.adapter = mMaterialsAdapter
        materialRecyclerView.isNestedScrollingEnabled = true

        setNoDoubleClickCallback {}
    }

    // Spreads items over six columns: a MoreSubjectsBean cell takes two, a category takes one
    // column per four characters of its name, and any other item takes one.
    private fun initLayoutManager(mGridLayoutManager: GridLayoutManager, mAdapter: SCMaterialCategoriesAdapter){
        mGridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                var data = mAdapter.getItemData(position)
                if (data is MoreSubjectsBean) {
                    return 2
                }

                if (data is SCVideoMaterialCategoriesBean) {
                    var strLen = data.name.length

                    // 按名称长度决定占几列
                    if (0 <= strLen && strLen <= 4) {
                        return 1// 设置跨度1
                    }

                    if (5 <= strLen && strLen <= 8) {
                        return 2// 设置跨度2
                    }

                    if (9 <= strLen && strLen <= 12) {
                        return 3// 设置跨度3
                    }

                    if (13 <= strLen && strLen <= 16) {
                        return 4// 设置跨度4
                    }

                    if (17 <= strLen && strLen <= 20) {
                        return 5// 设置跨度5
                    }

                    if (21 <= strLen && strLen <= Int.MAX_VALUE) {
                        return 6// 设置跨度6
                    }
                }

                return 1
            }

        }
    }

    // 展示内容
    fun show() {
        beVisible()
    }

    // 隐藏
    fun hide() {
        beGone()
    }

    fun setOnSelectMaterialCategories(onSelectCategories: (categor: String, data: String) -> Unit) {
        mOnSelectCategories = (onSelectCategories)
    }

    // 设置数据
    fun setData(dataList: List<SCVideoMaterialCategoriesBean>) {
        // An empty list returns at once and leaves all three grids unchanged.
        if (dataList.isEmpty()) return

        // Preselects the first period by writing to the caller's own bean, so the flag stays set
        // on that object.
        dataList[0].mIsSelect = true

        mLearningPeriodAdapter.setData(dataList)

        val list = arrayListOf<Any>()

        // The subject grid always ends with the MoreSubjectsBean notice, and holds only that
        // notice when the first period has no content.
        var content = dataList[0].content
        if (content.isNullOrEmpty()) {
            list.add(MoreSubjectsBean("更多科目将陆续上线，敬请期待！"))
            mSubjectAdapter.setData(list)
        } else {
            list.addAll(content!!)
            list.add(MoreSubjectsBean("更多科目将陆续上线，敬请期待！"))
            mSubjectAdapter.setData(list)
        }
    }

    private fun initListener() {
        setNoDoubleClickCallback {  }

        // 设置阶段点击
        mLearningPeriodAdapter.setOnItemClickListener {
            // Clears every period's flag, and also the subject flags under the period that was
            // selected, so a stale subject highlight does not come back when that period is chosen
            // again.
            mLearningPeriodAdapter.data?.forEach {
                if (it is SCVideoMaterialCategoriesBean) {
                    if (it.mIsSelect) {
                        it.content?.forEach {
                            it.mIsSelect = false
                        }
                    }

                    it.mIsSelect = false
                }
            }

            // Here it is the clicked item again, since the forEach lambda above has ended.
            if (it is SCVideoMaterialCategoriesBean) {
                it.mIsSelect = true

                var list = arrayListOf<Any>()


                if (it.content != null && it.content!!.isNotEmpty()) {
                    list.addAll(it.content!!)
                }

                list.add(MoreSubjectsBean("更多科目将陆续上线，敬请期待！"))

                mSubjectAdapter.setData(list)
                // Changing period drops any material list and shows the empty hint until a subject
                // is picked.
                mMaterialsAdapter.setData(arrayListOf())

                emptyTextView.beVisible()
                materialRecyclerView.beGone()
            }

            // Flags were changed on the beans directly rather than through setData, so the grid
            // must be redrawn to show the new selection.
            mLearningPeriodAdapter.notifyDataSetChanged()
        }

        // 设置科目点击
        mSubjectAdapter.setOnItemClickListener {
            mSubjectAdapter.data?.forEach {
                if (it is SCVideoMaterialCategoriesBean) {
                    if (it.mIsSelect) {
                        it.content?.forEach {
                            it.mIsSelect = false
                        }
                    }

                    it.mIsSelect = false
                }
            }

            if (it is SCVideoMaterialCategoriesBean) {
                it.mIsSelect = true

                // Both branches hide the empty hint and show the material grid, so a subject
                // without content shows an empty grid rather than the hint.
                if (it.content.isNullOrEmpty()) {
                    emptyTextView.beGone()
                    mMaterialsAdapter.setData(arrayListOf())
                    materialRecyclerView.beVisible()
                } else {
                    mMaterialsAdapter.setData(it.content!!)

                    emptyTextView.beGone()
                    materialRecyclerView.beVisible()
                }
            }

            mSubjectAdapter.notifyDataSetChanged()
        }

        // 设置素材点击
        mMaterialsAdapter.setOnItemClickListener {
            // Only one material is selected at a time; all flags are cleared before the clicked
            // one is set.
            mMaterialsAdapter.data?.forEach {
                if (it is SCVideoMaterialCategoriesBean) {
                    it.mIsSelect = false
                }
            }

            if (it is SCVideoMaterialCategoriesBean) {
                // A material without a raw_material_id cannot be chosen: the click just clears
                // every selection and the view stays open.
                if (!it.raw_material_id.isNullOrEmpty()) {
                    it.mIsSelect = true
                    // The callback receives org_name first and raw_material_id second, then the
                    // panel hides itself.
                    mOnSelectCategories(it.org_name, it.raw_material_id)

                    hide()
                }
            }

            mMaterialsAdapter.notifyDataSetChanged()
        }
    }
}
