/*
 * Suspends on a POST to path with the given tag and body block, returning the response as a
 * String.
 */
package com.oblenix.faceclass.viewmodels

import com.drake.net.Post
import com.drake.net.request.BodyRequest
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.postForString(
    path: String,
    tag: Any?,
    block: (BodyRequest.() -> Unit)?
): String {
    return Post<String>(path, tag, block).await()
}
