package com.oblenix.faceclass

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.oblenix.faceclass.application.MyApplication
import com.oblenix.faceclass.service.MyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun composeRoot(v: View): RootForTest? {
        if (v is RootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) composeRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    /** J1: the app, the main screen and the service start through their own classes. */
    @Test
    fun kioskStarts() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = composeRoot(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(true)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        assertTrue(texts.toString(), "设置" in texts)

        val started = shadowOf(app).nextStartedService
        assertEquals(MyService::class.java.name, started.component!!.className)
        val controller = Robolectric.buildService(MyService::class.java, started).create()
        assertNotNull(controller.get().serviceDataRepository)
        controller.destroy()
    }

    /** J24: an uncaught exception on a background thread is logged, and the process goes on. */
    @Test
    fun uncaughtExceptionIsLoggedNotFatal() {
        RuntimeEnvironment.getApplication()
        val thread = Thread { throw IllegalStateException("boom-on-thread") }
        thread.start()
        thread.join()
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("全局异常拦截") && it.msg.contains("boom-on-thread") })
    }
}
