/*
 * Tells Hilt how to supply the database and its three DAOs in the singleton component, so
 * repositories can take DAOs by injection.
 */
package com.oblenix.faceclass.data.room

import android.content.Context

import com.oblenix.faceclass.data.room.dao.AttendanceDao
import com.oblenix.faceclass.data.room.dao.CardDao
import com.oblenix.faceclass.data.room.dao.UserDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class DatabaseModule {

    /**
     * Scoped as a singleton here and also guarded by getInstance, so every injection gets the same
     * database.
     */
    @Singleton
    @Provides
    fun provideAppDatabase(@ApplicationContext context: Context): CustomDatabase {
        return CustomDatabase.getInstance(context)
    }

    /**
     * Unscoped, so each request calls cardDao() again on the shared database.
     */
    @Provides
    fun provideCardDao(customDatabase: CustomDatabase): CardDao {
        return customDatabase.cardDao()
    }

    @Provides
    fun provideAttendanceDao(customDatabase: CustomDatabase): AttendanceDao {
        return customDatabase.attendanceDao()
    }

    @Provides
    fun provideUserDao(customDatabase: CustomDatabase): UserDao {
        return customDatabase.userDao()
    }

}
