/*
 * Carries one user's id, name, face fields and nullable card list.
 */
package com.oblenix.faceclass.data.bean

data class UserDataBean(
    val userId: String, val name: String,
    val faceUrl: String = "", val faceFlag: Boolean = false, val faceDes: String = "",
    val cardList: List<String>? = emptyList()
)
