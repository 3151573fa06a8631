/*
 * Binds each HomeworkCorrectHistory record to one row of the recent-homework list, showing the
 * image loaded from its path, its title and its time as a date. The adapter starts with an empty
 * list.
 */
package com.dalvator.teacher.modules.homework

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.teacher.R
import com.dalvator.teacher.database.bean.HomeworkCorrectHistory
import org.joda.time.DateTime

class RecentHomeworkAdapter :
    BaseQuickAdapter<HomeworkCorrectHistory, BaseViewHolder>(
        R.layout.item_homework_recently_history, emptyList()
    ) {
    /**
     * Runs for each row being bound and looks up the three views by id. The date keeps only the
     * year, month and day, zero-padded and separated by slashes, so records from the same day show
     * identical text.
     */
    override fun convert(helper: BaseViewHolder, item: HomeworkCorrectHistory) {
        val ivItemHomeworkRecentlyIcon = helper.getView<ImageView>(R.id.ivItemHomeworkRecentlyIcon)
        val tvItemHomeworkRecentlyTitle = helper.getView<TextView>(R.id.tvItemHomeworkRecentlyTitle)
        val tvItemHomeworkRecentlyDate = helper.getView<TextView>(R.id.tvItemHomeworkRecentlyDate)
        ivItemHomeworkRecentlyIcon.loadFromUrl(item.path)
        tvItemHomeworkRecentlyTitle.text = item.title
        tvItemHomeworkRecentlyDate.text = DateTime(item.time).toString("yyyy/MM/dd")
    }
}
