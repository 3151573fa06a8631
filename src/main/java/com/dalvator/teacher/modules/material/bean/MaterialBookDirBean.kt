/*
 * Holds one node of a book's directory tree, filled by Gson from JSON keys given in
 * @SerializedName. Child nodes nest in nodes as the same type, so a whole tree decodes from one
 * object, and parentNodeId names the parent node. Page numbers, order index and timestamps stay as
 * strings, and any number reading must parse them.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName

/**
 * Because grade is a constructor property, the generated equals, hashCode and copy include it,
 * even though toString leaves it out.
 */
data class MaterialBookDirBean(
    @SerializedName("raw_material_id")
    var rawMaterialId: String?,
    @SerializedName("book_node_id")
    var bookNodeId: String?,
    @SerializedName("parent_node_id")
    var parentNodeId: String?,
    @SerializedName("node_name")
    var nodeName: String?,
    @SerializedName("start_page_number")
    var startPageNumber: String?,
    @SerializedName("number_of_pages_in_node")
    var numberOfPagesInNode: String?,
    @SerializedName("node_order_index")
    var nodeOrderIndex: String?,
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("created_by")
    var createdBy: String?,
    @SerializedName("updated_at")
    var updatedAt: String?,
    @SerializedName("updated_by")
    var updatedBy: String?,
    @SerializedName("deleted_at")
    var deletedAt: String?,
    @SerializedName("deleted_by")
    var deletedBy: String?,
    @SerializedName("nodes")
    var nodes: List<MaterialBookDirBean>?,
    var grade: Int = 0
) {
    // grade is left out of the string form
    override fun toString(): String {
        // nodes is printed through each child's own toString, so the output grows with the depth
        // and size of the subtree.
        return "MaterialBookDirBean(rawMaterialId=$rawMaterialId, bookNodeId=$bookNodeId, parentNodeId=$parentNodeId, " +
                "nodeName=$nodeName, startPageNumber=$startPageNumber, numberOfPagesInNode=$numberOfPagesInNode, " +
                "nodeOrderIndex=$nodeOrderIndex, createdAt=$createdAt, createdBy=$createdBy, updatedAt=$updatedAt, " +
                "updatedBy=$updatedBy, deletedAt=$deletedAt, deletedBy=$deletedBy, nodes=$nodes)"
    }
}
