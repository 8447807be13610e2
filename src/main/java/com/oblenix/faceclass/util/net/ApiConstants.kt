/*
 * Relative endpoint paths for the server API. They are compile-time constants, so callers can
 * inline them or use them in annotations.
 */
package com.oblenix.faceclass.util.net

object ApiConstants {

    //上传签到
    const val API_Up_ATTENDANCE = "up-att"

    //上传识别到的照片
    public const val API_Up_ATTENDANCE_PIC = "up-pic"

    // 上传所有签到数据
    const val API_ALL_DATA = "all-data"

    // 上传设备状态
    const val API_UP_DEVICE_DATA = "up-device-data"

    // 上传记录
    const val API_Up_RECORD = "up-record";

    // 消息列表
    const val API_MSG_List = "get-msg-list"

    // 消息已读
    const val API_MSG_READ = "msg-read"

    // 下发消息
    const val API_SEND_MSG = "up-msg"

    // 获取签到统计数据
    const val API_ATT_STATISTICS = "get-att-statistics"

}
