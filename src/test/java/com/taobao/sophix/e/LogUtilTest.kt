/*
 * Sets levels and switches on the log utility, clears ShadowLog, and asserts on the Sophix.-tagged
 * lines it captured, their type, tag and message.
 */
package com.taobao.sophix.e

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The log utility's level filter and its "Sophix."-prefixed key: value lines. */
@RunWith(RobolectricTestRunner::class)
class LogUtilTest {

    /**
     * Only tags starting with "Sophix." count, so other lines Robolectric captures are ignored.
     */
    private fun lines() = ShadowLog.getLogs().filter { it.tag.startsWith("Sophix.") }

    @Test
    fun levelFilterAndKeyValueFormat() {
        e.a(e.a.W)
        // Clearing after the level change keeps earlier lines out of the counts.
        ShadowLog.clear()
        assertEquals(0, e.c("T", "info dropped"))
        e.e("T", "boom", "k", 1, "v", null, "odd")
        assertEquals(1, lines().size)
        assertEquals(Log.ERROR, lines()[0].type)
        assertEquals("Sophix.T", lines()[0].tag)
        assertEquals(" boom k: 1 v:  odd", lines()[0].msg)

        e.a(e.a.V)
        e.a(false)
        ShadowLog.clear()
        e.a("T", "off")
        assertEquals(0, lines().size)
        e.a(true)
        e.a("", null)
        assertEquals(Log.VERBOSE, ShadowLog.getLogs().last().type)
        assertEquals("", ShadowLog.getLogs().last().msg)
        e.a(e.a.I)
    }
}
