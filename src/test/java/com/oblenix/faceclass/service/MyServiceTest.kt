/*
 * Runs MyService against one MockWebServer that serves both its HTTP endpoints and its WebSocket.
 * Socket frames sent by the device go into fromDevice and HTTP requests into requests. Each path
 * answers with the next body queued in answers, or with flag false. Setup points the host, the
 * socket URL and the config at the server, empties Room, creates the service and waits for its
 * declare frame, so each test starts with the socket open. task sends a to_device command and
 * returns the data of the matching reply.
 */
package com.oblenix.faceclass.service

import android.media.AudioManager
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.VolumeUtils
import com.drake.net.NetConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.oblenix.faceclass.data.bean.ConfigBean
import com.oblenix.faceclass.data.room.CustomDatabase
import com.oblenix.faceclass.data.room.entity.AttendanceEntity
import com.oblenix.faceclass.data.room.entity.CardEntity
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.other.Constants
import com.oblenix.faceclass.util.other.FlowEventBus
import java.io.File
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog

/** MyService as the app creates it, against MockWebServer (HTTP and its WebSocket). */
@RunWith(RobolectricTestRunner::class)
class MyServiceTest {

    private val server = MockWebServer()
    /**
     * Text frames from the device, in arrival order; the message helper consumes them.
     */
    private val fromDevice = LinkedBlockingQueue<String>()
    private val requests = LinkedBlockingQueue<RecordedRequest>()
    /**
     * Bodies to answer per path, each used once and in order.
     */
    private val answers = ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>()
    /**
     * The server side of the socket, set on open; it is volatile because the server thread writes
     * it and the test thread reads it.
     */
    @Volatile private var socket: WebSocket? = null
    private lateinit var controller: ServiceController<MyService>
    private lateinit var service: MyService
    private lateinit var declare: JsonObject

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Requests to /ws become a WebSocket and are not recorded; on closing, the server
                // echoes the close code back.
                if (request.path!!.startsWith("/ws")) return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) { socket = webSocket }
                    override fun onMessage(webSocket: WebSocket, text: String) { fromDevice.add(text) }
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, null) }
                })
                requests.add(request)
                // A path with no queued body left answers flag false.
                return MockResponse().setBody(answers[request.path]?.poll() ?: """{"flag":false}""")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        NetConfig.host = server.url("/").toString()
        KeyValueManager.socketUrl = server.url("/ws").toString()
        // Volume 80 is the value that volumePercentMapsToSteps expects to be applied.
        KeyValueManager.config = ConfigBean(volume = 80, dataUrl = NetConfig.host)
        // Runs on IO because Room rejects clearAllTables on the main thread.
        runBlocking(Dispatchers.IO) { CustomDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }
        controller = Robolectric.buildService(MyService::class.java).create()
        service = controller.get()
        // Waiting for declare here means the socket is open before any test sends on it.
        declare = message { it.get("cmd").asString == "declare" }
    }

    @After
    fun tearDown() {
        controller.destroy()
        service.webSocket?.closeBlocking()
        runCatching { server.shutdown() }
    }

    /**
     * Fails after secs seconds of wall time; each pass idles the main looper so posted work runs
     * before ok is checked again.
     */
    private fun waitFor(what: String, secs: Int = 5, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + secs * 1000
        while (!ok()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun message(match: (JsonObject) -> Boolean): JsonObject {
        var found: JsonObject? = null
        waitFor("a socket message") {
            // Checks one frame per pass, and a frame that does not match is dropped for good.
            fromDevice.poll()?.let { JsonParser.parseString(it).asJsonObject }?.takeIf(match)?.also { found = it } != null
        }
        return found!!
    }

    private fun request(path: String, secs: Int): RecordedRequest {
        var found: RecordedRequest? = null
        // Works like message: requests to other paths are dropped while it searches.
        waitFor(path, secs) { requests.poll()?.takeIf { it.path == path }?.also { found = it } != null }
        return found!!
    }

    /** Pushes a task as the server does and returns the data of the device's Ret reply. */
    private fun task(data: String): JsonObject {
        // Wraps data in the server's routing envelope, from admin to the device.
        socket!!.send("""{"cmd":"to_device","from":"admin","to":"device","data":$data}""")
        val reply = message { it.get("cmd").asString == "to_client" }
        assertEquals(KeyValueManager.deviceId, reply.get("from").asString)
        assertEquals("admin", reply.get("to").asString)
        return reply.getAsJsonObject("data")
    }

    /**
     * Runs Room calls on IO and blocks the test thread until they return.
     */
    private fun <T> db(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun declaresOnConnectAndPongUpdatesHeartbeat() {
        val id = KeyValueManager.deviceId
        assertEquals(id, declare.get("sn").asString)
        assertTrue(declare.has("version_code") && declare.has("version_name") && declare.has("timestamp"))
        // The first recorded request is the socket upgrade, which carries the device id as a query
        // parameter.
        assertEquals("/ws?deviceId=$id", server.takeRequest().path)

        var heard = false
        // Subscribes before the pong is sent, so the event cannot be missed.
        service.lifecycleScope.launch { FlowEventBus.getFlow<String>("heart_time").first(); heard = true }
        // Zeroed, so that a recent value can only come from the pong.
        service.webSocket!!.timestamp = 0
        socket!!.send("""{"cmd":"pong"}""")
        waitFor("heart_time") { heard }
        // The timestamp is in seconds, and any value within the last 5 s passes.
        assertTrue(service.webSocket!!.timestamp > System.currentTimeMillis() / 1000 - 5)
    }

    @Test
    fun userAndCardTasksChangeRoomAndReply() {
        val repo = service.serviceDataRepository
        var ret = task("""{"cmd":"addUser","userId":"u1","name":"Ann","faceUrl":""}""")
        assertEquals("addUserRet", ret.get("cmd").asString)
        assertEquals(0, ret.get("code").asInt)
        // Code 0 means success; the row is saved asynchronously, so the test polls for it.
        waitFor("user saved") { db { repo.findAllUserList() }.map { it.userId } == listOf("u1") }

        ret = task("""{"cmd":"addCard","cardNo":"0012345678","userId":"u1"}""")
        assertEquals("addCardRet", ret.get("cmd").asString)
        waitFor("card saved") { db { repo.findCardListByUser("u1") } == listOf("0012345678") }

        // Deleting the user also removes its cards.
        ret = task("""{"cmd":"delUser","user_id":"u1"}""")
        assertEquals(0, ret.get("code").asInt)
        waitFor("user and card deleted") {
            db { repo.findAllUserList().isEmpty() && repo.findCardListByUser("u1").isEmpty() }
        }

        // With no user_id, the reply keeps its cmd but carries code 1.
        ret = task("""{"cmd":"delUser"}""")
        assertEquals("delUserRet", ret.get("cmd").asString)
        assertEquals(1, ret.get("code").asInt)
    }

    @Test
    fun upgradeWithoutUrlFailsAndMsgTipsAreStored() {
        // With no download URL, the upgrade reports code 1.
        val ret = task("""{"cmd":"upgradeApp"}""")
        assertEquals("upgradeAppRet", ret.get("cmd").asString)
        assertEquals(1, ret.get("code").asInt)

        assertEquals("upMsgTipsRet", task("""{"cmd":"upMsgTips","msg_tips":"sports day"}""").get("cmd").asString)
        assertEquals("sports day", KeyValueManager.msgStr)
    }

    @Test
    fun aFailedDeviceDataUploadIsCaughtByTheService() {
        // A non-JSON body makes the upload fail while its answer is parsed.
        answers["/up-device-data"] = ConcurrentLinkedQueue(listOf("not json"))
        assertEquals("upDeviceDataRet", task("""{"cmd":"upDeviceData"}""").get("cmd").asString)
        request("/up-device-data", 5)
        // Either log line counts as handled, but the next assertion requires that only the
        // upload's own error log appears.
        val failures = { ShadowLog.getLogs().filter { "全局异常拦截" in it.msg || "上传机器全部数据用户列表===异常错误信息" in it.msg } }
        waitFor("the failure handled") { failures().isNotEmpty() }
        assertFalse(failures().any { "全局异常拦截" in it.msg })
    }

    @Test
    fun allDataReplacesUsersAndCards() {
        val repo = service.serviceDataRepository
        // Old rows that the full sync must remove.
        db { repo.saveUserList(listOf(UserEntity("old", "Old"))); repo.saveCardList(listOf(CardEntity("c0", "old"))) }
        // The mock full data holds a new config name and two users: u1 with two cards and u2 with
        // a null cardList.
        answers["/all-data"] = ConcurrentLinkedQueue(listOf("""{"flag":true,"data":{
            "config":{"name":"Class 2","dataUrl":"${NetConfig.host}","volume":80,"activeCode":""},
            "userList":[{"userId":"u1","name":"Ann","faceUrl":"","cardList":["c1","c2"]},{"userId":"u2","name":"Bob","faceUrl":"","cardList":null}]}}"""))
        service.getAllData()
        waitFor("users and cards replaced") {
            db { repo.findAllUserList().map { it.userId }.toSet() == setOf("u1", "u2") && repo.findCardListByUser("u1").sorted() == listOf("c1", "c2") }
        }
        // The old user's card is gone, so cards are replaced rather than merged.
        assertTrue(db { repo.findCardListByUser("old") }.isEmpty())
        assertEquals("Class 2", KeyValueManager.config.name)
    }

    @Test
    fun attendanceIsDeletedOnlyAfterFlagTrue() {
        val dao = CustomDatabase.getInstance(RuntimeEnvironment.getApplication()).attendanceDao()
        db { dao.insert(AttendanceEntity(userId = "u1", userName = "Ann", cardNo = "c1")) }
        // The first upload gets flag false and the second gets flag true.
        answers["/up-att"] = ConcurrentLinkedQueue(listOf("""{"flag":false}""", """{"flag":true}"""))
        // Waits up to 15 s for the scheduled upload, whose body carries the stored record.
        assertTrue(request("/up-att", 15).body.readUtf8().contains("\"userId\":\"u1\""))
        // The record is still queued after flag false, so the next pass sends it again.
        request("/up-att", 15)
        // The record leaves the upload list only after the flag true answer.
        waitFor("record deleted") { db { dao.findUpAttList() }.isEmpty() }
    }

    @Test
    fun pictureIsUploadedAndDeletedOnceUrlReturns() {
        // Empties the picture directory, so only this test's file is present.
        FileUtils.deleteAllInDir(Constants.getAttPicDirPath())
        val dao = CustomDatabase.getInstance(RuntimeEnvironment.getApplication()).attendanceDao()
        db { dao.insert(AttendanceEntity(userId = "u1", userName = "Ann", picUrl = "p1.jpg")) }
        // The file is named after the record's picUrl.
        val pic = File(Constants.createAttPicPath("p1.jpg")).apply { writeText("jpg") }
        answers["/up-pic"] = ConcurrentLinkedQueue(listOf("""{"flag":true,"data":"${server.url("/uploads/p1.jpg")}"}"""))
        val body = request("/up-pic", 15).body.readUtf8()
        // Sent as the multipart part file, with its file name.
        assertTrue(body.contains("name=\"file\"; filename=\"p1.jpg\""))
        waitFor("file deleted") { !pic.exists() }
        // the record that named the picture now holds its URL
        assertEquals(server.url("/uploads/p1.jpg").toString(), db { dao.findUpAttList() }.single().picUrl)
    }

    @Test
    fun volumePercentMapsToSteps() {
        // 80 percent of 15 steps gives 12, the level set from config volume 80.
        assertEquals(15, VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC))
        assertEquals(12, VolumeUtils.getVolume(AudioManager.STREAM_MUSIC))
    }
}
