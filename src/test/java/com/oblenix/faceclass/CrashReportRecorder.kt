package com.oblenix.faceclass

import com.tencent.bugly.crashreport.CrashReport
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Keeps what the app hands to the crash reporter (Bugly). Bugly holds on to the first test's app and
 * writes its crash table there, so a later test cannot read it. Registered in robolectric.properties.
 */
@Implements(value = CrashReport::class, isInAndroidSdk = false)
class CrashReportRecorder {
    companion object {
        val reported = CopyOnWriteArrayList<Throwable>()

        @JvmStatic
        @Implementation
        fun postCatchedException(e: Throwable, thread: Thread) {
            reported.add(e)
        }
    }
}
