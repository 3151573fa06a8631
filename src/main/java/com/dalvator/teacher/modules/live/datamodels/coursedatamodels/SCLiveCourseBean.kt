/*
 * Groups the ongoing course detail, a play card and entity-ID tracking state, each null, zero or
 * false by default.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.teacher.modules.live.networkbean.CourseDetailBean

class SCLiveCourseBean(
        var ongoingCourse: CourseDetailBean? = null,
        var playCardBean: PlayCardBean? = null,
        var lastEntityID: Long = 0,
        var firstEntityIDRetrieved: Boolean = false
)
