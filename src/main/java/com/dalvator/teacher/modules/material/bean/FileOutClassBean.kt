/*
 * Describes one material page whose editStatus decides how it is reported to the server. The
 * companion factories build new-page, blank-page and plan correlation entries. The copy methods
 * duplicate a bean through a Gson JSON round trip and set the copy's status from whether the
 * source is local. toServerJsonString hand-builds a JSON object: it picks the page's own
 * identifiers by its status, then adds a correlations array whose entries are each chosen by their
 * own status. isLocalFile groups statuses 2, 3 and 4 as local.
 */
package com.dalvator.teacher.modules.material.bean

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.Correlation
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.bean.FileBriefBean

import com.dalvator.teacher.utils.FileUtils

/**
 * A null editStatus, or any value other than 1 to 4, is serialised the same way as
 * EDIT_STATUS_ORIGIN through the else branches.
 */
data class FileOutClassBean(
        var editStatus: Int? = EDIT_STATUS_ORIGIN
) : FileBriefBean() {

  companion object {
    const val EDIT_STATUS_ORIGIN = 0
    const val EDIT_STATUS_ONLAY_COPY = 1
    const val EDIT_STATUS_NEW_PAGE = 2
    const val EDIT_STATUS_ROTATE_AFTER = 3
    const val EDIT_STATUS_LOCAL_COPY = 4

    /**
     * Stores the path as fileUrl with NEW_PAGE status, so isLocalFile is true and only file_url is
     * sent for this page.
     */
    fun createNewPageBean(path: String): FileOutClassBean {
      val bean = FileOutClassBean()
      bean.fileUrl = path
      bean.editStatus = EDIT_STATUS_NEW_PAGE
      return bean
    }

    /**
     * 空白页尺寸
     */
    private const val BLANK_PAGE_WIDTH: Int = 1000
    private const val BLANK_PAGE_HEIGHT: Int = 500

    /**
     * 生产一张空白页并返回地址
     */
    fun createNewBlankImage(): String {
      // Gives a white 1000 x 500 page with one line of theme-coloured text drawn on it.
      var bitmap = Bitmap.createBitmap(BLANK_PAGE_WIDTH, BLANK_PAGE_HEIGHT, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bitmap)
      canvas.drawColor(Color.WHITE)
      val paint = Paint()
      paint.color = DalvaTorApplication.appContext.getColorExt(R.color.color_theme)
      // The size is converted from dp, so its pixel value depends on screen density.
      paint.textSize = DisplayUtils.dp2px(DalvaTorApplication.appContext, 20f).toFloat()

      // Watermark text is placed about six text heights from the right edge
      var textWidth = paint.textSize * 6
      // For example, if 20dp converts to 60px, textWidth is 360 and the text starts at x = 640,
      // with its baseline at y = 100.
      val textX = BLANK_PAGE_WIDTH - textWidth

      canvas.drawText("Example Class", textX, 100f, paint)

      canvas.save()
      canvas.restore()

      // Returns the saved file's absolute path, or an empty string when saving yields no file.
      return FileUtils.saveBitmapToLocal(bitmap)?.absolutePath ?: ""
    }

    /**
     * Wraps the path in a new FileBaseBean with NEW_PAGE status and type 1, so serialisation emits
     * "type":1 and that file_url.
     */
    fun createNewPlanBean(path: String): Correlation {
      val bean = Correlation()
      bean.data = FileBaseBean()
      bean.data!!.fileUrl = path
      bean.editStatus = EDIT_STATUS_NEW_PAGE
      bean.type = 1
      return bean
    }

    fun createNewBlankBean(): FileOutClassBean {
      return createNewPageBean(createNewBlankImage())
    }

    /**
     * If Gson throws JsonSyntaxException, a default bean is used instead. A local source, such as
     * a NEW_PAGE page, becomes LOCAL_COPY and is later sent by file_url. Any other source becomes
     * ONLAY_COPY and is sent by file_id.
     */
    fun copy(oldBean: FileOutClassBean): FileOutClassBean {
      var newBean: FileOutClassBean? = null
      try {
        newBean = Gson().run {
          fromJson(toJson(oldBean), FileOutClassBean::class.java)
        }
      } catch (e: JsonSyntaxException) {
      }
      if (newBean == null) {
        newBean = FileOutClassBean()
      }

      when (oldBean.isLocalFile()) {
        true -> newBean.editStatus = EDIT_STATUS_LOCAL_COPY
        false -> newBean.editStatus = EDIT_STATUS_ONLAY_COPY
      }


      return newBean
    }

    /**
     * Follows the same steps as the page copy, but uses Correlation's own isLocalFile to pick the
     * copy status.
     */
    fun copy(oldBean: Correlation): Correlation {
      var newBean: Correlation? = null
      try {
        newBean = Gson().run {
          fromJson(toJson(oldBean), Correlation::class.java)
        }
      } catch (e: JsonSyntaxException) {
      }
      if (newBean == null) {
        newBean = Correlation()
      }

      when (oldBean.isLocalFile()) {
        true -> newBean.editStatus = EDIT_STATUS_LOCAL_COPY
        false -> newBean.editStatus = EDIT_STATUS_ONLAY_COPY
      }


      return newBean
    }
  }

  /**
   * Values are appended in their string form inside quotes. For example, a ROTATE_AFTER page with
   * materialPageId 7 and fileUrl /a.jpg gives {"material_page_id":"7","file_url":"/a.jpg"}.
   */
  fun toServerJsonString(): String {
    val sb = StringBuffer()
    sb.append("{")

    when (editStatus) {
      EDIT_STATUS_NEW_PAGE -> {
        sb.append("\"file_url\":\"")
        sb.append(fileUrl)
        sb.append("\"")
      }
      EDIT_STATUS_ONLAY_COPY -> {
        sb.append("\"file_id\":\"")
        sb.append(fileId)
        sb.append("\"")
      }
      EDIT_STATUS_ROTATE_AFTER -> {
        sb.append("\"material_page_id\":\"")
        sb.append(materialPageId)
        sb.append("\",")

        sb.append("\"file_url\":\"")
        sb.append(fileUrl)
        sb.append("\"")
      }
      EDIT_STATUS_LOCAL_COPY -> {
        sb.append("\"file_url\":\"")
        sb.append(fileUrl)
        sb.append("\"")
      }
      else -> {
        sb.append("\"material_page_id\":\"")
        sb.append(materialPageId)
        sb.append("\",")

        sb.append("\"file_id\":\"")
        sb.append(fileId)
        sb.append("\"")
      }
    }

    val correlationList = correlations
    // The correlations key is omitted entirely when the list is null or empty.
    if (correlationList != null && correlationList.isNotEmpty()) {
      sb.append(",\"correlations\":")
      sb.append("[")

      correlationList.forEach { correlation ->

        sb.append("{")

        sb.append("\"type\":")
        sb.append(correlation.type)
        sb.append(",")

        // Unlike the page itself, a ROTATE_AFTER entry sends only file_url and an else entry sends
        // only file_id.
        when (correlation.editStatus) {

          EDIT_STATUS_NEW_PAGE -> {
            sb.append("\"file_url\":\"")
            sb.append(correlation.data?.fileUrl)
            sb.append("\"")
          }
          EDIT_STATUS_ONLAY_COPY -> {
            sb.append("\"file_id\":\"")
            sb.append(correlation.data?.fileId)
            sb.append("\"")
          }
          EDIT_STATUS_ROTATE_AFTER -> {
            sb.append("\"file_url\":\"")
            sb.append(correlation.data?.fileUrl)
            sb.append("\"")
          }
          EDIT_STATUS_LOCAL_COPY -> {
            sb.append("\"file_url\":\"")
            sb.append(correlation.data?.fileUrl)
            sb.append("\"")
          }
          else -> {
            sb.append("\"file_id\":\"")
            sb.append(correlation.data?.fileId)
            sb.append("\"")
          }
        }
        sb.append("},")
      }
      // Each entry ends with a comma, so the last one is removed here. For example, "{a},{b},"
      // becomes "{a},{b}". The list is known to be non-empty at this point.
      sb.deleteCharAt(sb.length - 1)
      // 关联列表
      sb.append("]")
    }

    sb.append("}")

    return sb.toString()
  }

  /**
   * The non-short-circuit or evaluates all three comparisons, giving true for NEW_PAGE,
   * ROTATE_AFTER and LOCAL_COPY.
   */
  fun isLocalFile(): Boolean {
    return (editStatus == EDIT_STATUS_NEW_PAGE) or (editStatus == EDIT_STATUS_ROTATE_AFTER) or (editStatus == EDIT_STATUS_LOCAL_COPY)
  }
}
