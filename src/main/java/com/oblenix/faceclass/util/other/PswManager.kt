/*
 * Builds a time-based default password on every read: month, day and minute, each two digits,
 * followed by the first four characters of the deviceId.
 */
package com.oblenix.faceclass.util.other

import com.oblenix.faceclass.util.cache.KeyValueManager
import java.util.Calendar

object PswManager {

     val defPsw :String  get(){
         // Throws if the deviceId is shorter than four characters.
         var deviceId = KeyValueManager.deviceId.substring(0,4)

         var c = Calendar.getInstance()

         var month: Any = c.get(Calendar.MONTH) + 1
         if ((month as Int) < 10) {
             month = "0$month"
         }
         var day: Any = c.get(Calendar.DAY_OF_MONTH)
         if ((day as Int) < 10) {
             day = "0$day"
         }
         var minute: Any = c.get(Calendar.MINUTE)
         if ((minute as Int) < 10) {
             minute = "0$minute"
         }
         // For example, March 5 at minute 7 with deviceId "AB12xy" gives "030507AB12", and the
         // value changes every minute.
         return "$month" + day + minute+deviceId
     }
}
