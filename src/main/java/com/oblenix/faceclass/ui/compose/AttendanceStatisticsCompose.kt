/*
 * Builds a two-panel attendance statistics screen that reads all its figures from
 * AttStatisticsViewModel LiveData. The left panel shows the class name, head count, a pie-style
 * arc and the attendance percentage. The right panel shows the update time and six tappable count
 * rows. Navigation goes through MainViewModel.routerVal, which the back button and every row post
 * a NavigationHostValue to. Each row first sets attTypeTipsType on the shared statistics view
 * model, and only then requests the detail view.
 */
package com.oblenix.faceclass.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.oblenix.faceclass.ui.navigation.NavigationHostValue
import com.oblenix.faceclass.ui.theme.ThemeColor
import com.oblenix.faceclass.viewmodels.AttStatisticsViewModel
import com.oblenix.faceclass.viewmodels.MainViewModel

/**
 * Splits the width between the two panels by weight, 0.41 to 0.59. For example, 1000 dp of usable
 * width gives roughly 410 dp and 590 dp.
 */
@Composable
fun attendanceStatisticsCompose(){
    // The 30 dp padding is applied before the weights are measured, so both panels share only the
    // space inside it.
    Row(Modifier.padding(30.dp)) {
        statisticsInfoCompose(modifier = Modifier
            .weight(0.41f, true)
            .fillMaxHeight()
            .background(Color.White))

        statisticsCountCompose(
            modifier = Modifier
                .weight(0.59f, true)
                .fillMaxHeight()
                .background(Color.White))
    }
}

/**
 * 左侧统计图
 * @param modifier Modifier
 */
@Composable
fun statisticsInfoCompose(modifier: Modifier){
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner. Both panels
    // therefore observe and write the same view models when hosted by the same owner.
    val mainViewModel: MainViewModel = viewModel()
    val attStatisticsViewModel: AttStatisticsViewModel = viewModel()
    // observeAsState starts at null until the LiveData holds a value, so each read below must cope
    // with null.
    val userCount = attStatisticsViewModel.userCountLiveData.observeAsState()
    val attPercent = attStatisticsViewModel.attendanceDrawArcPercentLiveData.observeAsState()
    val attendancePercent = attStatisticsViewModel.attendancePercentLiveData.observeAsState()
    val className = attStatisticsViewModel.classNameLiveData.observeAsState()

    Column(modifier) {
        //退出按钮
        IconButton(onClick = {
            mainViewModel.routerVal.postValue(NavigationHostValue.MAIN_VIEW)
        }, modifier = Modifier
            .size(100.dp)
            .padding(start = 10.dp, top = 20.dp)
        ) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }

        //中间
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Spacer(modifier = Modifier.height(20.dp))
            // Falls back to an empty title while no class name has been emitted.
            Text(text = className.value ?: "" , fontSize = 50.sp, fontWeight = FontWeight.Bold)

            Spacer(modifier = Modifier.height(10.dp))
            Text(text = "总人数:" + userCount.value + "人", fontSize = 35.sp)

            Spacer(modifier = Modifier.height(30.dp))
            // The draw lambda reads attPercent.value while drawing, so a newly emitted sweep is
            // picked up through that state read.
            Canvas(modifier = Modifier.size(400.dp, 400.dp), onDraw = remember(attPercent) {
                {
                    // Paints a full ThemeColor disc. useCenter = true makes each arc a filled pie
                    // wedge rather than a ring.
                    drawArc(ThemeColor, 0f, 360f, true)
                    // Overlays a grey wedge starting at 0°, the three o'clock position, sweeping
                    // clockwise by the emitted value in degrees. For example, 90f greys the
                    // lower-right quarter. A null value sweeps 0°, which leaves the disc fully
                    // ThemeColor.
                    drawArc(Color(0xFFBBBBBB), 0f, attPercent.value ?: 0f, true)
                }
            })

            Spacer(modifier = Modifier.height(20.dp))
            // Shows the separately emitted percentage figure, which is not recomputed from the arc
            // sweep.
            Text(text = attendancePercent.value.toString() + "%", color = ThemeColor, fontSize = 60.sp)

            Spacer(modifier = Modifier.height(20.dp))
            Text(text = "出勤率", color = Color.Black, fontSize = 40.sp)
        }
    }
}

/**
 * 右侧统计数据
 * @param modifier Modifier
 */
@Composable
fun statisticsCountCompose(modifier: Modifier){
    val mainViewModel: MainViewModel = viewModel()
    val attStatisticsViewModel: AttStatisticsViewModel = viewModel()
    // Holds the six per-period counts. Every row below substitutes 0 while this value is null.
    val attUserCount = attStatisticsViewModel.attUserCountLiveData.observeAsState()
    val datetime = attStatisticsViewModel.dateTime.observeAsState()

    Column(modifier){
        //更新时间
        Row(Modifier
            .fillMaxWidth()
            .offset(y = 30.dp)
            .padding(end = 20.dp), horizontalArrangement = Arrangement.End) {
            Text(text = "更新时间:" + datetime.value, color = Color(0xFFBBBBBB), fontSize = 25.sp)
        }

        //一些文字
        Spacer(modifier = Modifier.height(200.dp))
        // The fixed 550 dp height with SpaceBetween spreads the six rows evenly. The first row
        // sits at the top edge and the last at the bottom.
        Column(Modifier.height(550.dp), verticalArrangement = Arrangement.SpaceBetween) {
            // Morning rows set type 1 and afternoon rows set type 2. The type is written before
            // the route is posted so the detail view can read it from the shared view model.
            // postValue delivers the route on the main thread afterwards.
            attTextStatisticsCompose("上午返校", attUserCount.value?.amAttUserCount ?: 0){
                attStatisticsViewModel.attTypeTipsType = 1
                mainViewModel.routerVal.postValue(NavigationHostValue.ATTENDANCE_STATISTICS_DETAIL_VIEW)
            }

            attTextStatisticsCompose("上午迟到", attUserCount.value?.amLateUserCount ?: 0){
                attStatisticsViewModel.attTypeTipsType = 1
                mainViewModel.routerVal.postValue(NavigationHostValue.ATTENDANCE_STATISTICS_DETAIL_VIEW)
            }

            attTextStatisticsCompose("下午返校", attUserCount.value?.pmAttUserCount ?: 0){
                attStatisticsViewModel.attTypeTipsType = 2
                mainViewModel.routerVal.postValue(NavigationHostValue.ATTENDANCE_STATISTICS_DETAIL_VIEW)
            }

            attTextStatisticsCompose("下午迟到", attUserCount.value?.pmLateUserCount ?: 0){
                attStatisticsViewModel.attTypeTipsType = 2
                mainViewModel.routerVal.postValue(NavigationHostValue.ATTENDANCE_STATISTICS_DETAIL_VIEW)
            }

            // Absence rows reuse the same period types as attendance and lateness, so the detail
            // view receives only the period, not which count was tapped.
            attTextStatisticsCompose("上午缺勤", attUserCount.value?.amUnAttUserCount ?: 0){
                attStatisticsViewModel.attTypeTipsType = 1
                mainViewModel.routerVal.postValue(NavigationHostValue.ATTENDANCE_STATISTICS_DETAIL_VIEW)
            }

            attTextStatisticsCompose("下午缺勤", attUserCount.value?.pmUnAttUserCount ?: 0){
                attStatisticsViewModel.attTypeTipsType = 2
                mainViewModel.routerVal.postValue(NavigationHostValue.ATTENDANCE_STATISTICS_DETAIL_VIEW)
            }
        }
    }
}

/**
 * Renders one centred label and count pair. The entire row is the click target, not just the text.
 */
@Composable
fun attTextStatisticsCompose(text:String, count:Int, click:() -> Unit){
    Row(
        Modifier
            .fillMaxWidth()
            .padding(end = 20.dp)
            .clickable(onClick = click), horizontalArrangement = Arrangement.Center) {
        // The offsets move the label 50 dp left and the count 50 dp right only when drawn. The
        // layout still measures both texts side by side in the centre, which leaves a visual gap
        // of about 100 dp between them.
        Text(text = text, Modifier.offset(x = (-50).dp), fontSize = 40.sp)
        Text(text = count.toString() + "人", color = ThemeColor, modifier = Modifier.offset(x = 50.dp), fontSize = 40.sp)
    }
}
