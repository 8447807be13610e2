// Stand-in for com.alibaba.ha.adapter.AliHaAdapter of the Alibaba remote log service (not
// served; there is no server): TLogService writes to the Android log alone, so starting it, its
// plugins and its debug mode have nothing to set up.
package com.alibaba.ha.adapter

class AliHaAdapter private constructor() {

    fun addPlugin(plugin: Plugin) {
    }

    fun openDebug(debug: Boolean) {
    }

    fun start(config: AliHaConfig) {
    }

    companion object {
        private val instance = AliHaAdapter()

        @JvmStatic
        fun getInstance(): AliHaAdapter = instance
    }
}
