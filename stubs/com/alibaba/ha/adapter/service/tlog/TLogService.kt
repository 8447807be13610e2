// Stand-in for com.alibaba.ha.adapter.service.tlog.TLogService of the Alibaba remote log service
// (not served; there is no server): lines at or above the set level go to android.util.Log and,
// once AliHaAdapter has started, to a file; an upload request is only logged.
package com.alibaba.ha.adapter.service.tlog

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TLogService {
    private var level = TLogLevel.INFO
    internal var logFile: File? = null

    fun updateLogLevel(level: TLogLevel) {
        this.level = level
    }

    fun logi(module: String, tag: String, content: String) {
        if (TLogLevel.INFO < level) return
        Log.i("$module.$tag", content)
        write("I", module, tag, content)
    }

    fun positiveUploadTlog(comment: String) {
        Log.i("TLogService", "upload asked ($comment): no log server, ${logFile ?: "no log file"} kept")
    }

    @Synchronized
    private fun write(levelName: String, module: String, tag: String, content: String) {
        val file = logFile ?: return
        file.parentFile?.mkdirs()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        file.appendText("$time $levelName/$module/$tag: $content\n")
    }
}
