/*
 * Extends the material brief bean with two search-response fields and uses them for the preview
 * image, the update text and a highlighted name. getSearchMarkName() turns <highlight> markers in
 * materialName into colored spans over the text with the markers removed.
 */
package com.dalvator.teacher.modules.material.search

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.utils.CollectionUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean

open class MaterialSearchBriefBean(
    @SerializedName("preview_image_url") var previewImageUrl: String? = "",
    @SerializedName("updated_at_str") var updatedAtStr: String? = ""
) : MaterialBriefBean() {
    /**
     * Prefers the search-provided URL, then the inherited preview image, then the first of
     * materialPreviewImages, and yields null when none is present.
     */
    override fun getPreViewImageUrl(): String? {
        if (!previewImageUrl.isNullOrEmpty()) {
            return previewImageUrl
        }
        if (previewImage != null) {
            return previewImage?.fileUrl
        }
        if (CollectionUtils.isNotEmpty(materialPreviewImages)) {
            return materialPreviewImages?.get(0)?.fileUrl
        }
        return null
    }

    fun getSearchMarkName(): SpannableString {
        val highLightItems = ArrayList<Pair<Int, Int>>()
        if (materialName.isNullOrEmpty()) {
            return SpannableString(materialName ?: "")
        }
        // For "a<highlight>bc</highlight>d" the parts are "a" and "bc</highlight>d"; the second
        // records (1, 2), where 1 is the buffer length before it and 2 is the index of the closing
        // tag, and appends "bcd", giving "abcd" with "bc" colored.
        val splitArray = materialName!!.split("<highlight>")
        val allBuffer = StringBuffer()
        splitArray.forEach { item ->
            var text = item
            if (text.contains("</highlight>")) {
                val pair = Pair(allBuffer.length, text.indexOf("</highlight>"))
                highLightItems.add(pair)
                text = text.replace("</highlight>", "")
            }
            allBuffer.append(text)
        }
        val str = SpannableString(allBuffer)
        val highColor = DalvaTorApplication.getAppContext().getColorExt(R.color.color_material_search_mark)
        highLightItems.forEach { pair ->
            str.setSpan(ForegroundColorSpan(highColor), pair.first, pair.first + pair.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return str
    }

    override fun getUpdateMoreInfo(): String {
        return updatedAtStr ?: ""
    }

}
