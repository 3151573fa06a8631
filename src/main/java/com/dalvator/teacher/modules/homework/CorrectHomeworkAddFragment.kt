/*
 * Shows the entry screen for homework correction: a button opens a single-choice image picker, and
 * a list shows past corrections loaded from the local history table. A picked image goes to the
 * hosting CorrectHomeworkActivity, and tapping a history row asks that activity to open the editor
 * on that row's path. Both paths cast requireActivity() to CorrectHomeworkActivity, so the
 * fragment must be hosted by it.
 */
package com.dalvator.teacher.modules.homework

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.database.dao.HomeworkCorrectHistoryDao
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

class CorrectHomeworkAddFragment : BaseFragment() {

    val historyDao by inject<HomeworkCorrectHistoryDao>()

    lateinit var adapter: RecentHomeworkAdapter

    override fun initialize(rootView: View) {
        requireView().findViewById<TextView>(R.id.tvOpenDcim).apply {
            setNoDoubleClickCallback {
                // The hosting activity is passed as the picker's result Action, so the chosen
                // image goes straight to it and not through this fragment.
                selectPicture(requireActivity() as CorrectHomeworkActivity)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivDrawEditorHeaderClose).setOnClickListener { finishActivity() }
        // Created before loadCorrectHistory runs, so the later setNewData call never meets an
        // uninitialised lateinit adapter.
        adapter = RecentHomeworkAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvRecentHomework).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.rvRecentHomework).adapter = adapter
        // Rows whose item is null are ignored; otherwise the row's stored path opens in the
        // editor.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                (requireActivity() as CorrectHomeworkActivity).switchEditorFragment(it.path, true)
            }
        }
        loadCorrectHistory()
    }

    private fun loadCorrectHistory() {
        // The DAO query runs on the IO dispatcher, and the list reaches the adapter on the main
        // thread, where view changes are allowed.
        launch(Dispatchers.IO) {
            val list = historyDao.getAll()
            withContext(Dispatchers.Main) {
                adapter.setNewData(list)
            }
        }
    }


    /**
     * Both colours are opaque white, 0xffffffff converted to Int.
     */
    private fun selectPicture(result: Action<ArrayList<AlbumFile>>) {
        Album.image(this)
            .singleChoice()
            .columnCount(4)
            .camera(true)
            .widget(
                Widget.newLightBuilder(requireContext())
                    .title(getString(R.string.item_pick_album))
                    .statusBarColor(0xffffffff.toInt())
                    .toolBarColor(0xffffffff.toInt())
                    .build()
            )
            .onResult(result).start()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_homework_correct_open
    }

    companion object {
        fun newInstance(): CorrectHomeworkAddFragment {
            return CorrectHomeworkAddFragment()
        }
    }


}
