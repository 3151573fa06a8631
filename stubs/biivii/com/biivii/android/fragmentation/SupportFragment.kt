// Stand-in for com.biivii.android.fragmentation: a fragment that reports when it is shown and takes back presses, with the stack calls fragments make.
package com.biivii.android.fragmentation

import androidx.fragment.app.Fragment
import com.biivii.android.fragmentation.core.ISupportFragment

open class SupportFragment : Fragment(), ISupportFragment {

    override fun onSupportVisible() {}

    override fun onBackPressedSupport(): Boolean = false

    override fun onResume() {
        super.onResume()
        if (!isHidden) onSupportVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) onSupportVisible()
    }

    /** Puts the root fragment of this fragment's own stack into containerId. */
    fun loadRootFragment(containerId: Int, fragment: ISupportFragment) {
        childFragmentManager.beginTransaction().replace(containerId, fragment as Fragment).commitAllowingStateLoss()
    }

    /** Leaves this fragment's page: pops the stack it is on. */
    fun pop() {
        parentFragmentManager.popBackStack()
    }
}
