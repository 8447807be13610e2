package com.oblenix.faceclass.data.bean

//键名 含意
//config 一系列应用参数
//userList 个人相关数据

data class AllDataBean(
    var config: ConfigBean = ConfigBean(),
    var userList: List<UserDataBean> = emptyList()
)
