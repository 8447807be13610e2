// Stand-in for com.tencent.mmkv.MMKV (served only with native libraries): the same key-value
// calls, kept in Android SharedPreferences, one preferences file per MMKV id.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import java.io.File

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun putString(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putLong(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun remove(key: String): Boolean = prefs.edit().remove(key).commit()

    fun allKeys(): Array<String>? = prefs.all.keys.toTypedArray()

    companion object {
        private lateinit var context: Context

        /** Returns the root directory, as the real one does. */
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return File(context.filesDir, "mmkv").absolutePath
        }

        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")

        fun mmkvWithID(mmapID: String): MMKV = MMKV(context.getSharedPreferences(mmapID, Context.MODE_PRIVATE))
    }
}
