/*
 * Shows a preview of one teaching material as a full-page pager and a horizontal thumbnail strip,
 * and lets the user pick that material. Both views get the same FileBean list from setItems.
 * Swiping the pager and tapping a thumbnail both go through changeRecycleViewMark, which moves the
 * isSelect highlight and scrolls the strip. The select button's mode is fixed at construction. If
 * the material is not already selected, setSelectMaterialListener must be called before the button
 * is clicked.
 */
package com.dalvator.teacher.modules.live.material

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.live.networkbean.FileBean
import kotlinx.android.synthetic.main.live_material_preview.view.*

class SCLiveMaterialPreviewLayout(context: Context, isSelected: Boolean, materialBriefBean: MaterialBriefBean) :RelativeLayout(context) {
    private lateinit var mViewPagerAdaptor: SCLiveMaterialPreviewViewPagerAdaptor
    private lateinit var mRecycleViewAdaptor: SCLiveMaterialPreviewRecycleViewAdaptor
    private var mData: ArrayList<FileBean>? = null
    // 上一次选中的item位置
    private var mLastSelectPos: Int = 0
    private var mExitListener: (() -> Unit)? = null
    // 是否已经选择
    private var mIsSelected: Boolean = false
    private var mMaterialBriefBean: MaterialBriefBean
    // Lateinit: a click on the select button before setSelectMaterialListener has run throws
    // UninitializedPropertyAccessException.
    private lateinit var mMaterialSelectedHandler : (MaterialBriefBean) -> Unit

    init {
        // These fields are assigned before inflation and initView, because initView reads both of
        // them to configure the select button.
        mIsSelected = isSelected
        mMaterialBriefBean = materialBriefBean
        // 引入界面布局
        LayoutInflater.from(context).inflate(R.layout.live_material_preview, this)
        initView()
    }

    private var mBackClickHandler: (() -> Unit)? = null

    fun initView() {


        // Both adaptors start with null data; the real list arrives later through setItems.
        mViewPagerAdaptor = SCLiveMaterialPreviewViewPagerAdaptor(null, getContext())
        mViewPager.offscreenPageLimit = 1
        mViewPager.adapter = mViewPagerAdaptor
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // ViewPager calls this many times during a drag, with position set to the leftmost
                // visible page. When dragging from page 2 toward page 3, the mark stays on 2 until
                // page 3 is fully shown.
                changeRecycleViewMark(position)

            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        var layoutManager: LinearLayoutManager = LinearLayoutManager(getContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        mRecycleViewAdaptor = SCLiveMaterialPreviewRecycleViewAdaptor(null, getContext())
        mRecycleViewAdaptor.removeFooterView()
        // Thumbnail clicks deliver the bound position as Any; handleMaterialItemClick acts only on
        // Int values.
        mRecycleViewAdaptor.setOnItemClickListener(this::handleMaterialItemClick)
        mRecyclerView.adapter = mRecycleViewAdaptor

        Logger.d("isSelect preview $mIsSelected")
        // An already selected material gets the selected background and a disabled button, with no
        // click callback attached.
        if (mIsSelected) {
            selectMaterialButton.setBackgroundResource(R.drawable.live_class_preview_select_button)
            selectMaterialButton.isEnabled = false
        } else {
            selectMaterialButton.setBackgroundResource(R.drawable.live_class_preview_unselect_button)
            selectMaterialButton.setNoDoubleClickCallback {
                // 根据资料的转换状态决定能否选用
                when (mMaterialBriefBean.materialFileProcessState) {
                    // A null, 0 or 4 processing state counts as usable: the button switches to the
                    // selected look and the material goes to the selection handler.
                    null, 0, 4 -> {
                        selectMaterialButton.setBackgroundResource(R.drawable.live_class_preview_select_button)
                        mMaterialSelectedHandler.invoke(mMaterialBriefBean)
                    }
                    // State 3 shows a failure dialog with no action. Any other value, such as 1 or
                    // 2, falls to the else branch and shows the in-progress dialog.
                    3 -> {
                        // The dialog needs an Activity; if the context is not one, the click does
                        // nothing.
                        if (getContext() is Activity) {
                            SingleButtonDialog(getContext() as Activity, "", "资料转换失败，无法使用。",
                                    getContext().getStringExt(R.string.i_know))
                        }
                    }
                    else -> {
                        if (getContext() is Activity) {
                            // Dismissing the in-progress dialog calls mExitListener, if one has
                            // been set, to close the preview.
                            SingleButtonDialog(getContext() as Activity, "", "当前资料正在转换中，暂不能使用，请稍后再试。",
                                    getContext().getStringExt(R.string.i_know)) {
                                // 退出预览界面
                                mExitListener?.invoke()
                            }
                        }
                    }
                }
            }
        }

        mBackButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mBackClickHandler?.invoke()
            }

        })

    }

    fun setExitListener(exitListener: () -> Unit) {
        mExitListener = exitListener
    }

    // Passing the same list to both adaptors keeps the pager page indices and the thumbnail
    // indices aligned.
    fun setItems(beans: ArrayList<FileBean>?) {
        mData = beans
        mViewPagerAdaptor.setData(mData)
        mRecycleViewAdaptor.setData(mData)
    }

    fun setBackClickListener(backClickListener: () -> Unit) {
        mBackClickHandler = backClickListener
    }

    fun setSelectMaterialListener(materialSelectedListener: (MaterialBriefBean) -> Unit) {
        mMaterialSelectedHandler = materialSelectedListener
    }

    private fun handleMaterialItemClick(arg: Any) {
        if (arg is Int) {
            val position = arg
            changeRecycleViewMark(position)
            // Jumps without animation, so tapping a distant thumbnail does not page through every
            // page in between.
            mViewPager.setCurrentItem(position, false)
        }
    }

    private fun changeRecycleViewMark(currPos: Int) {
        // Moving from 2 to 5: item 2 is unflagged and rebound, item 5 is flagged and rebound, the
        // strip scrolls to 5, and mLastSelectPos becomes 5. If currPos equals the last position,
        // the flag is cleared and then set again.
        if (mLastSelectPos >= 0) {
            (mRecycleViewAdaptor.data?.get(mLastSelectPos) as FileBean).isSelect=false
            mRecycleViewAdaptor.notifyItemChanged(mLastSelectPos)
        }
        (mRecycleViewAdaptor.data?.get(currPos) as FileBean).isSelect = true
        mRecycleViewAdaptor.notifyItemChanged(currPos)
        mRecyclerView.scrollToPosition(currPos)

        mLastSelectPos = currPos
    }

}
