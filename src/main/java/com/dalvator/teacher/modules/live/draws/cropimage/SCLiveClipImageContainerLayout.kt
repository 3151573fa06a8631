/*
 * Shows a snapshot's images in a ViewPager inside a card, with a page counter, previous and next
 * buttons, a delete button and a close button. setupData hands the image list to the adapter and
 * keeps the bean. mCurPageIndex, updated from pager scroll callbacks, decides which image delete
 * acts on and where the arrow buttons move from. Deleting removes the image from the bean's list,
 * refreshes the adapter and passes the removed item to the delete handler. That handler and the
 * close handler are both registered with setCallback.
 */
package com.dalvator.teacher.modules.live.draws.cropimage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSnapShotDetailBean
import kotlinx.android.synthetic.main.view_live_cropimage_preview.view.*

class SCLiveClipImageContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private var mViewPagerAdaptor: SCLiveClipImageViewPagerAdaptor? = null

    private var mDeleteHandler: ((bean: FileBaseBean?) -> Unit)? = null

    private var mCloseHandler: (() -> Unit)? = null

    private var mItems: SCSnapShotDetailBean? = null

    // Page shown in the counter and targeted by delete. It is set to -1 once the last image is
    // deleted.
    private var mCurPageIndex: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_cropimage_preview, this)
        initView()
    }

    private fun initView() {
        mCropImageViewPager.offscreenPageLimit = 1
        mViewPagerAdaptor = SCLiveClipImageViewPagerAdaptor(null, context)
        mCropImageViewPager.adapter = mViewPagerAdaptor

        mCropImageViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // onPageScrolled fires repeatedly during a drag and reports the page at the left
                // edge of the scroll, so the counter and index follow the drag before it settles.
                updatePageText(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })


        mDeleteImageView.setNoDoubleClickCallback {
            deletePage()
        }

        mCropViewCloseImageView.setNoDoubleClickCallback {
            close()
        }

        mGo2LeftPageImageView.setNoDoubleClickCallback {
            // Does nothing on the first page.
            if (mCurPageIndex > 0) {
                mCropImageViewPager.setCurrentItem(mCurPageIndex - 1, true)
            }
        }

        mGo2RightPageImageView.setNoDoubleClickCallback {
            if (mCurPageIndex < (mItems?.images?.size ?: 0)) {
                mCropImageViewPager.setCurrentItem(mCurPageIndex + 1, true)
            }
        }

    }

    fun setCallback(
        deleteCallback: ((bean: FileBaseBean?) -> Unit),
        closeCallback: (() -> Unit)
    ) {
        mDeleteHandler = deleteCallback
        mCloseHandler = closeCallback
    }

    fun setupData(items: SCSnapShotDetailBean) {
        mViewPagerAdaptor?.setData(items.images)
        mItems = items
        updatePageText(0)
    }

    private fun updatePageText(position: Int) {
        mCurPageIndex = position
        mPageTextView.text =
            " ${((mItems?.images?.size ?: 0) > 0).switch(position + 1, 0)}/${mItems?.images?.size} "
    }

    private fun deletePage() {
        if (mItems == null) {
            return
        }

        // Rejects the -1 set after the list empties and any index past the end.
        if (mCurPageIndex < 0 || mCurPageIndex >= (mItems?.images?.size ?: 0)) {
            return
        }

        // The item is captured before removal so the handler receives the deleted bean after the
        // adapter already has the shortened list.
        val deletedItem = mItems?.images?.get(mCurPageIndex)

        // The index is not moved afterwards. For example, with [A, B, C] at index 1, deleting B
        // leaves index 1 pointing at C.
        mItems?.images?.removeAt(mCurPageIndex)

        mViewPagerAdaptor?.setData(mItems?.images)
        mDeleteHandler?.invoke(deletedItem)
        if ((mItems?.images?.size ?: 0) <= 0) {
            updatePageText(-1)
        }
    }

    private fun close() {
        mCloseHandler?.invoke()
    }
}
