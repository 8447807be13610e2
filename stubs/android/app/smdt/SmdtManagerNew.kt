// Stand-in for android.app.smdt.SmdtManagerNew, the board's system SDK (a device). The serial port
// is a plain file: dev_openUart opens /dev/ttyS6 as <smdt.uart.dir>/ttyS6 when the system property
// "smdt.uart.dir" is set, else the path as given. Bytes appended to that file afterwards reach the
// DataCallback, so a run swipes a card by appending a frame to it. Bar and power calls are logged.
package android.app.smdt

import android.app.smdt.util.ErrorCode
import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.concurrent.thread

class SmdtManagerNew private constructor() {

    abstract class DataCallback {
        abstract fun onDataReceive(data: ByteArray, len: Int)
    }

    private class Port(val file: File, var pos: Long) {
        @Volatile var open = true
    }

    private val ports = HashMap<String, Port>()

    fun disp_setNavigationBar(enable: Boolean): Int = logged("disp_setNavigationBar $enable")

    fun disp_setStatusBarDrag(enable: Boolean): Int = logged("disp_setStatusBarDrag $enable")

    fun disp_setGestureBar(enable: Boolean): Int = logged("disp_setGestureBar $enable")

    fun sys_setAutoPowerOnOff(
        enable: Boolean, weekDays: IntArray, onHour: Int, onMin: Int, offHour: Int, offMin: Int
    ): Int = logged(
        "sys_setAutoPowerOnOff $enable ${weekDays.joinToString()} on $onHour:$onMin off $offHour:$offMin"
    )

    @Synchronized
    fun dev_openUart(
        name: String, baudRate: Int, dataBits: Int, stopBits: Int, parity: Int, flowControl: Int
    ): Int {
        val dir = System.getProperty("smdt.uart.dir")
        val file = if (dir == null) File(name) else File(dir, File(name).name)
        return try {
            file.parentFile?.mkdirs()
            file.createNewFile()
            ports[name]?.open = false
            ports[name] = Port(file, file.length())
            logged("dev_openUart $name -> $file $baudRate $dataBits$parity$stopBits flow $flowControl")
        } catch (e: IOException) {
            Log.e(TAG, "dev_openUart $name -> $file: $e")
            -1
        }
    }

    @Synchronized
    fun dev_receiveUart(name: String, callback: DataCallback): Int {
        val port = ports[name] ?: return -1
        thread(name = "uart $name", isDaemon = true) {
            RandomAccessFile(port.file, "r").use { raf ->
                while (port.open) {
                    val len = raf.length()
                    if (len < port.pos) port.pos = 0 // the file was written anew
                    if (len > port.pos) {
                        val data = ByteArray((len - port.pos).toInt())
                        raf.seek(port.pos)
                        raf.readFully(data)
                        port.pos = len
                        callback.onDataReceive(data, data.size)
                    } else {
                        Thread.sleep(50)
                    }
                }
            }
        }
        return ErrorCode.RET_API_OK
    }

    @Synchronized
    fun dev_closeUart(name: String): Int {
        ports.remove(name)?.open = false
        return logged("dev_closeUart $name")
    }

    private fun logged(msg: String): Int {
        Log.i(TAG, msg)
        return ErrorCode.RET_API_OK
    }

    companion object {
        private const val TAG = "SmdtManagerNew"
        private val instance by lazy { SmdtManagerNew() }

        @JvmStatic
        fun getInstance(context: Context): SmdtManagerNew = instance
    }
}
