/*
 * Checks the statistics screen and its detail lists by running MainActivity under Robolectric
 * against a MockWebServer. The server answers only /get-att-statistics, with a JSON file from
 * server-data, and gives 404 for every other path. Each test first calls statistics(), which sets
 * up the server, the host and a camera, builds the activity, clicks through from the main screen
 * and waits for the class name. Both tests then read and click the screen through the KioskNodes
 * helpers. The @After hook shuts the server down.
 */
package com.oblenix.faceclass.ui

import android.hardware.camera2.CameraManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.ViewModelProvider
import com.drake.net.NetConfig
import com.oblenix.faceclass.MainActivity
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.viewmodels.AttStatisticsViewModel
import com.oblenix.faceclass.viewmodels.MainViewModel
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics

/** The statistics screen (route 2) from get-att-statistics and its detail (route 3). */
@RunWith(RobolectricTestRunner::class)
class AttStatisticsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and activity
     * controller.
     */
    private val server = MockWebServer()
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * runCatching keeps a failing shutdown from replacing the test's own result.
     */
    @After
    fun stop() { runCatching { server.shutdown() } }

    /** Main screen -> att_login button -> statistics drawn from the stand-in server's answer. */
    private fun statistics(): MainActivity {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/get-att-statistics") MockResponse().setBody(
                    File("server-data/get-att-statistics.json").readText()
                        .replace("http://127.0.0.1:8080/", server.url("/").toString())
                ) else MockResponse().setResponseCode(404)
        }
        // Port 0 lets the OS pick a free port, and server.url reads it back afterwards.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Relative request paths resolve against NetConfig.host, so it must point here before the
        // activity makes its first request.
        NetConfig.host = server.url("/").toString()
        val app = RuntimeEnvironment.getApplication()
        // Camera 0 is registered before setup(), which runs the activity through create, start and
        // resume.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // att_login is the main screen's only clickable without a text
        activity.click(activity.nodes().single { SemanticsActions.OnClick in it.config && it.texts().isEmpty() })
        // The class name comes from the server's answer, which arrives off the main thread, so
        // this polls rather than reading once.
        activity.await("三年级二班")
        return activity
    }

    @Test
    fun statisticsShowTheServersClassTotalRateAndArc() {
        val activity = statistics()
        assertTrue("总人数:2人" in activity.texts())
        assertTrue("75.0%" in activity.texts())
        // A row is a node holding exactly two texts, such as "上午返校" and "1人". They are joined and
        // compared in screen order.
        val rows = activity.nodes().filter { it.texts().size == 2 }.map { it.texts().joinToString("") }
        assertEquals(listOf("上午返校1人", "上午迟到1人", "下午返校1人", "下午迟到0人", "上午缺勤0人", "下午缺勤1人"), rows)
        val model = ViewModelProvider(activity)[AttStatisticsViewModel::class.java]
        assertEquals(90f, model.attendanceDrawArcPercentLiveData.value)
        assertEquals("三年级二班", KeyValueManager.attStatisticsDataBean.className)
        // the camera, released on leaving route 1, stays released when the kiosk resumes on route 2
        controller.pause().resume()
        assertNull(ViewModelProvider(activity)[MainViewModel::class.java].rgbCameraManager.camera)
        // On this screen the same unlabelled clickable leaves the statistics, so the rate label
        // 出勤率 is gone afterwards.
        activity.click(activity.nodes().single { SemanticsActions.OnClick in it.config && it.texts().isEmpty() })
        assertFalse("出勤率" in activity.texts())
    }

    @Test
    fun afternoonChoiceSwitchesTheDetailLists() {
        val activity = statistics()
        // Opening a row shows the detail lists with the morning choice first; 08:12 is a morning
        // entry.
        activity.click(activity.nodes().first { "上午返校" in it.texts() })
        assertTrue("08:12" in activity.texts())
        activity.click("下午")
        val texts = activity.texts()
        assertTrue(texts.toString(), "下午返校(1)" in texts && "13:55" in texts && "李小红" in texts)
        // An afternoon list with zero entries shows 暂无数据 in place of rows.
        assertTrue(texts.toString(), "下午迟到(0)" in texts && "暂无数据" in texts)
        assertFalse("08:12" in texts)
        activity.click("考勤统计")
        assertTrue("出勤率" in activity.texts())
    }
}
