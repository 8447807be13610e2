/*
 * Runs the background jobs of a MyService as endless coroutine loops on the service's
 * lifecycleScope: face-library sync, socket heartbeat and reconnect, upload of attendance records
 * and photos, and a foreground watchdog. Each timer function starts one loop on its own
 * single-thread dispatcher and closes that dispatcher when the job completes. Each pass catches
 * its own exceptions, so a failed pass only waits for the next one. The face job reconciles three
 * sets (users from serviceDataRepository, token-to-url pairs in FaceTokenManager, and the tokens
 * FacePassManager holds) and registers missing faces through registFace. The heartbeat branch also
 * calls checkUpgradeApp whenever the socket is open.
 */
package com.oblenix.faceclass.service

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.MainActivity
import com.oblenix.faceclass.application.MyApplication
import com.oblenix.faceclass.data.bean.AppUpgradeBean
import com.oblenix.faceclass.data.bean.FailFaceUserDataBean
import com.oblenix.faceclass.data.bean.ResultBean
import com.oblenix.faceclass.data.bean.SocketHeartBean
import com.oblenix.faceclass.util.cache.FaceTokenManager
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.ext.toJson
import com.oblenix.faceclass.util.face.FacePassManager
import com.oblenix.faceclass.util.net.ApiConstants
import com.oblenix.faceclass.util.other.Constants
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.TimeUtils
import com.drake.net.Get
import com.drake.net.Post
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import mcv.facepass.FacePassException
import timber.log.Timber

/**
 * 定时任务
 */
fun MyService.faceTimer() {
    // Each job runs on its own thread, closed once the job ends with the service. The wait comes
    // before the first check, so the first pass starts 30 s after launch.
    val dispatcher = newSingleThreadContext("face-job")
    lifecycleScope.launch(dispatcher) {
        while (true) {
            delay(30 * 1000)
            try {
                // Users are read fresh on every pass, so each later comparison runs against the
                // current database contents.
                val faceUserList = serviceDataRepository.findAllFaceUser()
                //所有人脸Url 用户
                val allFaceUrlList = faceUserList.map {
                    it.faceUrl
                }
                //删除所有已经不存在的 人脸token
                FaceTokenManager.getAllFace().forEach {
                    if (allFaceUrlList.contains(it.value).not()) {
                        FaceTokenManager.remove(it.key)
                    }
                }
                //查询所有人脸token
                val faceTokenList = FacePassManager.findAllToken()
                //token在自己数据库中不存在的token
                val oldTokenList = faceTokenList.filter {
                    FaceTokenManager.get(it).isNullOrEmpty()
                }
                //本地数据也存在的token
                val allFaceTokenList = faceTokenList.filter {
                    FaceTokenManager.get(it).isNullOrEmpty().not()
                }
                // Orphaned tokens are removed before registration, so the library keeps only
                // tokens that map to a known url.
                FacePassManager.delToken(oldTokenList)
                val allTokenImageUrlList = allFaceTokenList.map {
                    FaceTokenManager.get(it)
                }
                //得到那些用户不存在此token中  也就是需要 需要添加的用户
                val registFaceUrlList = allFaceUrlList.filter {
                    allTokenImageUrlList.contains(it).not()
                }.distinct()
                val failFaceList = mutableListOf<FailFaceUserDataBean>()
                registFaceUrlList.forEach { imageUrl ->
                    val imagePath = Constants.getFacePath(imageUrl)
                    // await suspends this job's thread until the download ends. If it throws, the
                    // catch below ends the pass before faceFailList is written.
                    Get<File>(imageUrl) {
                        setDownloadDir(Constants.getFacePath(imageUrl))
                    }.await()
                    //下载完成,添加到人脸库中
                    registFace(imagePath, imageUrl) {
                        // A failure is attributed to the first user with that url. If no user
                        // matches, the userId is an empty string.
                        val user = faceUserList.firstOrNull { user ->
                            user.faceUrl == imageUrl
                        }
                        val userId = user?.userId ?: ""
                        failFaceList.add(FailFaceUserDataBean(userId, imageUrl, it))
                    }
                }
                // The list is replaced on every pass, so it holds only the failures of the latest
                // pass.
                KeyValueManager.faceFailList = failFaceList
                val msg =
                    " 总人脸数量:${faceUserList.size}, 需要注册人脸数量:${registFaceUrlList.size}," + "注册失败数量:${failFaceList.size}, 异常token数量:${oldTokenList.size} 本机token数量:${FacePassManager.findAllToken().size}"

                TLogService.logi("定时任务==人脸", "faceTimer", msg)
                Timber.e("hxg===定时任务==人脸===faceTimer===$msg")
            } catch (e: Exception) {
                val exceptionMsg = ThrowableUtils.getFullStackTrace(e)
                Timber.e("定时检测人脸异常了,错误:$exceptionMsg")
            }
        }
    }.invokeOnCompletion { dispatcher.close() }

}

/**
 * On success, the token→url pair is stored, and later passes then treat the url as already
 * registered. On failure, the reason goes to fail first and is then logged.
 */
@Throws(FacePassException::class)
fun MyService.registFace(filePath: String, url: String, fail: (String) -> Unit) {
    FacePassManager.addFace(filePath, { faceToken ->
        FaceTokenManager.put(faceToken, url)
        val msg = "注册成功,token:$faceToken" + "   图片url:$url"
        TLogService.logi("定时任务==人脸", "registFace", msg)
        Timber.e("hxg===定时任务==人脸===registFace===$msg")
    }, {
        fail(it)
        val msg = "注册失败,原因:$it" + "  网址:$url"
        TLogService.logi("定时任务==人脸", "registFace", msg)
        Timber.e("hxg===定时任务==人脸===registFace===$msg")
    })
}

/**
 * Checks the socket about every 10 s after a 10 s start delay. It either reconnects the socket or
 * sends a heartbeat with the device id, and it triggers getAllData while
 * MyApplication.isGetAllData is false.
 */
fun MyService.webSocketTimer() {
    val dispatcher = newSingleThreadContext("websocket-job")
    lifecycleScope.launch(dispatcher) {
        delay(10 * 1000)
        while (true) {
            try {
                webSocket?.also {
                    // Seconds since the socket's timestamp. Example: now 1000 and timestamp 880
                    // give 120, which forces a reconnect.
                    val ts = System.currentTimeMillis() / 1000 - it.timestamp
                    // A reconnect happens when the network is available and the socket is closed,
                    // or when the socket is 120 s or more stale even without network. The operator
                    // `and` evaluates both sides.
                    if ((NetworkUtils.isAvailable() and it.isOpen.not()) || ts >= 120) {
                        val msg = "重新连接socket"
                        TLogService.logi("定时任务===心跳", "webSocketTimer", msg)
                        Timber.e("hxg===定时任务===心跳===webSocketTimer===$msg")
                        it.reconnect()
                    } else {
                        // With the socket closed and no network, nothing is sent in this pass.
                        if (it.isOpen) {
                            it.send(
                                SocketHeartBean(
                                    sn = KeyValueManager.deviceId,
                                    timestamp = TimeUtils.getNowMills() / 1000
                                ).toJson()
                            )
                            // Runs on every successful heartbeat, so the stored upgrade state is
                            // checked about every 10 s.
                            checkUpgradeApp()
                        }
                    }
                }
                // getAllData runs its request on a coroutine of its own, so the flag is set once the
                // request has started; a failed request waits for a syncAllData task.
                if (MyApplication.isGetAllData.not()) {
                    this@webSocketTimer.getAllData()
                    MyApplication.isGetAllData = true
                }
            } catch (e: Exception) {
                val msg = "异常:${ThrowableUtils.getFullStackTrace(e)}"
                TLogService.logi("定时任务===心跳", "webSocketTimer", msg)
                Timber.e("hxg===定时任务===心跳===webSocketTimer===$msg")
            }
            delay(10 * 1000)
        }
    }.invokeOnCompletion { dispatcher.close() }
}

/**
 * Every 10 s after a 10 s start delay, pending attendance records go to the server in one JSON
 * request, but only when there are records and the network is available.
 */
fun MyService.upAttTimer() {
    val dispatcher = newSingleThreadContext("up-attendance-job")
    lifecycleScope.launch(dispatcher) {
        delay(10 * 1000)
        while (true) {
            try {
                val upAttList = serviceDataRepository.findUpAttList()
                val netAble = NetworkUtils.isAvailable()
                if (upAttList.isNotEmpty() && netAble) {
                    val msg = "开始上传考勤记录,数量" + upAttList.toJson()
                    TLogService.logi("上传考勤记录", "upAttTimer", msg)
                    Timber.e("hxg===上传考勤记录===upAttTimer===$msg")
                    val result = Post<ResultBean<String>>(ApiConstants.API_Up_ATTENDANCE) {
                        json(upAttList.toJson())
                    }.await()
                    val retMsg = "上传考勤记录结束,服务器返回结果" + result
                    TLogService.logi("上传考勤记录", "upAttTimer", retMsg)
                    Timber.e("hxg===上传考勤记录===upAttTimer===$retMsg")
                    if (result.flag) {
                        Timber.e("上传考勤记录===上传考勤记录成功,开始删除本地记录")
                        // Only the ids of the records just sent are deleted. Records saved during
                        // the upload stay for the next pass, and when flag is false every record
                        // is kept and resent.
                        serviceDataRepository.delUpAttList(upAttList.map { it.id })
                    }
                } else {
                    Timber.e("上传考勤记录===本次不上传,考勤数据大小${upAttList.size} ,网络状态${netAble}")
                }
            } catch (e: Exception) {
                val exMsg = ThrowableUtils.getFullStackTrace(e)
                Timber.e("上传考勤任务异常了,错误:$exMsg")
            }
            delay(10 * 1000)
        }
    }.invokeOnCompletion { dispatcher.close() }
}

/**
 * Every 10 s, each file in the attendance-photo directory is uploaded in its own request while the
 * network is available.
 */
fun MyService.upAttPicTimer() {
    val dispatcher = newSingleThreadContext("up-attendance-pic-job")
    lifecycleScope.launch(dispatcher) {
        delay(10 * 1000)
        while (true) {
            try {
                val upAttList = FileUtils.listFilesInDir(Constants.getAttPicDirPath())
                val netAble = NetworkUtils.isAvailable()
                if (upAttList.isNotEmpty() && netAble) {
                    upAttList.forEach {
                        // If one upload throws, the catch ends the pass and the remaining files
                        // wait for the next pass.
                        val result = Post<ResultBean<String>>(ApiConstants.API_Up_ATTENDANCE_PIC) {
                            param("file", it)
                        }.await()
                        val msg = "上传考勤图片文件,服务器返回结果" + result
                        TLogService.logi("上传考勤图片文件", "upAttPicTimer", msg)
                        Timber.e("hxg===上传考勤图片文件===upAttPicTimer===$msg")
                        // A non-null data value counts as success. The record matching the file
                        // name gets the returned url, and the file is deleted so it is not sent
                        // again. With null data the file stays and is retried on the next pass.
                        result.data?.also { databaseUrl ->
                            Timber.e("上传考勤图片===上传考勤图片成功,修改本地考勤记录数据库图片地址")
                            serviceDataRepository.upAttPicPath(databaseUrl, it.name)
                            it.delete()
                            Timber.e("上传考勤图片===上传考勤图片成功,删除本地图片完毕")
                        }
                    }
                } else {
                    Timber.e("上传考勤图片==本次不进行上传 文件大小" + upAttList.size + "  网络状态:$netAble")
                }
            } catch (e: Exception) {
                Timber.e("上传考勤图片异常了,错误:${ThrowableUtils.getFullStackTrace(e)}")
            }
            delay(10 * 1000)
        }
    }.invokeOnCompletion { dispatcher.close() }
}

/**
 * Every 3 s, after a 3 s start delay, MainActivity is started again whenever the app is not in the
 * foreground.
 */
fun MyService.checkAppActiveTimer() {
    val dispatcher = newSingleThreadContext("check-app-live-job")
    lifecycleScope.launch(dispatcher) {
        delay(3 * 1000)
        while (true) {
            try {
                if (AppUtils.isAppForeground().not()) {
                    Timber.e("定时任务===检测电子班牌运行状态===.重新启动软件")
                    val intent = Intent(this@checkAppActiveTimer, MainActivity::class.java)
                    // The intent is started from the service context, and this flag asks the
                    // system to bring the activity task to the front.
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    ActivityUtils.startActivity(intent)
                }
            } catch (e: Exception) {
                val exMsg = ThrowableUtils.getFullStackTrace(e)
                Timber.e("定时任务===检测电子班牌运行状态===异常结束. 错误:$exMsg")
            }
            delay(3 * 1000)
        }
    }.invokeOnCompletion { dispatcher.close() }
}

//检测升级
fun MyService.checkUpgradeApp() {
    // The upgrade result is reported once the stored url is not "0" and the running version name
    // differs from the stored appVersion. It goes over the socket through socketTaskRet with code
    // 0 to the sender in versionBean.from. The stored bean is then replaced with a new
    // AppUpgradeBean(), so later checks compare against that new bean.
    val versionBean = KeyValueManager.appVersion
    //升级返回
    if (
        "0" != versionBean.url &&
        AppUtils.getAppVersionName() != versionBean.appVersion
    ) {
        socketTaskRet(0, versionBean.from, CMD_TO_UPGRADE_RET, "升级成功")
        KeyValueManager.appVersion = AppUpgradeBean()
    }
}
