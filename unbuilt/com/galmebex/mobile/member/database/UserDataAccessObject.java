/*
 * Declares the operations Room runs on the user table: list all rows, look up by uid, count by
 * uid, insert, delete, and single-column updates of idToken, nickname, avatar and points.
 */
package com.galmebex.mobile.member.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface UserDataAccessObject {

    @Query("SELECT * FROM user")
    List<User> getAll();

    @Query("SELECT * FROM user WHERE uid LIKE :id LIMIT 1")
    User findById(String id);

    /**
     * COUNT(*) always yields one row, so the result is the number of matching rows, not just 0 or
     * 1. ORDER BY and LIMIT 1 do not shrink it.
     */
    @Query("SELECT COUNT(*) FROM user WHERE uid LIKE :id ORDER BY uid DESC LIMIT 1")
    int isUserExist(String id);

    @Insert
    void insertUser(User user);

    @Delete
    void deleteUser(User user);

    @Query("UPDATE user SET idToken = :id_token WHERE uid LIKE :uId")
    void updateIdToken(String uId, String id_token);

    @Query("UPDATE user SET nickname = :nickName WHERE uid LIKE :uId")
    void updateNickname(String uId, String nickName);

    @Query("UPDATE user SET avatar = :avatar_string WHERE uid LIKE :uId")
    void updateAvatar(String uId, String avatar_string);

    @Query("UPDATE user SET points = :user_points WHERE uid LIKE :uId")
    void updatePoints(String uId, int user_points);

}
