/*
 * Wraps the JSON "book_dir" array of directory nodes, each a MaterialBookDirBean that may nest
 * further children.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName

data class MaterialBookDirListBean(
    @SerializedName("book_dir")
    var book_dir: List<MaterialBookDirBean>?
) {
    fun toList(): List<MaterialBookDirListBean> {
        val result = ArrayList<MaterialBookDirListBean>()
        if (book_dir.isNullOrEmpty()) {
            return result
        }
        return result
    }
}
