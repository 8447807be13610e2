/*
 * Fills the message view model for one user from the server when the network is up, and otherwise
 * from the list last cached under that user's id. On the online path, the server list feeds the
 * model and is also cached for later offline use.
 */
package com.oblenix.faceclass.viewmodels

import com.oblenix.faceclass.data.bean.MsgDataBean
import com.oblenix.faceclass.data.bean.ResultBean
import com.oblenix.faceclass.data.room.entity.UserEntity
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.ext.toJson
import com.oblenix.faceclass.util.net.ApiConstants
import com.oblenix.faceclass.util.other.Constants
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.drake.net.Post
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * 加载留言数据
 */
internal suspend fun CoroutineScope.loadMessageData(
    model: MessageViewModel,
    userEntity: UserEntity
) {
    if (NetworkUtils.isAvailable()) {
        // Local recordings are cleared only when a fresh list is about to be fetched; offline,
        // they are kept.
        FileUtils.deleteAllInDir(Constants.getRecordDirPath())
        val result = Post<ResultBean<MsgDataBean>>(ApiConstants.API_MSG_List) {
            param("userId", userEntity.userId)
        }.await()
        Timber.e("获取服务器留言数据成功 ${result.toJson()}")
        // A null list leaves both the model and the cache untouched, so the previously cached list
        // stays available offline.
        result.list?.let {
            model.initMsgData(it)
            KeyValueManager.putList(userEntity.userId, it)
        }
    } else {
        Timber.e("没有网络,留言信息显示上一次的")
        // Reads the same userId key written by putList above; if nothing was ever cached, the
        // model is not initialised.
        KeyValueManager
            .getList<List<MsgDataBean>>(userEntity.userId)
            ?.let { model.initMsgData(it) }
    }
}
