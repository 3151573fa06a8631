/*
 * A dialog that hosts the selection panel's child fragments inside fragmentContainer. On
 * initialize it asks the shared UserSelectPanelManager to show the add fragment. addFragment puts
 * a fragment into the container, and showFragment switches pages by hiding one fragment and
 * showing another, each in its own committed transaction. A single optional callback is run when
 * the dialog is dismissed.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

import android.content.DialogInterface
import android.view.View

import androidx.fragment.app.Fragment

import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel

import org.koin.android.viewmodel.ext.android.getViewModel

class UserSelectFragmentMainDialog : BaseFragmentDialog() {

    val mViewModel by lazy {
        getViewModel<AddressBookViewModel>()
    }

    /**
     * The height is the screen content height, as given by DisplayUtils, minus 30dp converted to
     * pixels.
     */
    override fun contentHeight(): Int = DisplayUtils.getContentHeightOutStatusAndStatus(requireContext()) - DisplayUtils.dp2px(requireContext(), 30f)

    override fun layoutId(): Int = R.layout.panel_user_select_panel_main

    override fun initialize(rootView: View) {
        super.initialize(rootView)
        UserSelectPanelManager.getInstance()?.showAddFragment()
    }

    /**
     * Only one listener is kept; a later call to setOnDismissListener replaces the earlier one.
     */
    private var mDimissListener: (() -> Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the base class has handled the dismiss.
        mDimissListener?.invoke()
    }

    fun setOnDismissListener(listener: () -> Unit) {
        mDimissListener = listener
    }

    /**
     * Fragment显示
     */
    fun showFragment(oldfragment: Fragment?, newfragment: Fragment?) {
        val ft = childFragmentManager.beginTransaction()
        // Either fragment may be null and is then skipped; if both are null, an empty transaction
        // is committed.
        if (oldfragment != null) {
            ft.hide(oldfragment)
        }
        if (newfragment != null) {
            ft.show(newfragment)
        }
        ft.commit()
    }

    /**
     * Fragment添加
     */
    fun addFragment(fragment: Fragment) {
        val ft = childFragmentManager.beginTransaction()
        // Fragments are added without a tag, and each one stays visible until showFragment hides
        // it.
        ft.add(R.id.fragmentContainer, fragment)
        ft.commit()
    }

}
