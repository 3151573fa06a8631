/*
 * Function object that turns a DirBean into its dirId, using an empty string when the id is null.
 */
package com.dalvator.teacher.modules.material

import com.dalvator.teacher.bean.DirBean

internal object DirIdMapper : (DirBean) -> String {
    override fun invoke(it: DirBean): String {
        return it.dirId ?: ""
    }
}
