/*
 * Heartbeat payload with cmd "ping", a serial, a timestamp and the app version name, which is read
 * each time one is constructed.
 */
package com.oblenix.faceclass.data.bean

import com.blankj.utilcode.util.AppUtils

data class SocketHeartBean(
    val cmd: String = "ping",
    val sn: String = "",
    val timestamp: Long,
    val appversion: String = AppUtils.getAppVersionName()
)
