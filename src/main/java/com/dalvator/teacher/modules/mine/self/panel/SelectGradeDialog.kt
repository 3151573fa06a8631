/*
 * Builds a dialog that shows up to three grade groups, each in its own grid, and pre-selects the
 * grades already taught. Each of the first three GradeGroups is turned into unselected OptionData.
 * An option is then flagged selected if its value matches the id of any TeachGrades entry, and the
 * list goes to the matching grid. Groups past the third are ignored. Grids with no group get no
 * data. On finish, the selected options of all three grids are joined in grid order and passed to
 * confirmCallback. Cancel runs cancelCallback. Both buttons then dismiss.
 */
package com.dalvator.teacher.modules.mine.self.panel

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setupDialogStuff
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.bean.GradeGroup
import com.dalvator.teacher.modules.mine.bean.OptionData
import com.dalvator.teacher.modules.mine.bean.TeachGrades
import kotlinx.android.synthetic.main.dialog_select_grade_option.view.*

class SelectGradeDialog(
    activity: Activity,
    titleText: String = "",
    teachGrades : List<TeachGrades>?,
    gradeGroups : List<GradeGroup>,
    cancelable: Boolean = false,
    val cancelCallback: (() -> Unit)? = null,
    val confirmCallback: (selectDatas: List<OptionData>) -> Unit
) {
    private var dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_select_grade_option, null)

        val builder = AlertDialog.Builder(activity)
            .setCancelable(cancelable)
            .setOnDismissListener { }

        // The size check guards gradeGroups[0]. With an empty list no grid is filled, and finish
        // returns an empty list.
        when(gradeGroups.size > 0) {
            true ->  {
                view.groupTitle1.text = gradeGroups[0].title
                var options1 = gradeGroups[0].items.map {
                    // Every option starts unselected. Only the matching loop below can mark it.
                    OptionData(it.grade_name,it.grade_id,false)
                }.toMutableList()
                // If teachGrades is null or empty, every option in this group stays unselected.
                if(!teachGrades.isNullOrEmpty()) {
                    // Nested scan of options against teachGrades. For example, option values [1,
                    // 2, 3] and teachGrades ids [2] mark only option 2. A duplicate id just sets
                    // true again.
                    options1.forEach { it1 ->
                        teachGrades!!.forEach {
                            if(it1.value == it.id) {
                                it1.selected = true
                            }
                        }
                    }
                }
                view.recyclerView1.setData(options1)
            }
            false -> {}
        }

        // With exactly two groups, this block runs but the third is skipped. recyclerView3 then
        // keeps its empty starting list and adds nothing on finish.
        when(gradeGroups.size > 1) {
            true ->  {
                view.groupTitle2.text = gradeGroups[1].title
                var options2 = gradeGroups[1].items.map {
                    OptionData(it.grade_name,it.grade_id,false)
                }.toMutableList()
                if(!teachGrades.isNullOrEmpty()) {
                    options2.forEach { it1 ->
                        teachGrades!!.forEach {
                            if(it1.value == it.id) {
                                it1.selected = true
                            }
                        }
                    }
                }
                view.recyclerView2.setData(options2)
            }
            false -> {}
        }

        // Only the third group is shown here. Any fourth or later group never reaches a grid.
        when(gradeGroups.size > 2) {
            true ->  {
                view.groupTitle3.text = gradeGroups[2].title
                var options3 = gradeGroups[2].items.map {
                    OptionData(it.grade_name,it.grade_id,false)
                }.toMutableList()
                if(!teachGrades.isNullOrEmpty()) {
                    options3.forEach { it1 ->
                        teachGrades!!.forEach {
                            if(it1.value == it.id) {
                                it1.selected = true
                            }
                        }
                    }
                }
                view.recyclerView3.setData(options3)
            }
            false -> {}
        }

        val dialog = builder.create()

        activity.setupDialogStuff(view, dialog, cancelable = cancelable)

        this.dialog = dialog

        view.apply {

            if (titleText.isEmpty()) {
                titleTextView.beGone()
            } else {
                titleTextView.beVisible()
                titleTextView.text = titleText
            }

            cancelButton.setNoDoubleClickCallback {
                cancelCallback?.invoke()
                dismiss()
            }

            finishButton.setNoDoubleClickCallback {
                // Each grid returns only its own selected options. A grid that was never given
                // data returns an empty list.
                val selectDatas1 = recyclerView1.getAllSelectData()
                val selectDatas2 = recyclerView2.getAllSelectData()
                val selectDatas3 = recyclerView3.getAllSelectData()
                // Order is group 1, then 2, then 3. For example, [A] + [] + [C, D] gives [A, C,
                // D].
                var selectDatas = mutableListOf<OptionData>();
                selectDatas.addAll(selectDatas1)
                selectDatas.addAll(selectDatas2)
                selectDatas.addAll(selectDatas3)

                confirmCallback.invoke(selectDatas)
                dismiss()
            }
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
