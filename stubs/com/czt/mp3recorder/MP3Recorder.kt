// Stand-in for com.czt.mp3recorder.MP3Recorder, the microphone recorder (a device). While recording
// it writes silence to the file as a valid MP3: MPEG-1 Layer III frames, 32 kbit/s, 48 kHz, mono,
// one 96-byte frame (header, zero side information, zero main data) per 24 ms recorded.
package com.czt.mp3recorder

import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

class MP3Recorder(private val file: File) {

    @Volatile
    var isRecording = false
        private set

    private var worker: Thread? = null

    fun start() {
        if (isRecording) return
        isRecording = true
        file.parentFile?.mkdirs()
        val out = FileOutputStream(file)
        val begin = System.currentTimeMillis()
        worker = thread(name = "mp3 recorder") {
            out.use {
                var written = 0L
                while (true) {
                    val recording = isRecording
                    val due = (System.currentTimeMillis() - begin) / FRAME_MS
                    while (written < due) {
                        it.write(SILENT_FRAME)
                        written++
                    }
                    if (!recording) break
                    Thread.sleep(100)
                }
            }
        }
    }

    fun stop() {
        isRecording = false
        worker?.join()
        worker = null
    }

    private companion object {
        const val FRAME_MS = 24L // 1152 samples at 48 kHz
        val SILENT_FRAME = ByteArray(96).also {
            it[0] = 0xFF.toByte() // frame sync
            it[1] = 0xFB.toByte() // sync, MPEG-1, Layer III, no CRC
            it[2] = 0x14 // 32 kbit/s, 48 kHz, no padding
            it[3] = 0xC0.toByte() // mono
        }
    }
}
