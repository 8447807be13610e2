/*
 * Posts a read-status change for one message to the message-read endpoint, with the request set up
 * by SendUserBlock from both beans, then awaits the reply and logs it as JSON.
 */
package com.oblenix.faceclass.viewmodels

import com.oblenix.faceclass.data.bean.MsgDataBean
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.util.ext.toJson
import com.oblenix.faceclass.util.net.ApiConstants
import com.drake.net.Post
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

// 修改消息已读状态
suspend fun CoroutineScope.markMessageRead(attUser:UserEntity, msgUser: MsgDataBean){
    val result = Post<String>(ApiConstants.API_MSG_READ, block = SendUserBlock(attUser, msgUser))
    // await() suspends until the response arrives; the result is only logged, never returned.
    Timber.e("修改消息已读状态结果:${result.await().toJson()}")
}
