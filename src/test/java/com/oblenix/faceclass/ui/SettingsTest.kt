/*
 * Runs MainActivity under Robolectric and checks the settings password gate, its lockout after
 * wrong tries, saving the data and socket addresses, and the tips bar. The tests drive the screen
 * through the KioskNodes helpers. They act on the app through KeyValueManager values and
 * FlowEventBus events posted or collected on the activity's lifecycleScope.
 */
package com.oblenix.faceclass.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.lifecycleScope
import com.drake.net.NetConfig
import com.oblenix.faceclass.MainActivity
import com.oblenix.faceclass.data.bean.ConfigBean
import com.oblenix.faceclass.ui.mycompose.AutoScrollTextView
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.other.FlowEventBus
import com.oblenix.faceclass.util.other.PswManager
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The tips bar, the settings password and the settings screen inside MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun passwordsOpenSettingsWhichSaveBothAddresses() {
        // The stored password is set before the activity starts.
        KeyValueManager.config = ConfigBean(passWord = "123456")
        val activity = start()
        activity.click("设置")
        // Typing alone opens settings. Both the default password here and the stored one further
        // down are accepted.
        activity.type(PswManager.defPsw)
        assertTrue("退出软件" in activity.texts())
        activity.click("返回")
        assertFalse("退出软件" in activity.texts())
        activity.click("设置")
        activity.type("123456")
        assertTrue("退出软件" in activity.texts())
        activity.lifecycleScope.launch { FlowEventBus.post("heart_time", "") }
        // The heart_time event makes the screen show a time starting with a four-digit year.
        assertTrue(activity.texts().any { it.matches(Regex("设备上次心跳时间:\\d{4}-.+")) })

        val posted = mutableListOf<String>()
        // The subscription starts before the save, so the posted socket address is collected; it
        // is cancelled at the end.
        val job = activity.lifecycleScope.launch { FlowEventBus.subscribe<String>("change_socketUrl") { posted += it } }
        activity.type("http://127.0.0.1:9/", 0)
        // Settings has two 保存 buttons: the first saves the data address and also sets
        // NetConfig.host, and the second saves the socket address.
        activity.click(activity.nodes().filter { "保存" in it.texts() }[0])
        assertEquals("http://127.0.0.1:9/", KeyValueManager.dataUrl)
        assertEquals("http://127.0.0.1:9/", NetConfig.host)
        activity.type("ws://127.0.0.1:9/ws", 1)
        activity.click(activity.nodes().filter { "保存" in it.texts() }[1])
        assertEquals("ws://127.0.0.1:9/ws", KeyValueManager.socketUrl)
        assertEquals(listOf("ws://127.0.0.1:9/ws"), posted)
        job.cancel()
    }

    @Test
    fun fiveWrongFullLengthTriesLockTheField() {
        val activity = start()
        activity.click("设置")
        // A five-character entry does not open settings, and the lock does not count it as one of
        // the five tries.
        activity.type("12345")
        for (i in 1..4) activity.type("000000000$i")
        assertFalse("退出软件" in activity.texts())
        assertFalse("密码输入错误次数已达上限,已锁定" in activity.texts())
        // The fifth wrong ten-character try locks the field and disables the only editable node.
        activity.type("0000000005")
        assertTrue("密码输入错误次数已达上限,已锁定" in activity.texts())
        assertTrue(SemanticsProperties.Disabled in activity.nodes().single { SemanticsProperties.EditableText in it.config }.config)
    }

    @Test
    fun msgActionPutsStoredTipIntoTheBar() {
        val activity = start()
        // The tip is stored after start, and the bar only picks it up when msg_action is posted.
        KeyValueManager.msgStr = "明天放假"
        activity.lifecycleScope.launch { FlowEventBus.post("msg_action", "") }
        // This read idles the looper so the event is handled before the view's text is checked.
        activity.nodes()
        assertEquals("明天放假", activity.window.decorView.find(AutoScrollTextView::class.java)!!.text.toString())
    }
}
