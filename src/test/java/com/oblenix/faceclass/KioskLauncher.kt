package com.oblenix.faceclass

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Looper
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
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/**
 * Not a test: the start command (tools/start.sh) runs this to bring the kiosk up under Robolectric, as
 * the host would, against the stand-in server at kiosk.server (default http://127.0.0.1:8080/), for
 * kiosk.seconds seconds (0: until stopped). Where the JVM draws natively it writes the screen to
 * target/screen-route<N>.png every 5 s.
 */
@RunWith(RobolectricTestRunner::class)
class KioskLauncher {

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
        while (System.currentTimeMillis() < end) {
            main.idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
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
