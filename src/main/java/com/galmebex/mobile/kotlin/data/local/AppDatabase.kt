/*
 * Declares the Room database for the MemberUser and BusinessUser entities at schema version 10,
 * with one abstract accessor per DAO.
 */
package com.galmebex.mobile.kotlin.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import app.member.BusinessUser
import app.member.MemberUser
import dao.BusinessUserDao
import dao.UserDao

@Database(entities = [MemberUser::class, BusinessUser::class], version = 10, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun businessUserDao(): BusinessUserDao
}
