/*
 * Drives a recognised user's message screen through its Compose semantics tree, with MockWebServer
 * answering each request by the last segment of its path. Every request is kept so its body can be
 * checked later. Setup opens the main activity, sets the attending user on MainViewModel, taps the
 * button that then appears and waits for the thread list. Each test then clicks nodes, pumps the
 * main looper and asserts on screen texts, view-model state and the request bodies. The helpers
 * share the activity's RootForTest, so they only work after setup.
 */
package com.oblenix.faceclass.message

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.drake.net.NetConfig
import com.oblenix.faceclass.MainActivity
import com.oblenix.faceclass.data.bean.MsgDataBean
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.other.Constants
import com.oblenix.faceclass.util.record.RecordManager
import com.oblenix.faceclass.ui.find
import com.oblenix.faceclass.ui.texts
import com.oblenix.faceclass.viewmodels.MainViewModel
import com.oblenix.faceclass.viewmodels.MessageViewModel
import java.io.File
import java.net.InetAddress
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The message screen of a recognised user (update_face -> route 4) against MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {
    private val server = MockWebServer()
    /**
     * Holds pairs of last path segment and request, appended on the server's thread; the
     * copy-on-write list lets tests filter it while requests still arrive.
     */
    private val requests = CopyOnWriteArrayList<Pair<String, RecordedRequest>>()
    private lateinit var activity: MainActivity
    private lateinit var vm: MessageViewModel
    /**
     * A getter, so it reads the URL only after the server has started; it is used both inside the
     * mock message list and as the expected playing URL.
     */
    private val voiceUrl get() = server.url("/files/voice-1.mp3").toString()

    @Before
    fun openMessages() {
        // Replies depend only on the last path segment, and unknown names get 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val name = request.requestUrl!!.pathSegments.last()
                requests.add(name to request)
                return when (name) {
                    "get-msg-list" -> MockResponse().setBody("""{"flag":true,"list":[
                        {"sendUserId":"2001","sendUserName":"张爸爸","sendUserPhone":"138","msgList":[
                          {"msgDate":"2024-05-20","textMsg":"爸爸来接你"},{"msgDate":"2024-05-20","voiceUrl":"$voiceUrl"}]},
                        {"sendUserId":"2002","sendUserName":"张妈妈","sendUserPhone":"139","readFlag":true,"msgList":[
                          {"msgDate":"2024-05-19","textMsg":"带作业本"}]}]}""")
                    "voice-1.mp3" -> MockResponse().setBody(Buffer().write(ByteArray(960)))
                    "up-record" -> MockResponse().setBody("""{"flag":true,"data":"${server.url("/uploads/r.mp3")}"}""")
                    "msg-read", "up-msg" -> MockResponse().setBody("""{"flag":true}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // Binding to port 0 lets the system choose a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The host points at the mock server before the user is set, so the list fetch triggered
        // by the tap below lands here.
        NetConfig.host = server.url("/").toString()
        // update_face appears beside att_login, whose image is also described ""
        val buttons = { nodes().filter { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("") } }
        // Keeps the login button's semantics id so the new button can be told apart once both
        // share the empty description.
        val login = buttons().single().id
        // Setting attUser makes the second button appear, and its id 1001 is the userId expected
        // in the request bodies below.
        ViewModelProvider(activity)[MainViewModel::class.java].attUser.value = UserEntity("1001", "张三")
        waitFor { buttons().size == 2 }
        click(buttons().first { it.id != login })
        vm = ViewModelProvider(activity)[MessageViewModel::class.java]
        waitFor { "张爸爸\n138" in texts() }
    }

    @After
    fun stop() { runCatching { server.shutdown() } }

    @Test
    fun threadsShownFirstSelectedAndMarkedReadOnce() {
        assertTrue("张妈妈\n139" in texts())
        // The form body of the list request carries only the attending user's id.
        assertEquals("userId=1001", reqs("get-msg-list")[0].body.readUtf8())
        // The parsed threads are cached under the user id, two of them from the mock answer.
        assertEquals(2, KeyValueManager.getList<List<MsgDataBean>>("1001")!!.size)
        // The first thread opens on its own and sends msg-read; the second thread's text stays
        // hidden.
        waitFor { "爸爸来接你" in texts() && requests.any { it.first == "msg-read" } }
        assertFalse("带作业本" in texts())
        assertEquals("userId=1001&sendUserId=2001", reqs("msg-read")[0].body.readUtf8())
        // drawn as a device draws it: the voice message's animation draws its layers
        val decor = activity.window.decorView
        // Draws the window once so that the drawing code runs; the bitmap itself is not checked.
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        click(nodes().first { "张妈妈\n139" in it.texts() })
        waitFor { "带作业本" in texts() }
        // a new tip redraws the whole screen: the threads are not loaded again, the choice stays
        ViewModelProvider(activity)[MainViewModel::class.java].msgTipsStr.value = "tip"
        idle()
        assertTrue("带作业本" in texts())
        assertEquals(1, reqs("get-msg-list").size)
        click(nodes().first { "张爸爸\n138" in it.texts() })
        waitFor { "爸爸来接你" in texts() }
        // Leaves time for a late call. The count stays at one because 2002 arrives with readFlag
        // true and 2001 was marked when it first opened.
        Thread.sleep(300)
        assertEquals(1, reqs("msg-read").size)
    }

    @Test
    fun secondTapOnPlayingVoiceStopsIt() {
        // Registers a 60000 ms duration for the local path of the downloaded voice file, so that
        // playback shows 60s.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(Constants.getRecordPath(voiceUrl)), ShadowMediaPlayer.MediaInfo(60000, 0)
        )
        // The voice bubble reads as an empty text before its duration is known and as 60s after,
        // so either one matches.
        val voice = { nodes().first { it.texts() == listOf("") || it.texts() == listOf("60s") } }
        // frames only as idle() moves the clock: the endless animation of a playing voice would run it on to standby
        ShadowChoreographer.setPaused(true)
        click(voice())
        // While a voice plays, msgVoicePlayUrl holds its URL.
        waitFor { vm.msgVoicePlayUrl.value == voiceUrl && "60s" in texts() }
        click(voice())
        waitFor { vm.msgVoicePlayUrl.value == "" }
    }

    @Test
    fun emptyTextSendsNothingAndTextIsPostedAndShown() {
        val send = { click(nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("发送") }) }
        send()
        // An empty field only raises a toast, whose text is read from the toast's TextView.
        assertEquals("不可发送空消息", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text)
        val field = nodes().first { SemanticsProperties.EditableText in it.config }
        // Types by invoking the field's SetText action directly.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("你好"))
        idle()
        send()
        waitFor { "你好" in texts() && "我" in texts() }
        assertTrue(LocalDate.now().toString() in texts())
        assertEquals("", nodes().first { SemanticsProperties.EditableText in it.config }
            .config[SemanticsProperties.EditableText].text)
        val posted = reqs("up-msg")
        assertEquals(1, posted.size)
        // The body is a JSON array holding one message from the attending user to the selected
        // sender.
        assertEquals("""[{"sendUserId":"1001","receiveUserId":"2001","textMsg":"你好"}]""", posted[0].body.readUtf8())
    }

    @Test
    fun finishedRecordingIsUploadedAndShownCancelledOneLeavesNoFile() {
        // Granted up front, so that the record button opens the panel.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val record = { click(nodes().first { it.texts() == listOf("录音") }); waitFor { vm.voiceMsgShowFlag.value == true } }
        // the panel's cancel and finish buttons are its only clickables without a label
        val panel = {
            nodes().filter {
                it.texts().isEmpty() && SemanticsProperties.ContentDescription !in it.config &&
                    SemanticsProperties.EditableText !in it.config
            }
        }
        record()
        Thread.sleep(100) // the recorder writes in real time
        // Moves the looper clock 2.1 s, so the timer ticks twice and the time reads 00:02 with a
        // trailing space.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals("00:02 ", vm.voiceTime.value)
        // Read before finishing, because the next recording gets its own path.
        val finished = File(RecordManager.filePathName)
        // Index 1 is the finish button and index 0 is cancel, by their order in the tree.
        click(panel()[1])
        // After the upload, the last list item holds the URL from the mock up-record answer.
        waitFor { vm.msgListLiveData.value!!.last().voiceUrl == server.url("/uploads/r.mp3").toString() }
        assertTrue(vm.msgListLiveData.value!!.last().sendByStudentFlag)
        assertTrue(finished.length() > 0)
        val upload = reqs("up-record").single()
        val type = upload.getHeader("Content-Type")!!
        assertTrue(type.startsWith("multipart/form-data"))
        // Splits the multipart body on the boundary from Content-Type; a part's value follows the
        // blank line after its headers.
        val parts = upload.body.readUtf8().split("--" + type.substringAfter("boundary="))
        val part = { name: String -> parts.first { "name=\"$name\"" in it } }
        assertEquals("1001", part("sendUserId").substringAfter("\r\n\r\n").trim())
        assertEquals("2001", part("receiveUserId").substringAfter("\r\n\r\n").trim())
        assertTrue("filename=\"${finished.name}\"" in part("file"))

        record()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("00:01 ", vm.voiceTime.value)
        val cancelled = File(RecordManager.filePathName)
        // Cancelling deletes the partial file and hides the panel without uploading, so up-record
        // stays at one.
        click(panel()[0])
        idle()
        assertFalse(cancelled.exists())
        assertEquals(false, vm.voiceMsgShowFlag.value)
        assertEquals(1, reqs("up-record").size)
    }

    private fun reqs(name: String) = requests.filter { it.first == name }.map { it.second }

    /** One frame, then a layout (nothing draws the screen here), so the lazy list composes its items. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun idle() {
        // The 16 ms step lets one frame run; the last idle runs whatever the layout posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        root()?.measureAndLayoutForTest()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls for up to 10 s of wall time, pumping the UI before each check, and on timeout fails
     * with the current screen texts.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (what()) return
            assertTrue("timed out; screen: ${texts()}", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun root() = activity.window.decorView.find(RootForTest::class.java)

    /** Clickable nodes, merged with their content. */
    private fun nodes() = root()!!.semanticsOwner.getAllSemanticsNodes(true)
        .filter { SemanticsActions.OnClick in it.config }

    /**
     * Returns the texts of every node, not only clickable ones, in tree order.
     */
    private fun texts() = root()!!.semanticsOwner.getAllSemanticsNodes(true)
        .flatMap { it.texts() }

    /**
     * Runs the click action directly, then idles so the result composes.
     */
    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }
}
