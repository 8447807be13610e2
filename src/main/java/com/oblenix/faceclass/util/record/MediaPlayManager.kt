/*
 * Plays one recording at a time. Each startPlay first releases any earlier player, then prepares a
 * new one and reports its length in seconds. The player is released on completion, on a playback
 * error, or on an explicit release. On a setup failure the file is deleted.
 */
package com.oblenix.faceclass.util.record

import android.media.MediaPlayer
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.util.other.Constants
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ThrowableUtils
import timber.log.Timber

object MediaPlayManager {
    private var mediaPlayer: MediaPlayer?=null
    /**
     * 开始播放
     * @param voiceUrl 语音路径
     */
    fun startPlay(voiceUrl:String, ready:(Int)->Unit, finish:()->Unit, error:()->Unit) {
        val recordPath = Constants.getRecordPath(voiceUrl)
        release()
        try
        {
            mediaPlayer = MediaPlayer()
            (mediaPlayer as MediaPlayer).reset()
            (mediaPlayer as MediaPlayer).setDataSource(recordPath)
            (mediaPlayer as MediaPlayer).prepare()//进行初始化准备
            ready(((mediaPlayer as MediaPlayer).duration)/1000)
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener {
                //   播放完毕进行的操作
                finish()
                release()
            }
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                //     当播放错误时进行的操作
                error()
                release()
                // Returning false makes MediaPlayer also call the completion listener, so finish
                // can follow error.
                false
            }
        }catch (e:Exception) {
            val res = "语音播放异常报错:"+ThrowableUtils.getFullStackTrace(e)
            TLogService.logi("语音播放", "startPlay", res)
            Timber.e("hxg===语音播放===startPlay===${res}")
            // A file that fails to load is removed, so later calls for it fail again rather than
            // retry it.
            FileUtils.delete(recordPath)
            error()
        }

    }

    /**
     * 停止播放 已释放
     */
    fun release(){
        // With no player, each call is skipped through the null checks.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

}
