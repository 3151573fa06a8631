/*
 * Records the class through the settings popover in two cases. With shadow AVC and AAC encoders
 * registered, recording starts, its time runs, and a second press stops it with a toast naming the
 * save folder. With no encoder added, recording does not start and a dialog asks for the camera to
 * be turned off. ShadowRgb565Bitmap handles the board's snapshot bitmaps in both tests.
 */
package com.dalvator.teacher.modules.live.liverecord

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.View
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import com.dalvator.teacher.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast

/**
 * Recording a class on this device: the settings popover's record button starts the recorder on
 * the board and the teacher's picture, its time runs, and the button stops it and tells where the
 * files are kept. A device's encoders are Robolectric's codecs here, which encode no picture (an
 * encoder's input surface is native), so no MP4 comes of it; VideoMuxerTest writes one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowRgb565Bitmap::class])
class SCRecordRelativeLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    /**
     * Both clicks are needed on each press, because the record button lives in the popover that
     * the settings view opens.
     */
    private fun pressRecord() {
        classroom.activity.findViewById<View>(R.id.classroomSettingView)!!.performClick()
        classroom.popover.findViewById<View>(R.id.recordButton)!!.performClick()
    }

    @Test
    fun theRecordButtonRecordsTheClassUntilPressedAgain() {
        val avc = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        // The codec list must advertise an encoder with surface input and an AVC profile before
        // enter(), so the recorder finds one when record is pressed.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc-encoder").setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                    profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; level = MediaCodecInfo.CodecProfileLevel.AVCLevel52 }))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()).build())
        listOf(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC).forEach {
            // Each shadow encoder copies its input straight to its output with 8192-byte buffers.
            ShadowMediaCodec.addEncoder(it, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        }
        classroom.enter()

        pressRecord()
        assertTrue(recordLayout().isRecording() && classroom.activity.mPropertyInfo.mIsRecording)
        // After 2500 ms of driver time, the layout shows 00:00:03.
        classroom.driver.run(2500)
        assertEquals("00:00:03", recordLayout().getCurrentRecordTime())
        pressRecord()
        assertFalse(recordLayout().isRecording() || classroom.activity.mPropertyInfo.mIsRecording)
        assertEquals("录音文件保存在了" + FileUtils.getRecordSaveDir("live").path, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDeviceWithoutAnEncoderAsksForTheCameraOff() {
        // No codecs are added in this test, unlike the one above.
        classroom.enter()
        pressRecord()
        // The driver runs 300 ms so the failed start and its dialog have taken effect before they
        // are checked.
        classroom.driver.run(300)
        assertFalse(recordLayout().isRecording())
        assertEquals("由于设备限制，请关闭摄像头之后再尝试录制",
            classroom.driver.dialog!!.findViewById<TextView>(R.id.dialogMessageTextView)!!.text.toString())
    }

    /**
     * The layout is looked up again on each call and asserted non-null.
     */
    private fun recordLayout() = classroom.activity.findViewById<SCRecordRelativeLayout>(R.id.recordLayout)!!
}
