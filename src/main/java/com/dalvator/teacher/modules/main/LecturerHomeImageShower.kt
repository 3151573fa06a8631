/*
 * Dialog fragment that shows one image from a URL kept in its arguments. The image is drawn in a
 * square whose side is the screen width minus 50dp. A close button dismisses the dialog. A save
 * button has Glide download the same URL as a file and writes it to the gallery, then shows a
 * toast saying whether the save succeeded or failed. The base class calls initialize, which calls
 * initView to wire up the controls; show attaches the dialog through the activity's fragment
 * manager.
 */
package com.dalvator.teacher.modules.main

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.utils.FileUtils
import java.io.File

class LecturerHomeImageShower : BaseFragmentDialog() {
    /**
     * The URL is read from the arguments on every access, so it is null if the instance was not
     * made through newInstance.
     */
    private val mImageUrl: String? get() = arguments?.getString("imageUrl")

    companion object {
        /**
         * The URL is only set here, kept in the fragment arguments so that a recreated dialog
         * still has it.
         */
        fun newInstance(imageUrl: String): LecturerHomeImageShower {
            val fragment = LecturerHomeImageShower()
            fragment.setImageUrl(imageUrl)
            return fragment
        }
    }

    private fun setImageUrl(imageUrl: String) {
        // This replaces the whole arguments bundle rather than adding to an existing one.
        arguments = Bundle().apply { putString("imageUrl", imageUrl) }
    }

    private var mCompleteListener: ((CourseBean) -> Unit)? = null

    override fun layoutId(): Int {
        return R.layout.panel_lecturer_image_shower
    }

    override fun contentHeight(): Int {
        return DisplayUtils.getContentHeightOutStatusAndStatus(requireContext())
    }

    override fun initialize(view: View) {
        super.initialize(view)
        initView(view)
    }

    private fun initView(view: View) {
        requireView().findViewById<ImageView>(R.id.closeIV).setNoDoubleClickCallback{ this@LecturerHomeImageShower.dismiss() }
        requireView().findViewById<TextView>(R.id.saveTV).setNoDoubleClickCallback{
            // Glide ties the request to the activity's lifecycle; asFile downloads the image to a
            // file instead of decoding it.
            Glide.with(requireActivity())
                .asFile()
                .load(mImageUrl)
                .into(object : CustomTarget<File>() {
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        // The gallery save runs with the application context rather than the
                        // fragment's context.
                        if (FileUtils.saveImageToGallery(DalvaTorApplication.appContext, resource)) {
                            toast("保存成功")
                        } else {
                            toast("保存失败")
                        }

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        toast("保存失败")
                    }

                    // No action is needed here, because only the file handed to onResourceReady is
                    // used.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
        val screenWidth = DisplayUtils.getScreenWidthPixels(requireContext())
        val margin = DisplayUtils.dp2px(requireContext(), 50f)
        // For example, on a 1080px-wide screen at density 3, 1080 - 150 = 930, so the image view
        // is 930 by 930.
        val size = screenWidth - margin
        requireView().findViewById<ImageView>(R.id.mainImageView).adjustSize(size, size)
        requireView().findViewById<ImageView>(R.id.mainImageView).loadFromUrl(mImageUrl)
    }

    /**
     * The fixed tag means every instance is added under the same name.
     */
    fun show(activity: FragmentActivity) = super.show(activity.supportFragmentManager, "LecturerHomeImageShower")

    fun setOnCompleteListener(listener:(CourseBean)->Unit) = apply {
        mCompleteListener = listener
    }

}
