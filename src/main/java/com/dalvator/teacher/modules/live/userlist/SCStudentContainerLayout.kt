/*
 * Shows the listening-area part of a live class's student list: a RecyclerView fed from the
 * ongoing course's participants, plus header labels with counts. The constructors inflate the
 * layout and build the adapter. initWithInterface must then supply the click callback before any
 * row is tapped, and setUserListManager supplies the interactive-area count. updateStudentList
 * rebuilds the shared mParticipantList from SCDataModelBean and refreshes the adapter and both
 * labels. setIsOnDesktop and adjustTheViewShows only change how rows and labels are drawn.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.extensions.switch__4
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import java.lang.ref.WeakReference

class SCStudentContainerLayout : RelativeLayout {

    /**
     * Holds ParticipantBean rows and, optionally, a trailing String entry for the see-more row,
     * hence the element type Any.
     */
    val mParticipantList = ArrayList<Any>()
    private lateinit var mAdapter: SCStudentListAdapter
    var mIsOnDesktop: Boolean = false
    var mIsSelected = true
    /**
     * Declared lateinit: a row click handled in initView before initWithInterface runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mIseListInterface: SCUserListInterface
    /**
     * Held weakly so this view does not keep the manager alive. When it is unset or cleared,
     * counts derived from it read as 0.
     */
    private var mUserListManager: WeakReference<SCUserListManager>? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_student_layout, this)
        findViewById<RecyclerView>(R.id.allUserRecyclerView).isNestedScrollingEnabled = false
        mIsSelected = true
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_student_layout, this)
        findViewById<RecyclerView>(R.id.allUserRecyclerView).isNestedScrollingEnabled = false
        mIsSelected = true
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_student_layout, this)
        findViewById<RecyclerView>(R.id.allUserRecyclerView).isNestedScrollingEnabled = false
        mIsSelected = true
        initView()
        initListener()
    }

    fun initWithInterface(useListInterface: SCUserListInterface) {
        mIseListInterface = useListInterface
        // Applies the stored list width right away, so rows start in the matching name-only or
        // full mode.
        adjustTheViewShows(SCDrawingDefines.userListWidth)
        mAdapter.isShowPhone(SCDataModelBean.mOngoingCourse?.isOrgCanEdit() ?: false)
    }


    fun setUserListManager(userListManager: SCUserListManager) {
        mUserListManager = WeakReference(userListManager)
    }

    /**
     * Passes the flag to the adapter and recolors both header labels, white on desktop and the
     * dark color otherwise.
     */
    fun setIsOnDesktop(isOnDesktop: Boolean) {
        mIsOnDesktop = isOnDesktop
        mAdapter.updateState(mIsOnDesktop)
        if (mIsOnDesktop) {
            findViewById<TextView>(R.id.formalStudentTextView).setTextColorRes(R.color.white)
            findViewById<TextView>(R.id.interactiveAreaTextView).setTextColorRes(R.color.white)
        } else {
            findViewById<TextView>(R.id.formalStudentTextView).setTextColorRes(R.color.color_black1)
            findViewById<TextView>(R.id.interactiveAreaTextView).setTextColorRes(R.color.color_black1)
        }
    }


    fun hide() {
        beGone()
    }

    fun show() {
        beVisible()
    }

    fun setSelect(isSelected : Boolean) {
        this.mIsSelected = isSelected
    }


    /**
     * Runs from every constructor, so mAdapter exists before any public method touches it. A row
     * click is forwarded only for a ParticipantBean that has a user id, which is converted to
     * Long. The see-more row has its own callback.
     */
    fun initView() {
        findViewById<RecyclerView>(R.id.allUserRecyclerView).run {
            this.layoutManager = LinearLayoutManager(context)
            mAdapter = SCStudentListAdapter(emptyList(), context)
            this.adapter = mAdapter
        }
        mAdapter.removeFooterView()

        mAdapter.setOnItemChildClickListener { view, item ->
            when (view.id) {
                R.id.itemView -> {
                    if (item is ParticipantBean) {
                        item.userBriefInfo?.userId?.let {
                            mIseListInterface.studentIconClicked(view, it.toLong())
                        }
                    }
                }
                R.id.lookMoreUserView -> {
                    mIseListInterface.lookMoreUserClicked()
                }
                else -> {
                }
            }
        }
    }

    fun initListener() {

        findViewById<Button>(R.id.manualRotationButton).run {
            beGone()
        }

        // The button is hidden just above, so this callback fires only if something shows it
        // again. It acts only when the context is the broadcast activity itself.
        findViewById<Button>(R.id.manualRotationButton).setNoDoubleClickCallback {
            if (context is SCLiveBroadCastActivity){
                (context as SCLiveBroadCastActivity).rotateStudentInBigClass(true)
            }
        }
    }

    fun isShowEmptyView(isShow : Boolean) {
        findViewById<RelativeLayout>(R.id.emptyView).beVisibleIf(isShow)
    }

    fun updateStudentList() {

        mParticipantList.clear()

        var formalStudent = mutableListOf<ParticipantBean>()

        SCDataModelBean.mOngoingCourse?.participants?.run {

            for (item in this) {

                // Students picked to talk or moved into the video room are left out of this list,
                // since they are counted in the interactive area.
                if (!item.mPickedForTalk && !item.mSelectedToVideoRoom) {
                    formalStudent.add(item)
                }
            }
        }

        // Students in class (mClassJoinedInData) first. The cap is applied after sorting, so they
        // are kept before those who are not.
        formalStudent = formalStudent.sortedByDescending { it.mClassJoinedInData }.take(MAX_SIZE).toMutableList()

        if (formalStudent.isNotEmpty()) {
            for (item in formalStudent) {
                mParticipantList.add(item)
            }
        }

        //人员列表包含互动区所以要减去互动区人数
        val studentNum = (SCDataModelBean.mOngoingCourse?.participants?.size ?: 0) - (mUserListManager?.get()?.numOfInUserListStudents() ?: 0)
        // Example: 40 participants with 5 in the interactive area give 35, which is at least
        // MAX_SIZE, so a see-more entry is appended after the 30 capped rows. With 20 participants
        // and 5 in the interactive area, the result is 15 and no entry is added.
        if (studentNum >= MAX_SIZE) {
            mParticipantList.add("查看更多学生")
        }

        if (mParticipantList.isNotEmpty()) {
            // The list is handed to the adapter only while the adapter holds nothing. Later calls
            // only notify, which shows the rebuilt mParticipantList provided the adapter still
            // refers to that same list.
            if (mAdapter.getData() == null || mAdapter.getData().isEmpty()) {
                mAdapter.setData(mParticipantList)
            } else {
                mAdapter.notifyDataSetChanged()
            }
        } else {
            mAdapter.notifyDataSetChanged()
        }
        //整体人数减去下方的互动区人数，剩下即为听课区的人数
        findViewById<TextView>(R.id.formalStudentTextView).text =
            "听课区（${switch__4(studentNum > 0, studentNum, 0)}人）"
        // Recounts the interactive area from the manager, falling back to 0 when the manager is
        // gone.
        updateInteractiveAreaNumberOfStudent(mUserListManager?.get()?.numOfInUserListStudents() ?: 0)
    }

    fun updateInteractiveAreaNumberOfStudent(count: Int) {
        findViewById<TextView>(R.id.interactiveAreaTextView).text = "互动区（${count}人）"
    }

    fun updateIntoBlackRoomNumberOfStudent(count: Int) {

    }

    fun adjustTheViewShows(currentWidth: Int) {
        // Rows show names only when the width is under 150 dp. At a density of 2.0 that threshold
        // is 300 px, so a width of 280 px shows names only and 320 px shows full rows.
        if (DisplayUtils.dp2px(context, 150f) > currentWidth) {
            mAdapter.onlyShowName(true)
        } else {
            mAdapter.onlyShowName(false)
        }
    }

    companion object {
        // 正式学生区最多显示数量
        const val MAX_SIZE = 30
    }

}
