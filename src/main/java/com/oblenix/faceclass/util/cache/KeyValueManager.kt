/*
 * Gives typed access to the default MMKV store through MmkvUtil. Objects and lists are saved as
 * JSON strings, while plain strings and one long are saved directly. Each property reads and
 * writes one fixed key and falls back to a default when nothing usable is stored. Before
 * MmkvUtil.init runs, reads return those defaults and writes are lost.
 */
package com.oblenix.faceclass.util.cache

import com.oblenix.faceclass.data.bean.AppUpgradeBean
import com.oblenix.faceclass.data.bean.AttStatisticsDataBean
import com.oblenix.faceclass.data.bean.ConfigBean
import com.oblenix.faceclass.data.bean.FailFaceUserDataBean
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.common.base.Strings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object KeyValueManager {

    /**
     * Any value is serialized to JSON, so a String passed here would be saved with quotes; calls
     * with a non-null String pick the more specific String overload further down.
     */
    fun <T> put(key: String, value: T) {
        val parameter = GsonUtils.toJson(value)
        MmkvUtil.put(key, parameter)
    }

    /**
     * Returns null when the stored text is null or empty, otherwise parses it as T; T's own type
     * arguments are lost at runtime, so generic lists go through getList.
     */
    inline fun <reified T : Any> get(key: String): T? {
        val value = MmkvUtil.get(key)
        return if (StringUtils.isEmpty(value)) {
            null
        } else {
            GsonUtils.fromJson(value, T::class.java)
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, for example
     * List<FailFaceUserDataBean>, so Gson builds elements of that class; parsing uses the lenient
     * gson field.
     */
    inline fun <reified T> getList(key: String): T? {
        val value = MmkvUtil.get(key)
        return if (StringUtils.isEmpty(value)) {
            null
        } else {
            gson.fromJson(value, object : TypeToken<T>() {}.type)
        }
    }

    fun putList(key: String, value: List<Any>) {
        val parameter = GsonUtils.toJson(value)
        MmkvUtil.put(key, parameter)
    }

    // Reads the stored id; generates and stores one on first use
    var deviceId: String = ""
        get() {
            var uniqueDeviceId = getString("deviceId")
            if (Strings.isNullOrEmpty(uniqueDeviceId)) {
                uniqueDeviceId = DeviceUtils.getUniqueDeviceId()
                put("deviceId", uniqueDeviceId)
            }
            return uniqueDeviceId!!
        }

    /**
     * Gives 0 before init; after init, MMKV returns the default 0 for a missing key.
     */
    var errPswTime: Long
        get() = MmkvUtil.getLong("errPswTime") ?: 0L
        set(value) {
            MmkvUtil.putLong("errPswTime", value)
        }

    /**
     * Serializes nulls and accepts lenient JSON; in this object only getList uses it.
     */
    val gson: Gson = GsonBuilder().serializeNulls().setLenient().create()

    /**
     * Once the store is set, getString returns "" for a missing key, so the elvis fallbacks in
     * these string properties apply only before init.
     */
    var msgStr: String
        get() = getString("msgStr") ?: ""
        set(value) {
            put("msgStr", value)
        }


    /**
     * The placeholder text shows only before init; after it, a missing key gives "".
     */
    var upgradeTime: String
        get() = getString("upgradeTime") ?: "最近无升级记录"
        set(value) {
            put("upgradeTime", value)
        }

    var dataUrl: String
        get() = getString("dataUrl") ?: ""
        set(value) {
            put("dataUrl", value)
        }

    var socketUrl: String
        get() = getString("socketUrl") ?: ""
        set(value) {
            put("socketUrl", value)
        }

    var activeCode: String
        get() = getString("activeCode") ?: ""
        set(value) {
            put("activeCode", value)
        }

    /**
     * Missing or empty JSON gives a new ConfigBean that is not saved until the setter runs.
     */
    var config: ConfigBean
        get() = get<ConfigBean>("config") ?: ConfigBean()
        set(value) {
            put("config", value)
        }

    var attStatisticsDataBean: AttStatisticsDataBean
        get() = get<AttStatisticsDataBean>("attstatistics") ?: AttStatisticsDataBean()
        set(value) {
            put("attstatistics", value)
        }

    var appVersion: AppUpgradeBean
        get() = get<AppUpgradeBean>("appVersion") ?: AppUpgradeBean()
        set(value) {
            put("appVersion", value)
        }

    /**
     * Saved through putList as a JSON array; a missing or empty value reads back as an empty list.
     */
    var faceFailList: List<FailFaceUserDataBean>
        get() {
            return getList<List<FailFaceUserDataBean>>("faceFailList") ?: emptyList()
        }
        set(value) {
            putList("faceFailList", value)
        }


    /**
     * Saves the text as is, without JSON quoting, so getString reads back the same string.
     */
    fun put(key: String, value: String) {
        MmkvUtil.put(key, value)
    }

    fun getString(key: String): String? {
        return MmkvUtil.get(key)
    }
}
