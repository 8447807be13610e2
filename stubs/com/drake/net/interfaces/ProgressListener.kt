// Stand-in for com.drake.net.interfaces.ProgressListener of the Net HTTP library (not served):
// told each time a download's percent changes.
package com.drake.net.interfaces

import com.drake.net.component.Progress

abstract class ProgressListener {
    abstract fun onProgress(p: Progress)
}
