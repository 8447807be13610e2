/*
 * Owns the default MMKV store and offers thin string and long accessors on it; init must run
 * first, because before it every write is dropped and every read returns null.
 */
package com.oblenix.faceclass.util.cache

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * MMKV相关的工具
 */
object MmkvUtil {
    var mmkv: MMKV? = null
    fun putLong(key: String, value: Long) {
        mmkv?.putLong(key, value)
    }

    fun getLong(key: String, default: Long = 0L): Long? {
        return mmkv?.getLong(key, default)
    }

    /**
     * Opens MMKV storage, keeps the default store and the "face" store for FaceTokenManager, and
     * returns the storage root path.
     */
    fun init(context: Context): String {
        val root: String = MMKV.initialize(context)
        mmkv = MMKV.defaultMMKV()
        FaceTokenManager.facekv = MMKV.mmkvWithID("face")
        return root
    }

    fun put(key: String, value: String) {
        mmkv?.putString(key, value)
    }

    fun get(key: String, default: String = ""): String? {
        return mmkv?.getString(key, default)
    }

}
