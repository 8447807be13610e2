package com.oblenix.faceclass.service

//  增加配置数据到后台
const val CMD_TO_ADD_CONFIG = "addConfig"
/**
 * Each reply value is its command value plus a Ret suffix, like addConfig and addConfigRet; keep
 * both in step when renaming either one.
 */
const val CMD_TO_ADD_CONFIG_RET = "addConfigRet"
//  云端推送更新设备全量数据
const val CMD_TO_SYNC_ALL_DATA = "syncAllData"
const val CMD_TO_CMD_TO_SYNC_ALL_DATA_RET = "syncAllDataRet"
//  消息提示
const val CMD_TO_UP_MSG_TIPS = "upMsgTips"
const val CMD_TO_UP_MSG_TIPS_RET = "upMsgTipsRet"
//  指令操作日志
const val CMD_TO_UP_LOG = "upLog"
const val CMD_TO_UP_LOG_RET = "upLogRet"
//  增加人员
const val CMD_TO_ADD_USER = "addUser"
const val CMD_TO_ADD_USER_RET = "addUserRet"
//  删除人员
const val CMD_TO_DEL_USER = "delUser"
const val CMD_TO_DEL_USER_RET = "delUserRet"
//  关联人员卡
const val CMD_TO_ADD_CARD = "addCard"
const val CMD_TO_ADD_CARD_RET = "addCardRet"
//  删除人员卡
const val CMD_TO_DEL_CARD = "delCard"
const val CMD_TO_DEL_CARD_RET = "delCardRet"
//  上传设备数据
const val CMD_TO_UP_DEVICE_DATA = "upDeviceData"
const val CMD_TO_UP_DEVICE_DATA_RET = "upDeviceDataRet"
//  远程升级
const val CMD_TO_UPGRADE = "upgradeApp"
const val CMD_TO_UPGRADE_RET = "upgradeAppRet"
