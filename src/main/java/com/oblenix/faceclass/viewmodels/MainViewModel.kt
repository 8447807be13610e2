/*
 * Runs the attendance screen: it takes a face token or card number, finds the user, greets them by
 * speech, saves a camera snapshot and an attendance record, and skips repeat records for the same
 * user within 60 seconds. The camera listener keeps the latest frame and its time, and saveAtt
 * reads them. Every attendance event restarts the standby countdown, which clears the result after
 * 5 seconds and later switches to standby. A separate loop keeps posting carousel image names for
 * the standby screen.
 */
package com.oblenix.faceclass.viewmodels

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.data.repository.MainDataRepository
import com.oblenix.faceclass.data.room.entity.AttendanceEntity
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.ui.navigation.NavigationHostValue
import com.oblenix.faceclass.util.cache.FaceTokenManager
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.other.CameraUtils
import com.oblenix.faceclass.util.other.Constants
import com.oblenix.lib_facepass.camera.CameraManager
import com.oblenix.lib_facepass.view.FaceView
import com.oblenix.util.tts.TTSManager
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.common.base.Strings
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import timber.log.Timber
import javax.inject.Inject
import kotlin.math.abs

private const val TAG = "人脸考勤流程"

@HiltViewModel
class MainViewModel @Inject constructor(private val mainDataRepository: MainDataRepository) :
    ViewModel() {

    val lastHearTime = MutableLiveData("")
    val msgTipsStr: MutableLiveData<String> =
        MutableLiveData(KeyValueManager.msgStr)

    val settingFlag = MutableLiveData(false) //是否打开配置
    val passWordFlag = MutableLiveData(false) //是否弹出输入密码界面
    val routerVal = MutableLiveData(NavigationHostValue.MAIN_VIEW) //路由值
    val standFlag: MutableLiveData<Boolean> = MutableLiveData(false) //待机标志

    var standPicUrl = MutableLiveData("") //轮播图url
    var standJob: Job? = null //待机Job

    var rgbCameraManager = CameraManager()
    var rgbFaceView: FaceView? = null

    /**
     * Holds the latest frame from takePicListener, and is empty until the first frame arrives.
     */
    var cameraData = ByteArray(0)
    var cameraPicImageBitmap = MutableLiveData<ImageBitmap>()
    /**
     * saveAtt compares this against the current time to decide whether the frame is recent enough
     * to save.
     */
    var cameraTime = System.currentTimeMillis()
    val takePicListener =
        CameraManager.TakePicCameraListener {
            // Cloning means later writes to the listener's array don't change the frame stored
            // here.
            cameraData = it.clone()
            cameraTime = System.currentTimeMillis()
        }

    /**
     * Both jobs start at creation, so an idle screen goes into standby without any attendance
     * event.
     */
    init {
        initStandJob()
        startStandJob()
    }

    /**
     * Looks up the URL for the token in FaceTokenManager, then the user for that URL in the
     * repository, then records attendance. A null or empty URL, or an unknown user, ends the call
     * after logging.
     */
    fun faceAttendance(faceToken: String) {
        viewModelScope.launch(Dispatchers.IO) {
            //通过urlToken获取人员网址
            val surl = FaceTokenManager.get(faceToken)
            val foundMsg = "识别成功 找到网址${surl}"
            TLogService.logi(TAG, "faceAttendance", foundMsg)
            Timber.e("hxg===$TAG===faceAttendance===$foundMsg")
            if (!surl.isNullOrEmpty()) {
                //通过网址获取人员信息
                val userInfo: UserEntity? = mainDataRepository.findUserByFaceUrl(surl)
                val userMsg = "人脸识别成功,查找用户信息是$userInfo"
                TLogService.logi(TAG, "faceAttendance", userMsg)
                Timber.e("hxg===$TAG===faceAttendance===$userMsg")
                if (userInfo != null) {
                    saveAtt(userInfo)
                }
            }
        }
    }

    /**
     * A null value clears the result display. A UserEntity with an empty first argument marks an
     * unauthorized card.
     */
    val attUser = MutableLiveData<UserEntity?>()

    /**
     * Each call shows the user, speaks and restarts the standby timer, even inside the 60-second
     * window, where only the record save is skipped. The picture name goes into the record even
     * when no picture is saved.
     */
    private fun saveAtt(user: UserEntity, cardCpuNo: String? = "") {
        attUser.postValue(user)
        initStandJob()
        TTSManager.speak("${user.name},您好")
        // This is read before the put below, so it reflects only earlier calls.
        val cacheUserId = CacheMemoryStaticUtils.get<String>(user.userId)
        val picName = System.currentTimeMillis().toString() + ".jpg"
        viewModelScope.launch {
            val picPath = Constants.createAttPicPath(picName)
            // Example: a frame at t=10000 and a call at t=12500 gives 2500 < 3000, so it is saved.
            // A call at t=13000 saves nothing.
            if (System.currentTimeMillis() - cameraTime < 3000) {
                CameraUtils.saveTakePic(
                    cameraData,
                    picPath,
                    Strings.isNullOrEmpty(cacheUserId)
                ) { imageBitmap ->
                    cameraPicImageBitmap.postValue(imageBitmap)
                }
            }
        }

        /*初始化考勤对象*/
        val attendanceEntity = AttendanceEntity(
            userId = user.userId,
            userName = user.name,
            dateTime = TimeUtils.getNowString(),
            picUrl = picName,
            cardNo = cardCpuNo ?: "",
        )
        // 不为空 说明在排除时间内  到此程序结束
        if (!Strings.isNullOrEmpty(cacheUserId)) return
        // Starts the 60-second window that blocks duplicate records for this user, before the
        // save, so a second recognition right after this one finds it.
        CacheMemoryStaticUtils.put(user.userId, user.userId, 60)
        // The repository write runs on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            mainDataRepository.saveAtt(attendanceEntity)
        }
    }

    fun cardAttendance(cardCpuNo: String) {
        // Standby is left and the timer restarted before the lookup, so even an unauthorized card
        // wakes the screen.
        standFlag.postValue(false);initStandJob()
        val userByCard = mainDataRepository.findUserByCard(cardCpuNo)
        //!如果为空标识该卡未授权
        if (userByCard == null) {
            TTSManager.speak("该卡未授权")
            attUser.postValue(UserEntity("", cardCpuNo))
            return
        }
        //保存打卡信息
        saveAtt(userByCard, cardCpuNo)
    }

    /**
     * Cancelling first keeps only one countdown alive. Example: with standTime 30, the result
     * clears 5 s after the last event and standby begins at 35 s. abs makes a negative setting
     * count the same as a positive one.
     */
    fun initStandJob() {
        standJob?.cancel()
        standJob = viewModelScope.launch {
            delay(5000L)
            hindAttUI()

            delay(1000L * abs(KeyValueManager.config.standTime))
            //切换待机标志
            if (standFlag.value == false) {
                Timber.e("修改待机状态11")
                standFlag.postValue(true)
            }
            //然后路由为默认页面
            routerVal.postValue(NavigationHostValue.MAIN_VIEW)
        }
    }

    //循环轮播待机图
    fun startStandJob() {
        // Runs on its own thread until viewModelScope is cancelled; the thread is closed when the
        // ViewModel is cleared. The config is reread on each pass, so list or interval changes
        // apply from the next cycle.
        viewModelScope.launch(newSingleThreadContext("carousel-job").also { addCloseable(it) }) {
            while (true) {
                val carouselList: List<String> = KeyValueManager.config.carouselList
                val countMsg = "待机图数量${carouselList.size}"
                TLogService.logi("待机图任务", "startStandJob", countMsg)
                Timber.e("hxg===待机图任务===startStandJob===$countMsg")
                // With no images, the loop checks the config again every 10 seconds.
                if (carouselList.isEmpty()) {
                    delay(10000L)
                    continue
                }

                val carouselTime = KeyValueManager.config.carouselTime
                carouselList.forEach { name ->
                    standPicUrl.postValue(name)
                    // Each image stays for carouselTime seconds before the next name is posted.
                    delay(abs(carouselTime) * 1000L)
                }
            }
        }
    }

    /**
     * Reloads the tip text from KeyValueManager after it has been changed elsewhere.
     */
    fun upMsgStr() {
        msgTipsStr.postValue(KeyValueManager.msgStr)
    }

    /**
     * The callback runs on an IO thread, not the main thread.
     */
    fun checkNet(url: String, res: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val availableByPing = NetworkUtils.isAvailableByPing(url)
            res(availableByPing)
        }
    }

    /**
     * Called by the standby job 5 seconds after an event to clear the snapshot and the user.
     */
    fun hindAttUI() {
        cameraPicImageBitmap.postValue(null)
        attUser.postValue(null)
    }
}
