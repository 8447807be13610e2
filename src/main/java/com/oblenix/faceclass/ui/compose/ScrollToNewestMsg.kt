package com.oblenix.faceclass.ui.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import com.oblenix.faceclass.data.bean.MsgDataBean

import kotlinx.coroutines.CoroutineScope

/**
 * 滚动到消息列表末尾
 */
internal class ScrollToNewestMsg(
    private val msgSelectUserState: State<MsgDataBean?>,
    private val dayList: ArrayList<String>,
    private val scrollState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The index counts all messages plus all day headers. For example, 5 messages and 2 days
        // gives 7. No selection counts as 0 messages.
        scrollState.scrollToItem(
            (msgSelectUserState.value?.msgList?.size ?: 0) + dayList.size
        )
    }
}
