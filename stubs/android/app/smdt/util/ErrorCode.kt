// Stand-in for android.app.smdt.util.ErrorCode of the board's system SDK: the result code the
// project compares against.
package android.app.smdt.util

object ErrorCode {
    const val RET_API_OK = 0
}
