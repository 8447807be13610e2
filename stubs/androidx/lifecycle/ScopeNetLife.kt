// Stand-in for scopeNetLife of the Net HTTP library (not served): a coroutine in the
// ViewModel's scope whose failures go to NetConfig.errorHandler instead of crashing.
package androidx.lifecycle

import com.drake.net.NetConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

fun ViewModel.scopeNetLife(block: suspend CoroutineScope.() -> Unit): Job =
    viewModelScope.launch {
        try {
            coroutineScope(block)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            NetConfig.errorHandler.onError(e)
        }
    }
