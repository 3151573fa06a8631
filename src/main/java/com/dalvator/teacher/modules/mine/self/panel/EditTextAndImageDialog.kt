/*
 * Wraps an AlertDialog holding a text field and a horizontal strip of image items backed by
 * SelfIntroductionImgAdapter. The constructor inflates the layout, builds the dialog, loads datas
 * into the adapter and wires the buttons, while show and dismiss only pass through to the dialog.
 * Tapping any item calls addImageCallback, and addImgData inserts a new image before the last
 * item. Confirm hands over the text and only the items of type VIEW_TYPE_ADD_SHOW_IMAGE.
 */
package com.dalvator.teacher.modules.mine.self.panel

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MultiItemEntity
import com.dalvator.teacher.modules.mine.bean.SelectImgBean
import com.dalvator.teacher.modules.mine.self.SelfIntroductionImgAdapter
import kotlinx.android.synthetic.main.dialog_edit_text_and_img.view.*
import java.util.Collections

class EditTextAndImageDialog(activity: Activity,
                             titleText: String = "",
                             hintMessage: String = "",
                             message: String = "",
                             datas: List<SelectImgBean>,
                             enableEditText: Boolean = true,
                             cancelable: Boolean = false,
                             addImageCallback: () -> Unit,
                             val cancelCallback: (() -> Unit)? = null,
                             val confirmCallback: (String, List<SelectImgBean>) -> Unit
                             ) {
    private var dialog: AlertDialog

    private var mAdapter: SelfIntroductionImgAdapter

    // 插入到最后一项之前
    fun addImgData(oneData: SelectImgBean) {
        // With itemCount 3 the new item lands at index 2, pushing the former last item to index 3.
        mAdapter.addData(mAdapter.itemCount - 1, oneData)
    }

    /**
     * Returns null for a null or empty list; otherwise it returns the whole adapter list cast as
     * is, with no filtering by view type.
     */
    fun getAllImageData(): List<SelectImgBean>? {
        val datas = mAdapter.data as List<MultiItemEntity>?
        if (datas.isNullOrEmpty()) {
            return null
        }
        return datas as List<SelectImgBean>
    }

    fun removeAddView() {
        val dataSets = mAdapter.data as List<MultiItemEntity>?
        if (dataSets.isNullOrEmpty()) return
        dataSets.forEachIndexed { index, multiItemEntity ->
            if ((multiItemEntity as SelectImgBean).viewType == SelfIntroductionImgAdapter.VIEW_TYPE_ADD_IMG) {
                mAdapter.removeData(index)
            }
        }
    }

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_edit_text_and_img, null)

        // The dismiss listener is empty, so closing by back or outside touch does not call
        // cancelCallback. Those are allowed only when cancelable is true, and only the cancel
        // button calls that callback.
        dialog = AlertDialog.Builder(activity)
                .setCancelable(cancelable)
                .setOnDismissListener {}
                .create().apply {
                    activity.setupDialogStuff(view, this, cancelOnTouchOutside = cancelable)
                }

        // The adapter starts empty and receives datas only after the recycler view has its layout
        // manager, decoration and adapter.
        mAdapter = SelfIntroductionImgAdapter(Collections.emptyList(), activity)
        mAdapter.removeFooterView()
        if (enableEditText) {
            view.inputEditText.beVisible()
            view.tipText.beGone()
        } else {
            view.inputEditText.beGone()
            view.tipText.beVisible()
            view.tipText.text = hintMessage
        }
        view.showRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val decoration = DividerDecoration(R.color.transparent, 10f, true)
        view.showRecyclerView.addItemDecoration(decoration)
        view.showRecyclerView.adapter = mAdapter
        mAdapter.setData(datas)

        // The listener ignores which item was tapped, so every item triggers addImageCallback.
        mAdapter.setOnItemClickListener {
            addImageCallback.invoke()
        }

        if (titleText.isEmpty()) {
            view.titleTextView.beGone()

        } else {
            view.titleTextView.beVisible()
            view.titleTextView.text = titleText
        }
        view.inputEditText.hint = hintMessage
        view.inputEditText.setText(message)

        view.cancelButton.setNoDoubleClickCallback {
            cancelCallback?.invoke()
            dismiss()
        }

        view.finishButton.setNoDoubleClickCallback {
            // Add tiles and other view types are left out, and the list is empty when the adapter
            // holds no shown images.
            val adapterData = mAdapter.data as List<MultiItemEntity>?
            val list = ArrayList<SelectImgBean>()
            adapterData?.run {
                forEach {
                    if (it.getItemType() == SelfIntroductionImgAdapter.VIEW_TYPE_ADD_SHOW_IMAGE) {
                        list.add(it as SelectImgBean)
                    }
                }
            }
            confirmCallback.invoke(view.inputEditText.text.toString(), list)
            dismiss()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }
}
