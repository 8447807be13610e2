/*
 * Runs sus right away if the permission is already granted. Otherwise it requests the permission
 * and runs sus only when the user grants it. A denial is only logged.
 */
package com.oblenix.faceclass.util.other

import com.blankj.utilcode.util.PermissionUtils
import timber.log.Timber

object PremissManager {

    fun request(permission: String, sus: () -> Unit) {

        var result = PermissionUtils.isGranted(permission)
        Timber.e("权限结果" + result)
        if (result) {
            sus.invoke()
        } else {
            PermissionUtils.permission(permission)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        Timber.e("同意权限")
                        sus.invoke()

                    }

                    override fun onDenied() {
                        Timber.e("拒绝权限")
                    }

                })
                .request()
        }
    }


}
