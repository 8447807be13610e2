/*
 * Request block that adds the current user's id as userId and the message sender's id as
 * sendUserId.
 */
package com.oblenix.faceclass.viewmodels

import com.oblenix.faceclass.data.bean.MsgDataBean
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.drake.net.request.BodyRequest

internal class SendUserBlock(
    val attUser: UserEntity,
    val msgUser: MsgDataBean
) : (BodyRequest) -> Unit {
    override fun invoke(it: BodyRequest) {
        it.param("userId", attUser.userId)
        it.param("sendUserId", msgUser.sendUserId)
    }
}
