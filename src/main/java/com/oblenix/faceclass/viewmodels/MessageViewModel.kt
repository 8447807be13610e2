/*
 * Holds the state behind a message screen: the list of senders, the selected sender's messages,
 * voice playback and a recording timer, all exposed as LiveData that background coroutines update
 * with postValue. initMsgData fills the sender list, selects the first sender and starts
 * downloading every voice file. Selecting a sender stops playback and may report the messages as
 * read, using the user in attUserLiveData. sendMsg either posts text or uploads a recording, then
 * appends the new message to the selected sender's list in memory. The record, cancel and finish
 * calls share one seconds counter and one timer job.
 */
package com.oblenix.faceclass.viewmodels

import android.Manifest
import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.scopeNetLife
import androidx.lifecycle.viewModelScope
import com.oblenix.faceclass.data.bean.MsgDataBean
import com.oblenix.faceclass.data.bean.MsgDataDetailBean
import com.oblenix.faceclass.data.bean.MsgSendDataBean
import com.oblenix.faceclass.data.bean.ResultBean
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.util.ext.toJson
import com.oblenix.faceclass.util.net.ApiConstants
import com.oblenix.faceclass.util.other.Constants
import com.oblenix.faceclass.util.other.PremissManager
import com.oblenix.faceclass.util.record.MediaPlayManager
import com.oblenix.faceclass.util.record.RecordManager
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.drake.net.Get
import com.drake.net.Post
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class MessageViewModel @Inject constructor() : ViewModel() {

    val attUserLiveData = MutableLiveData<UserEntity>()
    val msgUserListLiveData: MutableLiveData<List<MsgDataBean>> = MutableLiveData(listOf())
    val selectMgsUserLiveData = MutableLiveData<MsgDataBean>()
    val msgListLiveData = MutableLiveData<List<MsgDataDetailBean>>(listOf())
    val msgVoicePlayUrl = MutableLiveData<String>()
    val msgPicUrl = MutableLiveData("")

    /**
     * A null user does nothing and leaves current data in place; otherwise old data is cleared
     * before loading starts, so the screen never mixes two users' messages.
     */
    fun initData(attUser: UserEntity?) {
        attUser?.let { user ->
            clearMsgData()
            Timber.e("获取服务器留言数据 用户$user")
            viewModelScope.launch(Dispatchers.IO) {
                loadMessageData(this@MessageViewModel, user)
            }
        }
    }

    /**
     * An empty list is ignored, so the previous sender list stays on screen.
     */
    fun initMsgData(list: List<MsgDataBean>) {
        if (list.isNotEmpty()) {
            msgUserListLiveData.postValue(list)
            selectMsgUser(list[0])
            downMp3List(list)
        }
    }

    fun clearMsgData() {
        msgUserListLiveData.postValue(emptyList())
        msgListLiveData.postValue(emptyList())
        selectMgsUserLiveData.postValue(null)
    }

    /**
     * Gathers the non-empty voiceUrl of every message from every sender into one flat list; each
     * download runs in its own scopeNetLife, so one failing URL does not stop the others.
     */
    private fun downMp3List(list: List<MsgDataBean>) {
        //将list中所有mp3下载到本地
        val mp3List = list.map { msgDataBean ->
            msgDataBean.msgList.filter { msgDataDetailBean ->
                msgDataDetailBean.voiceUrl.isNotEmpty()
            }.map { it.voiceUrl }
        }.flatten()
        viewModelScope.launch(Dispatchers.IO) {
            mp3List.forEach { voiceUrl ->
                val filePath = Constants.getRecordPath(voiceUrl)
                scopeNetLife {
                    Get<File>(voiceUrl) {
                        setDownloadDir(filePath)
                    }.await()
                }
            }
        }
    }

    /**
     * Both downMp3List overloads take a List and would erase to the same JVM signature, so this
     * one needs its own JVM name.
     */
    @JvmName("downMp3UrlList")
    fun downMp3List(voiceUrlList: List<String>) {
        scopeNetLife {
            //判断网络情况，没有网络，直接跳出
            if (!NetworkUtils.isAvailable()) return@scopeNetLife
            for (voiceUrl in voiceUrlList) {
                val recordPath = Constants.getRecordPath(voiceUrl)
                scopeNetLife {
                    Get<File>(voiceUrl) {
                        setDownloadDir(recordPath)
                    }.await()
                }
            }
        }
    }

    /**
     * sus runs only after await returns, so it can rely on the download having finished.
     */
    fun downMp3Voice(voiceUrl: String, filePath: String, sus: () -> Unit) {
        scopeNetLife {
            Get<File>(voiceUrl) {
                setDownloadDir(filePath)
            }.await()
//            等待下载结束之后就执行
            sus()
        }
    }

    fun playVoiceUrl(voiceUrl: String, ready: (Int) -> Unit) {
        //先下载，再播放本地路径
        // Plays from the local copy that downMp3Voice just saved; a tap on the URL already
        // playing stops it, and when playback ends stopVoicePlay clears the playing URL.
        downMp3Voice(voiceUrl, PlayVoiceUrlAction(voiceUrl, this, ready))
    }

    /**
     * Posting an empty URL tells observers that nothing is playing.
     */
    fun stopVoicePlay() {
        MediaPlayManager.release()
        msgVoicePlayUrl.postValue("")
    }

    /**
     * This overload saves to a file name built from the URL, unlike the directory-based overloads
     * above. sus runs only when the returned File is an existing regular file; otherwise only a
     * log line is written.
     */
    @SuppressLint("LogNotTimber")
    fun downMp3Voice(voiceUrl: String, sus: () -> Unit) {
        val filePathName = Constants.getRecordPath(voiceUrl)
        viewModelScope.launch(Dispatchers.IO) {
            if (!NetworkUtils.isAvailable()) {
                ToastUtils.showShort("播放失败，请检查网络或退出重新查看")
                return@launch
            }
            scopeNetLife {
                val fileResponse = Get<File>(voiceUrl) {
                    setDownloadFileName(filePathName)
                }.await()
                fileResponse.let {
                    if (it.isFile && it.exists()) {
                        Log.e("voice--", "文件下载成功 $it")
                        sus()
                    } else {
                        Log.e("voice--", "文件下载失败 ")
                    }
                }
            }

        }
    }

    /**
     * readFlag is set on the bean before the network and user checks. A sender is therefore
     * reported as read at most once per bean, even when the report is skipped.
     */
    fun selectMsgUser(msgUser: MsgDataBean) {
        stopVoicePlay()
        selectMgsUserLiveData.postValue(msgUser)
        msgListLiveData.postValue(msgUser.msgList)
        if (!msgUser.readFlag) {
            msgUser.readFlag = true
            viewModelScope.launch(Dispatchers.IO) {
                if (!NetworkUtils.isAvailable()) {
                    Timber.e("修改消息已读 无网络,不修改")
                    return@launch
                }
                val attUser = attUserLiveData.value ?: kotlin.run {
                    Timber.e("修改消息已读 无考勤学生,不修改")
                    return@launch
                }
                markMessageRead(attUser, msgUser)
            }
        }
    }

    /**
     * result(false) is passed only when there is no network. A missing user or selection shows a
     * toast and returns without calling result. After the send, the new message is added to the
     * in-memory list, and result(true) is then passed.
     */
    fun sendMsg(textMsg: String = "", recordMsg: String = "", result: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val attUser = attUserLiveData.value ?: kotlin.run {
                ToastUtils.showShort("提交失败，请检查网络或稍后再试")
                return@launch
            }

            if (!NetworkUtils.isAvailable()) {
                ToastUtils.showShort("提交失败，请检查网络或稍后再试")
                result(false)
                return@launch
            }

            val msgUser = selectMgsUserLiveData.value ?: kotlin.run {
                ToastUtils.showShort("提交失败，请检查网络或稍后再试")
                return@launch
            }

            val msgSendBeanList = listOf(MsgSendDataBean(attUser.userId, msgUser.sendUserId, textMsg))

            var voiceUrl = ""
            // With no recording, the text is posted. With a recording, the file is uploaded
            // instead, and textMsg is used only in the local copy.
            if (recordMsg.isEmpty()) {
                val resultString = postForString(ApiConstants.API_SEND_MSG, null, sendMsgRequestBlock(msgSendBeanList))
                Timber.e("发送留言服务器返回结果:${resultString.toJson()}")
            } else {
                // The stored file's URL comes back as data and becomes the new message's voiceUrl.
                voiceUrl = Post<ResultBean<String>>(ApiConstants.API_Up_RECORD) {
                    param("file", File(recordMsg))
                    param("sendUserId", attUser.userId)
                    param("receiveUserId", msgUser.sendUserId)
                }.await().data ?: ""
            }

            //发送消息成功后修改内存数据
            selectMgsUserLiveData.value?.let { selectedUser ->
                val newMsgList = selectedUser.msgList.toMutableList()
                // The date is today's date in yyyy-MM-dd form, for example 2000-01-31 for 31
                // January 2000.
                newMsgList.add(
                    MsgDataDetailBean(
                        true,
                        TimeUtils.date2String(TimeUtils.getNowDate(), "yyyy-MM-dd"),
                        voiceUrl = voiceUrl,
                        textMsg = textMsg
                    )
                )
                // msgList is replaced with a new list rather than changed in place. Observers
                // therefore receive a different list object.
                selectedUser.msgList = newMsgList
                msgListLiveData.postValue(selectedUser.msgList)
            }

            result(true)
        }
    }


    val voiceMsgShowFlag = MutableLiveData(false)

    /**
     * The recorder and timer start only after the RECORD_AUDIO request's callback runs.
     */
    fun startRecording() {
        //点击开始录制
        PremissManager.request(Manifest.permission.RECORD_AUDIO) {
            RecordManager.startRecord()
            startTimer()
        }
    }

    /**
     * Tracks the current timer so that startTimer, cancelRecording and finishRecording can stop
     * it.
     */
    var voiceTimeJob: Job? =null

    val voicePlayFlag = MutableLiveData(false)
    val voiceTime = MutableLiveData("00:00")

    /**
     * Counts elapsed seconds. startTimer does not reset it; only reaching 60, cancelRecording and
     * finishRecording do.
     */
    var secondTime = AtomicInteger(0)
    //点击后开始计时
    fun startTimer() {
        // Cancelling the previous job first keeps two loops from incrementing the same counter.
        voiceTimeJob?.cancel()
        voiceTimeJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                val currentTimeIn1Second = secondTime.incrementAndGet()
                // At 60 seconds the job cancels itself, and the next delay ends the loop. This
                // hides the recording UI but does not stop RecordManager or send anything.
                // voiceTime keeps its last value, for example "00:59 ".
                if(currentTimeIn1Second >= 60 ) {
                    secondTime.set(0)
                    voiceTimeJob?.cancel()
                    voiceMsgShowFlag.postValue(false)
                } else {
                    // A count of 5 formats as "05", so voiceTime becomes "00:05 " with a trailing
                    // space.
                    val result =String. format("%02d", currentTimeIn1Second)

                    val time = "00:${result} "
                    voiceTime.postValue(time)
                }
            }
        }

    }
    fun cancelRecording() {
        //点击取消
       RecordManager.cancelRecord()
        voiceMsgShowFlag.postValue(false)
        secondTime.set(0)
        voiceTimeJob?.cancel()
    }

    /**
     * Recording is stopped before sendMsg uploads the file at RecordManager.filePathName. The
     * empty callback means the caller is not told whether the upload succeeded.
     */
    fun finishRecording() {
        //点击完成
        RecordManager.stopRecord()
        voiceTimeJob?.cancel()
        secondTime.set(0)
        sendMsg(recordMsg = RecordManager.filePathName) {}
    }

}
