/*
 * Draws one bordered text button per list entry as a single-choice selector. The entry whose value
 * equals the remembered selection is filled with ThemeColor, and the rest are white. A click
 * stores the new value, which recomposes the highlight, then reports it through onClick. Entries
 * that share a value highlight together.
 */
package com.oblenix.faceclass.ui.mycompose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.oblenix.faceclass.ui.theme.ThemeColor

/**
 * These are the default options, and 1 to 3 are the values onClick reports.
 */
val attTypeList = listOf(
    RadioCardDataBean("上午",1),
    RadioCardDataBean("下午",2),
    RadioCardDataBean("晚修",3)
)

@Composable
fun RadioCardCompose(list : List<RadioCardDataBean> = attTypeList ,defValue : Int,onClick : (Int) -> Unit){
    // Unkeyed remember reads defValue only on first composition, so a later defValue does not
    // reset the selection.
    val defVal = remember {
        mutableStateOf(defValue)
    }
    list.forEach {
        val buttonBorderStroke = BorderStroke(1.dp, color = ThemeColor)
        val modifier =  Modifier
            .background(if (it.value==defVal.value) ThemeColor else Color.White)
            .size(470.dp, 156.dp)
            .fillMaxWidth()
        // Keyed on the item and callback so a changed onClick is not skipped by a stale lambda.
        val itemClick = remember(defVal,it,onClick) {
            {
                // The state is set before the callback, so the highlight moves even if onClick
                // does nothing.
                defVal.value = it.value
                onClick(it.value)
            }
        }
        TextButton(
            onClick =  itemClick,
            modifier =  modifier,
            border = buttonBorderStroke
        ) {
            Text(
                text = it.name,
                color = Color.Black,
                fontSize = 40.sp,
                textAlign = TextAlign.Center
            )
        }

    }
}
