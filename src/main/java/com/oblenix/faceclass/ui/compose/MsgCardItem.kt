package com.oblenix.faceclass.ui.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.oblenix.faceclass.data.bean.MsgDataBean
import com.oblenix.faceclass.data.bean.MsgDataDetailBean

/**
 * 自定义 LazyItemScope ：聊天内容区域
 */
internal class MsgCardItem(
    private val msgSelectUserState: State<MsgDataBean?>,
    private val msg: MsgDataDetailBean,
) {

    /**
     * Item scope is unused. Each card gets a 40dp spacer above and below to separate messages.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        //聊天内容区域
        Spacer(modifier = Modifier.height(40.dp))
        // Name and avatar come from the selected conversation, not from msg. With nothing
        // selected, both fall back to empty strings.
        MessageCard(
            msgSelectUserState.value?.sendUserName ?: "", //昵称
            msgSelectUserState.value?.sendUserHeadUrl ?: "", //头像
            msg,  //消息
            msg.sendByStudentFlag,  //是否由学生发送
        )
        Spacer(modifier = Modifier.height(40.dp))
    }
}
