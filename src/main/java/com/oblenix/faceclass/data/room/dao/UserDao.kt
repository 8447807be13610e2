package com.oblenix.faceclass.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.oblenix.faceclass.data.room.entity.UserEntity

@Dao
interface UserDao {

    /**
     * IFNULL treats a null faceUrl as empty, so this yields every user with a face URL.
     */
    @Query("SELECT * FROM tb_user WHERE userId IN (SELECT userId FROM tb_user WHERE (IFNULL(faceUrl,'') != ''))")
    fun findAllFaceUser(): MutableList<UserEntity>

    /**
     * LEFT JOIN keeps users without a card; GROUP BY lists a user with several cards once.
     */
    @Query("SELECT u.*, c.cardNo as cardNo  FROM tb_user u LEFT JOIN tb_card c ON c.userId = u.userId GROUP BY u.userId")
    fun findAllUserList(): MutableList<UserEntity>

    @Query("SELECT u.*, c.cardNo as cardNo  FROM tb_user u LEFT JOIN tb_card c ON c.userId = u.userId" +
            " WHERE c.cardNo = :cardNo")
    /**
     * Returns null when no card matches.
     */
    fun findUserByCard(cardNo: String): UserEntity?

    @Query("SELECT * FROM tb_user WHERE faceUrl = :faceUrl")
    fun findUserByFaceUrl(faceUrl: String): UserEntity?

    @Query("DELETE FROM tb_user")
    fun delAll()

    @Insert
    fun insertAll(userEntities: List<UserEntity>)

    @Insert
    fun insert(userEntities: UserEntity)

    /**
     * Returns the number of users removed.
     */
    @Query("DELETE FROM tb_user WHERE userId IN (:idList)")
    fun delByIdList(idList: List<String>): Int

}
