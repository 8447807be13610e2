/*
 * Holds a device declaration message; every field except timestamp has a default.
 */
package com.oblenix.faceclass.data.bean

data class DeclareBean(
    val cmd: String = "declare",
    val type: String = "device",
    val sn: String = "",
    val version_code: String = "1",
    val version_name: String = "1.0",
    val timestamp: Long,
)
