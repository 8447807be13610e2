/*
 * Thin wrappers over Timber logging and Android Toast. initLogger has to run first, because Timber
 * prints nothing until a tree is planted.
 */
package com.oblenix.faceclass.util.ext

import android.content.Context
import android.widget.Toast

import timber.log.Timber

/**
 * Timber日志扩展类
 */
//初始化日志
fun initLogger() {
    Timber.plant(Timber.DebugTree())
}

//日志打印
fun logd(supplier: () -> String) {
    // The supplier is invoked on every call, even when no planted tree would print the message.
    Timber.d(supplier())
}

fun logi(supplier: () -> String) {
    Timber.i(supplier())
}

fun logw(supplier: () -> String) {
    Timber.w(supplier())
}

fun loge(supplier: () -> String) {
    Timber.e(supplier())
}

//Toast打印
fun Context.toast(value: () -> String) {
    Toast.makeText(this, value(), Toast.LENGTH_SHORT).show()
}
//日志打印
fun log(supplier: () -> String) {
    Timber.d(supplier())
}
