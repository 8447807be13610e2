/*
 * Composes the app's only screen as layers in one full-size Box: a cropped background image, then
 * one route view chosen by the routerVal LiveData, then an optional full-screen standby image, an
 * optional settings panel, a scrolling tip bar at the bottom left and a button at the bottom
 * right. Later children of the Box draw above earlier ones, so the standby image covers the route
 * view and the settings panel sits above it. Data flows one way: the composable observes
 * MainViewModel LiveData and writes back only by posting settingFlag or by passing attUser into
 * MessageViewModel.
 */
package com.oblenix.faceclass.ui.navigation

import android.content.Context
import android.view.WindowManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.oblenix.faceclass.R
import com.oblenix.faceclass.application.MyApplication
import com.oblenix.faceclass.ui.compose.attendanceStatisticsCompose
import com.oblenix.faceclass.ui.compose.attendanceStatisticsDetailCompose
import com.oblenix.faceclass.ui.compose.mainCompose
import com.oblenix.faceclass.ui.compose.messageCompose
import com.oblenix.faceclass.ui.compose.passWordCompose
import com.oblenix.faceclass.ui.compose.settingCompose
import com.oblenix.faceclass.ui.mycompose.AutoScrollTextView
import com.oblenix.faceclass.viewmodels.AttStatisticsViewModel
import com.oblenix.faceclass.viewmodels.MainViewModel
import com.oblenix.faceclass.viewmodels.MessageViewModel
import timber.log.Timber

@Composable
fun NavigationHost() {
    // viewModel() without a key returns the instance scoped to the nearest ViewModelStoreOwner, so
    // each view model survives recomposition and is shared with other composables that request the
    // same class under that owner.
    val mainViewModel: MainViewModel = viewModel()
    val messageViewModel: MessageViewModel = viewModel()
    val attStatisticsViewModel: AttStatisticsViewModel = viewModel()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {

        Image(
            painter = painterResource(id = R.drawable.background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop)

        // A null route, before any value is posted, matches no branch, so only the background and
        // the overlays below are drawn.
        when (mainViewModel.routerVal.observeAsState().value) {
            NavigationHostValue.MAIN_VIEW -> {
                // The result is cleared once on entering the route, so a recomposition (a carousel
                // image, the end of standby) does not wipe a fresh result.
                LaunchedEffect(Unit) { mainViewModel.hindAttUI() }
                mainCompose()
            }

            NavigationHostValue.ATTENDANCE_STATISTICS_VIEW -> {
                // initData runs on every recomposition while this route is shown, not once as the
                // LaunchedEffect calls in the other branches do.
                attStatisticsViewModel.initData()
                attendanceStatisticsCompose()
            }

            NavigationHostValue.ATTENDANCE_STATISTICS_DETAIL_VIEW -> {
                attendanceStatisticsDetailCompose()
            }

            NavigationHostValue.MSG_VIEW -> {
                // The message view model gets the same attUser value twice: posted to its LiveData
                // and passed to initData, once on entering the route. A null attUser is passed on as
                // null.
                LaunchedEffect(Unit) {
                    messageViewModel.attUserLiveData.postValue(mainViewModel.attUser.value)
                    messageViewModel.initData(mainViewModel.attUser.value)
                }
                messageCompose()
            }
        }

        val standFlag = mainViewModel.standFlag.observeAsState()
        val standPicUrl = mainViewModel.standPicUrl.observeAsState()
        // A null standFlag and false both draw nothing; the log call runs on every recomposition
        // while the flag is non-null, including false.
        if(standFlag.value != null){
            Timber.e("修改待机状态")
            if(standFlag.value == true){
                // The image is drawn over a black fill, and if loading standPicUrl fails, the
                // stand_background drawable is shown in its place.
                AsyncImage(model = standPicUrl.value,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = Color.Black
                        ),
                    contentDescription = null,
                    error = painterResource(id = R.drawable.stand_background),
                    contentScale = ContentScale.Crop
                )
            }
        }

        val settingFlag = mainViewModel.settingFlag.observeAsState()
        val passWordFlag = mainViewModel.passWordFlag.observeAsState()
        // The panel appears only when settingFlag is exactly true. Inside it, passWordFlag true
        // shows settingCompose, false shows passWordCompose, and null leaves the white panel
        // empty.
        if (settingFlag.value == true) {
            Box(
                modifier = Modifier
                    .size(800.dp, 500.dp)
                    .background(
                        color = Color.White
                    ),
                contentAlignment = Alignment.Center
            ) {
                if(passWordFlag.value == true) {
                    settingCompose()
                }else if(passWordFlag.value == false){
                    passWordCompose()
                }
            }
        }


        val msgTipsStr = mainViewModel.msgTipsStr.observeAsState()
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.BottomStart
        ) {
            // factory runs only when the view is first created, using the tip text at that moment,
            // and it alone calls startScroll. Later text changes reach the view through update,
            // which sets the text and re-runs init with a WindowManager taken from the application
            // instance.
            AndroidView(factory = { context ->
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val view = AutoScrollTextView(context, msgTipsStr.value)
                view.init(wm)
                view.startScroll()
                view
            },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),

                update = { view: AutoScrollTextView ->
                    val wm =
                        MyApplication.instance.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    view.setText(msgTipsStr.value)
                    view.init(wm)
                })
        }

        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.BottomEnd
        ) {
            // postValue sets settingFlag asynchronously, so the panel above opens on a later
            // frame; this composable never sets the flag back to false.
            Button(onClick = { mainViewModel.settingFlag.postValue(true) }) {
                Text(text = "设置")
            }
        }

    }

}
