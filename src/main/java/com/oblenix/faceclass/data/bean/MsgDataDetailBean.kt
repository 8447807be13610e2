package com.oblenix.faceclass.data.bean

/**
 * Every field has a default, so an instance can be built with no arguments at all.
 */
data class MsgDataDetailBean(
    val sendByStudentFlag: Boolean = false,//是否学生发送
    val msgDate: String = "",//日期
    val msgTime: String = "",//时间
    val picUrl: String = "",//图片地址
    val voiceUrl: String = "",//音频地址
    val textMsg: String = ""//文字
)
