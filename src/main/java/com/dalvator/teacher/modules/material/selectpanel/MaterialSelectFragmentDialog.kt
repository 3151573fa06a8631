/*
 * Full-screen dialog that hosts a stack of fragments in fragmentContainer through its child
 * fragment manager. On initialize it asks the MaterialSelectPanelManager singleton to place the
 * first fragment. addFragment hides the current fragment and adds a new one over it, and
 * removeFragment removes one and shows the first fragment left in the manager's list. When the
 * dialog is dismissed, an optional callback runs after the base dismissal.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSelectFragmentDialog : BaseFragmentDialog() {
    val mViewModel: AddressBookViewModel by viewModel()

    /**
     * Holds one callback only, so a later setOnDismissListener call replaces the earlier one.
     */
    private var mDimissListener: (() -> Unit)? = null

    override fun setStyle() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullDialog)
    }

    override fun layoutId() = com.dalvator.teacher.R.layout.panel_material_select_main

    override fun contentHeight() = ViewGroup.LayoutParams.MATCH_PARENT


    override fun initialize(rootView: View) {
        super.initialize(rootView)
        // If the manager is null, no first fragment is placed and the container stays empty.
        MaterialSelectPanelManager.getMaterialSelectPanelManager()?.initFirstFragment()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mDimissListener?.invoke()
    }

    fun setOnDismissListener(listener: (() -> Unit)) {
        mDimissListener = listener
    }

    /**
     * Replace clears everything in the container, so the hidden stack built by addFragment is
     * dropped.
     */
    fun showFragment(fragment: Fragment) {
        var transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

    fun addFragment(oldFragment: Fragment, newFragment: Fragment) {
        var transaction = childFragmentManager.beginTransaction()
        // Hiding rather than removing keeps the old fragment's state for when removeFragment shows
        // it again.
        transaction.hide(oldFragment)
        transaction.add(R.id.fragmentContainer, newFragment)
        transaction.commit()
    }

    fun removeFragment(oldFragment: Fragment) {
        var transaction = childFragmentManager.beginTransaction()
        transaction.remove(oldFragment)
        // The list is read before this transaction commits, so it still contains oldFragment, and
        // its first entry is the one shown.
        if (childFragmentManager.fragments.isNotEmpty())
            transaction.show(childFragmentManager.fragments[0])
        transaction.commit()

    }
}
