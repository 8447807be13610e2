// Stand-in for com.drake.net.interfaces.NetErrorHandler of the Net HTTP library (not served):
// receives the failures of scopeNetLife blocks.
package com.drake.net.interfaces

interface NetErrorHandler {
    fun onError(e: Throwable)
}
