/*
 * Checks the face side of the app while the licence is refused. It covers init with an empty and a
 * non-empty activation code, the engine config, MyService's face timer and the attendance saved
 * for a recognised face token. Without a handler, addFace fails with 人脸未激活, which is the reason
 * the timer test expects for every user. The tests share the database, KeyValueManager values and
 * the FacePassManager object, so each one sets or clears what it later reads.
 */
package com.oblenix.faceclass

import android.os.Looper
import com.oblenix.faceclass.data.room.CustomDatabase
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.service.MyService
import com.oblenix.faceclass.data.bean.FailFaceUserDataBean
import com.oblenix.faceclass.util.cache.FaceTokenManager
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.face.FacePassManager
import com.oblenix.faceclass.util.other.Constants
import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import mcv.facepass.types.FacePassConfig
import mcv.facepass.types.FacePassModel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Activation behind the licence stand-in (which always refuses), face library sync and face
 * attendance behind it.
 */
@RunWith(RobolectricTestRunner::class)
class FaceEngineTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * All captured log entries, or only those whose tag equals tag when one is given.
     */
    private fun logs(tag: String? = null) = ShadowLog.getLogs().filter { tag == null || it.tag == tag }

    @Test
    fun emptyCodeStopsBeforeTheLicenceAndACodeIsRefused() {
        KeyValueManager.activeCode = ""
        // Clearing first means the AuthApi check sees only what this init wrote.
        ShadowLog.clear()
        FacePassManager.init(app)
        // init catches every Throwable, so a refusal shows only as initSus staying false and as a
        // log line.
        assertFalse(FacePassManager.initSus)
        assertTrue(logs("AuthApi").isEmpty())

        // A non-empty code reaches the licence check, which refuses it and logs the error code.
        KeyValueManager.activeCode = "\"{\"\"serial\"\":\"\"S-1\"\",\"\"key\"\":\"\"K-1\"\"}\""
        FacePassManager.init(app)
        assertFalse(FacePassManager.initSus)
        assertTrue(logs().any { "授权失败" in it.msg && "513AUTHACTIVE_ERROR" in it.msg })
    }

    @Test
    fun aGaLivenessConfigWithoutItsModelIsInvalid() {
        // the engine's config as FacePassManager builds it
        val config = FacePassConfig().apply {
            // These lines repeat FacePassManager.createConfig, so this copy has to follow any
            // change there.
            livenessEnabled = false
            poseBlurModel = FacePassModel.initModel(app.assets, "pose_blur.bin")
            searchModel = FacePassModel.initModel(app.assets, "search.bin")
            detectModel = FacePassModel.initModel(app.assets, "detect.bin")
            detectRectModel = FacePassModel.initModel(app.assets, "detect_rect.bin")
            landmarkModel = FacePassModel.initModel(app.assets, "landmark.bin")
            fileRootPath = app.filesDir.absolutePath
        }
        assertFalse(config.isInvalidParams())
        // Switching GA liveness on without setting a model for it makes the same config invalid.
        config.rgbIrGaLivenessEnabled = true
        assertTrue(config.isInvalidParams())
    }

    @Test
    fun faceTimerDownloadsTheImagesAndRecordsTheRefusals() {
        // MyService.faceTimer as the service starts it: its first pass comes 30 s after start
        val image = byteArrayOf(1, 2, 3, 4)
        // Two queued responses, one per user, each carrying the four image bytes.
        val server = MockWebServer().apply { repeat(2) { enqueue(MockResponse().setBody(Buffer().write(image))) } }
        // Port 0 lets the system pick any free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val url = server.url("/face/f5.jpg").toString()
        val url6 = server.url("/face/f6.jpg").toString()
        runBlocking(Dispatchers.IO) {
            // Clearing all tables leaves these two users as the only face URLs for the timer to
            // fetch.
            db.clearAllTables()
            db.userDao().insertAll(listOf(UserEntity("face-u5", "王五", url), UserEntity("face-u6", "赵六", url6)))
        }
        // Reset so the wait below ends only on failures from this run.
        KeyValueManager.faceFailList = emptyList()
        val controller = Robolectric.buildService(MyService::class.java).create()
        try {
            // Real time, up to 45 s polled every 500 ms, since the timer's first pass comes 30 s
            // after the service starts.
            val end = System.currentTimeMillis() + 45000
            while (KeyValueManager.faceFailList.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(500)
            assertEquals(
                setOf(FailFaceUserDataBean("face-u5", url, "人脸未激活"), FailFaceUserDataBean("face-u6", url6, "人脸未激活")),
                KeyValueManager.faceFailList.toSet()
            )
            // The request order is not fixed, so the paths are compared as a set.
            assertEquals(setOf("/face/f5.jpg", "/face/f6.jpg"), setOf(server.takeRequest().path, server.takeRequest().path))
            assertArrayEquals(image, File(Constants.getFacePath(url)).readBytes())
        } finally {
            controller.destroy()
            // runCatching keeps a shutdown error from hiding an assertion failure.
            runCatching { server.shutdown() }
        }
    }

    @Test
    fun aRecognisedTokenSavesItsUsersRecordAndAnUnknownOneNone() {
        val uartDir = Files.createTempDirectory("uart").toFile()
        System.setProperty("smdt.uart.dir", uartDir.path)
        runBlocking(Dispatchers.IO) {
            db.userDao().insertAll(listOf(UserEntity("face-u1", "李四", "http://127.0.0.1/f1.jpg"), UserEntity("face-u0", "无脸")))
        }
        // Later rows are counted only above this id, so records left by other tests are ignored.
        // IFNULL gives 0 for an empty table.
        val before = query("SELECT IFNULL(MAX(id), 0) FROM tb_attendance").single()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            FaceTokenManager.put("token-1", "http://127.0.0.1/f1.jpg")
            FacePassManager.faceTokenData.postValue("token-unknown") // as the engine posts from the camera
            // postValue keeps only the newest pending value, so idling here delivers token-unknown
            // before token-1 can replace it.
            shadowOf(Looper.getMainLooper()).idle()
            FacePassManager.faceTokenData.postValue("token-1")
            val end = System.currentTimeMillis() + 5000
            while (query(NEW_USERS, before).isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // 200 ms more gives any record from the unknown token time to appear before the check.
            Thread.sleep(200)
            // DISTINCT folds repeated rows of one user, so this proves that only face-u1 was
            // recorded.
            assertEquals(listOf("face-u1 李四"), query(NEW_USERS, before))
        } finally {
            controller.pause().stop() // never destroy: MainActivity.onDestroy exits the JVM
            uartDir.deleteRecursively()
        }
    }

    /**
     * Declared after the tests, but initialised when the instance is built, before any test runs.
     */
    private val db = CustomDatabase.getInstance(app)

    /**
     * Returns the first column of each row as a string; args bind to the ? marks in order.
     */
    private fun query(sql: String, vararg args: String): List<String> = runBlocking(Dispatchers.IO) {
        db.openHelper.readableDatabase.query(sql, args).use { c ->
            List(c.count) { c.moveToPosition(it); c.getString(0) }
        }
    }

    private companion object {
        /**
         * One "userId userName" line per user, taken from records whose id is above the bound
         * value.
         */
        const val NEW_USERS = "SELECT DISTINCT userId || ' ' || userName FROM tb_attendance WHERE id > ?"
    }
}
