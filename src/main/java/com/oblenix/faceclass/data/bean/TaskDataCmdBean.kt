/*
 * Command envelope from one id to another, with cmd defaulting to "to_device" and untyped data.
 */
package com.oblenix.faceclass.data.bean

data class TaskDataCmdBean(
    val cmd: String = "to_device",
    val from: String,
    val to: String,
    val data: Any
)
