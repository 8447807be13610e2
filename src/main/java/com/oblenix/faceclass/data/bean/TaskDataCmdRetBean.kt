/*
 * Same envelope shape, with cmd defaulting to "to_client" and data held as a string-keyed map.
 */
package com.oblenix.faceclass.data.bean

data class TaskDataCmdRetBean(
    val cmd: String = "to_client",
    val from: String,
    val to: String,
    val data: Map<String,Any>
)
