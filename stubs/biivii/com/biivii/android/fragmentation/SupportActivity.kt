// Stand-in for com.biivii.android.fragmentation: an activity holding a stack of fragments (root, several roots shown one at a time, replace) and routing back presses to the shown fragment first.
package com.biivii.android.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.biivii.android.fragmentation.core.ISupportFragment

open class SupportActivity : AppCompatActivity() {

    fun loadRootFragment(containerId: Int, fragment: ISupportFragment) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment as Fragment).commitAllowingStateLoss()
    }

    /** Adds every fragment to containerId and shows only the one at showPosition. */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg fragments: ISupportFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            val f = fragment as Fragment
            transaction.add(containerId, f, f.javaClass.name + index)
            if (index != showPosition) transaction.hide(f)
        }
        transaction.commitAllowingStateLoss()
    }

    /** Shows [showFragment]; hides [hideFragment], or every other added fragment when it is null. */
    fun showHideFragment(showFragment: ISupportFragment, hideFragment: ISupportFragment? = null) {
        val show = showFragment as Fragment
        val transaction = supportFragmentManager.beginTransaction().show(show)
        if (hideFragment != null) {
            if (hideFragment !== showFragment) transaction.hide(hideFragment as Fragment)
        } else {
            supportFragmentManager.fragments.filter { it !== show && it.id == show.id }.forEach { transaction.hide(it) }
        }
        transaction.commitAllowingStateLoss()
    }

    /** Replaces the shown fragment in its container (not a headless one, such as an image loader's) with [fragment], optionally on the back stack. */
    fun replaceFragment(fragment: ISupportFragment, addToBackStack: Boolean) {
        val top = supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it.id != 0 } ?: return
        val transaction = supportFragmentManager.beginTransaction().replace(top.id, fragment as Fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    /** Default back: pops the fragment stack, or finishes when it is empty. */
    open fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        val shown = supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it is ISupportFragment }
        if ((shown as? ISupportFragment)?.onBackPressedSupport() == true) return
        onBackPressedSupport()
    }
}
