/*
 * Declares the Room access to the user table: insert, delete and update of a whole entity, plus
 * per-column updates and lookups keyed by uid. The query methods match uid with LIKE. The @Delete
 * and @Update methods match by the entity's primary key, as Room does.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import app.member.MemberUser;

/**
 * Room DAO of the `User` table; com.galmebex.mobile.kotlin.data.local.UserDaoImpl implements it.
 * uid is matched with LIKE, as in the old UserDataAccessObject.
 */
@Dao
public interface UserDao {

    @Insert
    void insertUser(MemberUser user);

    @Delete
    void deleteUser(MemberUser user);

    @Update
    void updateUser(MemberUser user);

    /**
     * Returns the number of matching rows, so 0 means no user with that uid. The ORDER BY and
     * LIMIT act on the single count row.
     */
    @Query("SELECT COUNT(*) FROM user WHERE uid LIKE :id ORDER BY uid DESC LIMIT 1")
    int countUsers(String id);

    @Query("UPDATE user SET idToken = :idToken WHERE uid LIKE :uId")
    void updateIdToken(String uId, String idToken);

    @Query("UPDATE user SET points = :points WHERE uid LIKE :uId")
    void updatePoints(String uId, int points);

    @Query("UPDATE user SET tokenTimeStamp = :timeStamp WHERE uid LIKE :uId")
    void updateTokenTimeStamp(String uId, long timeStamp);

    @Query("UPDATE user SET nickname = :nickName WHERE uid LIKE :uId")
    void updateNickname(String uId, String nickName);

    @Query("UPDATE user SET avatar = :avatar WHERE uid LIKE :uId")
    void updateAvatar(String uId, String avatar);

    /**
     * Room returns null here when no row matches.
     */
    @Query("SELECT * FROM user WHERE uid LIKE :id LIMIT 1")
    MemberUser getUserById(String id);
}
