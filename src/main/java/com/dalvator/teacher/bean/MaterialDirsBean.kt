/*
 * Holds one directory listing parsed from JSON by Gson, with the SerializedName annotations
 * mapping snake_case keys to properties, including the directory's child folders and its
 * materials.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName

data class MaterialDirsBean(
    @SerializedName("dir_id")
    var dirId: String?,
    @SerializedName("parent_dir_id")
    var parentDirId: String?,
    @SerializedName("dir_name")
    var dirName: String?,
    @SerializedName("number_of_files")
    var numberOfFiles: String?,
    @SerializedName("number_of_dirs")
    var numberOfDirs: String?,
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("created_by")
    var createdBy: String?,
    @SerializedName("updated_at")
    var updatedAt: String?,
    @SerializedName("dir_path")
    var dirPath: String? = null,
    @SerializedName("dirs")
    var dirs: List<DirBean>?,
    @SerializedName("materials")
    var materials: List<MaterialBriefBean>?

)
