// Stand-in for com.drake.net.interceptor.RequestInterceptor of the Net HTTP library (not
// served): runs on every request before it is sent.
package com.drake.net.interceptor

import com.drake.net.request.BaseRequest

interface RequestInterceptor {
    fun interceptor(request: BaseRequest)
}
