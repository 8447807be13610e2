package com.oblenix.faceclass.data.bean

/**
 * 考勤统计 数据 Bean(数量)
 * */
data class AttStatisticsDataCountBean(
    //上午签到学生数量
    val amAttUserCount: Int = 0,
    //上午迟到学生数量
    val amLateUserCount: Int = 0,
    //上午未到学生数量
    val amUnAttUserCount: Int = 0,

    //下午签到学生数量
    val pmAttUserCount: Int = 0,
    //下午迟到学生数量
    val pmLateUserCount: Int = 0,
    //下午未到学生数量
    val pmUnAttUserCount: Int = 0,
)
