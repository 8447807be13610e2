/*
 * Gives bulk access to users, their card numbers and stored attendance records, forwarding every
 * call to one of three injected DAOs. Users and cards sit in separate tables linked by user id, so
 * deleting users here leaves their cards until delCardByUserId is called with the same ids.
 * Attendance rows are listed, updated by picture URL and deleted by id.
 */
package com.oblenix.faceclass.data.repository

import com.oblenix.faceclass.data.room.dao.AttendanceDao
import com.oblenix.faceclass.data.room.dao.CardDao
import com.oblenix.faceclass.data.room.dao.UserDao
import com.oblenix.faceclass.data.room.entity.AttendanceEntity
import com.oblenix.faceclass.data.room.entity.CardEntity
import com.oblenix.faceclass.data.room.entity.UserEntity

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ServiceDataRepository @Inject constructor(
    private val cardDao: CardDao,
    private val attendanceDao: AttendanceDao,
    private val userDao: UserDao
) {

    //查询所有的人脸用户信息
    fun findAllFaceUser(): List<UserEntity> {
        return userDao.findAllFaceUser()
    }

    //查询所有用户信息
    fun findAllUserList(): List<UserEntity> {
        return userDao.findAllUserList()
    }

    //查询用户卡号列表
    fun findCardListByUser(userId: String): List<String> {
        return cardDao.findListByUserId(userId)
    }

    fun saveUser(user: UserEntity) {
        userDao.insert(user)
    }

    fun saveUserList(list: List<UserEntity>) {
        userDao.insertAll(list)
    }

    fun saveCardList(list: List<CardEntity>) {
        cardDao.insertAll(list)
    }

    fun delCardByNo(cardList: List<String>) {
        cardDao.delByCardNo(cardList)
    }

    fun delUserById(idList: List<String>): Int {
        return userDao.delByIdList(idList)
    }

    /**
     * Matches cards by owning user id, not card number, and returns the DAO's Int result
     * unchanged.
     */
    fun delCardByUserId(idList: List<String>): Int {
        return cardDao.delCardByUserId(idList)
    }

    fun findUpAttList(): List<AttendanceEntity> {
        return attendanceDao.findUpAttList()
    }

    fun upAttPicPath(picUrl: String, picFilePath: String) {
        attendanceDao.upAttPicPath(picUrl, picFilePath)
    }

    fun delUpAttList(idList: List<Long>) {
        attendanceDao.delUpAttList(idList)
    }

    //全部数据清除
    fun delAllData() {
        cardDao.delAll()
        userDao.delAll()
    }

}
