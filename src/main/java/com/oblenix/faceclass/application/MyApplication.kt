/*
 * Sets up process-wide services when the app starts, in a fixed order inside onCreate: crash
 * reporting, a default uncaught-exception handler, remote logging, local logging, key-value
 * storage and networking. The companion holds the single application object, assigned in the
 * constructor, and exposes it both directly and through property delegation.
 */
package com.oblenix.faceclass.application

import android.app.Application
import com.alibaba.ha.adapter.AliHaAdapter
import com.alibaba.ha.adapter.AliHaConfig
import com.alibaba.ha.adapter.Plugin
import com.alibaba.ha.adapter.service.tlog.TLogLevel
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.cache.MmkvUtil
import com.oblenix.faceclass.util.ext.initLogger
import com.oblenix.faceclass.util.net.NetManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.tencent.bugly.crashreport.CrashReport
import dagger.hilt.android.HiltAndroidApp
import kotlin.reflect.KProperty
import timber.log.Timber

@HiltAndroidApp(Application::class)
class MyApplication : Hilt_MyApplication() {

    companion object {

        /**
         * Process-wide flag that starts false and lasts as long as the process, since it lives in
         * the companion.
         */
        var isGetAllData = false

        /**
         * Reading this before the application object is constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication

        /**
         * Lets a property be declared `by MyApplication`; each read returns the current instance.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): MyApplication {
            return instance
        }
    }

    init {
        // Assigned in the constructor, so instance is already set before onCreate and every init
        // call below it runs.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        // The crash reporter is started before crash() installs its handler, so the handler's
        // reports go to a started reporter. Setting the default handler replaces any default
        // handler installed earlier.
        initBugly()
        crash()
        initHa()
        initLogger()
        MmkvUtil.init(applicationContext)
        NetManager.init()
    }
    private fun crash() {
        // The handler logs the full stack trace and reports it to the crash reporter; it does not
        // rethrow, so the app goes on.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            val errMsg = "异常详情:${ThrowableUtils.getFullStackTrace(e)}"
            TLogService.logi("全局异常拦截", "crash", errMsg)
            Timber.e("hxg===全局异常拦截===crash===$errMsg")
            CrashReport.postCatchedException(e, t)
        }
    }

    private fun initHa() {
        // 在application中初始化
        val aliHaConfig = AliHaConfig()
        // appKey，AppSecret
        aliHaConfig.appKey = "YOUR_HA_APP_KEY"
        aliHaConfig.appVersion = AppUtils.getAppVersionName()
        aliHaConfig.appSecret = "YOUR_HA_APP_SECRET"
        /**
         * channel #产品名
         */
        aliHaConfig.channel = "face_class"


        // The device id is used as the user nick, so remote logs are grouped per device.
        aliHaConfig.userNick = DeviceUtils.getUniqueDeviceId()

        // 获取Application
        aliHaConfig.application = this

        // context
        aliHaConfig.context = applicationContext

        // 是否是阿里系OS
        aliHaConfig.isAliyunos = false

        // 公钥
        aliHaConfig.rsaPublicKey = "YOUR_HA_RSA_PUBLIC_KEY"

        // 设置插件
        AliHaAdapter.getInstance().addPlugin(Plugin.tlog)

        // 关闭debug模式
        AliHaAdapter.getInstance().openDebug(false)

        AliHaAdapter.getInstance().start(aliHaConfig)
        // The level is set after start, so only error-level output is kept from then on.
        TLogService.updateLogLevel(TLogLevel.ERROR) // 设置日志等级
    }

    private fun initBugly() {
        // The third argument false turns off the crash reporter's debug mode.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        // The same stored device id serves as both device id and user id in crash reports.
        CrashReport.setDeviceId(this, KeyValueManager.deviceId)
        CrashReport.setUserId(KeyValueManager.deviceId)
    }
}
