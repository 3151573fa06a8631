/*
 * Handles the close choice for a course recording. Option 0 exits the live room at once. Any other
 * option opens a three-button dialog wired to SaveAndExitAction, ContinueAction and DiscardAction,
 * each holding this handler as owner. The saved flag is passed only to ContinueAction.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.dialog.ThreeButtonDialog
import com.dalvator.teacher.R

/**
 * Handles course-record close dialog actions.
 */
internal class RecordCourseCloseHandler(
    internal val activity: SCLiveBroadCastActivity
) : (Int, Boolean) -> Unit {

    override fun invoke(option: Int, saved: Boolean) {
        if (option != 0) {
            // Option 2 and every other nonzero option build the same dialog. They differ only in
            // the final argument: false here, true in the else branch.
            if (option == 2) {
                ThreeButtonDialog(
                    activity,
                    "",
                    "",
                    "\u4fdd\u5b58\u5e76\u9000\u51fa",
                    "\u7ee7\u7eed",
                    "\u653e\u5f03",
                    false,
                    SaveAndExitAction(this),
                    ContinueAction(this, saved),
                    DiscardAction(this),
                    0,
                    R.color.blue_3a78e6,
                    R.color.color_black1,
                    R.color.color_black1,
                    false
                )
            } else {
                ThreeButtonDialog(
                    activity,
                    "",
                    "",
                    "\u4fdd\u5b58\u5e76\u9000\u51fa",
                    "\u7ee7\u7eed",
                    "\u653e\u5f03",
                    false,
                    SaveAndExitAction(this),
                    ContinueAction(this, saved),
                    DiscardAction(this),
                    0,
                    R.color.blue_3a78e6,
                    R.color.color_black1,
                    R.color.color_black1,
                    true
                )
            }
        } else {
            activity.mMethodInfo.exitLiveRoom()
        }
    }
}
