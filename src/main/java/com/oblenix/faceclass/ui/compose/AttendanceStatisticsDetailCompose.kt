/*
 * Renders an attendance statistics detail screen as two white panels side by side: a narrow
 * class-info panel on the left and a wide panel of student lists on the right. Both panels get
 * their AttStatisticsViewModel through viewModel() and observe its LiveData. As long as both are
 * composed under the same ViewModelStoreOwner, they share one instance, so choosing an attendance
 * type on the left changes the lists on the right. The header button posts a route to
 * MainViewModel to go back to the statistics view.
 */
package com.oblenix.faceclass.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.oblenix.faceclass.R
import com.oblenix.faceclass.data.bean.AttStatisticsUserDataBean
import com.oblenix.faceclass.ui.mycompose.RadioCardCompose
import com.oblenix.faceclass.ui.navigation.NavigationHostValue
import com.oblenix.faceclass.ui.theme.ThemeColor
import com.oblenix.faceclass.viewmodels.AttStatisticsViewModel
import com.oblenix.faceclass.viewmodels.MainViewModel
import com.google.accompanist.flowlayout.FlowRow
import com.blankj.utilcode.util.TimeUtils

/**
 * 考勤统计详情页面:左侧班级信息,右侧统计明细
 */
@Composable
fun attendanceStatisticsDetailCompose() {
    Row(modifier = Modifier
        .padding(30.dp)
        .fillMaxWidth()) {
        // The weights 0.21 and 0.79 add up to 1, so the two panels split the width left after the
        // 30dp padding roughly one fifth to four fifths.
        classInfoCompose(modifier = Modifier
            .weight(0.21f)
            .fillMaxHeight()
            .background(Color.White))
        statisticsDetailCompose(modifier = Modifier
            .weight(0.79f)
            .fillMaxHeight()
            .background(Color.White))
    }
}

/**
 * 班级信息(班级名称,总人数,日期,星期)及考勤类型选择
 */
@Composable
fun classInfoCompose(modifier: Modifier) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, which is why the
    // AttStatisticsViewModel here matches the one read by statisticsDetailCompose.
    val mainViewModel: MainViewModel = viewModel()
    val attStatisticsViewModel: AttStatisticsViewModel = viewModel()
    val userCountState = attStatisticsViewModel.userCountLiveData.observeAsState()
    val classNameState = attStatisticsViewModel.classNameLiveData.observeAsState()
    // The date and weekday are computed from the current time on each recomposition and are not
    // remembered, so they refresh only when this composable recomposes.
    val nowTimeStr = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
    // Any "周" prefix from getChineseWeek becomes "星期", so the label reads in the long form, e.g.
    // "周一" becomes "星期一".
    val dayOfWeek = TimeUtils.getChineseWeek(TimeUtils.getNowDate()).replace("周", "星期")
    Column(modifier = modifier) {
        // postValue hands the route to routerVal asynchronously, and observers receive it on the
        // main thread.
        IconButton(onClick = { mainViewModel.routerVal.postValue(NavigationHostValue.ATTENDANCE_STATISTICS_VIEW) }, modifier = Modifier
            .size(140.dp)
            .padding(start = 10.dp, top = 20.dp)) {
            Text(text = "考勤统计",
                fontSize = 46.sp,
                color = MaterialTheme.colors.onSurface,
                fontWeight = FontWeight(900))
        }
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(50.dp))
            // Until the class-name LiveData holds a value, an empty string is shown.
            Text(text = classNameState.value ?: "", color = Color.Black, fontSize = 40.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(10.dp))
            Text(text = "总人数:" + userCountState.value + "人", color = Color.Black, fontSize = 35.sp)
            Spacer(modifier = Modifier.height(20.dp))
            Text(text = nowTimeStr, color = ThemeColor, fontSize = 40.sp)
            Spacer(modifier = Modifier.height(20.dp))
            Text(text = dayOfWeek, color = Color.Black, fontSize = 40.sp)
            Spacer(modifier = Modifier.height(30.dp))

            // This call runs during composition rather than in an effect. It therefore runs again
            // with the stored attTypeTipsType every time this column recomposes.
            attStatisticsViewModel.changeAttType(attStatisticsViewModel.attTypeTipsType)
            // The radio cards start at attTypeTipsType, and a click sends the chosen index to
            // changeAttType, the same method called just above.
            RadioCardCompose(defValue = attStatisticsViewModel.attTypeTipsType, onClick = { index ->
                attStatisticsViewModel.changeAttType(index)
            })
        }
    }
}

/**
 * Lays out three sections in order: returned, late and absent. Each section is a heading item
 * followed by a body item, and spacer items separate the sections.
 */
@Composable
fun statisticsDetailCompose(modifier: Modifier) {
    val attStatisticsViewModel: AttStatisticsViewModel = viewModel()
    val attUserListState = attStatisticsViewModel.attUserListLiveData.observeAsState()
    val unAttUserListState = attStatisticsViewModel.unAttUserListLiveData.observeAsState()
    val attUserLateListState = attStatisticsViewModel.attUserLateListLiveData.observeAsState()
    // The attendance-type label is put before all three headings, so all headings change together
    // when the type changes.
    val attTypeTipsState = attStatisticsViewModel.attTypeTipsData.observeAsState()
    Box(modifier = modifier) {
        LazyColumn(modifier = Modifier.padding(20.dp)) {
            item {
                // The count falls back to 0 when the list is null. For example, a list of 3 users
                // gives a heading ending in "返校(3)".
                detailStatisticsCompose("${attTypeTipsState.value}返校(${attUserListState.value?.size ?: 0})")
            }
            item {
                // The placeholder shows for a null or empty list. The FlowRow below is still
                // composed with no children, so it adds only its top padding.
                if (attUserListState.value.isNullOrEmpty()) Text("暂无数据", modifier = Modifier.fillMaxWidth(), color = Color(0xFFBBBBBB), textAlign = TextAlign.Center)
                // mainAxisSpacing is the horizontal gap between cards in a row, and
                // crossAxisSpacing is the vertical gap between wrapped rows.
                FlowRow(
                    Modifier.padding(top = 20.dp),
                    crossAxisSpacing = 30.dp,
                    mainAxisSpacing = 70.dp,

                    ) {
                    attUserListState.value?.forEach {
                        userInfo(it)
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(20.dp))
            }
            item {
                detailStatisticsCompose("${attTypeTipsState.value}迟到(${attUserLateListState.value?.size ?: 0})")
            }
            item {
                // The late section mirrors the returned section but reads attUserLateListLiveData
                // and uses 20dp between wrapped rows.
                if (attUserLateListState.value.isNullOrEmpty()) Text("暂无数据", modifier = Modifier.fillMaxWidth(), color = Color(0xFFBBBBBB), textAlign = TextAlign.Center)
                FlowRow(
                    Modifier.padding(top = 20.dp),
                    crossAxisSpacing = 20.dp,
                    mainAxisSpacing = 70.dp,

                    ) {
                    attUserLateListState.value?.forEach {
                        userInfo(it)
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(20.dp))
            }
            item {
                detailStatisticsCompose("${attTypeTipsState.value}缺勤(${unAttUserListState.value?.size ?: 0})")
            }
            item {
                // The absent section has the same structure, fed by unAttUserListLiveData.
                if (unAttUserListState.value.isNullOrEmpty()) Text("暂无数据", modifier = Modifier.fillMaxWidth(), color = Color(0xFFBBBBBB), textAlign = TextAlign.Center)
                FlowRow(
                    Modifier.padding(top = 20.dp),
                    crossAxisSpacing = 20.dp,
                    mainAxisSpacing = 70.dp,

                    ) {
                    unAttUserListState.value?.forEach {
                        userInfo(it)
                    }
                }
            }
        }
    }
}

/**
 * Section heading: a theme-coloured bar followed by the heading text, both at 35sp.
 */
@Composable
fun detailStatisticsCompose(tabText: String) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text("|", color = ThemeColor, fontSize = 35.sp, fontWeight = FontWeight.Bold)
        Text(text = tabText, fontSize = 35.sp)
    }
}

/**
 * User card: a 107dp circular avatar loaded by Coil from userHeadPicUrl, with the name and
 * attendance time below it.
 */
@Composable
fun userInfo(user: AttStatisticsUserDataBean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // If loading the image fails, the R.drawable.head placeholder is painted inside the same
        // circular clip and border.
        AsyncImage(
            model = user.userHeadPicUrl,
            contentDescription = null,
            modifier = Modifier
                .size(107.dp)
                .clip(CircleShape)
                .border(1.5.dp, MaterialTheme.colors.secondaryVariant, CircleShape), error = painterResource(id = R.drawable.head)
        )
        Text(user.userName, color = Color(0xFF07A98E), fontSize = 30.sp)
        // A null attTime renders as an empty Text, which keeps every card the same structure.
        Text(user.attTime ?: "", color = Color(0xFF07A98E), fontSize = 25.sp)
    }
}
