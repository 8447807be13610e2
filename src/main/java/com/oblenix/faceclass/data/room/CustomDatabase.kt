/*
 * Defines the Room database of card, user and attendance tables and lazily builds one shared
 * instance per process, which supplies the DAOs.
 */
package com.oblenix.faceclass.data.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.oblenix.faceclass.data.room.dao.AttendanceDao
import com.oblenix.faceclass.data.room.dao.CardDao
import com.oblenix.faceclass.data.room.dao.UserDao
import com.oblenix.faceclass.data.room.entity.AttendanceEntity
import com.oblenix.faceclass.data.room.entity.CardEntity
import com.oblenix.faceclass.data.room.entity.UserEntity

@Database(
    entities = [CardEntity::class, UserEntity::class, AttendanceEntity::class],
    version = 1, exportSchema = false
)
abstract class CustomDatabase : RoomDatabase() {

    abstract fun cardDao(): CardDao
    abstract fun userDao(): UserDao
    abstract fun attendanceDao(): AttendanceDao

    companion object {
        /**
         * Volatile makes a built instance visible to other threads without them entering the lock.
         */
        @Volatile
        private var instance: CustomDatabase? = null

        fun getInstance(context: Context): CustomDatabase {
            if (instance == null) {
                synchronized(this) {
                    // Checked again inside the lock so two threads racing past the first check
                    // build only one database.
                    if (instance == null) {
                        instance = buildDatabase(context)
                    }
                }
            }
            return instance!!
        }

        private fun buildDatabase(context: Context): CustomDatabase {
            // With no migrations given, a version change drops and recreates the tables, losing
            // stored data.
            return Room.databaseBuilder(
                context,
                CustomDatabase::class.java,
                "anke-db"
            ).fallbackToDestructiveMigration().build()
        }
    }


}
