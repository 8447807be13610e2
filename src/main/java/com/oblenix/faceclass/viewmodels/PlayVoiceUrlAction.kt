/*
 * Toggles playback of one voice message: the URL already marked as playing is stopped, while any
 * other URL becomes the current one and starts playing.
 */
package com.oblenix.faceclass.viewmodels

import com.oblenix.faceclass.util.record.MediaPlayManager
import com.blankj.utilcode.util.ToastUtils

internal class PlayVoiceUrlAction(
    val voiceUrl: String,
    val model: MessageViewModel,
    val ready: (progress: Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (voiceUrl == model.msgVoicePlayUrl.value) model.stopVoicePlay()
        else {
            // Marked as current first, so another tap on the same URL takes the stop branch;
            // completion and failure both end through stopVoicePlay.
            model.msgVoicePlayUrl.postValue(voiceUrl)
            MediaPlayManager.startPlay(voiceUrl,
                { ready.invoke(it) },
                { model.stopVoicePlay() },
                {
                    ToastUtils.showShort("播放失败，请检查网络或退出重新查看")
                    model.stopVoicePlay()
                }
            )
        }
    }
}
