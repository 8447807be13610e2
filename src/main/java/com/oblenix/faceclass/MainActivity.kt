/*
 * Hosts the kiosk's Compose screen and connects its hardware inputs (RGB camera, face recognition
 * engine and UART card reader) to MainViewModel's attendance calls. onCreate starts the background
 * service, starts the face engine off the main thread, opens the card reader on its own thread and
 * registers a routerVal observer. That observer opens the camera only while the MAIN_VIEW route is
 * shown and releases it otherwise. Event-bus subscriptions refresh the heartbeat time and message
 * text, touches restart the standby job, and onDestroy releases each device before exiting the
 * app.
 */
package com.oblenix.faceclass

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.service.MyService
import com.oblenix.faceclass.ui.navigation.NavigationHostValue
import com.oblenix.faceclass.util.face.FacePassManager
import com.oblenix.faceclass.util.other.FlowEventBus
import com.oblenix.faceclass.util.other.LifecycleObserverManager
import com.oblenix.faceclass.util.other.SmdtManager
import com.oblenix.faceclass.viewmodels.MainViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.TimeUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlin.random.Random
import timber.log.Timber

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Created lazily on first access and scoped to this activity; every callback below reads or
     * writes its routerVal, standFlag and rgbCameraManager.
     */
    private val mainViewModel by viewModels<MainViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            KioskScreen()
        }
        startService(Intent(this, MyService::class.java))
        initFace()
        initCard()
        initLifecycle()
        // The heartbeat payload is ignored; postValue is used so the current time string can be
        // set from a non-main thread.
        lifecycleScope.launch {
            FlowEventBus.subscribe<String>(lifecycle, FlowEventBus.heart_time) {
                mainViewModel.lastHearTime.postValue(TimeUtils.getNowString())
            }
        }
        lifecycleScope.launch {
            FlowEventBus.subscribe<String>(lifecycle, FlowEventBus.msg_action) {
                mainViewModel.upMsgStr()
            }
        }
    }

    override fun onPause() {
        // Releasing before super.onPause pairs with onResume, so the camera is never held while
        // the activity is in the background.
        mainViewModel.rgbCameraManager.release()
        super.onPause()
    }

    override fun onResume() {
        // The camera is opened before super.onResume on route 1 only, as the routerVal observer
        // does, and released in onPause, so it is held only while the activity is in the foreground.
        if (mainViewModel.routerVal.value == NavigationHostValue.MAIN_VIEW) initCamera()
        super.onResume()
    }

    /**
     * 初始化生命周期事件
     */
    private fun initLifecycle() {
        lifecycle.addObserver(LifecycleObserverManager())
        // LiveData delivers the current route once the activity is started, then each change;
        // leaving MAIN_VIEW releases the camera and returning reopens it.
        mainViewModel.routerVal.observe(this) {
            if (it == NavigationHostValue.MAIN_VIEW) {
                initCamera()
            } else {
                mainViewModel.rgbCameraManager.release()
            }
        }
    }

    /**
     * 初始化相机
     */
    private fun initCamera() {
        // The try only counts and logs cameras: an empty list returns before open, while an
        // exception is logged and execution still reaches open below.
        try {
            val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = cameraManager.cameraIdList
            val msg = "获取相机数量" + cameraIds.size
            TLogService.logi("相机初始化", "打开相机失败",msg)
            Timber.e("dbg===相机初始化===打开相机失败===$msg")
            if (cameraIds.isEmpty()) {
                TLogService.logi("相机初始化", "打开相机失败","未检测到相机数量,请检测是否存在相机")
                Timber.e("dbg===相机初始化===打开相机失败===未检测到相机数量,请检测是否存在相机")
                return
            }
        }catch (e:Exception){
            val msg = "错误描述"+ ThrowableUtils.getFullStackTrace(e)
            TLogService.logi("相机初始化", "打开相机失败",msg)
            Timber.e("dbg===相机初始化===打开相机失败===$msg")
        }
        // Frames go to FacePassManager.cameraListener and captures to takePicListener, both
        // attached right after opening at 640x480.
        mainViewModel.rgbCameraManager.open(
            false, 640, 480, 0, FacePassManager.cameraRotation
        )
        mainViewModel.rgbCameraManager.setListener(FacePassManager.cameraListener)
        mainViewModel.rgbCameraManager.setTakePicListener(mainViewModel.takePicListener)
    }


    /**
     * 初始化人脸识别
     */
    private fun initFace() {
        // Only the engine init runs on Dispatchers.Default; the observer and frame listener below
        // are attached at once on the main thread.
        lifecycleScope.launch(Dispatchers.Default) {
            FacePassManager.init(applicationContext)
        }
        FacePassManager.faceTokenData.observe(this) {
            mainViewModel.faceAttendance(it)
        }
        FacePassManager.setFaceFeedFrameListener(object : FacePassManager.FaceFeedFrameListener {
            override fun listener() {

                // standFlag true marks standby; the first fed frame clears it and restarts the
                // stand job, and later frames do nothing until it is set true again.
                if (mainViewModel.standFlag.value == true) {
                    mainViewModel.standFlag.postValue(false)
                    mainViewModel.initStandJob()
                }
            }
        })
    }

    /**
     * 初始化刷卡设备
     */
    private fun initCard() {

        // The UART callback runs on this dedicated single thread; every swipe is logged, but
        // swipes on any route other than MAIN_VIEW are dropped.
        lifecycleScope.launch(newSingleThreadContext("card${Random(5).nextInt()}")) {
            SmdtManager.openUart { cardNo->
                val msg = "刷卡成功,卡号:$cardNo 当前页面"+mainViewModel.routerVal.value.toString()
                TLogService.logi("刷卡流程", "initCard",msg)
                Timber.e("dbg===刷卡流程===initCard===$msg")
                if (mainViewModel.routerVal.value == NavigationHostValue.MAIN_VIEW) {
                    mainViewModel.cardAttendance(cardNo)
                }
            }
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                // Every ACTION_DOWN restarts the standby job before the event is dispatched.
                mainViewModel.initStandJob()
                // 点击输入区域以外时隐藏软键盘
                if (!(ev.rawX > 500f && ev.rawX < 1590f && ev.rawY > 466f && ev.rawY < 600f)) {
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // Card reader, camera and face engine are shut down before super.onDestroy; exitApp then
        // ends the whole app rather than just this activity.
        SmdtManager.close()
        KeyboardUtils.clickBlankArea2HideSoftInput()
        mainViewModel.rgbCameraManager.release()
        FacePassManager.destroy()
        super.onDestroy()
        AppUtils.exitApp()
    }
}
