package com.oblenix.faceclass.data.bean

//server-data-name  机器名称（门牌）
//boot-time   开机时间
//shutdown-time   关机时间
//data-url    数据获取地址
//web-socket-url  webSocket地址
//carousel-list   轮播图列表
//carousel-time   轮播图轮播时间
//stand-time     计步时间 分钟为单位
//volume         播放音量百分比
//text-speed         文字移动速度 1000为单位
data class ConfigBean(
    var name: String = "机器名称",
    var bootTime: String = "06:00",
    var shutdownTime: String = "20:00",
    var dataUrl: String = "http://board.example/bp/",
    var webSocketUrl: String = "http://board.example/API/WebSocketBP.ashx",
    var carouselList: List<String> = listOf(),
    var carouselTime: Int = 5,
    var standTime: Long = 30,
    var volume: Int = 80,
    var textSpeed: Int = 2,
    var activeCode: String = "",
    var passWord: String = "<PASSWORD>"
)
