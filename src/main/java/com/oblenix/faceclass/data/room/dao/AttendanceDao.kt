/*
 * Room access to tb_attendance: records are inserted one at a time, read back oldest first, then
 * deleted by id list or by entity.
 */
package com.oblenix.faceclass.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.oblenix.faceclass.data.room.entity.AttendanceEntity

@Dao
interface AttendanceDao {

    @Insert
    fun insert(att: AttendanceEntity)

    @Query("DELETE FROM tb_attendance WHERE id IN (:idList)")
    fun delUpAttList(idList: List<Long>)

    /**
     * Ascending id with LIMIT 1 yields at most the single oldest record, or an empty list.
     */
    @Query("SELECT * FROM tb_attendance ORDER BY id ASC LIMIT 1")
    fun findUpAttList(): MutableList<AttendanceEntity>

    @Delete
    fun delete(attendanceEntity: AttendanceEntity)

    @Query("UPDATE tb_attendance SET picUrl = :picUrl WHERE picUrl = :picFilePath")
    fun upAttPicPath(picUrl: String, picFilePath: String)

}
