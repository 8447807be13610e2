package com.oblenix.faceclass.data.bean

import com.blankj.utilcode.util.TimeUtils

/**
 * 考勤统计 数据 Bean
 * */
data class AttStatisticsDataBean(
    //班级名称
    val className: String = "默认班级",
    //用户数量
    val userCount: Int = 0,
    //出勤率
    val attRate: Float = 0f,
    //上午签到学生列表
    val amAttUserList: List<AttStatisticsUserDataBean> = listOf(),
    //上午迟到学生列表
    val amLateUserList: List<AttStatisticsUserDataBean> = listOf(),
    //上午未到学生列表
    val amUnAttUserList: List<AttStatisticsUserDataBean> = listOf(),

    //下午签到学生列表
    val pmAttUserList: List<AttStatisticsUserDataBean> = listOf(),
    //下午迟到学生列表
    val pmLateUserList: List<AttStatisticsUserDataBean> = listOf(),
    //下午未到学生列表
    val pmUnAttUserList: List<AttStatisticsUserDataBean> = listOf(),

    //晚上签到学生列表
    val eveningAttUserList: List<AttStatisticsUserDataBean> = listOf(),
    //晚上迟到学生列表
    val eveningLateUserList: List<AttStatisticsUserDataBean> = listOf(),
    //晚上未到学生列表
    val eveningUnAttUserList: List<AttStatisticsUserDataBean> = listOf(),

    //考勤日期
    val dateTime: String = TimeUtils.getNowString()
)
