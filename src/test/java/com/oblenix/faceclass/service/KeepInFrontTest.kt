/*
 * Puts MainActivity into the background, starts MyService, and waits up to 8 s while pumping the
 * main looper for the service to start MainActivity again.
 */
package com.oblenix.faceclass.service

import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.oblenix.faceclass.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Once the app leaves the foreground, checkAppActiveTimer brings MainActivity to the front. */
@RunWith(RobolectricTestRunner::class)
class KeepInFrontTest {

    @Test
    fun mainActivityIsBroughtToFront() {
        val app = RuntimeEnvironment.getApplication()
        Utils.init(app)
        // The kiosk goes to the background (never destroyed: MainActivity.onDestroy exits the JVM)
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        // Drains the activity starts recorded during setup, so the start checked later can only
        // come from the service.
        while (shadowOf(app).nextStartedActivity != null) Unit
        val controller = Robolectric.buildService(MyService::class.java).create()
        var started = shadowOf(app).nextStartedActivity
        val end = System.currentTimeMillis() + 8000
        // Each pass sleeps 200 ms, idles the main looper so posted work runs, then checks for a
        // new start.
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(app).nextStartedActivity
        }
        // The service is destroyed before the assertion, so this step runs whether the check
        // passes or fails.
        controller.destroy()
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
    }
}
