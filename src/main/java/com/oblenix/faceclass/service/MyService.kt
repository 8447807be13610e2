/*
 * A Hilt-injected lifecycle service that, once created, runs a fixed series of setup calls. It
 * hides the system bar, opens a WebSocket whose address comes from saved settings, subscribes to
 * event-bus channels, applies the stored volume and power schedule, and empties the APK directory.
 * Task messages reach it as JSON strings on the event bus and are parsed into TaskDataCmdBean
 * before being passed to taskExecute. getAllData replaces the local users, cards and config with a
 * full copy fetched over HTTP. The socket lives from creation until onDestroy, and each URL-change
 * event replaces it.
 */
package com.oblenix.faceclass.service

import android.media.AudioManager
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.data.bean.AllDataBean
import com.oblenix.faceclass.data.bean.ResultBean
import com.oblenix.faceclass.data.bean.TaskDataCmdBean
import com.oblenix.faceclass.data.repository.ServiceDataRepository
import com.oblenix.faceclass.data.room.entity.CardEntity
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.net.ApiConstants
import com.oblenix.faceclass.util.net.WebSocket
import com.oblenix.faceclass.util.other.Constants
import com.oblenix.faceclass.util.other.FlowEventBus
import com.oblenix.faceclass.util.other.SmdtManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.VolumeUtils
import com.drake.net.Post
import dagger.hilt.android.AndroidEntryPoint
import java.net.URI
import javax.inject.Inject
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

//  增加配置数据到后台
const val CMD_TO_ADD_CONFIG = "addConfig"
/**
 * Reply names; each pairs with the command constant just above it.
 */
const val CMD_TO_ADD_CONFIG_RET = "addConfigRet"
//  云端推送更新设备全量数据
const val CMD_TO_SYNC_ALL_DATA = "syncAllData"
const val CMD_TO_SYNC_ALL_DATA_RET = "syncAllDataRet"
//  消息提示
const val CMD_TO_UP_MSG_TIPS = "upMsgTips"
const val CMD_TO_UP_MSG_TIPS_RET = "upMsgTipsRet"
//  指令操作日志
const val CMD_TO_UP_LOG = "upLog"
const val CMD_TO_UP_LOG_RET = "upLogRet"
//  增加人员
const val CMD_TO_ADD_USER = "addUser"
const val CMD_TO_ADD_USER_RET = "addUserRet"
//  删除人员
const val CMD_TO_DEL_USER = "delUser"
const val CMD_TO_DEL_USER_RET = "delUserRet"
//  关联人员卡
const val CMD_TO_ADD_CARD = "addCard"
const val CMD_TO_ADD_CARD_RET = "addCardRet"
//  删除人员卡
const val CMD_TO_DEL_CARD = "delCard"
const val CMD_TO_DEL_CARD_RET = "delCardRet"
//  上传设备数据
const val CMD_TO_UP_DEVICE_DATA = "upDeviceData"
const val CMD_TO_UP_DEVICE_DATA_RET = "upDeviceDataRet"
//  远程升级
const val CMD_TO_UPGRADE = "upgradeApp"
const val CMD_TO_UPGRADE_RET = "upgradeAppRet"

/*
@AndroidEntryPoint
hilt指定service用的注解
 */
@AndroidEntryPoint(LifecycleService::class)
class MyService : Hilt_MyService() {

    //任务仓库
    @Inject
    lateinit var serviceDataRepository: ServiceDataRepository

    //webSocket
    var webSocket: WebSocket? = null


    //是否在安装apk
    var installApkFlag = false

    override fun onCreate() {
        super.onCreate()
        // init runs after super.onCreate, so the service lifecycle has already started before any
        // lifecycleScope jobs are launched.
        init()
    }

    private fun init() {
        // The system bar is switched off on the Default dispatcher, so onCreate does not wait on
        // it.
        lifecycleScope.launch(Dispatchers.Default) {
            SmdtManager.setBarEnable(false)
        }

        //初始化Socket
        initSocket()

        //socket任务监听
        taskInit()

        //识别定时循环
        faceTimer()

        //webSocket相关定时循环
        webSocketTimer()

        //定时上传考勤记录
        upAttTimer()

        //定时上传考勤图片任务
        upAttPicTimer()

        //定时查询app状态
        checkAppActiveTimer()

        //初始化设备
        initConfig()

        //删除一些临时文件
        delFiles()
    }


    /**
     * 删除一些临时文件
     */
    private fun delFiles() {
        //删除apk目录所有文件
        FileUtils.deleteAllInDir(Constants.getApkDirPath())
    }


    /**
     * 初始化socket
     */
    fun initSocket() {
        val savedUrl = KeyValueManager.socketUrl
        // The URL saved in settings takes precedence, and an empty value falls back to the
        // configured webSocketUrl.
        val socketUrl = if (savedUrl.isEmpty()) KeyValueManager.config.webSocketUrl else savedUrl
        val tempUrl = "${socketUrl.replace("http", "ws")}?deviceId=${KeyValueManager.deviceId}"
        val s = "连接地址是:${tempUrl}"
        TLogService.logi("初始化socket", "initSocket", s)
        Timber.e("hxg===初始化socket===initSocket===$s")
        // Each call builds a new socket and assigns it this service's lifecycleScope before
        // connect is called.
        webSocket = WebSocket(URI(tempUrl)).apply {
            lifecycleScope = this@MyService.lifecycleScope
        }
        webSocket?.connect()
    }

    /**
     * 同步数据
     */
    fun getAllData() {
        // The network call runs on the IO dispatcher, and so do the database writes that follow
        // it.
        lifecycleScope.launch(Dispatchers.IO) {
            // With no network it returns quietly and leaves local data as it is.
            if (!NetworkUtils.isAvailable()) return@launch
            // If the request throws, the error is logged and the launch ends before anything is
            // deleted.
            val bean = try {
                Post<ResultBean<AllDataBean>>(ApiConstants.API_ALL_DATA).await()
            } catch (e: Exception) {
                val s = "异常:${ThrowableUtils.getFullStackTrace(e)}"
                TLogService.logi("获取全部信息", "getAllData", s)
                Timber.e("hxg===获取全部信息===getAllData===$s")
                return@launch
            }
            // This is null when data or userList is null.
            val userCount = bean.data?.userList?.size
            val s = " 人员数量:$userCount  数据:$bean"
            TLogService.logi("获取全部信息", "getAllData", s)
            Timber.e("hxg===获取全部信息===getAllData===$s")
            // Stored data is cleared only when the response carries data. After that, users, then
            // cards, then config are saved.
            bean.data?.let {
                serviceDataRepository.delAllData()
                // Flattens every user's cardList into CardEntity pairs, and a null list adds
                // nothing. For example, A with cards [c1, c2] and B with null give [(c1, A), (c2,
                // A)].
                val cards = it.userList.fold(ArrayList<CardEntity>()) { prev, current ->
                    prev.apply {
                        val item = current.cardList?.map { CardEntity(it, current.userId) } ?: emptyList()
                        addAll(item)
                    }
                }
                val users = it.userList.map { UserEntity(userId = it.userId, name = it.name, faceUrl = it.faceUrl) }
                saveAllUser(users)
                saveAllCard(cards)
                saveConfig(it.config)
            }
        }
    }

    /**
     * 初始化设备
     */
    fun initConfig() {
        val config = KeyValueManager.config
        val s = "配置详情信息:${config}"
        TLogService.logi("初始化配置", "initConfig", s)
        Timber.e("hxg===初始化配置===initConfig===$s")
        //设置音量(媒体音量)
        val max = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC)
        // config.volume is taken as a percentage of the stream maximum. For example, 50 with a
        // maximum of 15 gives ceil(7.5) = 8, and the result is clamped to 0..100.
        val current = (ceil(config.volume * max * 0.01)).toInt().coerceAtLeast(0).coerceAtMost(100)
        // Flag 0 asks for no volume UI or sound.
        VolumeUtils.setVolume(AudioManager.STREAM_MUSIC, current, 0)
        //自动开关机
        SmdtManager.setOnOff(config.bootTime, config.shutdownTime)
    }

    /**
     * socket任务监听
     */
    private fun taskInit() {
        //处理websocket任务
        lifecycleScope.launch {
            // Every task_action string is handled here.
            FlowEventBus.subscribe<String>(this@MyService.lifecycle, FlowEventBus.task_action) {
                // Parse and execution errors are caught inside the handler, so one bad message is
                // logged and later messages are still handled.
                try {
                    val s = "socket任务信息:${it}"
                    TLogService.logi("socket任务监听", "taskListener", s)
                    Timber.e("hxg===socket任务监听===taskListener===$s")
                    //解析任务数据分发任务
                    val bean = GsonUtils.fromJson(it, TaskDataCmdBean::class.java)
                    taskExecute(bean)
                } catch (e: Exception) {
                    val s = "socket任务监听(taskListener)===任务执行异常,任务信息:$it \n 错误:${ThrowableUtils.getFullStackTrace(e)}"
                    TLogService.logi("socket任务监听", "taskListener", s)
                    Timber.e("hxg===socket任务监听===taskListener===$s")
                }
            }
        }

        //更新socket地址重新初始化
        lifecycleScope.launch {
            // The event's payload is ignored, because initSocket reads the URL from
            // KeyValueManager. The new URL must therefore be saved there before this event is
            // posted.
            FlowEventBus.subscribe<String>(this@MyService.lifecycle, FlowEventBus.change_socketUrl) {
                //初始化webSocket
                initSocket()
            }
        }
    }


    override fun onDestroy() {
        // The socket is closed before super.onDestroy, which ends lifecycleScope.
        webSocket?.close()
        super.onDestroy()
    }


}
