package com.oblenix.serialport

object BytesHexUtils {

    private const val HEX = "0123456789ABCDEF"

    /**
     * Two upper-case hex digits per byte, with no separator: {0x00, 0xA1} gives "00A1".
     */
    fun bytesToHexFun1(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xFF
            sb.append(HEX[v shr 4]).append(HEX[v and 0x0F])
        }
        return sb.toString()
    }
}
