package com.oblenix.faceclass.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Maps a card number, the primary key, to one user id.
 */
@Entity(tableName = "tb_card")
data class CardEntity(

        @PrimaryKey()
        val cardNo: String,

        val userId: String
)
