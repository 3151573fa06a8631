/*
 * Shows one homework's detail. It reads the homework id from the intent, asks HomeworkViewModel to
 * load that homework, and renders the result in a RecyclerView through AssignsHomeworkAdapter.
 * Pull-to-refresh repeats the same request, and both the success and failure paths stop the
 * refresh indicator and hide progress. Tapping a file row opens the image viewer with a
 * shared-element transition.
 */
package com.dalvator.teacher.modules.homeworknew

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.homeworknew.bean.HomeworkDetail
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkTitleBean
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_homework_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

class HomeworkDetailActivity : BaseActivity() {

    /**
     * Assigned from the intent in beforeOnCreate and read by getHomeworkDetails, so callers must
     * put KEY_HOMEWORK_ID in the launching intent.
     */
    private lateinit var mHomeworkId: String

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mHomeworkId = intent.getStringExtra(KEY_HOMEWORK_ID)
    }

    private val mViewModel: HomeworkViewModel by viewModel()

    private val mAdapter: AssignsHomeworkAdapter by lazy { AssignsHomeworkAdapter(ArrayList(), this) }

    override fun layoutId() = R.layout.activity_homework_detail

    override fun initialize() {
        super.initialize()
        // Observers are registered before the first request is made.
        initViewModel()
        initView()
        initListener()
        getHomeworkDetails()
    }

    private fun initViewModel() = with(mViewModel) {
        observe(failure, ::handleFailure)
        observe(mRequestHomeworkDetailSuccess, ::getHomeworkDetailSuccess)
    }

    private fun getHomeworkDetails() {
        mViewModel.getHomeworkDetail(mHomeworkId)
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The footer is removed and load-more is disabled because the detail comes back in one
        // response, with no paging.
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter

        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                getHomeworkDetails()
            }

            // Left empty because load-more is turned off above.
            override fun onLoadMore(isSlience: Boolean) {

            }
        })
    }

    /**
     * Hiding progress and stopping the refresh keeps the indicators from spinning forever after a
     * failed request.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
        refreshView.stopRefresh()
    }

    private fun initListener() {
        titleLayout.setOnBackClickListener { finish() }
        mAdapter.setOnItemChildClickListener { view, data ->
            when (data) {
                is FileBaseBean -> {
                    // The viewer takes a list, so the single tapped URL is wrapped in one; a null
                    // URL becomes an empty string.
                    val list = ArrayList<String>(1)
                    list.add(data.fileUrl ?: "")
                    // The image viewer must use this same name for the shared-element animation to
                    // match. A null fileUrl is concatenated as "null".
                    val transitionName = getString(R.string.image_transition) + data.fileUrl
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this, view, transitionName
                    )
                    Navigator.showImageViewerActivity(this, list, options)
                }
            }
        }
    }

    /**
     * Progress and refresh are cleared before the null check, so a null result still stops the
     * indicators and leaves the current list as it was.
     */
    private fun getHomeworkDetailSuccess(homeworkDetail: HomeworkDetail?) {
        hideProgress()
        refreshView.stopRefresh()
        if (homeworkDetail == null) return
        val list = ArrayList<Any>()
        // Rows are ordered with the note title first, then the files. For example, a note plus two
        // files gives three rows, and an empty note with no files gives an empty list.
        if (homeworkDetail.note.isNullOrEmpty().not()) {
            list.add(StudentHomeworkTitleBean(homeworkDetail.note ?: ""))
        }
        // The title is set even when the list ends up empty.
        titleLayout.setTitle(homeworkDetail.title)
        if (homeworkDetail.files?.isNotEmpty() == true) {
            list.addAll(homeworkDetail.files)
        }
        mAdapter.setData(list)
    }

    companion object {
        const val KEY_HOMEWORK_ID = "homework_id"
    }
}
