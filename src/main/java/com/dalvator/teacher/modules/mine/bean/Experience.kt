/*
 * Groups a title with an optional, nullable list of ExperienceContent entries.
 */
package com.dalvator.teacher.modules.mine.bean

import java.util.ArrayList

data class Experience(
    var title: String,
    var content: ArrayList<ExperienceContent>?
)
