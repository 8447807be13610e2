/*
 * Holds one sender's details with their message list; only msgList and readFlag can be reassigned.
 */
package com.oblenix.faceclass.data.bean

data class MsgDataBean(
    val sendUserId: String = "1",//发送人id
    val sendUserName: String = "",  //用户名称
    val sendUserPhone: String = "",  //用户手机号码
    val sendUserHeadUrl: String = "",  //用户头像
    var msgList: List<MsgDataDetailBean> = listOf(),
    var readFlag: Boolean = false  //是否查看过消息
)
