/*
 * Authorizes the face SDK on this device. It initializes the SDK, reads the stored activation
 * code, and then either reuses an existing authorization or requests a new one. sus runs once
 * authorization is confirmed, and is never called for a blank code or a failed request.
 */
package com.oblenix.faceclass.util.face

import android.content.Context

import com.oblenix.faceclass.util.cache.KeyValueManager

import mcv.facepass.FacePassHandler

import timber.log.Timber

object FacePassAuthManager {
    private const val LOG_TAG_INIT = "人脸流程==授权:"

    /**
     * 授权功能
     */
    fun initAuth(context: Context, sus: () -> Unit) {
        //第一步，初始化SDK
        FacePassHandler.initSDK(context)
        val activeCode = KeyValueManager.activeCode
        // A null or empty code stops the flow after SDK initialization, so sus is not called.
        if (activeCode.isNullOrEmpty()) {
            Timber.e("${LOG_TAG_INIT} 激活码为空, 结束授权")
            return
        }
        //获取是否授权，false表示未授权
        val authed = FacePassHandler.authCheck()
        if (!authed) {
            //获取授权
            //第二步，进行授权
            FacePassHandler.authDevice(context, activeCode, "") { response ->
                if (response.errorCode == 0) {
                    Timber.e("${LOG_TAG_INIT} 第一次初始化授权成功")
                    sus.invoke()
                } else {
                    Timber.e("${LOG_TAG_INIT} 第一次初始化授权失败 错误:${response.errorCode}${response.errorMessage}")
                }
            }
        } else {
            Timber.e("${LOG_TAG_INIT} 已经授权成功, 不在进行授权")
            sus.invoke()
        }
    }
}
