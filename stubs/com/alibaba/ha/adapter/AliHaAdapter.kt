// Stand-in for com.alibaba.ha.adapter.AliHaAdapter of the Alibaba remote log service (not
// served; there is no server): start() with the tlog plugin points TLogService at a log file in
// the app's files dir.
package com.alibaba.ha.adapter

import com.alibaba.ha.adapter.service.tlog.TLogService
import java.io.File

class AliHaAdapter private constructor() {
    private val plugins = mutableSetOf<Plugin>()

    fun addPlugin(plugin: Plugin) {
        plugins.add(plugin)
    }

    /** The stand-in has no SDK-internal output for debug mode to switch. */
    fun openDebug(debug: Boolean) {
    }

    fun start(config: AliHaConfig) {
        val context = config.context ?: config.application ?: return
        if (Plugin.tlog in plugins) {
            TLogService.logFile = File(File(context.filesDir, "tlog"), "tlog.txt")
        }
    }

    companion object {
        private val instance = AliHaAdapter()

        @JvmStatic
        fun getInstance(): AliHaAdapter = instance
    }
}
