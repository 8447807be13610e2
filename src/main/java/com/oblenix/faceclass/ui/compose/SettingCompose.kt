/*
 * Compose screens for a settings panel and the password gate in front of it. settingCompose shows
 * device status taken from KeyValueManager and MainViewModel, saves server and socket addresses
 * through editTextCompose, and runs an exit sequence from a state-keyed LaunchedEffect.
 * passWordCompose checks typed input against a configured password and a default one, and posts
 * passWordFlag true on a match. Both screens' back buttons post false to settingFlag and
 * passWordFlag. The lockout survives recomposition only because the time of the last lock is
 * written to KeyValueManager.errPswTime rather than held in local state.
 */
package com.oblenix.faceclass.ui.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.MainActivity
import com.oblenix.faceclass.service.MyService
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.face.FacePassManager
import com.oblenix.faceclass.util.other.FlowEventBus
import com.oblenix.faceclass.util.other.SmdtManager
import com.oblenix.faceclass.viewmodels.MainViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.drake.net.NetConfig
import kotlinx.coroutines.delay
import timber.log.Timber

// 设置界面
@Composable
fun settingCompose() {
    // viewModel() resolves through the current ViewModelStoreOwner, so this screen and
    // passWordCompose share one MainViewModel instance when both sit under the same owner.
    val model: MainViewModel = viewModel()
    // 设备名称
    var deviceName by remember { mutableStateOf(KeyValueManager.config.name) }

    Column(
        Modifier
            .padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // newSocketUrl starts empty, so the effect's first run only logs. Saving a socket address
        // changes this key, which restarts the effect and posts the address on FlowEventBus.
        // Saving the same address twice in a row leaves the key unchanged, so nothing is posted
        // the second time.
        var newSocketUrl by remember { mutableStateOf("") }
        // 初始化Websocket
        LaunchedEffect(newSocketUrl) {
            TLogService.logi("初始化socket", "initSocket", "1")
            Timber.e("hxg===初始化socket===initSocket===1")
            if (newSocketUrl.isNotEmpty()) {
                TLogService.logi("初始化socket", "initSocket", "2")
                Timber.e("hxg===初始化socket===initSocket===2")
                FlowEventBus.post(FlowEventBus.change_socketUrl, newSocketUrl)
            }
        }

        // app版本
        Text("升级情况:${KeyValueManager.upgradeTime.ifEmpty { "暂无上次升级记录" }}")
        Spacer(modifier = Modifier.height(10.dp))
        Text("本机版本号:${AppUtils.getAppVersionName()}")
        Spacer(modifier = Modifier.height(10.dp))
        // This is seeded once from FacePassManager.initSus and is never reassigned here, so the
        // label keeps the value from the first composition.
        var faceActivated by remember { mutableStateOf(FacePassManager.initSus) }
        var faceActivatedTip = if (faceActivated) "激活" else "未激活"
        Text("人脸激活状态:${faceActivatedTip}  激活码:${if (KeyValueManager.activeCode?.isNotEmpty() == true) "存在" else "不存在"} ")
        Spacer(modifier = Modifier.height(10.dp))
        // observeAsState recomposes the heartbeat line whenever lastHearTime changes; while the
        // LiveData holds no value the text reads "null".
        val heartTime = model.lastHearTime.observeAsState()
        Text(
            "设备上次心跳时间:${heartTime.value}"
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text("设备名称:${deviceName}")
        Spacer(modifier = Modifier.height(10.dp))
        Text("设备编号地址:${KeyValueManager.deviceId}")
        Spacer(modifier = Modifier.height(10.dp))
        // 接口地址
        var url =
            KeyValueManager.dataUrl.ifEmpty { KeyValueManager.config.dataUrl }
        // Setting NetConfig.host together with the stored value makes later requests use the new
        // host without a restart.
        editTextCompose("服务器地址", url) {
            KeyValueManager.dataUrl = it
            NetConfig.host = it
            ToastUtils.showLong("保存成功")
        }
        // socket的地址
        var socketUrl = KeyValueManager.socketUrl.ifEmpty { KeyValueManager.config.webSocketUrl }
        editTextCompose("socket地址", socketUrl) {
            KeyValueManager.socketUrl = it
            newSocketUrl = it
            ToastUtils.showLong("保存成功")
        }
        var exitApp by remember { mutableStateOf("1") }
        // exitApp starts as "1", so the first run returns at once. The exit button empties it,
        // which restarts this effect and runs the exit sequence.
        LaunchedEffect(exitApp) {
            if (exitApp.isNotEmpty()) {
                return@LaunchedEffect
            } else {
                // The steps run in a fixed order, with pauses between them: re-enable the bar,
                // stop MyService, finish MainActivity, then exit the process.
                delay(3000L)
                SmdtManager.setBarEnable(true)
                delay(1000L)
                ServiceUtils.stopService(MyService::class.java)
                ActivityUtils.finishActivity(MainActivity::class.java)
                delay(1000L)
                AppUtils.exitApp()
            }
        }
        // A second tap only shows the toast again, because exitApp is already empty and the effect
        // key does not change.
        Button(
            onClick = {
                ToastUtils.showLong("即将退出软件")
                exitApp = ""
            },
            modifier = Modifier
                .width(300.dp)
                .padding(start = 20.dp)
        ) {
            Text("退出软件")
        }
        Spacer(modifier = Modifier.height(10.dp))
        // postValue hands the change to the main thread, so the flags update after this click
        // handler returns.
        Button(
            onClick = {
                model.settingFlag.postValue(false)
                model.passWordFlag.postValue(false)
            }, Modifier
                .width(300.dp)
                .padding(start = 20.dp)
        ) {
            Text("返回")
        }

    }
}


/**
 * The field keeps its own text, seeded from urlDefault. remember has no key, so a later change to
 * urlDefault does not reset the field. Text that has been edited reaches the caller only when Save
 * is pressed.
 */
@Composable
fun editTextCompose(tipsText: String, urlDefault: String, onClick: (String) -> Unit) {
    var urlShow by remember { mutableStateOf(urlDefault) }
    Row(
        modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.Top
    ) {
        Text(
            text = tipsText, modifier = Modifier
                .padding(start = 10.dp)
                .height(50.dp)
                .offset(y = 20.dp)
        )
        OutlinedTextField(
            value = urlShow, onValueChange = {
                urlShow = it
            }, modifier = Modifier
                .padding(start = 10.dp)
                .height(50.dp)
        )
        Button(
            onClick = {
                onClick(urlShow)
            }, modifier = Modifier
                .padding(start = 10.dp)
                .height(50.dp)
        ) {
            Text("保存")
        }
    }
}

// 密码设置
@Composable
fun passWordCompose() {
    var time by remember { mutableStateOf(0L) }
    // pswCount counts wrong full-length attempts. It is remembered state, so it goes back to 0
    // when this composable leaves composition, while errPswTime persists.
    var pswCount by remember { mutableStateOf(0) }
    val model: MainViewModel = viewModel()
    //  密码
    var passWord by remember { mutableStateOf("") }
    Column(
        Modifier
            .padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        Text("设备编号地址:${KeyValueManager.deviceId}")
        Spacer(modifier = Modifier.height(10.dp))
        // Integer division truncates to whole seconds, and input opens only above 1800 s. Example:
        // 1800.9 s after a lock gives 1800, which is still locked; 1801.2 s gives 1801, which
        // unlocks.
        val canInput = (TimeUtils.getNowMills() - KeyValueManager.errPswTime) / 1000 > 30*60
        Text(
            text = if (canInput) {
                ""
            } else {
                "密码输入错误次数已达上限,已锁定"
            }, color = Color.Red
        )
        OutlinedTextField(
            value = passWord,
            onValueChange = {
                val configPsw =
                    KeyValueManager.config.passWord
                val defPsw =
                    com.oblenix.faceclass.util.other.PswManager.defPsw
                val elapsed = TimeUtils.getNowMills() - time
                Timber.e("当前长度是${it.length}  当前时间结果 ${elapsed}")
                if (it.length <= 20) {
                    // Input longer than 20 characters is dropped, and the check below then
                    // compares the previous passWord.
                    passWord = it
                }
                if (it.length == configPsw.length || it.length == defPsw.length) {
                    if (defPsw == passWord || passWord == configPsw) {
                        pswCount = 0
                        // A match clears the miss count before posting the flag.
                        model.passWordFlag.postValue(true)
                    } else {
                        // Four counted misses already means this fifth wrong full-length attempt
                        // stamps the lock time. The field is disabled once the next recomposition
                        // recomputes canInput.
                        if (pswCount>=4) {
                            KeyValueManager.errPswTime = TimeUtils.getNowMills()
                        }
                        pswCount++
                        Timber.e( "密码输入错误了" + pswCount)
                    }
                }
            },
            modifier = Modifier,
            enabled = canInput,
            label = { Text("请输入密码") },
            isError = false,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )

        Spacer(modifier = Modifier.height(10.dp))
        // This button posts the same pair of flags as the back button on the settings screen.
        Button(
            onClick = {
                model.settingFlag.postValue(false)
                model.passWordFlag.postValue(false)
            }, Modifier
                .width(300.dp)
        ) {
            Text("返回")
        }

    }
}
