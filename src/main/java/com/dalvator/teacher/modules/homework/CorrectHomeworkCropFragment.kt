/*
 * Embeds a UCrop crop screen in this fragment's container and returns to the homework editor when
 * done. setupDataSource must run after the view exists and before confirm is tapped, because it
 * creates the child UCropFragment that confirm uses. Confirm saves the crop and pops this
 * fragment, while close and back both ask CorrectHomeworkActivity to switch to the editor.
 */
package com.dalvator.teacher.modules.homework

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment

import io.agora.rtm.internal.AgoraSysUtils

import java.io.File

class CorrectHomeworkCropFragment : BaseFragment() {

    //内嵌的裁剪Fragment
    lateinit var fragment: UCropFragment

    override fun initialize(rootView: View) {
        requireView().findViewById<ImageView>(R.id.ivDrawEditorHeaderClose).setOnClickListener {
            onBackPressedSupport()
        }
        requireView().findViewById<ImageView>(R.id.ivDrawEditorHeaderConfirm).apply {
            setNoDoubleClickCallback {
                // Saving comes before pop, and the cropped file is written to the output Uri set
                // in setupDataSource.
                fragment.cropAndSaveImage()
                pop()
            }
        }
    }

    //裁剪图片资源
    fun setupDataSource(path: String) {
        Logger.d(path)
        val file = File(path)

        // The output keeps the source's file name in the cache directory, so a crop of
        // /sdcard/DCIM/a.jpg is written as a.jpg under the cache directory.
        val uCrop = UCrop.of(
            Uri.fromFile(file),
            Uri.fromFile(File(AgoraSysUtils.getCacheDir(requireContext()), file.name))
        )
        uCrop.useSourceImageAspectRatio()

        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        // Crops are saved as JPEG with free-style resizing, and the bottom controls are hidden.
        options.setHideBottomControls(true)
        options.setFreeStyleCropEnabled(true)
        uCrop.withOptions(options)
        val intent = uCrop.getIntent(requireContext())
        val uCropFragment = uCrop.getFragment(intent.extras)
        fragment = uCropFragment
        childFragmentManager
            .beginTransaction()
            .add(R.id.fragment_container, uCropFragment, UCropFragment.TAG)
            .commitAllowingStateLoss();
    }

    override fun onBackPressedSupport(): Boolean {
        (requireActivity() as CorrectHomeworkActivity).switchEditorFragment()
        // Returning true marks the back press as handled.
        return true
    }

    override fun layoutId(): Int {
        return R.layout.fragment_homework_correct_crop
    }

    companion object {
        fun newInstance(): CorrectHomeworkCropFragment {
            return CorrectHomeworkCropFragment()
        }
    }


}
