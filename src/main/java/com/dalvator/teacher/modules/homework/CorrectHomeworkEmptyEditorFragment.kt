/*
 * Acts as a placeholder editor screen that forwards to the real editor once it becomes visible, if
 * an initial image path was given. newInstance stores the origin code and path as arguments,
 * initialize reads them back, and onSupportVisible switches editors.
 */
package com.dalvator.teacher.modules.homework

import android.os.Bundle
import android.view.View

import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment

class CorrectHomeworkEmptyEditorFragment : BaseFragment() {

    var mActivityOriginFrom = CorrectHomeworkActivity.FROM_CORRECT_HOMEWORK
    var pathList: ArrayList<String> = ArrayList()
    override fun initialize(rootView: View) {
        // Without arguments the origin falls back to FROM_CORRECT_HOMEWORK, and a null path leaves
        // pathList empty.
        mActivityOriginFrom = arguments?.getInt("from") ?: CorrectHomeworkActivity.FROM_CORRECT_HOMEWORK
        arguments?.getString("initializerPath")?.let { pathList.add(it) }
        setSwipeBackEnable(false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every visibility, so coming back here reopens the editor on the same first path,
        // because pathList is never cleared.
        pathList.firstOrNull()?.let { (requireActivity() as CorrectHomeworkActivity).switchEditorFragment(it, true) }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_correct_homework_create_video
    }

    companion object {
        fun newInstance(from: Int, path: String?): CorrectHomeworkEmptyEditorFragment {
            val fragment = CorrectHomeworkEmptyEditorFragment()
            val bundle = Bundle().apply {
                putInt("from", from)
                putString("initializerPath", path)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
