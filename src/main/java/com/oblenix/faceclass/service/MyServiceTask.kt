/*
 * Handles commands pushed to the device over the websocket. taskExecute turns a task's data into a
 * map, picks a branch by its "cmd" value, and calls the helpers here to store config, save or
 * delete users and cards, download and install an APK, upload the device's user list, or change
 * the header message. Most branches answer through socketTaskRet, which builds a reply addressed
 * back to the sender and sends it as JSON on webSocket. Database work is launched on
 * lifecycleScope with Dispatchers.IO, so replies go out before those writes finish. installApkFlag
 * is shared state that stops a second download from starting while one is running.
 */
package com.oblenix.faceclass.service

import androidx.lifecycle.lifecycleScope
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.application.MyApplication
import com.oblenix.faceclass.data.bean.AppUpgradeBean
import com.oblenix.faceclass.data.bean.ConfigBean
import com.oblenix.faceclass.data.bean.ResultBean
import com.oblenix.faceclass.data.bean.TaskDataCmdBean
import com.oblenix.faceclass.data.bean.TaskDataCmdRetBean
import com.oblenix.faceclass.data.bean.UserDataBean
import com.oblenix.faceclass.data.room.entity.CardEntity
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.util.cache.FaceTokenManager
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.ext.toJson
import com.oblenix.faceclass.util.face.FacePassManager
import com.oblenix.faceclass.util.net.ApiConstants
import com.oblenix.faceclass.util.other.Constants
import com.oblenix.faceclass.util.other.FlowEventBus
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.TimeUtils
import com.drake.net.Get
import com.drake.net.NetConfig
import com.drake.net.Post
import com.drake.net.component.Progress
import com.drake.net.interfaces.ProgressListener
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

/**
 * Stores the config, then points NetConfig.host at its dataUrl so later requests use it.
 * initConfig runs after both are set.
 */
fun MyService.saveConfig(configBean: ConfigBean) {
    KeyValueManager.config = configBean
    NetConfig.host = configBean.dataUrl
    initConfig()
    // A null or empty activeCode leaves the stored code and the face engine as they were.
    if (!configBean.activeCode.isNullOrEmpty()) {
        KeyValueManager.activeCode = configBean.activeCode
        FacePassManager.init(applicationContext)
    }
}

/**
 * 批量保存用户信息
 */
fun MyService.saveAllUser(list: List<UserEntity>) {
    // The caller does not wait for this coroutine, so it returns before the rows are written.
    lifecycleScope.launch(Dispatchers.IO) {
        serviceDataRepository.saveUserList(list)
    }
}

/**
 * 批量保存卡信息
 */
fun MyService.saveAllCard(list: List<CardEntity>) {
    lifecycleScope.launch(Dispatchers.IO) {
        serviceDataRepository.saveCardList(list)
    }
}

/**
 * 批量删除用户信息
 */
fun MyService.delUser(idList: List<String>) {
    lifecycleScope.launch(Dispatchers.IO) {
        // Users and then their cards are removed with the same id list, in one coroutine, so the
        // two deletes never run in parallel.
        serviceDataRepository.delUserById(idList)
        serviceDataRepository.delCardByUserId(idList)
    }
}

/**
 * 批量删除卡
 */
fun MyService.delCard(cardNoList: List<String>) {
    lifecycleScope.launch(Dispatchers.IO) {
        serviceDataRepository.delCardByNo(cardNoList)
    }
}

/**
 * 更新头部消息提示
 */
fun MyService.upMsgTips(msgTips: String) {
    // The event payload is an empty string, so the new text has to be stored before the post.
    KeyValueManager.msgStr = msgTips
    lifecycleScope.launch {
        FlowEventBus.post(FlowEventBus.msg_action, "")
    }
}

/**
 * 下载apk
 */
fun MyService.downApk(appUrl: String, from: String) {
    // A download already in progress gets a code 1 reply, and this task ends without touching the
    // flag.
    if (installApkFlag) {
        socketTaskRet(1, from, CMD_TO_UPGRADE_RET, "上次升级还未结束,本次不进行升级操作")
        TLogService.logi("任务下发", "软件升级", "结束本次任务:正在升级下载当中")
        Timber.e("hxg===任务下发===软件升级===结束本次任务:正在升级下载当中")
        return
    }

    // Set here on the main thread, where tasks run, so a second task sees it at once.
    installApkFlag = true
    lifecycleScope.launch(Dispatchers.IO) {
        val appVersion = AppUpgradeBean(appUrl, from)
        // The upgrade request is recorded before the download starts, so it is stored even if the
        // download fails.
        KeyValueManager.appVersion = appVersion

        val savePath = Constants.getApkPath(appUrl)

        // Any earlier file at the same path is removed, so the download starts from an empty file.
        if (FileUtils.isFileExists(savePath)) {
            FileUtils.delete(savePath)
        }
        try {
            Get<File>(appUrl) {
                setDownloadDir(savePath)
                addDownloadListener(object : ProgressListener() {
                    override fun onProgress(p: Progress) {
                        val content = "当前进度:${p.progress()}"
                        TLogService.logi("下载文件", "进度条", content)
                        Timber.e("hxg===下载文件===进度条===$content")
                    }
                })
            }.await()
            // The flag is cleared as soon as the download ends, before the 5 s wait and the
            // install.
            installApkFlag = false
        } catch (e: Exception) {
            installApkFlag = false
            KeyValueManager.upgradeTime = "下载软件失败${TimeUtils.getNowString()},错误${e.message}"
            val content = "异常错误信息${
                ThrowableUtils.getFullStackTrace(e)
            }"
            TLogService.logi("下载文件", "下载文件", content)
            Timber.e("hxg===下载文件===下载文件===${content}")
            // On failure only upgradeTime records the error. Neither path sends a socket reply
            // from here.
            return@launch
        }
        // 5 s pass between the end of the download and the install call.
        delay(5 * 1000)
        KeyValueManager.upgradeTime = "下载软件成功:${TimeUtils.getNowString()}"
        AppUtils.installApp(savePath)
    }
}

/**
 * socket返回
 */
fun MyService.socketTaskRet(
    code: Int = 0,
    from: String,
    cmd: String,
    msg: String = "成功",
    map: Map<String, Any> = mutableMapOf(),
) {
    // The map entries are added after cmd, code and msg, so a map key with one of those names
    // overwrites it. For example, map = {"msg": "x"} sends msg "x".
    val taskDataCmdRetBean =
        TaskDataCmdRetBean(
            from = KeyValueManager.deviceId, to = from, data = mutableMapOf<String, Any>().apply {
                put("cmd", cmd)
                put("code", code)
                put("msg", msg)
                putAll(map)
            }
        )
    val json = taskDataCmdRetBean.toJson()
    val content = "数据:$json"
    TLogService.logi("socket任务回复", "socketTaskRet", content)
    Timber.e("hxg===socket任务回复===socketTaskRet===${content}")
    // With no open socket the safe call skips the send. The reply is only logged.
    webSocket?.send(json)
}

/**
 * 上传全部数据用户列表
 */
fun MyService.upDeviceData() {
    lifecycleScope.launch(Dispatchers.IO) {
        // The face tokens are the non-null values of the FaceTokenManager map. A user counts as
        // face-enabled when its faceUrl equals one of them.
        val userList = serviceDataRepository.findAllUserList()
        val allFace = FaceTokenManager.getAllFace()
        val faceTokenList: List<String> = allFace.values.filterNotNull()

        val listData = mutableListOf<UserDataBean>().apply {
            userList.forEach { userEntry ->
                val cardList = serviceDataRepository.findCardListByUser(userEntry.userId)
                var flag = false
                var des = ""
                // An empty faceUrl keeps flag false and des "". Otherwise des is the first
                // matching faceFailList entry's text, or "" if there is none.
                if (userEntry.faceUrl.isNotEmpty()) {
                    flag = faceTokenList.contains(userEntry.faceUrl)
                    des = KeyValueManager.faceFailList.find { it.faceUrl == userEntry.faceUrl }?.des
                        ?: ""
                }
                this.add(
                    UserDataBean(
                        userEntry.userId,
                        userEntry.name,
                        userEntry.faceUrl,
                        flag, //是否开启人脸
                        des,
                        cardList
                    )
                )
            }
        }
        // A failed request is logged and ends the coroutine. The sender was already answered by
        // taskExecute.
        val result = try {
            Post<ResultBean<String>>(ApiConstants.API_UP_DEVICE_DATA) {
                json(GsonUtils.toJson(listData))
            }.await()
        } catch (e: Exception) {
            val content = "异常错误信息${ThrowableUtils.getFullStackTrace(e)}"
            TLogService.logi("socket任务,upDeviceData", "上传机器全部数据用户列表", content)
            Timber.e("hxg===socket任务,upDeviceData===上传机器全部数据用户列表===$content")
            return@launch
        }
        val content =
            "结果:${result}, 数据:${KeyValueManager.faceFailList.toJson()}"
        TLogService.logi("socket任务,upDeviceData", "上传机器全部数据用户列表", content)
        Timber.e("hxg===socket任务,upDeviceData===上传机器全部数据用户列表===$content")
    }
}


fun MyService.taskExecute(task: TaskDataCmdBean) {
    val dataStr = task.data.toJson()
    // The data is serialized and then parsed back into an untyped map, where Gson reads JSON
    // numbers as Double. A numeric user_id of 12 therefore becomes the string "12.0" below.
    val dataMap = Gson().fromJson<Map<String, Any>>(dataStr, Map::class.java)

    // A cmd that matches no branch, or is missing, gets no reply.
    when (dataMap["cmd"]) {
        CMD_TO_ADD_CONFIG -> {//配置信息
            val configBean = Gson().fromJson(dataStr, ConfigBean::class.java)
            saveConfig(configBean)
            // saveConfig runs synchronously here, so the config is stored before this reply is
            // sent.
            socketTaskRet(from = task.from, cmd = CMD_TO_ADD_CONFIG_RET, msg = "下发配置成功")
        }

        CMD_TO_ADD_USER -> {//下发用户信息
            val userEntity = Gson().fromJson(dataStr, UserEntity::class.java)
            // The reply reports success while the save is still running on the IO dispatcher.
            saveAllUser(listOf(userEntity))
            val result = mutableMapOf<String, Any>().apply {
                put("user_id", userEntity.userId)
            }
            socketTaskRet(from = task.from, cmd = CMD_TO_ADD_USER_RET, msg = "下发人员信息成功", map = result)
        }

        CMD_TO_ADD_CARD -> {//下发卡信息
            val userCardEntity =
                Gson().fromJson(dataStr, CardEntity::class.java)
            saveAllCard(listOf(userCardEntity))
            val result = mutableMapOf<String, Any>().apply {
                put("card_no", userCardEntity.cardNo)
            }
            socketTaskRet(from = task.from, cmd = CMD_TO_ADD_CARD_RET, msg = "下发卡成功", map = result)
        }

        CMD_TO_DEL_USER -> {//删除人员信息
            // A missing or null user_id becomes "". That triggers the code 1 reply below.
            val userId = "${dataMap["user_id"] ?: ""}"

            val result = mutableMapOf<String, Any>().apply {
                put("user_id", userId)
            }
            if (StringUtils.isEmpty(userId)) {
                socketTaskRet(from = task.from, cmd = CMD_TO_DEL_USER_RET, code = 1, msg = "userId为空,删除人员失败", map = result)
                // Returns from taskExecute, so the success reply is not sent.
                return
            }

            delUser(listOf(userId))
            socketTaskRet(from = task.from, cmd = CMD_TO_DEL_USER_RET, msg = "删除人员成功", map = result)
        }

        CMD_TO_DEL_CARD -> {//删除卡
            // A missing card_no becomes "" in the same way and gets a code 1 reply.
            val cardNo = "${dataMap["card_no"] ?: ""}"
            val result = mutableMapOf<String, Any>().apply {
                put("card_no", cardNo)
            }
            if (StringUtils.isEmpty(cardNo)) {
                socketTaskRet(from = task.from, cmd = CMD_TO_DEL_CARD_RET, code = 1, msg = "userId为空,删除卡失败", map = result)
                return
            }

            delCard(listOf(cardNo))
            socketTaskRet(from = task.from, cmd = CMD_TO_DEL_CARD_RET, msg = "删除卡成功", map = result)
        }

        CMD_TO_UPGRADE -> {//软件升级
            val appUrl = "${dataMap["app_url"] ?: ""}"
            if (StringUtils.isEmpty(appUrl)) {
                socketTaskRet(from = task.from, cmd = CMD_TO_UPGRADE_RET, code = 1, msg = "url为空,升级失败")
                return
            }
            // No reply is sent here on success. downApk answers only when an upgrade is already
            // running.
            downApk(appUrl, task.from)
        }

        CMD_TO_UP_DEVICE_DATA -> {//上传机器全部数据
            // upDeviceData only launches the upload, so the success reply goes out before the
            // upload completes.
            upDeviceData()
            socketTaskRet(from = task.from, cmd = CMD_TO_UP_DEVICE_DATA_RET, msg = "执行任务成功,upDeviceDataRet")
        }

        CMD_TO_SYNC_ALL_DATA -> {//同步全部数据
            // Only clears MyApplication.isGetAllData. The reply confirms receipt, not a finished
            // sync.
            MyApplication.isGetAllData = false
            socketTaskRet(from = task.from, cmd = CMD_TO_SYNC_ALL_DATA_RET, msg = "收到syncAllData任务")
        }

        CMD_TO_UP_LOG -> {//上传阿里日志
            // The log upload is started with the tag "COMMENT". The reply does not wait for it to
            // finish.
            TLogService.positiveUploadTlog("COMMENT")
            socketTaskRet(from = task.from, cmd = CMD_TO_UP_LOG_RET, msg = "收到upLog任务,执行完毕")
        }

        CMD_TO_UP_MSG_TIPS -> {//头部消息提示
            // A missing msg_tips turns into the text "null" through the string template, and that
            // text is stored and shown.
            upMsgTips("${dataMap["msg_tips"]}")
            socketTaskRet(from = task.from, cmd = CMD_TO_UP_MSG_TIPS_RET, msg = "收到upMsgTips任务,执行完毕")
        }
    }
}
