package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.SCRealTimeManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

/**
 * The user list on the left of the classroom: the teacher's cell, the students' video cells of the
 * interactive area, and under them the class list and the public discussion, one at a time. The
 * cells and the two panels are run by mUserListManager; this layout holds them and moves the
 * teacher's and students' cells out to the stage and back, and the two panels out to the desktop
 * and back.
 */
class SCUserListLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_user_list_layout, this)
    }

    val mUserListManager = SCUserListManager()

    /** Set while the list is dragged down to its collapsed strip. */
    var mIsMinimize = false

    val teacherLayout: SCSingleUserLayout = findViewById(R.id.teacherLayout)
    val studentContainerLayout: SCStudentContainerLayout = findViewById(R.id.studentContainerLayout)
    val onlinInfoView: TextView = findViewById(R.id.onlinInfoView)
    val scrollView: NestedScrollView = findViewById(R.id.scrollView)

    private val mTeacherContainerLayout: RelativeLayout = findViewById(R.id.teacherContainerLayout)
    private val mTeacherOnStageBgView: ImageView = findViewById(R.id.teacherOnStageBgView)
    private val mPublicMessageLayout: SCPublicMessageLayout = findViewById(R.id.publicMessageLayout)
    private val mListContainerLayout: FrameLayout = findViewById(R.id.listContainerLayout)
    private val mTabLayout: LinearLayout = findViewById(R.id.userListTabLayout)
    private val mStudentTabTextView: TextView = findViewById(R.id.studentTabTextView)
    private val mMessageTabTextView: TextView = findViewById(R.id.messageTabTextView)
    private val mUnreadMessageCountTextView: TextView = findViewById(R.id.unreadMessageCountTextView)

    /** The teacher cell's place in the list, kept while the cell is on stage. */
    private var mTeacherLayoutParams: ViewGroup.LayoutParams = teacherLayout.layoutParams

    /** Public messages already seen in the discussion panel. */
    private var mReadMessageCount = 0

    init {
        mStudentTabTextView.setNoDoubleClickCallback { selectPanel(false) }
        mMessageTabTextView.setNoDoubleClickCallback { selectPanel(true) }
        selectPanel(false)
    }

    /**
     * Hands the list its interface and starts the teacher's cell. Needs the ongoing course, which
     * the teacher's cell reads.
     */
    fun init(userListInterface: SCUserListInterface) {
        teacherLayout.init(LoginManager.userId.toLong(), "", true)
        mUserListManager.init(
            teacherLayout,
            mTeacherOnStageBgView,
            scrollView,
            findViewById(R.id.layoutScroll),
            userListInterface,
            studentContainerLayout,
            mPublicMessageLayout,
            context
        )
        studentContainerLayout.initWithInterface(userListInterface)
        studentContainerLayout.setUserListManager(mUserListManager)
        mPublicMessageLayout.initWithInterface(userListInterface)
        // Web courses send their messages from the list itself.
        if (SCDataModelBean.mOngoingCourse?.isWebCourse() == true) {
            mPublicMessageLayout.switchToWebMode()
        }
        studentContainerLayout.updateStudentList()
        updateUnreadMessageCount()
    }

    /**
     * false takes the teacher's cell out of the list, for the stage to add it; its place shows
     * the on-stage background. true puts it back where it was.
     */
    fun relocatedTeacherView(isBackToList: Boolean) {
        if (isBackToList) {
            if (teacherLayout.parent == null) {
                mTeacherContainerLayout.addView(teacherLayout, mTeacherLayoutParams)
            }
            mTeacherOnStageBgView.beGone()
            mUserListManager.teacherHasOffStage()
        } else {
            if (teacherLayout.parent == mTeacherContainerLayout) {
                mTeacherLayoutParams = teacherLayout.layoutParams
                mTeacherContainerLayout.removeView(teacherLayout)
            }
            mTeacherOnStageBgView.beVisible()
            mUserListManager.teacherHasOnStage()
        }
    }

    /**
     * false takes the student's cell out of the interactive area, for the stage to add it; true
     * puts it back. A student without a cell in the list is ignored.
     */
    fun relocateStudentView(isBackToList: Boolean, userId: Long) {
        val studentView = mUserListManager.getStudentView(userId) ?: return
        studentView.mIsOnStage = !isBackToList
        if (isBackToList) {
            mUserListManager.addOffStageStudentViewToRoll(userId)
        } else {
            mUserListManager.removeOnStageStudentViewFromRoll(userId)
        }
    }

    fun getStudentLayout(userId: Long): SCSingleUserLayout? {
        return mUserListManager.getStudentView(userId)
    }

    /**
     * Lays the students' cells out again for the list's new width: fewer columns as it narrows,
     * no video below the collapsed width.
     */
    fun updateViewSize(size: Size, realTimeManager: SCRealTimeManager) {
        mUserListManager.updateStudentVideoSessionWithZoomUserList(realTimeManager, size.width)
    }

    /**
     * false hands the class list and the discussion over (the desktop adds them while the list is
     * collapsed); true takes them back into the list.
     */
    fun relocatedStudentViewAndPublicMessageView(toHere: Boolean) {
        if (toHere) {
            if (studentContainerLayout.parent == null) {
                mListContainerLayout.addView(studentContainerLayout)
            }
            if (mPublicMessageLayout.parent == null) {
                mListContainerLayout.addView(mPublicMessageLayout)
            }
            studentContainerLayout.setIsOnDesktop(false)
            mPublicMessageLayout.setIsOnDesktop(false)
            mTabLayout.beVisible()
            selectPanel(mPublicMessageLayout.mIsSelected)
        } else {
            mListContainerLayout.removeView(studentContainerLayout)
            mListContainerLayout.removeView(mPublicMessageLayout)
            mTabLayout.beGone()
        }
    }

    /**
     * Shows on the discussion tab how many public messages came since the discussion was last
     * shown in the list.
     */
    fun updateUnreadMessageCount() {
        val count = SCDataModelBean.mOngoingCourse?.mArrayOfPublicMessages?.size ?: 0
        if (mPublicMessageLayout.mIsSelected && mPublicMessageLayout.parent == mListContainerLayout) {
            mReadMessageCount = count
        }
        val unread = count - mReadMessageCount
        mUnreadMessageCountTextView.text = unread.toString()
        mUnreadMessageCountTextView.beVisibleIf(unread > 0)
    }

    private fun selectPanel(isPublicMessage: Boolean) {
        studentContainerLayout.setSelect(!isPublicMessage)
        mPublicMessageLayout.setSelect(isPublicMessage)
        mStudentTabTextView.isSelected = !isPublicMessage
        mMessageTabTextView.isSelected = isPublicMessage
        if (isPublicMessage) {
            studentContainerLayout.hide()
            mPublicMessageLayout.show()
            mPublicMessageLayout.updateMessage()
        } else {
            mPublicMessageLayout.hide()
            studentContainerLayout.show()
        }
        updateUnreadMessageCount()
    }
}
