/*
 * Finds users by card number or face URL and saves attendance records, passing each call straight
 * to the injected DAOs.
 */
package com.oblenix.faceclass.data.repository

import com.oblenix.faceclass.data.room.dao.AttendanceDao
import com.oblenix.faceclass.data.room.dao.UserDao
import com.oblenix.faceclass.data.room.entity.AttendanceEntity
import com.oblenix.faceclass.data.room.entity.UserEntity

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MainDataRepository @Inject constructor(
    private val attendanceDao: AttendanceDao,
    private val userDao: UserDao
) {

    //根据卡号查询用户
    fun findUserByCard(cardNo: String): UserEntity? {
        return userDao.findUserByCard(cardNo)
    }

    //根据人脸查询用户
    fun findUserByFaceUrl(faceUrl: String): UserEntity? {
        return userDao.findUserByFaceUrl(faceUrl)
    }

    /**
     * Runs on the caller's thread, and Room here does not allow main-thread queries, so call it
     * off the main thread.
     */
    fun saveAtt(att: AttendanceEntity) {
        attendanceDao.insert(att)
    }

}
