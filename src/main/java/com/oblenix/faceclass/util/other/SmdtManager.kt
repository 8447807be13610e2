/*
 * Wraps a lazily created SmdtManagerNew to control the device's system bars, schedule automatic
 * power on and off, and read card numbers from the serial port /dev/ttyS6. openUart opens the port
 * and registers a callback that turns each long enough frame into a ten-digit number passed to the
 * caller. close shows the bars again and closes the same port. setOnOff parses "HH:mm" strings and
 * swallows any failure, while setPowerOnOff returns the manager's result code.
 */
package com.oblenix.faceclass.util.other

import android.app.smdt.SmdtManagerNew
import android.app.smdt.util.ErrorCode
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.faceclass.application.MyApplication
import com.oblenix.serialport.BytesHexUtils
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils
import timber.log.Timber
import java.math.BigInteger
import kotlin.math.abs

object SmdtManager {

    /**
     * Built on first use from the application instance, so no method here touches the manager
     * before that.
     */
    private val smdt:SmdtManagerNew by lazy {
        SmdtManagerNew.getInstance(MyApplication.instance)
    }

    /**
     * 设置虚拟导航栏
     */
    fun setBarEnable(bol:Boolean) {
        // The three calls run in order, and an exception in one skips the rest.
        try {
            smdt.disp_setNavigationBar(bol)
            smdt.disp_setStatusBarDrag(bol)
            smdt.disp_setGestureBar(bol)
        }catch (e:Error) {
            Timber.e("设置导航栏异常"+e.localizedMessage)
        }catch (e:Exception) {
            Timber.e("设置导航栏异常"+e.localizedMessage)
        }
    }

    /**
     * 设置开关机时间
     */
    fun setOnOff(onTime:String, offTime:String) {
        try {
            // A malformed time string, such as one without a colon, throws inside setPowerOnOff,
            // and it is logged here. The result code is dropped.
            setPowerOnOff(onTime, offTime)
        } catch (e: Exception) {
            Timber.e("Error==setOnOff" + e.localizedMessage)
        }
    }

    fun installApp(filePath:String) {
    }

    /**
     * 配置打开串口
     */
    fun openUart(sus:(String) -> Unit) {
        val  result= smdt.dev_openUart(
            "/dev/ttyS6",//设备名称
            9600,//波特率
            8, //数据位
            1,//停止位
            0,//奇偶校验 none
            0 //流控 none
        )
        Timber.e("openUart==打开串口结果${result}")
        // The receive callback is only registered when the port opened with RET_API_OK; on any
        // other code nothing is read.
        if (result == ErrorCode.RET_API_OK) {
            smdt.dev_receiveUart("/dev/ttyS6",
                object : SmdtManagerNew.DataCallback(){
                    override fun onDataReceive(data: ByteArray, len: Int) {
                        val hexToString = BytesHexUtils.bytesToHexFun1(data)
                        Timber.e("openUart==读取数据${hexToString}")
                        if (hexToString.length>10) {
                            // Takes hex characters 4 to 11 and reads them as an unsigned number.
                            // For example, "0012D687" gives 1234567, which is formatted as
                            // "0001234567".
                            val res = hexToString.substring(4, 12)
                            val biInteger = BigInteger(res, 16)
                            val cardNo = String.format("%010d", biInteger)
                            Timber.e("openUart==卡号${cardNo}")
                            sus(cardNo)
                        }
                    }
                })
        }
    }

    /**
     * 关闭串口
     */
    fun close() {
        // Re-enables the bars that setBarEnable(false) may have hidden before closing the port.
        setBarEnable(true)
        closeUart()
    }

    fun closeUart() {
        val result = smdt.dev_closeUart("/dev/ttyS6")
        Timber.e("openUart==关闭串口结果${result}")
    }

    fun setPowerOnOff(onTime:String, offTime:String) :Int{
        val onHour = onTime.split(":")[0].toInt()
        val onMin = onTime.split(":")[1].toInt()
        val offHour = offTime.split(":")[0].toInt()
        val offMin = offTime.split(":")[1].toInt()
        val res = "设置开关机时间(setPowerOnOff)=== 开机小时${onHour},开机分钟:${onMin}, 关机小时${offHour},关机分钟:${offMin}"
        TLogService.logi("设置开关机时间", "setPowerOnOff", res)
        Timber.e("hxg===设置开关机时间===setPowerOnOff===${res}")
        // Seven entries, all set to 0x01, passed unchanged to the manager.
        val weekDays = intArrayOf(0x01,0x01,0x01,0x01,0x01,0x01,0x01)
        return smdt.sys_setAutoPowerOnOff(
            true
           ,
            weekDays,
            onHour,
            onMin,
            offHour,
            offMin)
    }


    /**
     * 获取相差时间的小时
     *@param onFlag 是否是开机时间
     */
    private fun getTimeHour(time:String, onFlag:Boolean = false) :Int{
        var timeSpanByNow = TimeUtils.getTimeSpanByNow(
            time,
            TimeUtils.getSafeDateFormat("HH:mm"),
            TimeConstants.HOUR
        )
        //当时间到了下一天
        if(timeSpanByNow<0) {
            // A negative span wraps around a 24-hour day. For example, -3 becomes 21, and 20 when
            // onFlag is set.
            timeSpanByNow = 24- abs(timeSpanByNow)
            if(onFlag) {
                timeSpanByNow -= 1
            }

        }
        return timeSpanByNow.toInt()
    }

    /**
     * 获取相差时间的分钟
     *@param hour: 获取time时间需要的小时整
     */
    private fun getTimeMin(time:String, hour:Int) : Int {
        val nowToTimeMin = TimeUtils.getTimeSpanByNow(
            time,
            TimeUtils.getSafeDateFormat("HH:mm"),
            TimeConstants.MIN
        )
        val  min = if (nowToTimeMin<0) {
            // A negative span wraps around the 1440 minutes of a day.
            1440-abs(nowToTimeMin)
        }else {
            nowToTimeMin
        }
        // Removes the whole hours to leave the minute part. For example, 125 minutes with hour 2
        // gives 5.
        return (min-hour*60).toInt()
    }

}
