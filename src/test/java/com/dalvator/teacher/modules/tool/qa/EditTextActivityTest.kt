/*
 * Registers an observer under "key_add_edit_text" with ObservableManager. It then opens
 * EditTextActivity as if from homework creation, types text and taps the title's right button. The
 * test checks that the observer received exactly that text once and that the editor finishes. The
 * observer is removed at the end so it receives no later notifications.
 */
package com.dalvator.teacher.modules.tool.qa

import org.junit.After
import org.koin.core.context.stopKoin
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.teacher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Writing a text answer: the typed text is handed to the screen that opened the editor under
 * "key_add_edit_text", and the editor closes.
 */
@RunWith(RobolectricTestRunner::class)
class EditTextActivityTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun typedTextIsHandedBackAndEditorCloses() {
        val received = ArrayList<Any>()
        val answerScreen = object : ObserverFunction<Any> {
            override fun observerFunction(key: String, data: Any) {
                received.add(data)
            }
        }
        ObservableManager.get().registerObserver("key_add_edit_text", answerScreen)
        // KEY_FROM_PAGE set to FROM_HOMEWORK_CREATE gives the editor its homework-creation origin.
        val intent = Intent(RuntimeEnvironment.getApplication(), EditTextActivity::class.java)
            .putExtra(EditTextActivity.KEY_FROM_PAGE, EditTextActivity.FROM_HOMEWORK_CREATE)
        val editor = Robolectric.buildActivity(EditTextActivity::class.java, intent).setup().get()

        val text = editor.findViewById<EditText>(R.id.mEditText)!!
        // The hint is checked to confirm the field that is typed into next.
        assertEquals("输入内容", text.hint.toString())
        text.setText("第三题先画出受力图")
        editor.findViewById<TextView>(R.id.titleRightButton)!!.performClick()

        // Delivery is checked before any looper time passes, so the text is handed over within the
        // click itself.
        assertEquals(listOf<Any>("第三题先画出受力图"), received)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Finishing is checked only after 50 ms of looper time, so the close is posted rather than
        // done in the click.
        assertTrue(editor.isFinishing)
        ObservableManager.get().removeObserver(answerScreen)
    }
}
