/*
 * View holders for the material screens: each class pairs a layout id in its companion with a
 * setViewData method that binds one bean type. Child views are looked up once, when the holder is
 * built around an inflated layout, so setViewData only writes to fields already found. Sizes come
 * from the screen width via DisplayUtils and the adapter's context. Clicks call lambdas held by
 * the bean through setNoDoubleClickCallback, so the screen that built the bean handles the action.
 */
package com.dalvator.teacher.modules.material.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.infir.android.ktx.core.view.drawTop

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.CResourceManager

/**
 * Holds only the view holder classes and keeps no state of its own.
 */
object MaterialViewHolderManager {

    class MaterialSearchViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_material_search
        }

        fun setViewData(dataBean: MaterialSearchBean) {

        }
    }

    class MaterialMeViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_material_me
        }

        private val myLikeMaterialLayout = rootView.findViewById<LinearLayout>(R.id.myLikeMaterialLayout)
        private val myMaterialLayout = rootView.findViewById<LinearLayout>(R.id.myMaterialLayout)

        fun setViewData(dataBean: MaterialMeBean) {
        }
    }

    class MaterialClassifyViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_material_classify
        }

        val freeMaterialIV: ImageView = rootView.findViewById(R.id.freeMaterialIV)
        val teachingMaterialIV: ImageView = rootView.findViewById(R.id.teachingMaterialIV)
        val bookMaterialIV: ImageView = rootView.findViewById(R.id.bookMaterialIV)

        /**
         * Fits three equal images in one row. On a 1080px screen at 3x density, 46dp is 138px, so
         * each image is (1080 - 138) / 3 = 314px wide by integer division, and 314 * 80 / 109 =
         * 230px high after truncation.
         */
        fun setViewData(dataBean: MaterialClassifyBean) {
            //一行3个，间距分别为16，15，15
            val itemWidth =
                (DisplayUtils.getScreenWidthPixels(mAdapter.context) - DisplayUtils.dp2px(mAdapter.context, 46)) / 3
            //按照109：80的图片比例规定高度
            val itemHeight = (itemWidth * 80f / 109f).toInt()
            // All three images get the same size, so the row stays even whatever the source images
            // measure.
            freeMaterialIV.adjustSize(itemWidth, itemHeight)
            teachingMaterialIV.adjustSize(itemWidth, itemHeight)
            bookMaterialIV.adjustSize(itemWidth, itemHeight)
        }
    }

    class MaterialTypeTitleViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_material_type_title
        }

        fun setViewData(dataBean: ItemTitleBean) {

        }
    }

    class MaterialTypeItemViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_material_type_item
        }

        fun setViewData(dataBean: MaterialItemBean) {

        }
    }

    class MaterialPageInfoViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_material_page_info
        }

        val pageImageIV: ImageView = rootView.findViewById(R.id.pageImageIV)
        val lessonPlanTV: TextView = rootView.findViewById(R.id.lessonPlanTV)
        val pageNumberTV: TextView = rootView.findViewById(R.id.pageNumberTV)
        /**
         * Captured at construction, before any bind resizes the image, so a recycled holder can go
         * back to the layout's own size. It is null if the image had no layout params then.
         */
        private val defaultImageWidth = pageImageIV.layoutParams?.width
        private val defaultImageHeight = pageImageIV.layoutParams?.height

        fun setViewData(dataBean: MaterialPageInfoBean) {
            // Shows the position as current over total, for example "3/12".
            pageNumberTV.text = "${dataBean.currentPage}/${dataBean.pageCount}"

            // Hands the image view to the resource manager along with the file's url, size and
            // md5. A missing url or md5 becomes an empty string, and a missing size becomes "0"
            // and then 0L.
            CResourceManager.getResource(
                mAdapter.context, pageImageIV,
                dataBean.fileBean.fileUrl ?: "",
                (dataBean.fileBean.fileSize ?: "0").myToLong(0L),
                dataBean.fileBean.fileMd5 ?: ""
            )

            // A missing attribute, or a width or height that is not an integer string, falls back
            // to 0, which sends the bind to the else branch.
            val attribute = dataBean.fileBean.attribute
            val width = attribute?.width?.toIntOrNull() ?: 0
            val height = attribute?.height?.toIntOrNull() ?: 0

            if (width > 0 && height > 0) {
                // The page image fills the screen width minus 30dp of margins, and its height
                // follows the page's own aspect ratio. For example, on a 1080px screen at 3x
                // density the width is 1080 - 90 = 990, so a 1920x1080 page gets 990 * 1080 / 1920
                // = 556px. When either size is missing, unparsable or not positive, the image goes
                // back to its layout size, which also avoids dividing by zero.
                val screenWidRemoveMargins =
                    DisplayUtils.getScreenWidthPixels(mAdapter.context) - DisplayUtils.dp2px(mAdapter.context, 30f)
                //根据屏幕按比例适配
                pageImageIV.adjustSize(screenWidRemoveMargins, (screenWidRemoveMargins.toFloat() * height / width).toInt())
            } else {
                // Without this reset, a holder reused for a page without sizes would keep the
                // previous page's scaled height. Assigning layoutParams again is what makes the
                // view take the restored size.
                pageImageIV.layoutParams?.let { params ->
                    if (defaultImageWidth != null && defaultImageHeight != null) {
                        params.width = defaultImageWidth
                        params.height = defaultImageHeight
                        pageImageIV.layoutParams = params
                    }
                }
            }

            // The listener is set again on every bind so that it captures this bean. A missing
            // page id is passed on as an empty string.
            lessonPlanTV.setNoDoubleClickCallback {
                dataBean.onLessonPlanClicked.invoke(dataBean.fileBean.materialPageId ?: "")
            }
        }
    }

    class MaterialDetailTeacherInfoViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_material_teacher_info
        }

        val materialNameTV: TextView = rootView.findViewById(R.id.materialNameTV)
        val authorHeadIV: ImageView = rootView.findViewById(R.id.authorHeadIV)
        val authorNameTV: TextView = rootView.findViewById(R.id.authorNameTV)
        val timeTextView: TextView = rootView.findViewById(R.id.timeTextView)
        val copyMaterialTV: TextView = rootView.findViewById(R.id.copyMaterialTV)
        val likeMaterialTV: TextView = rootView.findViewById(R.id.likeMaterialTV)

        /**
         * Counts that are null show as 0, for example "喜欢(0)". The like button is visible in every
         * branch. The save button is hidden only when the material is not editable and canCopy()
         * is false. Each branch sets both visibilities explicitly, because a recycled holder may
         * still have save hidden from an earlier item.
         */
        fun setViewData(dataBean: MaterialAuthorInfoBean) {
            materialNameTV.text = dataBean.detailBean.materialName
            timeTextView.text = dataBean.detailBean.createdAt
            likeMaterialTV.text = "喜欢(${dataBean.detailBean.heart ?: "0"})"
            copyMaterialTV.text = "保存(${dataBean.detailBean.save ?: "0"})"
            authorHeadIV.loadUserIcon(dataBean.detailBean.createdByUser?.getUserImage())
            authorNameTV.text = dataBean.detailBean.createdByUser?.getUserName()
            if (!dataBean.mIsCanEdit) {
                if (dataBean.detailBean.canCopy()) {
                    likeMaterialTV.beVisible()
                    copyMaterialTV.beVisible()
                } else {
                    copyMaterialTV.beGone()
                    likeMaterialTV.beVisible()
                }
            } else {
                likeMaterialTV.beVisible()
                copyMaterialTV.beVisible()
            }
            // Must run on every bind so a reused holder does not keep the previous item's liked
            // colour and icon.
            changeLikeMaterialsTextStyle(dataBean.detailBean.isHearted())
            likeMaterialTV.setNoDoubleClickCallback {
                dataBean.onLikeViewClicked.invoke()
            }
            copyMaterialTV.setNoDoubleClickCallback {
                dataBean.onCopyViewClicked.invoke()
            }
        }

        /**
         * Sets both the text colour and the top drawable together, so the liked and not-liked
         * states never mix.
         */
        private fun changeLikeMaterialsTextStyle(isSelect: Boolean) {
            if (isSelect) {
                likeMaterialTV.setTextColor(mAdapter.context.getColorExt(R.color.color_theme))
                likeMaterialTV.drawTop(R.drawable.icon_like_selected)
            } else {
                likeMaterialTV.setTextColor(mAdapter.context.getColorExt(R.color.color_black1))
                likeMaterialTV.drawTop(R.drawable.icon_like_normal_black)
            }
        }
    }

    /**
     * Uses the same layout as MaterialEmptyHeightViewHolder but sizes the view differently and
     * gives it a background.
     */
    class RoundBgViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_empty_height_view
        }

        fun setViewData(dataBean: RoundedBgBean) {
            // New params are built on every bind, so height and margins come entirely from the
            // bean and are taken as pixels. Width always matches the parent. These are
            // LinearLayout params, so the margins are only honoured by a parent that reads that
            // type.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dataBean.height)
            layoutParams.marginStart = dataBean.startMargin
            layoutParams.marginEnd = dataBean.endMargin
            rootView.layoutParams = layoutParams
            // The background resource from the bean is drawn behind the spacer, giving the rounded
            // backdrop its shape.
            rootView.setBackgroundResource(dataBean.imgResId)
        }
    }

    class MaterialEmptyHeightViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        companion object {
            @JvmField
            val layoutId = R.layout.item_of_empty_height_view
        }

        /**
         * Only the height comes from the bean. Width wraps its content and no margins are set, so
         * this is a plain vertical spacer.
         */
        fun setViewData(dataBean: EmptyHeightBean) {
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dataBean.height)
            rootView.layoutParams = layoutParams
        }
    }
}
