/*
 * Shows a selectable list of live materials with back and close buttons and load-more paging, and
 * forwards every user action to a host through SCMaterialListInterface. Each constructor inflates
 * the same layout and wires the adapter, buttons and refresh view in initView. The host must
 * assign mListenerInterface before any click or load-more, and it supplies rows through setItem.
 * Selections of MaterialBriefBean items are filtered by processing state: usable ones go to the
 * host, and others are unselected again and explained in a dialog.
 */
package com.dalvator.teacher.modules.live.material

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import kotlinx.android.synthetic.main.live_selected_material_list.view.*

class SCLiveMaterialListLayout :
    LinearLayout {

    // Created once in initView with an empty list; setItem replaces its data later.
    private lateinit var mRecycleViewAdapter: SCLiveMaterialListAdapter
    // Has no default, so any button, row or load-more event that arrives before the host sets it
    // throws UninitializedPropertyAccessException.
    lateinit var mListenerInterface: SCMaterialListInterface
    // Holds the last list passed to setItem, or null when none or null was given.
    private var mData: List<Any>? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(
                R.layout.live_selected_material_list,
                this
            )
        setBackgroundColor(context.getColorExt(R.color.white_alpha_90))
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(
        context,
        attrs
    ) {
        LayoutInflater.from(context)
            .inflate(
                R.layout.live_selected_material_list,
                this
            )
        setBackgroundColor(context.getColorExt(R.color.white_alpha_90))
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context)
            .inflate(
                R.layout.live_selected_material_list,
                this
            )
        setBackgroundColor(context.getColorExt(R.color.white_alpha_90))
        initView()
    }

    // Runs from every constructor after inflation, because the synthetic view references need the
    // inflated layout.
    fun initView() {
        mMaterialListView.let {
            it.layoutManager = LinearLayoutManager(context)
            mRecycleViewAdapter =
                SCLiveMaterialListAdapter(
                    mutableListOf(), context, false
                )
            mRecycleViewAdapter.setOnItemClickListener(
                this::handleItemViewClick)
            mRecycleViewAdapter.setOnSelectedListender(
                this::handleMaterialSelected)
            mRecycleViewAdapter.removeFooterView()
            it.adapter =
                mRecycleViewAdapter
        }
        mBackBtn.setOnClickListener {
            mListenerInterface.userClickBack()
        }
        mDismissButton.setOnClickListener {
            mListenerInterface.exit()
        }
        // Only load-more is enabled, so pulling down does nothing; each load-more passes its
        // silent flag on to the host.
        refreshView.setPullRefreshEnable(
            false
        )
        refreshView.setPullLoadEnable(
            true
        )
        refreshView.setXRefreshViewListener(object :
            MyRefreshView.SimpleXRefreshListener() {
            override fun onLoadMore(isSlience: Boolean) {
                mListenerInterface.loadMore(
                    isSlience
                )
            }
        })
    }

    // Like setExitIconHidden, this only hides: passing false leaves the button as it is, so a
    // hidden button is not shown again.
    fun setBackIconHidden(isHidden: Boolean) {
        if (isHidden) {
            mBackBtn.beGone()
        }
    }

    fun setExitIconHidden(isHidden: Boolean) {
        if (isHidden) {
            mDismissButton.beGone()
        }
    }

    fun setTitle(title: String?) {
        mTitleView.text = title
    }

    // Stores the list in mData and hands it, null included, to the adapter as its new rows.
    fun setItem(material: List<Any>?) {
        mData =
            material
        mRecycleViewAdapter.setData(
            mData
        )
    }

    private fun handleItemViewClick(bean: Any) {
        mListenerInterface.userClickItem(
            bean
        )
    }

    // Items that are not MaterialBriefBean, and beans with a null state, are forwarded as selected
    // without any check.
    private fun handleMaterialSelected(bean: Any) {
        if (bean is MaterialBriefBean) {
            if (bean.materialFileProcessState != null) {
                // States 0 and 4 are forwarded as usable; state 3 gets a conversion-failed notice;
                // any other value gets a still-converting notice.
                if (bean.materialFileProcessState ==
                    0 || bean.materialFileProcessState ==
                    4
                ) {
                    mListenerInterface.userSelectedMaterial(
                        bean
                    )
                } else if (bean.materialFileProcessState ==
                    3
                ) {
                    // Clearing the local selection and refreshing the adapter undoes the check the
                    // user just made, so the row does not stay selected.
                    bean.isLocalSelect =
                        false
                    mRecycleViewAdapter.notifyDataSetChanged()
                    // The dialog needs an Activity, so when the layout was built with another kind
                    // of context, the only effect is the lost selection.
                    if (context is Activity) {
                        SingleButtonDialog(
                            context as Activity,
                            "",
                            "资料转换失败，无法使用。",
                            context.getStringExt(
                                R.string.i_know
                            )
                        )
                    }
                } else {
                    bean.isLocalSelect =
                        false
                    mRecycleViewAdapter.notifyDataSetChanged()
                    if (context is Activity) {
                        SingleButtonDialog(
                            context as Activity,
                            "",
                            "当前资料正在转换中，暂不能使用，请稍后再试。",
                            context.getStringExt(
                                R.string.i_know
                            )
                        ) {
                            // Confirming the still-converting notice also closes the list through
                            // the host's exit.
                            mListenerInterface.exit()
                        }
                    }
                }
            } else {
                mListenerInterface.userSelectedMaterial(
                    bean
                )
            }
        } else {
            mListenerInterface.userSelectedMaterial(
                bean
            )
        }
    }

    // Implemented by the host; each method is called from this layout's buttons, rows or
    // load-more.
    interface SCMaterialListInterface {
        fun userClickBack()

        fun exit()

        fun userSelectedMaterial(bean: Any)

        fun userClickItem(bean: Any)

        fun loadMore(isSilence: Boolean)

    }
}
