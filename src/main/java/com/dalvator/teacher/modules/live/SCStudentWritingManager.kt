/*
 * Receives students' drawing actions on the teacher side and hands them to the draw manager in
 * drawing-index order, keeping one pending buffer per student. enableStudentWriting creates or
 * drops a student's buffer. addStudentWriting filters stale and duplicate actions, stamps and
 * converts them, appends them in sorted order and then tries to release them.
 * pacedStudentWritingCheck repeats that release for every buffer, so held actions still go out
 * after their 2000 ms wait. initWithDrawManager must run before any buffered action is released,
 * because releasing reads mDrawManager.
 */
package com.dalvator.teacher.modules.live

import android.os.Handler
import android.os.Looper

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawCircle
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCStudentWritingBuffer
import com.dalvator.teacher.modules.live.draws.SCDrawManager
import com.dalvator.teacher.modules.live.networkbean.CourseDetailBean

import java.util.ArrayList

import kotlin.math.abs

/*
老师端接收学生的书写，按序交给绘制管理器
 */
class SCStudentWritingManager {
    /**
     * Lateinit, so reaching sendStudentDrawingActions with a non-empty buffer before
     * initWithDrawManager throws UninitializedPropertyAccessException.
     */
    lateinit var mDrawManager: SCDrawManager
    /**
     * Holds at most one buffer per student ID, because enableStudentWriting checks before adding;
     * actions from IDs without a buffer are dropped in addStudentWriting.
     */
    private val mArrayOfUserWritings: ArrayList<SCStudentWritingBuffer> = ArrayList()

    /**
     * 初始化绘制管理器
     */
    fun initWithDrawManager(drawManager: SCDrawManager) {
        this.mDrawManager = drawManager
    }

    /**
     * 开启或关闭学生书写
     */
    fun enableStudentWriting(enable: Boolean, studentID: Long) {
        // Enabling an already enabled student keeps the existing buffer and its pending actions;
        // disabling removes the buffer along with any actions not yet released.
        if (enable) {
            var exist = false
            for (dataBuffer: SCStudentWritingBuffer in mArrayOfUserWritings) {
                if (dataBuffer.mUserIDWithWritingBuffer == studentID) {
                    exist = true
                    break
                }
            }
            if (!exist) {
                val buffer: SCStudentWritingBuffer = SCStudentWritingBuffer().apply {
                    mUserIDWithWritingBuffer = studentID
                }
                mArrayOfUserWritings.add(buffer)
            }
        } else {
            var studentBuffer: SCStudentWritingBuffer? = null
            for (dataBuffer in mArrayOfUserWritings) {
                if (dataBuffer.mUserIDWithWritingBuffer == studentID) {
                    studentBuffer = dataBuffer
                    break
                }
            }

            if (studentBuffer != null) {
                mArrayOfUserWritings.remove(studentBuffer)
            }

        }
    }

    /**
     * 添加学生书写的action
     */
    fun addStudentWriting(drawAction: SCAction, fromUserID: Long) {
        // Any other kind of action is ignored and does not trigger a release.
        if (drawAction is SCDrawingAction) {
            var buffer: SCStudentWritingBuffer? = null
            for (dataBuffer: SCStudentWritingBuffer in mArrayOfUserWritings) {
                if (dataBuffer.mUserIDWithWritingBuffer == fromUserID) {
                    buffer = dataBuffer
                }
            }
            if (buffer == null) {
                return
            }

            // An index at or below the last released index is stale and is not stored, but
            // execution still falls through to the release at the end.
            if (drawAction.mDrawingIndex > buffer.mLastWritingIndex) {
                // A second copy of a pending index returns here without triggering a release.
                for (i in buffer.mArrayOfStudentWritingInstruction.count() - 1 downTo 0) {
                    val currentIndex =
                        buffer.mArrayOfStudentWritingInstruction.get(i).mDrawingIndex
                    if (currentIndex == drawAction.mDrawingIndex) {
                        return
                    }
                }

                drawAction.mSendData = true
                // This receive time drives the 2000 ms wait in sendStudentDrawingActions.
                drawAction.mTimeStampReceiving = System.currentTimeMillis()
                drawAction.mOriginatorUserID = fromUserID

                // Throws if no course is ongoing when a new action arrives.
                val course: CourseDetailBean = SCDataModelBean.mOngoingCourse!!
                val participant = course.findParticipant(fromUserID)

                // Path IDs are converted from the student's local numbering through the
                // participant; if the participant is not found, the ID is kept unchanged.
                if (drawAction is SCDrawingActionLine) {
                    if (participant != null) {
                        drawAction.mDrawPathID =
                            participant.convertPathIDFromLocalID(drawAction.mDrawPathID)
                    }
                }
                if (drawAction is SCDrawActionDrawCircle) {
                    if (participant != null) {
                        drawAction.mDrawPathID =
                            participant.convertPathIDFromLocalID(drawAction.mDrawPathID)
                    }
                }
                if (drawAction is SCDrawingActionSave) {
                    if (participant != null) {
                        drawAction.mDrawPathID =
                            participant.convertPathIDFromLocalID(drawAction.mDrawPathID)

                        // For a save action, the originator is replaced by the logged-in user's
                        // ID, but only when the participant was found.
                        drawAction.mOriginatorUserID = LoginManager.getUserId().toLong()
                    }
                }

                buffer.mArrayOfStudentWritingInstruction.add(drawAction)
                // 排序
                if (buffer.mArrayOfStudentWritingInstruction.count() >= 2) {
                    // Each add keeps the list sorted, so only the new last entry can be out of
                    // place; for example, with 5 and 7 pending, adding 6 gives 5,7,6, and 6 < 7
                    // triggers a sort to 5,6,7.
                    if (buffer.mArrayOfStudentWritingInstruction.get(
                            buffer.mArrayOfStudentWritingInstruction.count() - 1
                        ).mDrawingIndex < buffer.mArrayOfStudentWritingInstruction.get(
                            buffer.mArrayOfStudentWritingInstruction.count() - 2
                        ).mDrawingIndex
                    ) {
                        buffer.mArrayOfStudentWritingInstruction.sortBy { it.mDrawingIndex }
                    }
                }
            }

            sendStudentDrawingActions(fromUserID)
        }
    }

    /**
     * 定时检查并发送学生的书写
     */
    fun pacedStudentWritingCheck() {
        // Periodic driver: it lets actions that are held behind a gap go out once they are 2000 ms
        // old, even if the missing index never arrives.
        for (buffer in mArrayOfUserWritings) {
            sendStudentDrawingActions(buffer.mUserIDWithWritingBuffer)
        }
    }

    /**
     * 发送学生书写的actions
     */
    private fun sendStudentDrawingActions(fromUserID: Long) {
        var buffer: SCStudentWritingBuffer? = null
        for (dataBuffer: SCStudentWritingBuffer in mArrayOfUserWritings) {
            if (dataBuffer.mUserIDWithWritingBuffer == fromUserID) {
                buffer = dataBuffer
            }
        }
        if (buffer == null) {
            return
        }
        if (buffer.mArrayOfStudentWritingInstruction.count() > 0) {
            var nCountRemoved = 0
            val releasedPositions = ArrayList<Int>()
            val currTime = System.currentTimeMillis()

            // An entry is held only while it is younger than 2000 ms and not the next expected
            // index; for example, with the last index 4 and fresh 5,6,8 pending, 5 and 6 are
            // released in turn and 8 waits, because 8 is not 7.
            for (i in 0 until buffer.mArrayOfStudentWritingInstruction.count()) {
                if ((currTime - buffer.mArrayOfStudentWritingInstruction.get(i).mTimeStampReceiving) < 2000 && (buffer.mArrayOfStudentWritingInstruction.get(
                        i
                    ).mDrawingIndex != (buffer.mLastWritingIndex + 1))
                ) {
                    // let's wait for a while
                    continue
                } else {
                    nCountRemoved++
                    releasedPositions.add(i)
                }

                // Only released entries reach this line, and each adds the number of indices it
                // skipped; releasing 8 after 6 adds 8 - 7 = 1.
                buffer.mCurrFailedTestingCount =
                    buffer.mCurrFailedTestingCount + (buffer.mArrayOfStudentWritingInstruction.get(
                        i
                    ).mDrawingIndex - (buffer.mLastWritingIndex + 1))

                // The off-screen warning is limited to once per 5000 ms per student.
                if (currTime - buffer.mTimeStampOutOfBoardWarning > 5000) {
                    if (!mDrawManager.isDrawingActionAllWithinVisibleArea(
                            buffer.mArrayOfStudentWritingInstruction.get(
                                i
                            )
                        )
                    ) {
                        val participant =
                            SCDataModelBean.mOngoingCourse!!
                                .findParticipant(buffer.mUserIDWithWritingBuffer)
                        // This default name is used when the participant or its brief info is
                        // missing.
                        var userName = "学生"
                        if (participant != null && participant.userBriefInfo != null) {
                            userName = participant.getUserRemarkName()
                        }
                        mDrawManager.mDataSource
                            .notificationFromDrawing("由于教师端屏幕放大，$userName 的有些书写不在屏幕上",
                                SCNotificationType.SCNOTIFY_SEVERE_WARNING, 2000)
                        buffer.mTimeStampOutOfBoardWarning = currTime
                    }
                }
                val data = buffer.mArrayOfStudentWritingInstruction.get(i)
                if (data is SCDrawingActionLine) {
                    // The scale maps the sender's drawing width to the teacher's visible width,
                    // with the width floored at 1; for example, a visible width of 1000 and a
                    // drawing width of 500 give a scale of 2.
                    val scale = 1.0 * mDrawManager.mVisibleSize.width / if (data.mDrawingWidth > 1) {
                        data.mDrawingWidth
                    } else {
                        1
                    }
                    val fTopOffset = (data.mTopOffset * scale).toFloat()
                    // With the scale at 2, a top offset of 300 becomes 600; if the teacher's
                    // offset is 600 and the height is 400, the difference is 0 / 1000, under
                    // 0.001, so mTopOffset snaps to 600 / 2 = 300.
                    if (abs(fTopOffset - mDrawManager.mTopOffset) / (mDrawManager.mTopOffset + mDrawManager.mVisibleSize.height) < 0.001) {
                        data.mTopOffset = (mDrawManager.mTopOffset / scale).toInt()
                    }
                    data.mLineSource = 1
                } else if (data is SCDrawingActionSave) {
                    // Posted to the main looper so the eraser or pointer is hidden 300 ms after a
                    // save action is enqueued.
                    Handler(Looper.getMainLooper()).postDelayed({
                        mDrawManager.showEraserOrPointer(false, null, null, null, null, null)
                    }, 300)
                }

                mDrawManager.enqueueDrawAction(data)
                // Updating the last index inside the loop lets consecutive pending entries chain
                // in a single pass.
                buffer.mLastWritingIndex = buffer.mArrayOfStudentWritingInstruction.get(i).mDrawingIndex
            }
            // Released entries are dropped by their positions, last first, so the earlier
            // positions stay valid while removing.
            for (i in 0 until nCountRemoved) {
                if (buffer.mArrayOfStudentWritingInstruction.count() > 0) {
                    // Positions were collected in ascending order, so, for example, [0,1,3] are
                    // removed as 3, 1, 0.
                    buffer.mArrayOfStudentWritingInstruction.removeAt(releasedPositions[nCountRemoved - 1 - i])
                }
            }
            // More than 10 accumulated skipped indices trigger the missing-writing warning,
            // limited to once per 5000 ms; the counter resets whether or not the warning is shown.
            if (buffer.mCurrFailedTestingCount > 10) {
                if (currTime - buffer.mTimeStampStudentWritingMissing > 5000) {
                    val participant = SCDataModelBean.mOngoingCourse!!
                        .findParticipant(buffer.mUserIDWithWritingBuffer)
                    var userName = "学生"
                    if (participant != null && participant.userBriefInfo != null) {
                        userName = participant.getUserRemarkName()
                    }
                    mDrawManager.mDataSource.notificationFromDrawing("网络问题，$userName 的部分书写没有传过来",
                        SCNotificationType.SCNOTIFY_SEVERE_WARNING, 3000)
                    buffer.mTimeStampStudentWritingMissing = currTime
                }
                buffer.mCurrFailedTestingCount = 0
            }
            // The counter also resets whenever the last index lands exactly on a positive multiple
            // of 100, so skips count only toward the current run of about 100 indices.
            if (buffer.mLastWritingIndex % 100 == 0 && buffer.mLastWritingIndex > 0) {
                buffer.mCurrFailedTestingCount = 0
            }
        }
    }
}
