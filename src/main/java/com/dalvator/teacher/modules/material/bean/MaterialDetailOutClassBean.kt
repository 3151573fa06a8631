/*
 * Holds a material's detail data, filled from JSON by Gson through the serialized names, and
 * derives display data from it. The book directory tree is flattened once into a depth-tagged
 * preorder list cached on the instance, while page lookups walk the tree level by level.
 */
package com.dalvator.teacher.modules.material.bean

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import com.google.gson.annotations.SerializedName
import com.dalvator.common.font.MyFontBackGroundSpan
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBaseDetailBean
import java.util.Stack

data class MaterialDetailOutClassBean(
        @SerializedName("file_items") var fileItems: ArrayList<FileOutClassBean>?,
        @SerializedName("book_dir") var bookDir: ArrayList<MaterialBookDirBean>?,
        @SerializedName("videos") var videos: List<FileOutClassBean>?
) : MaterialBaseDetailBean() {

    /**
     * 树的前序遍历（借助栈迭代） 扁平化
     */
    var bookDirList: ArrayList<MaterialBookDirBean>? = null
        get() {
            // Built on first access only; later changes to bookDir are not reflected while this
            // field is non-null.
            if (field != null) {
                return field
            } else if (bookDir == null) {
                return null
            }

            //用于存放遍历后的结果
            val result = ArrayList<MaterialBookDirBean>()
            //用于进行入栈出栈操作
            val stack = Stack<MaterialBookDirBean>()
            //将根节点倒序压入栈中
            for (index in 0 until bookDir!!.size) {
                // Roots are pushed last-to-first so the first root pops first; each gets grade 1.
                val materialBookDirBean = bookDir!![bookDir!!.size - index - 1]
                materialBookDirBean.grade = 1
                stack.push(materialBookDirBean)
            }
            //开始迭代
            while (stack.size > 0) {
                //弹出栈顶元素，并将其放进结果中
                val node = stack.pop()
                result.add(node)
                //如果有子节点，则将其倒序压入栈中
                if (node!!.nodes != null && node!!.nodes!!.isNotEmpty()) {
                    for (index in 0 until node!!.nodes!!.size) {
                        val materialBookDirBean = node!!.nodes!![node!!.nodes!!.size - index - 1]
                        // Children get the parent's grade plus one and are pushed in reverse, so
                        // each parent comes just before its subtree; roots A(A1, A2) and B yield
                        // A, A1, A2, B with grades 1, 2, 2, 1.
                        materialBookDirBean.grade = node!!.grade + 1
                        stack.push(materialBookDirBean)
                    }
                }
            }
            field = result
            return field
        }

    /**
     * Descends one level per pass into the matched entry's nodes until a level is null or empty,
     * returning the deepest match, or null when bookDir is null or empty.
     */
    fun getBookCurrDir(pageNum: Int): MaterialBookDirBean? {
        var currDir: MaterialBookDirBean? = null
        var currDirList: List<MaterialBookDirBean>? = bookDir
        while (!currDirList.isNullOrEmpty()) {

            for (index in 0 until currDirList!!.size) {
                val bean = currDirList[index]

                // A missing start page is treated as page 0.
                val start = bean.startPageNumber?.toInt() ?: 0
                // A page before the first entry's start still maps to the first entry.
                if (index == 0 && pageNum < start) {
                    currDir = currDirList[index]
                    currDirList = currDirList[index]!!.nodes
                    break
                }

                // The last entry takes any page not matched earlier; with starts 1, 10, 20, page
                // 25 lands on index 2.
                if (index == currDirList.size - 1) {
                    currDir = currDirList[index]
                    currDirList = currDirList[index]!!.nodes
                    break
                }
                val nextBean = currDirList[index + 1]
                val nextBeanStart = nextBean.startPageNumber?.toInt() ?: 0
                // An entry owns pages from its start up to the next sibling's start; with starts
                // 1, 10, 20, page 15 matches index 1.
                if (start <= pageNum && nextBeanStart > pageNum) {
                    currDir = currDirList[index]
                    currDirList = currDirList[index]!!.nodes
                    break
                }
            }
        }
        return currDir
    }

    /**
     * Prefixes the material name with its non-empty grade, subject and term names, each followed
     * by a space, and styles those prefixes as tags.
     */
    fun getMaterialNameWithTagSpanStr(): SpannableString {
        val stringBuffer = StringBuffer()
        if (!gradeName.isNullOrEmpty()) {
            stringBuffer.append(gradeName)
            stringBuffer.append(" ")
        }
        if (!subjectName.isNullOrEmpty()) {
            stringBuffer.append(subjectName)
            stringBuffer.append(" ")
        }
        if (!courseTermName.isNullOrEmpty()) {
            stringBuffer.append(courseTermName)
            stringBuffer.append(" ")
        }
        stringBuffer.append(materialName)

        val spanStr = SpannableString(stringBuffer)
        if (!gradeName.isNullOrEmpty()) {
            // Each tag's range is found by the first occurrence of its text in the built string.
            val start = stringBuffer.indexOf(gradeName!!)
            if (start >= 0) {
                // Tags are drawn at 10 density-independent pixels on the course series background
                // color.
                spanStr.setSpan(AbsoluteSizeSpan(10, true), start, start + gradeName!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                spanStr.setSpan(MyFontBackGroundSpan(DalvaTorApplication.appContext, R.color.color_course_series_bg), start, start + gradeName!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        if (!subjectName.isNullOrEmpty()) {
            val start = stringBuffer.indexOf(subjectName!!)
            if (start >= 0) {
                spanStr.setSpan(AbsoluteSizeSpan(10, true), start, start + subjectName!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                spanStr.setSpan(MyFontBackGroundSpan(DalvaTorApplication.appContext, R.color.color_course_series_bg), start, start + subjectName!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }

        }
        if (!courseTermName.isNullOrEmpty()) {
            val start = stringBuffer.indexOf(courseTermName!!)
            if (start >= 0) {
                spanStr.setSpan(AbsoluteSizeSpan(10, true), start, start + courseTermName!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                spanStr.setSpan(MyFontBackGroundSpan(DalvaTorApplication.appContext, R.color.color_course_series_bg), start, start + courseTermName!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            }
        }

        return spanStr
    }


}
