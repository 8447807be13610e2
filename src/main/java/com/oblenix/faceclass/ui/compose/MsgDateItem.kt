package com.oblenix.faceclass.ui.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.fillMaxWidth

import com.oblenix.faceclass.data.bean.MsgDataDetailBean

/**
 * 自定义 LazyItemScope ：聊天时间显示
 */
internal class MsgDateItem(
    private val msg: MsgDataDetailBean,
) {
    /**
     * The item scope is unused. msgDate is shown exactly as stored, with no date formatting,
     * centered across the full width.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        //聊天时间显示
        Text(
            text = msg.msgDate,
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF9A9A9A),
            fontSize = 30.sp,
            textAlign = TextAlign.Center,
        )
    }
}
