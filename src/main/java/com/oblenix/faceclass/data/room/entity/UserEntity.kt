package com.oblenix.faceclass.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Users are keyed by userId, and faceUrl is compared case-insensitively in SQL through its NOCASE
 * collation.
 */
@Entity(tableName = "tb_user")
data class UserEntity(

        @PrimaryKey()
        val userId: String,

        val name: String,

        @ColumnInfo(collate = ColumnInfo.NOCASE)
        val faceUrl: String = ""
)
