/*
 * Room queries on tb_card, which maps card numbers to user ids. Cards are inserted in bulk and
 * deleted all at once, by owning users or by card numbers.
 */
package com.oblenix.faceclass.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.oblenix.faceclass.data.room.entity.CardEntity

@Dao
interface CardDao {

    @Query("DELETE FROM tb_card")
    fun delAll()

    @Insert
    fun insertAll(cards: List<CardEntity>)

    /**
     * Returns how many card rows were deleted.
     */
    @Query("DELETE FROM tb_card WHERE userId IN (:userIdList)")
    fun delCardByUserId(userIdList: List<String>): Int

    @Query("DELETE FROM tb_card WHERE cardNo IN (:cardList)")
    fun delByCardNo(cardList: List<String>)

    @Query("SELECT cardNo FROM tb_card WHERE userId = :userId")
    fun findListByUserId(userId: String): MutableList<String>
}
