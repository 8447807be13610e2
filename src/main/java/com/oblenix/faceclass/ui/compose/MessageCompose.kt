/*
 * Builds a two-pane messaging screen in Jetpack Compose: a left column of conversation partners
 * and a right pane with the selected conversation, a text box, a send button and a record button.
 * Every composable fetches MessageViewModel and MainViewModel through viewModel(), so within one
 * ViewModelStoreOwner they share the same instances and the same LiveData. Taps call view-model
 * methods, and the screen recomposes from whatever values those methods post, read through
 * observeAsState. Two overlays, voice recording and picture enlargement, are drawn above both
 * panes in the outer Box whenever their flag or URL is set.
 */
package com.oblenix.faceclass.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.livedata.observeAsState
import coil.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.oblenix.faceclass.R
import com.oblenix.faceclass.data.bean.MsgDataDetailBean
import com.oblenix.faceclass.ui.navigation.NavigationHostValue
import com.oblenix.faceclass.ui.theme.ThemeColor
import com.oblenix.faceclass.viewmodels.MainViewModel
import com.oblenix.faceclass.viewmodels.MessageViewModel
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.accompanist.flowlayout.FlowRow
import kotlinx.coroutines.launch

/**
 * Root of the screen; children of the outer Box are stacked in order, so the recording overlay
 * covers the panes and the enlarged picture covers everything.
 */
@Composable
fun messageCompose() {
    val mainViewModel = viewModel<MainViewModel>()
    val msgViewModel = viewModel<MessageViewModel>()
    Box(
        modifier = Modifier
            .padding(30.dp)
            .background(Color.White)
    ) {
        // Left pane has a fixed 440 by 1080 dp size; the right pane takes full height and the
        // width that remains in the Row.
        Row() {
            userInfoCompose(
                Modifier.size(440.dp, 1080.dp)
            )
            msgCompose(
                Modifier.fillMaxHeight()
            )
        }
        // Posts the route change first, then stops any voice playback and clears the message data
        // held by the view model.
        IconButton(
            onClick = {
                mainViewModel.routerVal.postValue(NavigationHostValue.MAIN_VIEW)
                msgViewModel.stopVoicePlay()
                msgViewModel.clearMsgData()
            },
            modifier = Modifier
                .size(140.dp)
                .padding(start = 10.dp, top = 20.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.icon_back),
                tint = ThemeColor,
                contentDescription = "返回"
            )
        }
        //录音可视化
        msgViewModel.voiceMsgShowFlag.observeAsState().value?.let {
            // A null flag shows nothing, the same as false; while true, each composition of this
            // branch posts true to voicePlayFlag before drawing the dimmed layer.
            if (it) {
                //播放声音
                msgViewModel.voicePlayFlag.postValue(true)
                // Half-transparent grey layer over the whole screen, holding the recording bar
                // near the bottom, shifted 300 dp left and 80 dp up.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(0.5f)
                        .background(Color(0xFF6C6C6C))
                ) {
                    voiceMsgSendCompose(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .offset((-300).dp, (-80).dp)
                            .size(417.dp, 78.dp)
                            .background(Color.White),
                    )
                }
            }
        }
        //图片放大
        msgViewModel.msgPicUrl.observeAsState().value?.let {
            // Any non-empty URL opens the overlay; posting an empty string from either click
            // handler closes it again.
            if (it.isNotEmpty()) {
                // Dimmed backdrop; a tap on it clears msgPicUrl.
                Box(
                    modifier = Modifier
                        .alpha(0.5f)
                        .background(Color(0xFF6C6C6C))
                        .fillMaxSize()
                        .clickable { msgViewModel.msgPicUrl.postValue("") }
                )
                // Centering layer above the backdrop that also closes the overlay on a tap outside
                // the picture.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable { msgViewModel.msgPicUrl.postValue("") },
                    contentAlignment = Alignment.Center) {
                    // The image has its own click handler, so a press on the picture is taken by
                    // the image rather than by the closing handler of the surrounding Box.
                    AsyncImage(
                        model = it,
                        contentDescription = null,
                        modifier = Modifier
                            .clickable(onClick = NoOpClick)
                            .size(500.dp),
                        error = painterResource(id = R.drawable.pic_fail),
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
        }
    }
}

/**
 * Left pane: the user's own name, then a scrollable list of conversation partners, with the
 * selected one highlighted and unread ones marked.
 */
@Composable
fun userInfoCompose(modifier: Modifier) {
    val msgViewModel = viewModel<MessageViewModel>()
    // Null until the view model posts a user, in which case an empty name is shown.
    val attUser = msgViewModel.attUserLiveData.observeAsState()
    val msgUserList = msgViewModel.msgUserListLiveData.observeAsState()
    val selectMsgUser = msgViewModel.selectMgsUserLiveData.observeAsState()
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(20.dp))
        val stroke = BorderStroke(1.dp, ThemeColor)
        Icon(
            painter = painterResource(id = (R.drawable.head)),
            contentDescription = null,
            modifier = Modifier
                .size(107.dp)
                .clip(CircleShape)
                .border(1.5.dp, MaterialTheme.colors.secondaryVariant, CircleShape),
            tint = Color.Unspecified
        )
        Spacer(Modifier.height(20.dp))
        Text(
            text = attUser.value?.name ?: "", color = Color.Black, fontSize = 40.sp
        )
        Column(
            modifier = Modifier
                .padding(top = 30.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start
        ) {
            // A null list shows nothing; an empty list shows the placeholder, and the forEach
            // below then adds no rows.
            msgUserList.value?.let {
                if (it.isEmpty()) {
                    Box(
                        modifier = Modifier.height(600.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "暂无数据",
                            color = Color(0xFFBBBBBB),
                            fontSize = 30.sp,
                            textAlign = TextAlign.Center
                        )

                    }
                }
                // One fixed-size bordered button per partner; a tap hands that entry to
                // selectMsgUser.
                it.forEach {
                    // The row is filled with ThemeColor only when its sendUserId equals that of
                    // the selected user, so nothing is highlighted before a selection.
                    TextButton(
                        onClick = {
                            msgViewModel.selectMsgUser(it)
                        },
                        modifier = Modifier
                            .background(
                                if (it.sendUserId == selectMsgUser.value?.sendUserId)
                                    ThemeColor
                                else
                                    Color.White
                            )
                            .size(470.dp, 156.dp)
                            .fillMaxWidth(),
                        border = stroke
                    ) {
                        // Name and phone on two lines, joined with a newline.
                        Text(
                            text = it.sendUserName + "\n" + it.sendUserPhone,
                            color = Color.Black,
                            fontSize = 30.sp,
                            textAlign = TextAlign.Center
                        )
                        // The UnreadDot drawing is added only while the entry's readFlag is false.
                        if (!it.readFlag) {
                            Canvas(modifier = Modifier, onDraw = UnreadDot)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Right pane: the message list with date headers, and under it the input row; both are shown only
 * once msgListLiveData has a non-empty list.
 */
@Composable
fun msgCompose(modifier: Modifier) {
    val msgViewModel = viewModel<MessageViewModel>()
    val mainViewModel = viewModel<MainViewModel>()
    val listState = rememberLazyListState()
    val selectUser = msgViewModel.selectMgsUserLiveData.observeAsState()
    val msgList = msgViewModel.msgListLiveData.observeAsState()
    val coroutineScope = rememberCoroutineScope()
    // The state object is kept as well as the delegated variable so it can be handed to
    // ClearSentText and written after a send.
    val msgTextValState = remember { mutableStateOf("") }
    var msgTextVal by msgTextValState
    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        msgList.value?.let {
            // With an empty list only the placeholder is shown, and the input row below is not
            // composed.
            if (it.isEmpty()) {
                Box(
                    modifier = Modifier
                        .weight(0.7f)
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "暂无数据",
                        color = Color(0xFFBBBBBB),
                        fontSize = 30.sp,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                // Takes 70 percent of the Column's height through weight.
                LazyColumn(
                    modifier = Modifier
                        .weight(0.7f)
                        .fillMaxSize(),
                    state = listState,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Collects each date already given a header in this pass. For dates A, A, B it
                    // emits header A, message, message, header B, message; a date that turns up
                    // again after a different date gets no second header.
                    val dateList = ArrayList<String>()
                    for (msgBean in it) {
                        if (!dateList.contains(msgBean.msgDate)) {
                            item {
                                MsgDateItem(msgBean)(this)
                            }
                            dateList.add(msgBean.msgDate)
                        }
                        // Every message gets its own item after any header, so the item count is
                        // the message count plus the number of distinct dates.
                        item {
                            MsgCardItem(selectUser, msgBean)(this)
                        }
                    }
                    // Launched from the list content, so every rebuild of the items jumps to the
                    // newest message.
                    coroutineScope.launch(block = ScrollToNewestMsg(selectUser, dateList, listState))
                }
                Row(
                    modifier = Modifier
                        .padding(10.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Every edit updates the local text and also calls initStandJob on the main
                    // view model.
                    OutlinedTextField(
                        value = msgTextVal,
                        onValueChange = {
                            msgTextVal = it
                            mainViewModel.initStandJob()
                        },
                        modifier = Modifier
                            .padding(10.dp)
                            .size(1140.dp, 147.dp),
                        textStyle = TextStyle(
                            color = Color.Black,
                            fontSize = 40.sp
                        ),
                    )
                    TextButton(
                        onClick = {
                            if (StringUtils.isEmpty(msgTextVal)) {
                                // Shows a short toast and leaves the click handler without calling
                                // sendMsg.
                                ToastUtils.showShort("不可发送空消息")
                                return@TextButton
                            }
                            msgViewModel.sendMsg(msgTextVal, result = ClearSentText(msgTextValState))
                        },
                        modifier = Modifier
                            .padding(10.dp)
                            .size(147.dp)
                            .background(ThemeColor)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Send,
                            tint = Color.White,
                            modifier = Modifier.fillMaxSize(0.5f),
                            contentDescription = "发送"
                        )
                    }
                    // Opens the recording panel and starts recording
                    IconButton(onClick = {
                        msgViewModel.voiceMsgShowFlag.postValue(true)
                        msgViewModel.startRecording()
                    }) {
                        Text(text = "录音", color = ThemeColor, fontSize = 20.sp)
                    }
                }
            }
        }
    }
}

/**
 * One chat row: for isRight the bubble comes first and the row is packed to the end, giving bubble
 * then avatar on the right; otherwise avatar then bubble from the start.
 */
@Composable
fun MessageCard(
    sendUserName: String = "",
    sendUserHeadUrl: String = "",
    msg: MsgDataDetailBean,
    isRight: Boolean
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isRight) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (isRight) {
            // This is the three-argument msgCompose overload below, not the pane composable with a
            // Modifier.
            msgCompose(sendUserName, msg, isRight)
        }
        Spacer(Modifier.width(8.dp))
        Image(
            painter = painterResource(id = R.drawable.head),
            contentDescription = null,
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .border(1.5.dp, MaterialTheme.colors.secondaryVariant, CircleShape)
        )
        if (!isRight) {
            msgCompose(sendUserName, msg, isRight)
        }
    }
}

/**
 * Bubble content for one message: the sender label, then voice if voiceUrl is set, otherwise
 * pictures if picUrl is set (with any text above them), otherwise plain text.
 */
@Composable
fun msgCompose(
    sendUserName: String,
    msg: MsgDataDetailBean,
    isRight: Boolean
) {
    val msgViewModel = viewModel<MessageViewModel>()
    val voicePlayUrl = msgViewModel.msgVoicePlayUrl.observeAsState()
    // Left bubbles move 10 dp away from the avatar; both sides move 20 dp down.
    Column(
        modifier = Modifier.offset(if (isRight) (0).dp else 10.dp, 20.dp),
        horizontalAlignment = if (isRight) Alignment.End else Alignment.Start
    ) {
        // Messages on the right are labelled "我" and ignore sendUserName.
        Text(
            text = if (isRight) "我" else sendUserName,
            color = MaterialTheme.colors.secondaryVariant,
            fontSize = 30.sp,
            style = MaterialTheme.typography.subtitle2
        )
        Spacer(Modifier.height(4.dp))
        // A voice message shows only the player; its picUrl and textMsg are not rendered.
        if (msg.voiceUrl.isNotEmpty()) {
            // Duration text starts empty and is kept per bubble; the state object is passed to
            // ShowVoiceDuration so playback can fill it in.
            val voiceDurationState = remember { mutableStateOf("") }
            val voiceDuration by voiceDurationState
            Row(
                modifier = Modifier.clickable {
                    msgViewModel.playVoiceUrl(msg.voiceUrl, ShowVoiceDuration(voiceDurationState))
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                val composition by rememberLottieComposition(
                    LottieCompositionSpec.RawRes(R.raw.play_recording)
                )
                // Animates only while this message's voiceUrl equals the URL the view model
                // reports as playing, and loops for up to Int.MAX_VALUE iterations.
                LottieAnimation(
                    composition = composition,
                    isPlaying = (msg.voiceUrl == voicePlayUrl.value),
                    iterations = Int.MAX_VALUE
                )
                Text(text = voiceDuration, color = Color.Black, fontSize = 35.sp)
            }
        } else if (msg.picUrl.isNotEmpty()) {
            if (msg.textMsg.isNotEmpty()) {
                Text(text = msg.textMsg, modifier = Modifier.padding(4.dp), fontSize = 30.sp)
            }
            // One loaded flag is shared by every picture in this message; MarkPicLoaded and
            // EnlargeLoadedPic both receive this same state.
            val picLoadState = remember { mutableStateOf(false) }
            // Comma-separated list: "a,b" gives two images; a trailing comma gives an extra empty
            // entry, which still gets an image slot.
            val picUrls = msg.picUrl.split(",")
            // Wraps 300 dp thumbnails onto new lines when the row is full, with 5 dp between
            // images and 2 dp between lines.
            FlowRow(
                modifier = Modifier
                    .padding(top = 2.dp),
                mainAxisSpacing = 5.dp,
                crossAxisSpacing = 2.dp
            ) {
                for (picUrl in picUrls) {
                    AsyncImage(
                        model = picUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .size(300.dp)
                            // only enlarge once the picture has loaded: msgPicUrl opens the overlay
                            .clickable(onClick = EnlargeLoadedPic(msgViewModel, picUrl, picLoadState)),
                        error = painterResource(id = R.drawable.pic_fail),
                        onSuccess = MarkPicLoaded(picLoadState),
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
        } else if (msg.textMsg.isNotEmpty()) {
            // Only reached when the message has neither voice nor picture; a message with all
            // three fields empty shows just the label.
            Text(text = msg.textMsg, modifier = Modifier.padding(4.dp), fontSize = 30.sp)
        }
    }
}

/**
 * 语音信息发送
 */
@Composable
fun voiceMsgSendCompose(modifier: Modifier) {
    // Recording bar: cancel, elapsed time and finish, all acting on the shared MessageViewModel.
    val msgViewModel = viewModel<MessageViewModel>()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Cancel calls only cancelRecording; this handler does not change voiceMsgShowFlag.
        IconButton(onClick = {
            msgViewModel.cancelRecording()
        }) {
            Image(
                painter = painterResource(id = R.drawable.recording_cancel),
                contentDescription = null
            )
        }
        // Shows "00:00" until voiceTime has a value.
        Text(text = msgViewModel.voiceTime.observeAsState().value ?: "00:00")
        // Finish hides the overlay by posting false before calling finishRecording.
        TextButton(
            onClick = {
                msgViewModel.voiceMsgShowFlag.postValue(false)
                msgViewModel.finishRecording()
            },
            modifier = Modifier.size(56.dp)
        ) {
            Image(
                painter = painterResource(id = R.drawable.recording_finish),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
