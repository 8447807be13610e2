/*
 * Holds the sender id, receiver id and text for one outgoing message.
 */
package com.oblenix.faceclass.data.bean

data class MsgSendDataBean(
    val sendUserId: String = "",
    val receiveUserId: String = "",
    val textMsg: String = ""
)
