package com.dalvator.teacher.modules.live.billing

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/**
 * A utility class that creates and shows a time selection dialog for countdowns.
 * It provides two scrollable lists (minutes and seconds) and has a
 * customized layout with additional interactive elements like selection boxes.
 * 一个工具类，用于创建和显示倒计时的时间选择对话框。
 * 它提供了两个可滚动的列表（分钟和秒），并拥有一个定制的布局，
 * 包含其他交互元素，如选择框。
 */
class SCCountdownTimeSlidingChoiceView {
    // The picker view instance from the pickerview library.
    // 来自第三方库的选择器视图实例。
    private lateinit var mPickerView: OptionsPickerView<String>

    // Index of the selected item among item1TV, item2TV and item3TV.
    // item1TV、item2TV、item3TV 中被选中项的索引。
    var selectPosition = 0

    // Which checkbox is selected: 1 for checkbox1, 2 for checkbox2.
    // 被选中的复选框：1 表示 checkbox1，2 表示 checkbox2。
    var mCheckPosition = 1

    /**
     * Displays the time selection dialog.
     * 显示时间选择对话框。
     *
     * @param mTitle The main title of the dialog. / 对话框的主标题。
     * @param context The context used to create the view and dialog. / 用于创建视图和对话框的上下文。
     * @param minutes The list of strings for the first wheel (minutes). / 第一个滚轮的字符串列表（分钟）。
     * @param seconds The list of strings for the second wheel (seconds). / 第二个滚轮的字符串列表（秒）。
     * @param defaultSelectPosition A pair indicating the default selected index for minutes and seconds. / 一对数字，表示分钟和秒的默认选中索引。
     * @param callBack A lambda function to be invoked when the selection is confirmed. / 在确认选择时调用的 Lambda 函数。
     *                 It passes the selected minute and second strings, the checkbox position and the item position.
     *                 它传递所选的分钟和秒字符串、复选框位置以及选项位置。
     */
    fun show(
        mTitle: String,
        context: Context,
        minutes: List<String>,
        seconds: List<String>,
        defaultSelectPosition: Pair<Int, Int>,
        callBack: ((minute: String, second: String, isIn: Int, type: Int) -> Unit)?
    ) {
        // Build the picker view using the library's builder.
        // 使用第三方库的构造器构建选择器视图。
        val builder: OptionsPickerBuilder =
            OptionsPickerBuilder(
                context,
                object : OnOptionsSelectListener {
                    // Runs only through returnData() on confirm. The wheel indices must fall
                    // inside minutes and seconds, so an empty list throws here. The two positions
                    // are read when confirm is pressed, not when the dialog opened.
                    override fun onOptionsSelect(
                        options1: Int,
                        option2: Int,
                        options3: Int,
                        v: View?
                    ) {
                        // Invoke the callback with the selected items and indices.
                        // 使用选定的项目和索引调用回调。
                        callBack?.invoke(minutes[options1], seconds[option2], mCheckPosition, selectPosition)
                    }
                }
            )
            // Set the custom layout and apply a listener to set up its contents.
            // 设置自定义布局并应用监听器来设置其内容。
            .setLayoutRes(
                R.layout.view_countdown_sliding_choice,
                object : CustomListener {
                    // This runs while the picker is being built, before mPickerView is assigned.
                    // The listeners set below reach mPickerView only when clicked, which is after
                    // build() has stored it.
                    override fun customLayout(view: View) {
                        // Find all the custom views within the inflated layout.
                        // 查找扩充后布局中的所有自定义视图。
                        val pickerContainer = view.findViewById<LinearLayout>(R.id.pick_container)
                        // Screen height minus 55dp. For example, a 1920px screen at density 3
                        // loses 165px, giving 1755.
                        val minHeight = DisplayUtils.getScreenHeightPixels(context) - DisplayUtils.dp2px(context, 55f);
                        pickerContainer.adjustHeight(minHeight)
                        // An empty callback makes the container take taps itself, so they do not
                        // reach the views behind it.
                        pickerContainer.setNoDoubleClickCallback {  }
                        // Find the buttons and the interactive views by their IDs.
                        // 通过 ID 查找按钮和交互视图。
                        val confirmButton = view.findViewById<Button>(com.dalvator.wuyiteacher.R.id.confirmButton)
                        val cancleButton = view.findViewById<Button>(com.dalvator.wuyiteacher.R.id.cancelButton)

                        // Title, checkbox and style preview views.
                        // 标题、复选框和样式预览视图。
                        val titleTextView = view.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.titleTextView)

                        val checkbox1 = view.findViewById<ImageView>(R.id.checkbox1)
                        val checkbox2 = view.findViewById<ImageView>(R.id.checkbox2)
                        val stylePreview1 = view.findViewById<ImageView>(R.id.stylePreview1)
                        val stylePreview2 = view.findViewById<ImageView>(R.id.stylePreview2)
                        val boxContainerStyle1 = view.findViewById<RelativeLayout>(R.id.boxContainer)
                        val boxContainerStyle2 = view.findViewById<RelativeLayout>(R.id.previewContainer)
                        val checkboxTextView1 =
                            view.findViewById<TextView>(R.id.checkboxTextView1)
                        val checkboxTextView2 =
                            view.findViewById<TextView>(R.id.checkboxTextView2)
                        val item1TV =
                            view.findViewById<TextView>(R.id.item1TV)
                        val item2TV =
                            view.findViewById<TextView>(R.id.item2TV)
                        val item3TV =
                            view.findViewById<TextView>(R.id.item3TV)
                        // The three items act as one exclusive group. Each sets only its own
                        // selected state, and selectPosition follows item order: 0, 1, 2.
                        item1TV.setNoDoubleClickCallback {
                            item1TV.isSelected = true
                            item2TV.isSelected = false
                            item3TV.isSelected = false
                            selectPosition = 0
                        }
                        // selectPosition and mCheckPosition are fields and outlive a dialog, so
                        // each show resets them to the first item. Otherwise the last choice would
                        // carry over.
                        item1TV.callOnClick()
                        item2TV.setNoDoubleClickCallback {
                            item1TV.isSelected = false
                            item2TV.isSelected = true
                            item3TV.isSelected = false
                            selectPosition = 1
                        }
                        item3TV.setNoDoubleClickCallback {
                            item1TV.isSelected = false
                            item2TV.isSelected = false
                            item3TV.isSelected = true
                            selectPosition = 2
                        }
                        // The two checkboxes are exclusive. mCheckPosition is 1 or 2 and is passed
                        // to the callback as isIn.
                        checkbox1.setNoDoubleClickCallback {
                            checkbox1.isSelected = true
                            checkbox2.isSelected = false
                            mCheckPosition = 1
                        }
                        // The preview and the label forward to checkbox1, so the visual state and
                        // mCheckPosition stay together.
                        stylePreview1.setNoDoubleClickCallback { checkbox1.callOnClick() }
                        checkboxTextView1.setNoDoubleClickCallback {checkbox1.callOnClick() }
                        // Defaults to checkbox1 on every show. This runs before checkbox2 has a
                        // listener, but it only needs checkbox1's.
                        checkbox1.callOnClick()
                        checkbox2.setNoDoubleClickCallback {
                            checkbox1.isSelected = false
                            checkbox2.isSelected = true
                            mCheckPosition = 2
                        }
                        // Forwarding keeps checkbox2's state set in one place.
                        checkboxTextView2.setNoDoubleClickCallback { checkbox2.callOnClick() }
                        stylePreview2.setNoDoubleClickCallback { checkbox2.callOnClick() }
                        // These containers also swallow taps so clicks between the controls do
                        // nothing.
                        boxContainerStyle2.setNoDoubleClickCallback {  }
                        boxContainerStyle1.setNoDoubleClickCallback {  }


                        // Set the main title text.
                        // 设置主标题文本。
                        titleTextView.text = mTitle

                        // Set a click listener for the confirm button.
                        // 为确认按钮设置点击监听器。
                        confirmButton.setOnClickListener(object : View.OnClickListener {
                            // returnData() fires onOptionsSelect with the current wheel positions.
                            // It comes before dismiss() so the callback gets the values first.
                            override fun onClick(v: View) {
                                // Trigger the selection callback with the current values.
                                // 使用当前值触发选择回调。
                                mPickerView.returnData()
                                // Dismiss the dialog.
                                // 关闭对话框。
                                mPickerView.dismiss()
                            }
                        })

                        // Set a click listener for the cancel button.
                        // 为取消按钮设置点击监听器。
                        cancleButton.setOnClickListener(object : View.OnClickListener {
                            // Closes without returnData(), so the callback never runs and the
                            // caller keeps its previous values.
                            override fun onClick(v: View) {
                                // Dismiss the dialog without triggering the callback.
                                // 关闭对话框而不触发回调。
                                mPickerView.dismiss()
                            }
                        })
                    }
                }
            )
            // Set the default selected positions for the two wheels.
            // 设置两个滚轮的默认选中位置。
            .setSelectOptions(defaultSelectPosition.first, defaultSelectPosition.second)
            // Set the picker to be displayed as a dialog.
            // 将选择器设置为对话框显示。
            .isDialog(true)
            // Disable canceling by tapping outside the picker.
            // 禁用点击选择器外部取消。
            .setOutSideCancelable(false)

        // Build the picker instance with the specified type.
        // 使用指定类型构建选择器实例。
        mPickerView = builder.build<String>()

        // Set the data for the two wheels. The third list is null.
        // 为两个滚轮设置数据。第三个列表为 null。
        mPickerView.setNPicker(minutes, seconds, null)

        // Show the picker view.
        // 显示选择器视图。
        mPickerView.show()
    }
}
