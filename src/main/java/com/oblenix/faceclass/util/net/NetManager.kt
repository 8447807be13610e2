/*
 * Configures the shared HTTP client at startup. It picks the base URL, sets one-minute timeouts,
 * logs request failures, parses response bodies with Gson, and adds device headers to every
 * request. Call it before any request goes through NetConfig.
 */
package com.oblenix.faceclass.util.net

import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.drake.net.NetConfig
import com.drake.net.convert.JSONConvert
import com.drake.net.interceptor.RequestInterceptor
import com.drake.net.interfaces.NetErrorHandler
import com.drake.net.okhttp.setConverter
import com.drake.net.okhttp.setErrorHandler
import com.drake.net.okhttp.setRequestInterceptor
import com.drake.net.request.BaseRequest

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import timber.log.Timber

object NetManager {


    /**
     * 网络相关初始化
     */
    fun init() {
        // The stored URL takes precedence. It is logged before the fallback, so the logs show both
        // the stored and the effective value.
        var dataUrl = KeyValueManager.dataUrl
        TLogService.logi("网络配置初始化", "Net init", "1当前服务器地址$dataUrl")
        Timber.e("hxg===网络配置初始化===Net init===1当前服务器地址$dataUrl")
        // An empty stored URL falls back to the configured default.
        if (dataUrl.isEmpty()) {
            dataUrl = KeyValueManager.config.dataUrl
        }
        TLogService.logi("网络配置初始化", "Net init", "当前服务器地址$dataUrl")
        Timber.e("hxg===网络配置初始化===Net init===当前服务器地址$dataUrl")
        NetConfig.initialize(dataUrl) {
            connectTimeout(1, TimeUnit.MINUTES)
            readTimeout(1, TimeUnit.MINUTES)
            writeTimeout(1, TimeUnit.MINUTES)
            setErrorHandler(object : NetErrorHandler {
                override fun onError(e: Throwable) {
                    // Failures are only logged here, with the whole stack trace flattened into one
                    // string.
                    val fullStackTrace = ThrowableUtils.getFullStackTrace(e)
                    Timber.e("网络请求错误了${fullStackTrace}")
                }
            })
            setConverter(object : JSONConvert() {
                // Replaces JSONConvert's default body parsing with Gson, converting into whatever
                // type R the request asks for.
                override fun <R> String.parseBody(succeed: Type): R = GsonUtils.fromJson(this, succeed)
            })
            setRequestInterceptor(object : RequestInterceptor {
                override fun interceptor(request: BaseRequest) {
                    // The device id and app version are read at each request, so a changed value
                    // is sent without calling init again.
                    request.setHeader("deviceid", KeyValueManager.deviceId)
                    request.setHeader("appversion", AppUtils.getAppVersionName())
                }
            })
        }
    }
}
