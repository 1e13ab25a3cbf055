package com.galmebex.mobile.kotlin.data.local

import androidx.room.RoomDatabase
import dao.BusinessUserDao
import dao.UserDao

/**
 * Room supplies the concrete class and each DAO instance comes from it.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun businessUserDao(): BusinessUserDao
}
