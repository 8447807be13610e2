/*
 * Generic result holder with a success flag, one nullable item, and a list that defaults to empty.
 */
package com.oblenix.faceclass.data.bean

data class ResultBean<T>(
    var flag: Boolean = false,
    var data: T? = null,
    var list: List<T>? = emptyList()
)
