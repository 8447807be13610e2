/*
 * Gives the four navigation destinations distinct integer identifiers, numbered 1 to 4.
 */
package com.oblenix.faceclass.ui.navigation

object NavigationHostValue {
    const val MAIN_VIEW = 1

    const val ATTENDANCE_STATISTICS_VIEW = 2

    const val ATTENDANCE_STATISTICS_DETAIL_VIEW = 3

    const val MSG_VIEW = 4
}
