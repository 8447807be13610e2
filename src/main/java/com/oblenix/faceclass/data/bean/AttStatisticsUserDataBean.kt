package com.oblenix.faceclass.data.bean

/**
 * 考勤统计 用户 Bean
 * */
data class AttStatisticsUserDataBean(
    //学生姓名
    val userName: String,
    //学生头像
    val userHeadPicUrl: String,

    //考勤时间
    val attTime: String? = ""
)
