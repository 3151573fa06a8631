// Stand-in for com.biivii.android.fragmentation: the fragment side of the fragment stack (visibility and back handling).
package com.biivii.android.fragmentation.core

interface ISupportFragment {
    /** Called when the fragment becomes the one the user sees. */
    fun onSupportVisible()

    /** Back pressed while this fragment is shown; true when it consumed the press. */
    fun onBackPressedSupport(): Boolean
}
