/*
 * Bundles a list of SCAction items with a sender user id, sequence, meta type and received id.
 */
package com.dalvator.teacher.modules.live.communications

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAction

data class SCActionsFromNet(
        var mActionArray: java.util.ArrayList<SCAction>,
        var mFromUserID: Long,
        var mMessageSeq: Long,
        var mActionMetaType: Int,
        var mReceivedID: Long
                            ) {
}
