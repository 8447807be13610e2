/*
 * Builds the main attendance screen: a left column with the live camera preview, the face overlay
 * and a panel for the last recognised user, and a right area with a background image and
 * navigation buttons. Every composable here calls viewModel(), so under one ViewModelStoreOwner
 * they all share one MainViewModel. Its attUser LiveData drives both the user panel and whether
 * the update-face button appears, and cameraPicImageBitmap drives the captured-photo thumbnail.
 * The buttons navigate by posting NavigationHostValue constants to routerVal. The camera views
 * register themselves with FacePassManager and the view model when they are created.
 */
package com.oblenix.faceclass.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.oblenix.faceclass.R
import com.oblenix.faceclass.ui.navigation.NavigationHostValue
import com.oblenix.faceclass.util.face.FacePassManager
import com.oblenix.faceclass.viewmodels.MainViewModel
import com.oblenix.lib_facepass.camera.CameraPreview
import com.oblenix.lib_facepass.view.FaceView

@Composable
fun mainCompose() {
    // This instance is the one that cameraPreviewCompose and attendanceUserInfoCompose also get
    // through their own viewModel() calls, as long as they share the same owner.
    val mainViewModel: MainViewModel = viewModel()
    Row(
        modifier = Modifier
            .padding(30.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The weights split the row 35/65. Padding is applied after clip, so the 30 dp gap sits
        // inside the clipped bounds instead of widening them.
        attendanceCompose(modifier = Modifier
            .weight(0.35f, true)
            .clip(shape = RoundedCornerShape(topStart = 20.dp))
            .padding(end = 30.dp)
        )
        Box(modifier = Modifier
            .weight(0.65f, true)
            .clip(shape = RoundedCornerShape(topEnd = 20.dp, bottomEnd = 20.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The image is declared first so the Row below draws over it. Crop fills the Box
            // without distorting the image.
            Image(
                painter = painterResource(id = R.drawable.att_background),
                contentDescription = null,
                contentScale = ContentScale.Crop,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // observeAsState yields null until the LiveData emits, so neither button branch
                // depending on attUser renders before the first value arrives.
                val attUser = mainViewModel.attUser.observeAsState()
                // Only a recognised user can update their face
                attUser.value?.let {
                    if (!it.userId.isNullOrEmpty()) {
                        IconButton(onClick = {
                            mainViewModel.routerVal.postValue(NavigationHostValue.MSG_VIEW)
                        }, modifier = Modifier.size(151.5.dp, 169.dp), content = {
                            Image(
                                painter = painterResource(id = com.oblenix.faceclass.R.drawable.update_face),
                                contentDescription = ""
                            )
                        }
                        )
                    }
                }
                // This button does not depend on attUser and is shown even when no user has been
                // recognised.
                IconButton(onClick = {
                    mainViewModel.routerVal.postValue(NavigationHostValue.ATTENDANCE_STATISTICS_VIEW)
                }, modifier = Modifier.size(151.5.dp, 169.dp), content = {
                    Image(
                        painter = painterResource(id = com.oblenix.faceclass.R.drawable.att_login),
                        contentDescription = ""
                    )
                })
            }
        }
    }
}

@Composable
fun attendanceCompose(modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The preview and the user panel each take a fixed 510 dp height, so the column's total
        // height does not adapt to the screen.
        cameraPreviewCompose(modifier = Modifier
            .height(510.dp)
            .fillMaxWidth())
        attendanceUserInfoCompose(modifier = Modifier
            .clip(shape = RoundedCornerShape(bottomStart = 20.dp))
            .background(color = Color(0xFFDAF9DC))
            .height(510.dp)
            .fillMaxWidth())
    }
}

@Composable
fun cameraPreviewCompose(modifier: Modifier) {
    val mainViewModel: MainViewModel = viewModel()
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The factory runs whenever this view is created. Each run replaces
        // FacePassManager.cameraView and re-targets rgbCameraManager at the new preview.
        AndroidView(factory = { context ->
            val view = CameraPreview(context)
            FacePassManager.cameraView = view
            mainViewModel.rgbCameraManager.setPreviewDisplay(view)
            view
        }, modifier = Modifier.fillMaxSize())
        // The FaceView is declared after the preview, so it is stacked on top at the same full
        // size and its drawing lines up with the camera image.
        AndroidView(factory = { context ->
            val view = FaceView(context)
            mainViewModel.rgbFaceView = view
            FacePassManager.faceView = view
            view
        }, modifier = Modifier.fillMaxSize())
        // The 150x210 dp thumbnail appears in the bottom-right corner only while
        // cameraPicImageBitmap holds a non-null bitmap.
        mainViewModel.cameraPicImageBitmap.observeAsState().value?.let {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomEnd) {
                Image(
                    bitmap = it, contentDescription = "", modifier = Modifier.size(150.dp,210.dp), contentScale = ContentScale.Crop
                )
            }
        }
    }
}

@Composable
fun attendanceUserInfoCompose(modifier: Modifier) {
    val mainViewModel: MainViewModel = viewModel()
    // This is the same attUser LiveData that controls the update-face button in mainCompose, so
    // the panel and the button change together.
    val attUser = mainViewModel.attUser.observeAsState()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // size fixes the image at 300x300 dp, so the fillMaxWidth that follows cannot widen it.
        // The top padding comes last and shrinks the image inside that box rather than adding
        // space above it.
        Image(
            painter = painterResource(id = com.oblenix.faceclass.R.drawable.att_head),
            contentDescription = "",
            modifier = Modifier
                .size(300.dp, 300.dp)
                .fillMaxWidth()
                .align(alignment = Alignment.CenterHorizontally)
                .padding(top = 40.dp)
        )
        Row(
            modifier = Modifier
                .padding(top = 37.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Bottom
        ) {
            attUser.value?.let {
                // A null or empty userId selects the error drawable; otherwise the sus drawable is
                // used. Color.Unspecified keeps the drawable's own colours instead of applying a
                // tint.
                Icon(
                    painter = painterResource(id = if (it.userId.isNullOrEmpty()) {
                        com.oblenix.faceclass.R.drawable.error
                    } else {
                        com.oblenix.faceclass.R.drawable.sus
                    }),
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp, 40.dp)
                        .offset(y = (-4).dp),
                    tint = Color.Unspecified
                )
                // The name is shown in both the recognised and the unrecognised case. Only the
                // icon tells the two cases apart.
                Text(
                    text = it.name,
                    modifier = Modifier.padding(start = 10.dp),
                    fontSize = 35.sp,
                    color = Color.Black
                )
            }
        }
    }
}
