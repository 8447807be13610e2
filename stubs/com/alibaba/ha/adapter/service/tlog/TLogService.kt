// Stand-in for com.alibaba.ha.adapter.service.tlog.TLogService of the Alibaba remote log service
// (not served; there is no server): lines at or above the set level go to android.util.Log; an
// upload request is only logged.
package com.alibaba.ha.adapter.service.tlog

import android.util.Log

object TLogService {
    private var level = TLogLevel.INFO

    fun updateLogLevel(level: TLogLevel) {
        this.level = level
    }

    fun logi(module: String, tag: String, content: String) {
        if (TLogLevel.INFO < level) return
        Log.i("$module.$tag", content)
    }

    fun positiveUploadTlog(comment: String) {
        Log.i("TLogService", "upload asked ($comment): there is no log server")
    }
}
