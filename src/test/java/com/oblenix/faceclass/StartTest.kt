/*
 * Checks under Robolectric that the app class, the main activity and the background service come
 * up together. It also checks that an uncaught exception on a worker thread is both logged and
 * recorded while the test process keeps running.
 */
package com.oblenix.faceclass

import com.oblenix.faceclass.application.MyApplication
import com.oblenix.faceclass.service.MyService
import com.oblenix.faceclass.ui.texts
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

    /** The app, the main screen and the service start through their own classes. */
    @Test
    fun kioskStarts() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The failure message is the full list of screen texts, so a missing label shows what was
        // on screen instead.
        assertTrue(activity.texts().toString(), "设置" in activity.texts())

        // By now the app's startup has asked for a service to start; the test checks that it is
        // MyService and builds it from that same recorded intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(MyService::class.java.name, started.component!!.className)
        val controller = Robolectric.buildService(MyService::class.java, started).create()
        assertNotNull(controller.get().serviceDataRepository)
        controller.destroy()
    }

    /** An uncaught exception on a background thread is logged and reported, and the process goes on. */
    @Test
    fun uncaughtExceptionIsLoggedReportedNotFatal() {
        RuntimeEnvironment.getApplication()
        val thread = Thread { throw IllegalStateException("boom-on-thread") }
        thread.start()
        thread.join()
        // The log line must contain both the handler's marker text and the thrown message.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("全局异常拦截") && it.msg.contains("boom-on-thread") })
        assertTrue(CrashReportRecorder.reported.any { it.message == "boom-on-thread" })
    }
}
