/*
 * Ties the TTS engine to the observed owner: it is set up on every resume and torn down on every
 * pause, so speech works only while resumed.
 */
package com.oblenix.faceclass.util.other

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oblenix.faceclass.application.MyApplication
import com.oblenix.util.tts.TTSManager

class LifecycleObserverManager : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        TTSManager.init(MyApplication.instance.applicationContext)
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        TTSManager.destroy()
        super.onPause(owner)
    }


}
