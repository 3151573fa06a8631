/*
 * Shows a filter dialog anchored to the bottom of the screen, with two four-column grids of
 * selectable StudentFilterBean items: one for student state and one for class time. Callers pass
 * in the bean lists through the chained setters before the dialog is shown. initRecyclerView binds
 * those same list objects, so tapping an item flips mIsSelected on the caller's beans directly.
 * Confirm collects the selected beans' types, falling back to ALL when no state is chosen, and
 * passes both lists to the registered callback before dismissing.
 */
package com.dalvator.teacher.modules.coach.course.create

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import kotlinx.android.synthetic.main.dialog_filter_student.*

class StudentFilterDialog : DialogFragment() {

    private var mStudentStateAdapter: BaseAdapter? = null
    private var mClassTimeAdapter: BaseAdapter? = null
    // Replaced by reference in setStudentStateFilterData. It must be set before onViewCreated,
    // because the adapter receives the list only once, there.
    private var mStudentStateList: ArrayList<StudentFilterBean> = arrayListOf()
    private var mClassTimeFilterList: ArrayList<StudentFilterBean> = arrayListOf()

    // Receives the chosen state types and time types. It stays null unless
    // setOnConfirmButtonClicked is called, in which case confirm and reset only dismiss.
    private var mOnConfirmButtonClicked: ((ArrayList<FilterType>, ArrayList<TimeFilterType>) -> Unit)? =
        null
    var mFilterTypes = arrayListOf<FilterType>()//状态选择
    var mTimeFilterType = arrayListOf<TimeFilterType>()// 时间选择

    companion object {
        fun newInstance() = StudentFilterDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the dialog's current theme keeps its styling and only drops the title bar.
        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_filter_student, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        initListener()
    }

    private fun initListener() {
        leftButton.setNoDoubleClickCallback { dismiss() }
        rightButton.setNoDoubleClickCallback {

            mStudentStateList.forEach {
                // A selected bean must carry a non-null filterType (timeFilterType for the time
                // list), or the !! throws.
                if (it.mIsSelected) mFilterTypes.add(it.filterType!!)
            }
            mClassTimeFilterList.forEach {
                if (it.mIsSelected) mTimeFilterType.add(it.timeFilterType!!)
            }

            // An empty state selection is reported as ALL, while an empty time selection stays an
            // empty list.
            if (mFilterTypes.isEmpty()) mFilterTypes.add(FilterType.ALL)
            mOnConfirmButtonClicked?.invoke(mFilterTypes, mTimeFilterType)
            dismiss()
        }
        resetButton.setNoDoubleClickCallback {

            // Reset reports ALL with an empty time list and clears each bean's mIsSelected,
            // so the caller's lists lose their marks.
            mStudentStateList.forEach { it.mIsSelected = false }
            mClassTimeFilterList.forEach { it.mIsSelected = false }
            mFilterTypes.clear()
            mTimeFilterType.clear()
            mFilterTypes.add(FilterType.ALL)
            mOnConfirmButtonClicked?.invoke(mFilterTypes, mTimeFilterType)
            dismiss()
        }

    }

    private fun initRecyclerView() {
        // Four items per row; the time grid uses the same span.
        studentStateRecyclerView.layoutManager =
            GridLayoutManager(requireContext(), 4)
        mStudentStateAdapter = StudentFilterAdapter(mutableListOf(), requireContext())
        studentStateRecyclerView.adapter = mStudentStateAdapter
        mStudentStateAdapter?.removeFooterView()

        timeFilterRecyclerView.layoutManager = GridLayoutManager(requireContext(), 4)
        mClassTimeAdapter = StudentFilterAdapter(mutableListOf(), requireContext())
        timeFilterRecyclerView.adapter = mClassTimeAdapter
        mClassTimeAdapter?.removeFooterView()

        // Hands the adapters the lists supplied through the setters, so setters called after the
        // view is created do not reach the grids.
        mStudentStateAdapter?.setData(mStudentStateList)
        mClassTimeAdapter?.setData(mClassTimeFilterList)

        mStudentStateAdapter?.setOnItemClickListener {item ->
            if (item is StudentFilterBean) {
                // Toggling changes the bean inside the caller's list, then the whole grid is
                // redrawn to show the new mark.
                item.mIsSelected = !item.mIsSelected
            }
            mStudentStateAdapter?.notifyDataSetChanged()
        }


        mClassTimeAdapter?.setOnItemClickListener {item ->
            if (item is StudentFilterBean) {
                item.mIsSelected = !item.mIsSelected
            }
            mClassTimeAdapter?.notifyDataSetChanged()
        }

    }


    fun setStudentStateFilterData(studentStateList: ArrayList<StudentFilterBean>): StudentFilterDialog {
        this.mStudentStateList = studentStateList
        return this
    }

    fun setTimeFilterData(classTimeFilterList: ArrayList<StudentFilterBean>): StudentFilterDialog {
        this.mClassTimeFilterList = classTimeFilterList
        return this
    }

    fun setOnConfirmButtonClicked(confirmButtonClicked: ((ArrayList<FilterType>, ArrayList<TimeFilterType>) -> Unit)? = null) {
        mOnConfirmButtonClicked = confirmButtonClicked
    }

    override fun onResume() {
        // Runs on every resume and sizes the window before super.onResume.
        adjustWindow()
        super.onResume()
    }

    private fun adjustWindow() {
        //dialog的高度为屏幕高度的6/10
        val dialogHeight = (DisplayUtils.getScreenHeightPixels(requireContext()) * 6.0f / 10).toInt()
        dialog!!.window!!.apply {
            setBackgroundDrawableResource(R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)
            statusBarColor =Color.TRANSPARENT
            // Lets the layout draw behind the transparent status bar, with dark status-bar icons.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = dialogHeight
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    fun show(requestActivity: FragmentActivity) {
        // Shows through the activity's support fragment manager under a fixed tag.
        show(requestActivity.supportFragmentManager, "00")
    }

}
