/*
 * Room row for one attendance record. With the default id of 0, Room lets SQLite assign the next
 * id on insert.
 */
package com.oblenix.faceclass.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tb_attendance")
data class AttendanceEntity(

        @PrimaryKey(autoGenerate = true)
        val id: Long = 0L,

        val userId: String,

        val userName: String,

        val dateTime: String? = "",

        var picUrl: String = "",

        var cardNo: String = ""
)
