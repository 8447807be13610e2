/*
 * Wraps a single Android TextToSpeech engine for the whole app. init() creates the engine and
 * attaches an init listener and a progress listener. speak() sends text only after the init
 * callback has reported success. destroy() stops and shuts the engine down. Readiness is set
 * asynchronously, so any speak() call before then is dropped, though its text is still stored in
 * speakWords. The progress callbacks switch isSpeakNow on at start and off on done or error.
 */
package com.oblenix.util.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import timber.log.Timber
import java.util.Locale

object TTSManager {
    private var tts : android.speech.tts.TextToSpeech? = null
    private var isSpeakReady = false //语音引擎是否就绪
    private var isSpeakNow = false  //是否正在播报
    var speakWords = ""

    //语音初始化完成时的回调
    private val ttsListener = android.speech.tts.TextToSpeech.OnInitListener {
        Timber.e("tts初始化===" + it.toString())
        // Only a successful init enables speaking; on failure speak() keeps returning early. The
        // language is set here, once the engine is bound.
        if (it == android.speech.tts.TextToSpeech.SUCCESS) {
            tts?.apply {
                // 设置语言
                setLanguage(Locale.CHINA)
                // Set inside apply, so readiness is granted only when tts is already assigned.
                isSpeakReady = true
            }
        }
    }

    fun init(application: Context){
        Timber.e("tts开始初始化语音报读")
        //此处调用TextToSpeech.OnInitListener接口，实现语音引擎的初始化
        tts = android.speech.tts.TextToSpeech(application, ttsListener).apply {
            //设置语速,1.0是常规
            setSpeechRate(1.0f)
        }
        //监听语音播报状态，设置回调监听
        val initTTS =tts?.setOnUtteranceProgressListener(ttsProgressListener)

        Timber.e("tts初始化==设置语音报读回调$initTTS")

    }
    //设置监听
    private val ttsProgressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String) {
            isSpeakNow = true
            Timber.e("报读开始了")
        }

        override fun onError(utteranceId: String) {
            Timber.e("报读出错了")
            isSpeakNow = false
        }

        override fun onDone(utteranceId: String) {
            Timber.e("报读结束了")
            isSpeakNow = false
        }
    }

//播放文字
    fun speak(words:String) {
        // Stored before the readiness check, so the latest requested text is kept even when it is
        // not spoken.
        speakWords = words

        if (!isSpeakReady ){
            return
        }
        //相关参数QUEUE_ADD, QUEUE_FLUSH------QUEUE_FLUSH会立即停止当前播放
        Timber.e("刷卡流程-----语音播报  soundSpeed = 3")
        tts?.setSpeechRate(1.0f)
        // QUEUE_FLUSH discards whatever is playing or queued, and every utterance shares the same
        // fixed id in the progress callbacks.
        tts?.speak(words, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "UTTERANCE_ID")
    }

    //结束语音服务
    fun destroy() {

        tts?.stop()
        tts?.shutdown()

        Timber.e("tts结束语音报读")
    }
}
