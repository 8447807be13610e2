/*
 * Holds a user id, face URL and des; all three are required.
 */
package com.oblenix.faceclass.data.bean

data class FailFaceUserDataBean(
    val userId: String,
    val faceUrl: String,
    val des: String
)
