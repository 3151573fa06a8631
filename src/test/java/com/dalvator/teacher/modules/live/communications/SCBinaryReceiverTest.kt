package com.dalvator.teacher.modules.live.communications

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

/**
 * A student on stage sends a head image over the class's second data channel in binary partitions;
 * the teacher puts them together and shows the image on the student's tile.
 */
@RunWith(RobolectricTestRunner::class)
class SCBinaryReceiverTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun aStudentsHeadImageShowsOnTheStudentsTile() {
        classroom.enter()
        classroom.joinStudent()
        val activity = classroom.activity
        val userList = activity.findViewById<SCUserListLayout>(R.id.userListLayout)
        activity.mUserListInterface.studentIconClicked(userList, 33)
        classroom.popover.findViewById<View>(R.id.onstageButton).performClick()
        val alt = classroom.join("33", "32_alt")
        val image = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The student's client cuts its image into partitions as the class's own transporter does.
        val studentTransporter = SCBinaryTransporterManager()
        studentTransporter.initWithInterface(object : SCBinaryTransporterInterface {
            override fun sendBinaryPartition(describeText: String, rawData: ByteArray?, receiptID: Long) =
                classroom.sendBinary(alt, describeText, rawData)
        })
        studentTransporter.sendSelfHeadImageData(image.toByteArray())

        val topLayer = userList.getStudentLayout(33)!!.findViewById<ImageView>(R.id.topLayerIV)
        classroom.driver.runUntil { topLayer.drawable != null }
    }
}
