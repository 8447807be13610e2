/*
 * String store kept apart from the default MMKV store, opened under the id "face" by
 * MmkvUtil.init; until then facekv is null, so writes are dropped, get returns null and getAllFace
 * returns an empty map.
 */
package com.oblenix.faceclass.util.cache

import com.tencent.mmkv.MMKV

object FaceTokenManager {
    var facekv: MMKV? = null
    fun put(key: String, value: String) {

        facekv?.putString(key, value)
    }

    fun get(key: String): String? {

        return facekv?.getString(key, "")
    }

    fun remove(key: String) {

        facekv?.remove(key)
    }

    fun getAllFace(): Map<String, String?> {

        val allKeys = facekv?.allKeys()
        val map = HashMap<String, String?>()
        allKeys?.forEach {
            map[it] = get(it)
        }
        return map
    }
}
