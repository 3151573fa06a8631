/*
 * Collects a homework remark and a list of images, then hands both to a follow-up screen. The list
 * mArrayOfImgData always ends with one add-image item. Images from the album, the camera or a
 * chosen material are inserted just before that item, and each image carries a callback that
 * removes it again. The next button is enabled only when there is at least one image or non-blank
 * text. On click, it sends the images to one of two screens, depending on whether a course
 * schedule id arrived in the intent.
 */
package com.dalvator.teacher.modules.homeworknew

import android.graphics.Color
import android.util.Size

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailViewModel
import com.dalvator.teacher.modules.material.select.MaterialSelectManager
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.ImageUtils
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget

import java.io.File

import kotlinx.android.synthetic.main.activity_assigns_homework.*

import org.koin.android.viewmodel.ext.android.getViewModel

class AssignsHomeworkActivity : BaseActivity(), Action<ArrayList<AlbumFile>>,ObserverFunction<Any> {


    /**
     * Read from the intent in beforeOnCreate, before initialize runs. Null sends the next step to
     * the second page variant, which takes no schedule id.
     */
    private var mCourseScheduleId: String? = null

    private val mViewModel by lazy { getViewModel<MaterialDetailViewModel>() }


    /**
     * Mixed list shared with the adapter: HomeworkImgBean entries followed by a single trailing
     * AddHomeworkImgBean. Every insert uses size - 1 so that trailing item stays last.
     */
    private val mArrayOfImgData = ArrayList<Any>()

    private val mAdapter by lazy {
        AssignsHomeworkAdapter(arrayListOf(), this)
    }

    companion object {

        const val COURSE_SCHEDULE_ID = "course_schedule_id"
    }

    override fun layoutId(): Int {
        return R.layout.activity_assigns_homework
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
    }

    override fun initialize() {
        super.initialize()
        // Paired with removeObserver in onDestroy. Once registered, a post to this key from
        // elsewhere finishes this screen.
        ObservableManager.get().registerObserver("key_finish_assigns_homework_activity", this)
        initViewModel()
        initView()
        initListener()
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter
        // Clearing first leaves exactly one entry, the add item, whose callback opens the source
        // menu.
        mArrayOfImgData.clear()
        mArrayOfImgData.add(AddHomeworkImgBean {
            handleAddHomeworkImg()
        })
        mAdapter.setData(mArrayOfImgData)
    }

    private fun initListener() {
        titleLayout.setOnBackClickListener {
            finish()
        }
        titleLayout.setRightButtonListener("下一步") {
            val imgIntentBeans = ArrayList<HomeworkImgIntentBean>()
            // Only image beans are converted and the add item is skipped, so with no images an
            // empty list is passed along with the remark.
            mArrayOfImgData.forEach {
                if (it is HomeworkImgBean) {
                    imgIntentBeans.add(it.toImgIntentBean())
                }
            }

            // For example, opened with a schedule id "42": the first page variant receives "42",
            // the untrimmed remark and the images.
            if (mCourseScheduleId != null) {
                Navigator.showAssignsHomeworkNextPageActivity(this@AssignsHomeworkActivity, mCourseScheduleId!!, getRemarkContent(), imgIntentBeans)
            } else {
                Navigator.showAssignsHomeworkNext2PageActivity(this@AssignsHomeworkActivity, getRemarkContent(), imgIntentBeans)
            }


        }

        // Starts disabled because the list holds only the add item and the text is empty.
        titleLayout.setRightButtonEnable(false)
        mEditText.setOnTextChanged {
            checkRightButtonEnable()
        }
    }

    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    private fun checkRightButtonEnable() {

        // The threshold is > 1 because the add item always counts once: one image gives size 2 and
        // enables the button. Text made only of spaces trims to empty and does not count.
        if (mArrayOfImgData.size > 1 || mEditText.text.toString().trim().isNotEmpty()) {
            titleLayout.setRightButtonEnable(true)
        } else {
            titleLayout.setRightButtonEnable(false)
        }

    }

    private fun initViewModel() {
        with(mViewModel) {
            // Failures go to handleFailure. Material details go to handleReqMaterialDetailSuc,
            // which hides the progress shown by getMaterialDetails.
            observe(failure, ::handleFailure)
            observe(requestMaterialDetailSuccess, ::handleReqMaterialDetailSuc)
        }
    }


    private fun getMaterialDetails(mMaterialId: String) {
        showProgress()
        mViewModel.requestMaterialDetail(mMaterialId)
    }


    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }


    private fun handleReqMaterialDetailSuc(bean: MaterialDetailOutClassBean?) {
        hideProgress()
        if (bean == null) {
            return
        }

        val list = bean.fileItems
        // Files with an empty URL are skipped. Width and height are parsed from strings, and a
        // missing or non-numeric value becomes 0, so "800" and "abc" give Size(800, 0). The
        // leading false flag marks these beans as remote, unlike the local images added in
        // onSelectImg.
        list?.forEach { file ->

            if (!file.fileUrl.isNullOrEmpty()) {
                // Insert before the trailing "add image" item
                val index = mArrayOfImgData.size - 1
                val size = Size(file.attribute?.width?.toIntOrNull() ?: 0, file.attribute?.height?.toIntOrNull() ?: 0)
                mArrayOfImgData.add(index, HomeworkImgBean(false, file.fileUrl!!, size, file.fileId, false, null, {
                    handleDeleteHomeworkImg(it)
                }))
            }

        }

        // A single refresh after the whole batch, followed by a recheck of the next button.
        mAdapter.notifyDataSetChanged()
        checkRightButtonEnable()
    }


    private fun getRemarkContent(): String {
        return mEditText.text.toString()
    }

    private fun handleAddHomeworkImg() {
        // Offers three sources, album, camera and material library, and each leads to a path that
        // inserts an image.
        MyMenuDialog.newInstance().setTitle("更多操作")
                .addMenuItem(MyMenuDialog.MenuItem("从相册选择", action = {
                    showSelectImagePanel()
                }, textColor = R.color.blue_3a78e6))
                .addMenuItem(MyMenuDialog.MenuItem("拍照", action = {
                    takePicPanel()
                }, textColor = R.color.blue_3a78e6))
                .addMenuItem(MyMenuDialog.MenuItem("从资料库选择", action = {
                    selectMaterials()
                }, textColor = R.color.blue_3a78e6))
                .show(this)
    }

    private fun selectMaterials() {
        // Single selection limited to PPT or image materials. Only the first selected item is
        // used, and an empty material id ends the callback without a request.
        MaterialSelectManager(this).setIsSingleSelect(true)
                .setSelectPptOrImgMaterials(true)
                .setOnCompleteListener { materialList ->
                    if (materialList.isNotEmpty()) {
                        val materialBriefBean = materialList[0]

                        if (materialBriefBean.materialId.isNullOrEmpty()) {
                            return@setOnCompleteListener
                        }

                        getMaterialDetails(materialBriefBean.materialId!!)

                    }
                }.show(false)
    }


    private fun takePicPanel() {
        // The captured file path goes through onCameraImageAction, which drops a null path.
        Album.camera(this).image().onResult { path ->
            onCameraImageAction(path)

        }.start()
    }

    private fun onCameraImageAction(imgFilePath: String?) {
        if (imgFilePath == null) {
            return
        }

        onSelectImg(imgFilePath)

    }


    private fun showSelectImagePanel() {
        // Single choice with a camera tile and four columns. Because the result handler is this
        // activity, picks arrive in onAction.
        Album.image(this).singleChoice().columnCount(4).camera(true).widget(Widget.newLightBuilder(this).title(getString(R.string.item_pick_album)).statusBarColor(Color.WHITE).toolBarColor(Color.WHITE).build()).onResult(this).start()
    }


    private fun handleDeleteHomeworkImg(bean: HomeworkImgBean) {

        // Removal relies on equality with the bean handed to the delete callback.
        if (mArrayOfImgData.contains(bean)) {
            mArrayOfImgData.remove(bean)
        }

        mAdapter.notifyDataSetChanged()
        checkRightButtonEnable()
    }

    override fun onAction(result: ArrayList<AlbumFile>) {
        // Only the first file is used, which matches the single-choice picker.
        if (result.isNotEmpty()) {
            val albumFile = result[0]
            onSelectImg(albumFile.path)

        }
    }

    private fun onSelectImg(filePath: String?) {
        // A null, empty or missing path only logs and toasts. The button check at the end still
        // runs.
        if (filePath.isNullOrEmpty() || !File(filePath).exists()) {
            Logger.d("老师布置作业选择的图片不存在")
            toast("你选择的图片有误请重新选择")
        } else {
            // The compressed copy is used if it exists; otherwise the original path is kept.
            val compressFile = File(ImageCompressorUtil.lowCompress(filePath, DalvaTorApplication.getInstance()))

            val tmpPath = if (compressFile.exists()) {
                compressFile.absolutePath
            } else {
                filePath
            }

            // A null size or a non-positive dimension rejects the image with the same toast.
            val size = ImageUtils.getLocalImgSize(tmpPath)
            if (size == null || size.width <= 0 || size.height <= 0) {
                Logger.d("老师布置作业选择的图片size有误")
                toast("你选择的图片有误请重新选择")
            } else {
                // Guards the insert, since on an empty list size - 1 would be -1.
                if (mArrayOfImgData.isNotEmpty()) {
                    mArrayOfImgData.add(mArrayOfImgData.size - 1, HomeworkImgBean(true, tmpPath, size, null, false, null, {
                        handleDeleteHomeworkImg(it)
                    }))
                }

                mAdapter.notifyDataSetChanged()
            }
        }
        checkRightButtonEnable()
    }

    /**
     * Only the finish key is handled, and the data argument is ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when(key){
            "key_finish_assigns_homework_activity"->{
                finishActivityNoAnimation()
            }
        }

    }

    private fun finishActivityNoAnimation(){
        finish()
        // Called after finish, with zero animation resources, so the screen closes without a
        // transition.
        overridePendingTransition(0,0)
    }


}
