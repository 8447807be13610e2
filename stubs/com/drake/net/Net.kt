// Stand-in for the Get/Post request functions of the Net HTTP library (com.drake.net, not
// served): each runs one OkHttp call on Dispatchers.IO and yields the converted body; a failure
// is thrown by await() and does not cancel the caller's scope.
package com.drake.net

import com.drake.net.request.BodyRequest
import com.drake.net.request.UrlRequest
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

inline fun <reified T> CoroutineScope.Get(
    path: String,
    tag: Any? = null,
    noinline block: (UrlRequest.() -> Unit)? = null
): Deferred<T> {
    val type = object : TypeToken<T>() {}.type
    return async(Dispatchers.IO + SupervisorJob()) {
        UrlRequest().apply { block?.invoke(this) }.execute(path, tag, type)
    }
}

inline fun <reified T> CoroutineScope.Post(
    path: String,
    tag: Any? = null,
    noinline block: (BodyRequest.() -> Unit)? = null
): Deferred<T> {
    val type = object : TypeToken<T>() {}.type
    return async(Dispatchers.IO + SupervisorJob()) {
        BodyRequest().apply { block?.invoke(this) }.execute(path, tag, type)
    }
}
