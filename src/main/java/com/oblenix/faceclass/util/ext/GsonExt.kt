/*
 * Converts between JSON strings and objects with Gson, building a new Gson instance on every call.
 */
package com.oblenix.faceclass.util.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 数据Json处理扩展
 */
inline fun <reified T> String.toBeanList(): List<T> {
    // Builds a List<T> type token so Gson keeps the element class despite generic erasure.
    return Gson().fromJson(this, TypeToken.getParameterized(List::class.java, T::class.java).type)
}

inline fun <reified T> String.toBean(): T {
    return Gson().fromJson(this, T::class.java)
}


fun Any.toJson(): String {
    return Gson().toJson(this)
}
