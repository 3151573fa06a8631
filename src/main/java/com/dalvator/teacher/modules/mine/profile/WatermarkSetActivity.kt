/*
 * Shows and edits a teacher's watermark setting. On start it asks the shared view model for the
 * current config, and each successful load fills the switch, the text view and the two preview
 * images. Toggling the switch or finishing the edit dialog sends an update, and every update
 * success triggers a fresh fetch, so the screen redraws from the returned config. Both previews
 * start as the plain bg_remark bitmap scaled to screen width minus 30dp, and setWaterMark redraws
 * them with the text as a corner mark and as a tiled background.
 */
package com.dalvator.teacher.modules.mine.profile

import android.graphics.drawable.BitmapDrawable
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.getDrawableExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R
import com.dalvator.teacher.common.remoteconfig.RemoteConfig
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.bean.WaterMarkBean
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import kotlinx.android.synthetic.main.activity_watermark_set.*
import org.koin.android.viewmodel.ext.android.viewModel

class WatermarkSetActivity : BaseActivity() {
    val mViewModel: TeacherInfoViewModel by viewModel()
    /**
     * Last config received. It is null until the first fetch returns, or if a fetch returns null;
     * the switch listener sends its contents back with each toggle.
     */
    var waterMarkBean: WaterMarkBean? = null
    /**
     * Text preset into the edit dialog. It is updated both on load and after a local edit.
     */
    var waterMarkText: String? = ""


    override fun initialize() {
        initViewModel()
        initView()
        initListener()
        // This progress indicator is hidden only in handleGetWaterMarkSuccess or handleFailure.
        showProgress()
        mViewModel.getWaterMarkConfig()
    }

    override fun layoutId(): Int {
        return R.layout.activity_watermark_set
    }

    private fun initViewModel() {
        observe(
            this, mViewModel.getWaterMarkSuccess,
            ::handleGetWaterMarkSuccess
        )
        observe(this, mViewModel.getWaterMarkFailure, ::handleFailure)
        observe(
            this, mViewModel.updateWaterMarkSuccess,
            ::handUpdateWaterMarkSuccess
        )
        observe(this, mViewModel.updateWaterMarkFailure, ::handleFailure)

    }

    /**
     * The message is ignored; re-fetching lets handleGetWaterMarkSuccess redraw the screen and
     * re-save the config.
     */
    private fun handUpdateWaterMarkSuccess(message: String?) {
        mViewModel.getWaterMarkConfig()
    }

    private fun handleGetWaterMarkSuccess(bean: WaterMarkBean?) {
        hideProgress()
        waterMarkBean = bean
        if (bean != null) {
            RemoteConfig.saveWaterMarkerData(bean)
            waterMarkText = bean.water_mark_contents
            // Setting isChecked fires the switch listener whenever the state changes, which sends
            // another update and then another fetch. The chain stops once the switch already
            // matches the loaded state.
            switchButton1.isChecked = bean.isOn()
            group1Enable(bean.isOn())
            teacherName1TextView.text = bean.water_mark_contents
            // When the mark is off or its text is empty, the previews keep whatever they showed
            // before.
            if (bean.isOn() && !bean.water_mark_contents.isNullOrEmpty()) {
                setWaterMark(bean.water_mark_contents)
            }
        }
    }

    /**
     * Both the load and the update failures arrive here, so the progress indicator is cleared
     * either way.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun initView() {
        titleTextView.text = getString(R.string.watermark_set)
        switchButton1.isChecked = false
        group1Enable(false)
        val mDrawable = getDrawableExt(R.drawable.bg_remark) as BitmapDrawable
        val mBitmap = mDrawable.bitmap
        val w = mBitmap.width
        val h = mBitmap.height
        // For example, on a 1080px-wide screen at density 3, 30dp is 90px, giving 990px. A 500x700
        // bitmap then scales to 990/500*700 = 1386px high.
        val screenWidth = DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dp2px(this, 30f)
        val changeH = screenWidth / w.toFloat() * h
        remarkImageView.adjustSize(screenWidth, changeH.toInt())
        remarkImageView.setImageBitmap(mBitmap)
        backgroundImageView.adjustSize(screenWidth, changeH.toInt())
        backgroundImageView.setImageBitmap(mBitmap)
    }

    private fun initListener() {
        closeBtn.setNoDoubleClickCallback {
            finish()
        }
        // Turning the mark on only sends "1"; the previews are redrawn later, when the fetch that
        // follows the update succeeds.
        switchButton1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mViewModel.updateWaterMarkConfig(
                    "1",
                    waterMarkBean?.water_mark_contents ?: ""
                )
            } else {
                mViewModel.updateWaterMarkConfig(
                    "0",
                    waterMarkBean?.water_mark_contents ?: ""
                )
                // An empty string splits to one empty line, which makes setWaterMark fall back to
                // the plain bitmap.
                setWaterMark("")
            }
            group1Enable(isChecked)
        }
        edit1TextView.setNoDoubleClickCallback {
            inputWaterMark()
        }
    }

    private fun inputWaterMark() {
        MyEditDialog(this)
            .setTitle(getString(R.string.signature_watermark_title))
            .setHint(getString(R.string.watermark_set_hint))
            .setDefaultContentText(waterMarkText)
            .setEditFinishListener {
                // Input made only of whitespace counts as empty, and nothing is sent.
                if (it.trim().isEmpty()) {
                    SingleButtonDialog(this, "", "你设置的水印内容为空，如若不想设置水印可将水印开关关闭", getString(R.string.i_know))
                } else {
                    // The previews update at once instead of waiting for the follow-up fetch.
                    mViewModel.updateWaterMarkConfig("1", it)
                    teacherName1TextView.text = it
                    waterMarkText = it
                    setWaterMark(it)
                }
            }
            .show()
    }

    //设置水印
    private fun setWaterMark(content: String) {
        // Each line of the content becomes one entry, so "a\nb" gives ["a","b"]. A trailing
        // newline such as "a\n" gives ["a",""], which still takes the watermark branch.
        val strs = if (content.contains("\n")) {
            content.split("\n")
        } else mutableListOf(content)
        val mDrawable = getDrawableExt(R.drawable.bg_remark) as BitmapDrawable
        val bitmap = mDrawable.bitmap
        // Only a single empty entry selects the plain image.
        if (strs.isNullOrEmpty() || (strs.size == 1 && strs[0].isNullOrEmpty())) {
            val w = bitmap.width
            val h = bitmap.height
            val screenWidth = DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dp2px(this, 30f)
            val changeH = screenWidth / w.toFloat() * h
            remarkImageView.adjustSize(screenWidth, changeH.toInt())
            remarkImageView.setImageBitmap(bitmap)
        } else {
            // Scaling uses the returned bitmap's own size, because it may differ from the source
            // bitmap.
            val waterBitmap = WatermarkUtils.drawTextToRightBottom(this, bitmap, strs)
            val w = waterBitmap.width
            val h = waterBitmap.height
            val screenWidth = DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dp2px(this, 30f)
            val changeH = screenWidth / w.toFloat() * h
            remarkImageView.adjustSize(screenWidth, changeH.toInt())
            remarkImageView.setImageBitmap(waterBitmap)
        }
        if (strs.isNullOrEmpty() || (strs.size == 1 && strs[0].isNullOrEmpty())) {
            val w = bitmap.width
            val h = bitmap.height
            val screenWidth = DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dp2px(this, 30f)
            val changeH = screenWidth / w.toFloat() * h
            backgroundImageView.adjustSize(screenWidth, changeH.toInt())
            backgroundImageView.setImageBitmap(bitmap)
        } else {
            val waterBitmap =
                BackgroundWaterMarkUtils.setBackgroundWatermark(
                    bitmap,
                    strs,
                    -30,
                    DisplayUtils.sp2px(this, 16f).toInt()
                )
            val w = waterBitmap.width
            val h = waterBitmap.height
            val screenWidth = DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dp2px(this, 30f)
            val changeH = screenWidth / w.toFloat() * h
            backgroundImageView.adjustSize(screenWidth, changeH.toInt())
            backgroundImageView.setImageBitmap(waterBitmap)
        }
    }

    /**
     * The switch is not in this group, so it stays usable while the text and edit controls are
     * disabled.
     */
    private fun group1Enable(enable: Boolean) {
        teacherName1TextView.isEnabled = enable
        phoneNumberTextView.isEnabled = enable
        edit1TextView.isEnabled = enable
    }
}
