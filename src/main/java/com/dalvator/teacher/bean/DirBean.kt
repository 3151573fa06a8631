/*
 * Holds one directory record filled by Gson from snake_case JSON keys, with every field nullable.
 * dirType is checked against the companion codes to spot the root directory and to decide whether
 * the directory can be an upload path. isLocalSelect and canLocalSelect are declared outside the
 * constructor, so data-class equals, hashCode and copy ignore them.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName

data class DirBean(
    @SerializedName("dir_id")
    var dirId: String? = null,
    @SerializedName("parent_dir_id")
    var parentDirId: String? = null,
    @SerializedName("dir_name")
    var dirName: String? = null,
    @SerializedName("number_of_files")
    var numberOfFiles: String? = null,
    @SerializedName("number_of_dirs")
    var numberOfDirs: String? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("created_by")
    var createdBy: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null,
    @SerializedName("dir_type")
    var dirType: String? = null,
    @SerializedName("dir_path")
    var dirPath: String? = null,
    @SerializedName("empty")
    var empty: Int? = null//目录下是否存在文件
) {
    var isLocalSelect: Boolean = false
    fun isRootDir(): Boolean {
        return dirType == TYPE_ROOT
    }

    /**是否能当作上传路径*/
    private var canLocalSelect: Boolean = true
    fun setCanLocalSelect(canLocalSelect: Boolean) {
        this.canLocalSelect = canLocalSelect
    }

    /**
     * Both conditions must hold: a root directory (dirType "1") returns false even while
     * canLocalSelect stays true.
     */
    fun isCanLocalSelect(): Boolean {
        return canLocalSelect && dirType == TYPE_USER
    }

    companion object {
        const val TYPE_USER = "0"
        const val TYPE_ROOT = "1"
        const val TYPE_RECENTLY = "2"
        const val TYPE_BOOK = "3"
        const val TYPE_WEXIN_QQ = "4"
    }
}
