/*
 * Drives MainActivity under Robolectric through card swipes, camera frames and speech, and checks
 * what it stores, shows and says. Each test starts with launch, which builds the activity, waits
 * until its card reader has opened the serial directory and reports the speech engine ready. Cards
 * are bytes appended to the ttyS6 file in a temporary directory that start publishes as
 * smdt.uart.dir. Results come from MainViewModel's live values, from tb_attendance through raw SQL
 * and from the speech shadow. waitFor drains the main looper between checks because the reader
 * works on its own thread.
 */
package com.oblenix.faceclass

import android.hardware.camera2.CameraManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.oblenix.faceclass.data.bean.ConfigBean
import com.oblenix.faceclass.data.room.CustomDatabase
import com.oblenix.faceclass.data.room.entity.CardEntity
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.other.Constants
import com.oblenix.faceclass.viewmodels.MainViewModel
import com.oblenix.util.tts.TTSManager
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Card attendance, standby and speech, as MainActivity joins them: frames written to the reader
 * stand-in's serial file, the camera shadow's preview frames, ShadowTextToSpeech.
 */
@RunWith(RobolectricTestRunner::class)
class CardAttendanceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db = CustomDatabase.getInstance(app)
    /**
     * JUnit builds one instance per test method, so each test gets a new directory, which leave
     * deletes.
     */
    private val uartDir = Files.createTempDirectory("uart").toFile()
    /**
     * Only launch sets this, and leave reads it, so a test that skips launch fails in leave on an
     * uninitialised property.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var vm: MainViewModel

    /**
     * Runs before launch, so the property is already set when the activity opens its reader. It
     * also gives the camera2 service shadow one camera, with id "0".
     */
    @Before
    fun start() {
        System.setProperty("smdt.uart.dir", uartDir.path)
        shadowOf(app.getSystemService(CameraManager::class.java))
            .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    }

    @After
    fun leave() {
        controller.pause().stop() // never destroy: MainActivity.onDestroy exits the JVM
        uartDir.deleteRecursively()
    }

    private fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // With the activity as owner, the provider returns the MainViewModel instance the activity
        // itself uses.
        vm = ViewModelProvider(controller.get())[MainViewModel::class.java]
        shadowOf(Looper.getMainLooper()).idle() // the main screen is drawn
        // the reader is opened on its own thread; the engine reports ready as a device would
        waitFor { ShadowLog.getLogsForTag("SmdtManagerNew").any { uartDir.path in it.msg } }
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    /**
     * Looked up on every call because a resume can create a new engine, as the last test shows.
     */
    private fun tts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /**
     * Each Int is cut to its low byte, so 0xA1 is written as the byte -95, which has the same
     * bits. Appending keeps earlier frames in the file.
     */
    private fun swipe(vararg b: Int) = File(uartDir, "ttyS6").appendBytes(ByteArray(b.size) { b[it].toByte() })

    /**
     * Fails after 5000 ms of wall time. Between checks, the main looper runs its due tasks and the
     * thread sleeps 20 ms.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle() // what the other threads posted before cond held
    }

    /**
     * Blocks on Dispatchers.IO. Each row becomes userName, cardNo and picUrl in that order, and
     * the destructuring in the first test relies on that order.
     */
    private fun records(userId: String): List<Array<String>> = runBlocking(Dispatchers.IO) {
        db.openHelper.readableDatabase.query(
            "SELECT userName, cardNo, picUrl FROM tb_attendance WHERE userId = ?", arrayOf(userId)
        ).use { c -> List(c.count) { c.moveToPosition(it); Array(3) { i -> c.getString(i) } } }
    }

    @Test
    fun knownCardSpeaksShowsSavesPhotoAndOneRecordPerMinute() {
        runBlocking(Dispatchers.IO) {
            db.userDao().insert(UserEntity("card-u1", "张三"))
            db.cardDao().insertAll(listOf(CardEntity("0001193046", "card-u1")))
        }
        launch()
        // 640 * 480 * 3 / 2 = 460800 zero bytes, the NV21 size of a 640 by 480 frame. It is fed
        // before the swipe so that a frame exists for the attendance photo.
        shadowOf(vm.rgbCameraManager.camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
        swipe(0x02, 0x0A, 0x00, 0x12, 0x34, 0x56, 0x03) // 0x00123456 = 1193046

        // The checks below wait for both the record and a memory cache value stored under card-u1.
        waitFor { records("card-u1").isNotEmpty() && CacheMemoryStaticUtils.get<String>("card-u1") != null }
        assertEquals("张三,您好", tts().lastSpokenText)
        assertEquals("card-u1", vm.attUser.value?.userId)
        val (name, cardNo, picName) = records("card-u1").single()
        assertEquals("张三" to "0001193046", name to cardNo)
        val pic = File(Constants.getAttPicDirPath(), picName)
        waitFor { pic.length() > 0 && vm.cameraPicImageBitmap.value != null }
        // FF D8 is the JPEG start-of-image marker.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), pic.readBytes().take(2)) // a JPEG

        swipe(0x02, 0x0A, 0x00, 0x12, 0x34, 0x56, 0x03) // again within 60 s: greeted, not recorded
        // The test waits for the second greeting first; the extra 300 ms give a second insert, if
        // any, time to land before the count.
        waitFor { tts().spokenTextList.size == 2 }
        Thread.sleep(300)
        assertEquals(1, records("card-u1").size)
    }

    /**
     * 0x00A1B2C3 is 10597059, zero-padded to "0010597059". An unknown card shows as a user with an
     * empty id and the card number in the name slot.
     */
    @Test
    fun unknownCardIsRefusedWithItsNumberAndShortFramesAreIgnored() {
        launch()
        swipe(0x02, 0x00, 0xA1, 0xB2, 0xC3) // 10 hex digits: too short, ignored
        // The pause lets the short frame be read on its own before the full frame arrives.
        Thread.sleep(200)
        swipe(0x02, 0x0A, 0x00, 0xA1, 0xB2, 0xC3, 0x03)
        waitFor { vm.attUser.value != null }
        assertEquals(UserEntity("", "0010597059"), vm.attUser.value)
        assertEquals(listOf("该卡未授权"), tts().spokenTextList)
    }

    @Test
    fun standbyComesAfterTheCountdownWithTheCarouselAndACardLeavesIt() {
        KeyValueManager.config = ConfigBean(carouselList = listOf("/none/a.jpg", "/none/b.jpg"), carouselTime = 1)
        launch()
        swipe(0x02, 0x0A, 0x00, 0x00, 0x00, 0x07, 0x03)
        waitFor { vm.attUser.value != null }
        // Route 3 is set so the test can see standby send it back to 1.
        vm.routerVal.value = 3
        val main = shadowOf(Looper.getMainLooper())
        // idleFor advances Robolectric's looper clock, so the 5 s plus 30 s, 35 s in all after the
        // swipe, pass without real waiting.
        main.idleFor(Duration.ofSeconds(5))
        assertEquals(null to false, vm.attUser.value to vm.standFlag.value) // result cleared after 5 s
        main.idleFor(Duration.ofSeconds(30))
        assertEquals(true to 1, vm.standFlag.value to vm.routerVal.value) // standby, main route
        waitFor { vm.standPicUrl.value == "/none/b.jpg" } // the carousel turns, a second each
        swipe(0x02, 0x0A, 0x00, 0x00, 0x00, 0x07, 0x03)
        waitFor { vm.standFlag.value == false }
    }

    @Test
    fun speechEngineFollowsResumeAndPauseAndSpeaksTheNewestText() {
        launch()
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        TTSManager.speak("一")
        TTSManager.speak("二")
        // QUEUE_FLUSH on the newest call means "一" was dropped rather than queued.
        assertEquals("二" to TextToSpeech.QUEUE_FLUSH, tts().lastSpokenText to tts().queueMode)
        controller.pause()
        assertTrue(shadowOf(engine).isShutdown)
        controller.resume()
        // Pausing shut the old engine down, and resuming created a new instance, which is checked
        // by identity.
        assertNotSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
    }
}
