/*
 * Lists EvaluationVoiceBean items as voice-play rows. getAdapterItemViewType gives each item a
 * view type, onCreateVH inflates the matching holder, and onBindVH fills only voice holders. Any
 * item that is not an EvaluationVoiceBean gets type -1 and is shown as an empty placeholder that
 * is never bound.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.EvaluationVoiceBean

class EvaluationVoiceAdapter(
    list: List<Any>,
    context: Context
) : BaseAdapter(
    list,
    context
) {

    companion object {
        const val VIEW_TYPE_EVALUATION_VOICE = 1
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when(viewType){
            VIEW_TYPE_EVALUATION_VOICE ->{
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_of_voice_play, parent, false)
                EvaluationVoiceTypeViewHolder(
                    view, this
                )
            }
            else -> {
                // Any other view type, including the -1 from getAdapterItemViewType, falls back to
                // the empty placeholder row.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_of_course_empty_view, parent, false)
                CourseEmptyHolder(view)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EvaluationVoiceTypeViewHolder -> {
                // This cast holds because only EvaluationVoiceBean items get the view type that
                // creates this holder.
                holder.setViewData(getItemData(position) as EvaluationVoiceBean)
            }
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        val dataBean = getItemData(position)
        return when(dataBean){
            is EvaluationVoiceBean ->{
                VIEW_TYPE_EVALUATION_VOICE
            }
            else -> {
                -1
            }
        }
    }
}
