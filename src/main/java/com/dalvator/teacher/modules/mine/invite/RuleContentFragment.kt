/*
 * Shows a rule text passed in the arguments under RULE_CONTENT, below a title bar whose close
 * button removes the fragment. The title and click handler are set once in initialize, and the
 * text is set in onStart.
 */
package com.dalvator.teacher.modules.mine.invite

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment

class RuleContentFragment : BaseFragment() {

    companion object {
        const val RULE_CONTENT = "rule_content"
    }

    override fun layoutId(): Int = R.layout.fragment_rule_content

    override fun initialize(rootView: View) {
        super.initialize(rootView)
        requireView().findViewById<RelativeLayout>(R.id.titleBar).findViewById<TextView>(R.id.titleTextView)
            .setText(R.string.activity_rule)
        requireView().findViewById<RelativeLayout>(R.id.titleBar).findViewById<ImageButton>(R.id.closeBtn)
            .setOnClickListener { close() }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start. A missing argument gives null, which leaves the text view
        // empty.
        val content = arguments?.getString(RULE_CONTENT)
        requireView().findViewById<TextView>(R.id.ruleContentText).text = content
    }

    fun close() {
        // Does nothing when the fragment is not attached to an activity. Otherwise it commits a
        // removal with an exit animation.
        activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(-1, R.anim.my_view_menu_dialog_exit)
            ?.remove(this)?.commit()
    }

}
