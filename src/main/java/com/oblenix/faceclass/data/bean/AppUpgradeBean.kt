/*
 * Holds one upgrade record; when omitted, upgradeTime defaults to the current time and appVersion
 * to the running version name.
 */
package com.oblenix.faceclass.data.bean

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.TimeUtils

data class AppUpgradeBean(val url: String = "0",
                          val from: String = "",
                          val upgradeTime: String = TimeUtils.getNowString(), //升级时间
                          val appVersion: String = AppUtils.getAppVersionName()
                          ) //版本号
