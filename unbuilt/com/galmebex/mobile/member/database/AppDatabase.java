/*
 * Declares the Room database over the User entity at schema version 5 and exposes the user DAO.
 */
package com.galmebex.mobile.member.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {User.class}, version = 5)
public abstract class AppDatabase extends RoomDatabase {

    public abstract UserDataAccessObject userDao();
}
