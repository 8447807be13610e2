/*
 * WebSocket client that announces the device on connect and routes server messages. onOpen sends a
 * JSON declaration with the device id, version and a seconds timestamp. onMessage refreshes
 * timestamp on pong or declare replies and posts pongs as heartbeat events; any other text is
 * posted as a task event. lifecycleScope must be assigned before a pong or task message arrives,
 * otherwise accessing it throws. Errors show a toast and log the stack trace, while a close is
 * only logged.
 */
package com.oblenix.faceclass.util.net

import androidx.lifecycle.LifecycleCoroutineScope

import com.oblenix.faceclass.data.bean.DeclareBean
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.ext.toJson
import com.oblenix.faceclass.util.other.FlowEventBus
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils

import java.net.URI

import kotlinx.coroutines.launch

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

import timber.log.Timber

/*
    第一次open链接, 向服务器声明, 信息包括设备号等
 */
class WebSocket(serverUri: URI) : WebSocketClient(serverUri) {

    /**
     * Seconds since epoch of the last pong or declare reply, starting at construction time.
     */
    var timestamp: Long = System.currentTimeMillis() / 1000;
    /**
     * Assigned by the owner after construction and used to post events from the socket callbacks.
     */
    lateinit var lifecycleScope: LifecycleCoroutineScope

    override fun onOpen(handshakedata: ServerHandshake?) {
        //声明
        send(
            DeclareBean(
                sn = KeyValueManager.deviceId,
                version_code = AppUtils.getAppVersionCode().toString(),
                version_name = AppUtils.getAppVersionName(),
                timestamp = TimeUtils.getNowMills() / 1000
            ).toJson()
        )
    }

    override fun onMessage(message: String?) {
        // Matching is by substring, checked in order: any text containing "pong" is treated as a
        // heartbeat before the declare check.
        if (message?.contains("pong")==true) {
            lifecycleScope.launch {
                FlowEventBus.post(FlowEventBus.heart_time,"")
            }
            timestamp = System.currentTimeMillis() / 1000;
        }else if (message?.contains("declare")==true){
            timestamp = System.currentTimeMillis() / 1000;
        }else{
            //任务消息
            Timber.e("webSocket接收任务消息成功:$message")
            // A null message is dropped; non-null text is posted to task_action as-is, without
            // parsing.
            message?.let {
                lifecycleScope.launch {
                    FlowEventBus.post(FlowEventBus.task_action,it)
                }
            }
        }
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        Timber.e("webSocket关闭连接,${if (remote) "服务器关闭了" else "本机网络问题断开"}")
    }


    override fun onError(ex: Exception) {
        ToastUtils.showLong("连接服务器异常")
        val fullStackTrace = ThrowableUtils.getFullStackTrace(ex)
        Timber.e("webSocket连接异常:${fullStackTrace}")

    }
}
