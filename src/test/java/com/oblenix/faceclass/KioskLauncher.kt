package com.oblenix.faceclass

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.drake.net.NetConfig
import com.oblenix.faceclass.service.MyService
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.other.FlowEventBus
import com.oblenix.faceclass.viewmodels.MainViewModel
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech
import java.awt.image.BufferedImage
import java.io.File
import java.io.OutputStream
import java.time.Duration
import javax.imageio.ImageIO

/**
 * Not a test: the start command (tools/start.sh) runs this to bring the kiosk up under Robolectric, as
 * the host would, against the stand-in server at kiosk.server (default http://127.0.0.1:8080/), for
 * kiosk.seconds seconds (0: until stopped). Where the JVM draws natively it writes the screen to
 * target/screen-route<N>.png every 5 s. As the board's camera it hands the open camera a 640x480 NV21
 * frame every 100 ms; as its speech engine it reports each new TextToSpeech ready and prints what it
 * is given to speak.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KioskLauncher.BoardYuvImage::class])
class KioskLauncher {

    /**
     * The board's JPEG encoder for camera frames (YuvImage.compressToJpeg), which Robolectric's native
     * graphics lack: writes the frame's luma as a grey JPEG (quality fixed by ImageIO).
     */
    @Implements(YuvImage::class)
    class BoardYuvImage {
        @RealObject
        private lateinit var yuv: YuvImage

        @Implementation
        fun compressToJpeg(rect: Rect, quality: Int, stream: OutputStream): Boolean {
            val data = yuv.yuvData
            val img = BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB)
            for (y in 0 until rect.height()) for (x in 0 until rect.width()) {
                val luma = data[(rect.top + y) * yuv.width + rect.left + x].toInt() and 0xFF
                img.setRGB(x, y, luma * 0x010101)
            }
            return ImageIO.write(img, "jpg", stream)
        }
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land-mdpi")
        val app = RuntimeEnvironment.getApplication()
        // The board's one camera
        shadowOf(app.getSystemService(CameraManager::class.java))
            .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        val service = Robolectric.buildService(MyService::class.java, shadowOf(app).nextStartedService)
            .create().get()

        // The user's part: the server and socket addresses typed into the settings screen
        val server = System.getProperty("kiosk.server", "http://127.0.0.1:8080/")
        KeyValueManager.dataUrl = server
        NetConfig.host = server
        KeyValueManager.socketUrl = System.getProperty("kiosk.socket", "http://127.0.0.1:8081/ws")
        service.lifecycleScope.launch { FlowEventBus.post("change_socketUrl", KeyValueManager.socketUrl) }

        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        val native = System.getProperty("robolectric.graphicsMode") == "NATIVE"
        val seconds = System.getProperty("kiosk.seconds", "0").toLong()
        val end = if (seconds > 0) System.currentTimeMillis() + seconds * 1000 else Long.MAX_VALUE
        var shot = 0L
        // A grey left-to-right gradient (Y plane), no colour (UV plane at 128)
        val frame = ByteArray(640 * 480 * 3 / 2) { (if (it < 640 * 480) it % 640 * 255 / 639 else 128).toByte() }
        var fed = 0L
        var tts: TextToSpeech? = null
        var spoken = 0
        while (System.currentTimeMillis() < end) {
            main.idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            // The camera is reopened after a pause: look it up each time
            val camera = model.rgbCameraManager.camera
            if (camera != null && System.currentTimeMillis() - fed >= 100) {
                fed = System.currentTimeMillis()
                shadowOf(camera).invokePreviewCallback(frame)
            }
            // TTSManager.init makes a new engine on every resume: print what the current one was given
            // since the last pass, then report a new one ready
            tts?.let { shadowOf(it).spokenTextList.drop(spoken) }?.forEach { println("[speaker] $it"); spoken++ }
            val last = ShadowTextToSpeech.getLastTextToSpeechInstance()
            if (last != null && last !== tts) {
                tts = last
                spoken = 0
                shadowOf(last).onInitListener.onInit(TextToSpeech.SUCCESS)
            }
            if (native && System.currentTimeMillis() - shot >= 5000) {
                shot = System.currentTimeMillis()
                val decor = activity.window.decorView
                val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                decor.draw(Canvas(bmp))
                File("target/screen-route${model.routerVal.value}.png").outputStream()
                    .use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
