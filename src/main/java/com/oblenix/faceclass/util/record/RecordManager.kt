/*
 * Records microphone audio to an MP3 file named by the current time in milliseconds. filePathName
 * keeps the latest path, which stopRecord leaves in place and cancelRecord deletes.
 */
package com.oblenix.faceclass.util.record

import com.oblenix.faceclass.util.other.Constants
import com.blankj.utilcode.util.FileUtils
import com.czt.mp3recorder.MP3Recorder
import java.io.File

object RecordManager {
    private var mp3Recorder: MP3Recorder? = null
    var filePathName = ""

    /**
     * 开始录制
     */
    fun startRecord(){
        filePathName =Constants.getRecordPath("${System.currentTimeMillis()}.mp3")
        mp3Recorder = MP3Recorder(File(filePathName)).also { it.start() }
    }

    /**
     * 取消录制 删除录制文件
     */
    fun cancelRecord()  {
        mp3Recorder?.stop()
        // Deletes whatever path the last startRecord set.
        FileUtils.delete(filePathName)
    }

    /**
     * 停止录制
     */
    fun stopRecord()  {
        mp3Recorder?.stop()
    }
}
