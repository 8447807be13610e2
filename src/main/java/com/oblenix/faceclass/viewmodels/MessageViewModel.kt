package com.oblenix.faceclass.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.scopeNetLife
import com.oblenix.faceclass.util.other.Constants
import com.blankj.utilcode.util.NetworkUtils
import com.drake.net.Get
import java.io.File

class MessageViewModel : ViewModel() {

    fun downMp3List(voiceUrlList: List<String>) {
        scopeNetLife {
            //判断网络情况，没有网络，直接跳出
            if (!NetworkUtils.isAvailable()) return@scopeNetLife
            for (voiceUrl in voiceUrlList) {
                val recordPath = Constants.getRecordPath(voiceUrl)
                // Each URL gets its own scope, so the loop starts every download without waiting
                // for the previous one.
                scopeNetLife {
                    val get = Get<File>(voiceUrl) {
                        setDownloadDir(recordPath)
                    }
                    get.await()
                }
            }
        }
    }

    /**
     * sus runs only after the file is written; if the download throws, sus is never called.
     */
    fun downMp3Voice(voiceUrl: String, filePath: String, sus: () -> Unit) {
        scopeNetLife {
            val get = Get<File>(voiceUrl) {
                setDownloadDir(filePath)
            }
            get.await()
//            等待下载结束之后就执行
            sus()
        }
    }

}
