/*
 * Presents a stack-based browser of teaching materials inside a FrameLayout, showing only the
 * topmost page of mViewStack as a child. initViewModel must be called before any item click, since
 * clicks go to mViewModel and the results come back through five observers. Each list response is
 * pushed as a new SCLiveMaterialListLayout titled with lastTitle, and a material detail response
 * is pushed as an SCLiveMaterialPreviewLayout. Back removes the top page and re-adds the one below
 * it; selecting a material reports it to the selection handler, then close empties the stack and
 * detaches this layout.
 */
package com.dalvator.teacher.modules.live.material

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.DirBean
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.MaterialDirsBean
import com.dalvator.teacher.bean.SCLiveMaterialDir
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.bean.MaterialSerialDetailBean

class SCMaterialContainerLayout : FrameLayout {
    /**
     * Navigation history; only its last entry is attached as a child, and earlier pages are kept
     * detached so that back can restore them.
     */
    private val mViewStack = ArrayList<View>()
    private var mSelectedMaterial: MaterialBriefBean? = null
    private var mSelectedHandler: ((MaterialBriefBean) -> Unit)? = null
    private var mCloseHandler: (() -> Unit)? = null
    /**
     * Title for the next list page; clickItem sets it and the handlers read it when a response
     * arrives, so the page is named after the most recent click.
     */
    private var lastTitle = ""
    /**
     * Together with mMaterialBriefBean, records the material whose detail was last requested and
     * whether the ongoing course already has it selected; both feed the preview page built when
     * the detail response arrives.
     */
    private var mIsSelected = false
    private var mMaterialBriefBean: MaterialBriefBean? = null
    /**
     * Assigned in initViewModel; clickItem reads it, so a click before that call throws for an
     * uninitialized lateinit property.
     */
    lateinit var mViewModel: SCLiveMaterialViewModel

    constructor(context: Context) : super(context) {
        setBackgroundColor(context.getColorExt(R.color.black00))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(context.getColorExt(R.color.black00))
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setBackgroundColor(context.getColorExt(R.color.black00))
    }

    /**
     * The context is cast to BaseActivity, so this layout must live inside one; each observer
     * routes one kind of response to a push onto the stack.
     */
    fun initViewModel(viewModel: SCLiveMaterialViewModel) {
        mViewModel = viewModel
        (context as BaseActivity).observe(mViewModel.mRequestDirContentsSuccess) { data ->
            handleDirContentRequest(data)
        }
        (context as BaseActivity).observe(mViewModel.mRequestMaterialsSuccess) { data ->
            handleMaterialRequest(data)
        }
        (context as BaseActivity).observe(mViewModel.mRequestHeartMaterialsSuccess) { data ->
            handleHeartContentRequest(data)
        }
        (context as BaseActivity).observe(mViewModel.mRequestMaterialDetailSuccess) { data ->
            handleMaterialDetailRequest(data)
        }
        (context as BaseActivity).observe(mViewModel.mReqMaterialSerialDetailSuccess) { data ->
            handleMaterialSerialDetailRequest(data)
        }
    }

    fun setSelectedMaterialListener(selectedListener: (MaterialBriefBean) -> Unit) {
        mSelectedHandler = selectedListener
    }

    fun setOnCloseListener(onCloseListener: () -> Unit) {
        mCloseHandler = onCloseListener
    }

    /**
     * Null results are ignored; otherwise the bean is wrapped in a one-item list for setItem.
     */
    private fun handleDirContentRequest(data: MaterialDirsBean?) {
        data ?: return
        pushToNextListView(listOf(data), lastTitle)
    }

    private fun handleMaterialRequest(data: MaterialBriefListBean?) {
        data ?: return
        pushToNextListView(listOf(data), lastTitle)
    }

    private fun handleHeartContentRequest(data: MaterialBriefListBean?) {
        data ?: return
        pushToNextListView(listOf(data), lastTitle)
    }

    private fun handleMaterialDetailRequest(data: MaterialDetailBean?) {
        data ?: return
        pushToPreviewView(data)
    }

    private fun handleMaterialSerialDetailRequest(data: MaterialSerialDetailBean?) {
        data ?: return
        pushToNextListView(listOf(data), lastTitle)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initView()
    }

    /**
     * Starts the stack with a root list of the default entries; because it is the first push,
     * pushToNext hides its back icon.
     */
    fun initView() {
        setNoDoubleClickCallback { }
        pushToNextListView(listOf(getDefaultItems()), "资料库")
    }

    private fun pushToNextListView(beans: List<Any>, title: String) {
        val listLayout = SCLiveMaterialListLayout(context)
        listLayout.mListenerInterface = (object : SCLiveMaterialListLayout.SCMaterialListInterface {
            override fun loadMore(isSilence: Boolean) {}

            override fun userClickBack() {
                backToFront();
            }

            override fun userClickItem(item: Any) {
                clickItem(item)
            }

            override fun userSelectedMaterial(item: Any) {
                userSelectedItem(item)
            }

            override fun exit() {
                close()
            }
        })
        // The layout is pushed before setTitle and setItem, so it is already attached when it is
        // filled.
        pushToNext(listLayout)
        listLayout.setTitle(title)
        listLayout.setItem(beans)
    }

    private fun pushToPreviewView(data: MaterialDetailBean?) {
        // Without a remembered brief bean, which only the non-serial branch of clickItem sets, the
        // detail response is dropped.
        mMaterialBriefBean ?: return
        Logger.d("isSelect $mIsSelected")
        val previewLayout = SCLiveMaterialPreviewLayout(context, mIsSelected, mMaterialBriefBean!!)
        previewLayout.setBackClickListener {
            backToFront()
        }
        previewLayout.setSelectMaterialListener {
            userSelectedItem(it)
            close()
        }
        previewLayout.setExitListener { close() }
        pushToNext(previewLayout)
        previewLayout.setItems(data?.fileItems)
    }

    private fun clickItem(item: Any) {
        if (item is SCLiveMaterialDir) {
            // Dir types 0 and 1 come from getDefaultItems; type 2 requests materials with the flag
            // true, and any other value sends no request.
            when (item.dirType) {
                0 -> {
                    mViewModel.requestDirContents(null, "0")
                    lastTitle = "资料库"
                }
                1 -> {
                    mViewModel.requestHeartMaterials(LoginManager.userId)
                    lastTitle = "我收藏的资料"
                }
                2 -> {
                    mViewModel.requestMaterials(LoginManager.userId, true)
                    lastTitle = "合集"
                }
            }
        } else if (item is DirBean) {
            mViewModel.requestDirContents(item.dirId, "0")
            lastTitle = item.dirName!!
        } else if (item is MaterialBriefBean) {
            // Type "11" goes through serial detail, whose response is shown as another list; any
            // other type is previewed, so its bean and selection state (false when there is no
            // ongoing course) are stored first.
            if (item.materialType == "11") {
                mViewModel.requestMaterialSerialDetail(item.materialId!!)
            } else {
                mMaterialBriefBean = item
                mIsSelected = SCDataModelBean.mOngoingCourse?.checkHasSelectedMaterial(item) ?: false
                mViewModel.requestMaterialDetail(item.materialId!!, item.rawMaterialId)
            }
        }
    }

    /**
     * Items that are not a MaterialBriefBean are ignored; a material is stored, passed to the
     * selection handler, and then the layout closes.
     */
    private fun userSelectedItem(item: Any) {
        if (item is MaterialBriefBean) {
            mSelectedMaterial = item
            // 有选择
            mSelectedHandler?.invoke(item)
            close()
        }
    }

    /**
     * Example: with the stack [root], pushing a folder list detaches root and attaches the folder
     * list, giving [root, folder]; the very first push only adds.
     */
    private fun pushToNext(newView: View) {
        if (mViewStack.size == 0) {
            mViewStack.add(newView)
            addView(newView)
            if (newView is SCLiveMaterialListLayout) {
                newView.setBackIconHidden(true)
            }
        } else if (mViewStack.size > 0) {
            removeView(mViewStack.last())
            mViewStack.add(newView)
            addView(newView)
        }
    }

    /**
     * Example: from [root, folder, preview], back removes the preview view and re-attaches folder,
     * leaving [root, folder].
     */
    private fun backToFront() {
        if (mViewStack.size > 0) {
            val last = mViewStack.last()
            mViewStack.remove(last)
            removeView(last)
            addView(mViewStack.last())
        }
    }

    private fun close() {
        // The stack is cleared and its shown view removed before the close handler runs. Then
        // this layout detaches itself from its parent, if it has one.
        mViewStack.clear()
        removeAllViews()
        mCloseHandler?.invoke()
        if (parent != null) {
            val parent = parent as ViewGroup
            parent.removeView(this)
        }
    }

    /**
     * Root entries of types 0 and 1; their labels match the titles that clickItem sets for those
     * two types.
     */
    private fun getDefaultItems(): List<SCLiveMaterialDir> {
        return listOf(SCLiveMaterialDir("资料库", 0), SCLiveMaterialDir("我收藏的资料", 1))
    }
}
