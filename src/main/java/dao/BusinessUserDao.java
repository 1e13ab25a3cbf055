/*
 * Declares the Room queries on the businessuser table, keyed by bid: insert a row, count or fetch
 * by bid, update token fields, and blank the credentials of one row or all rows. Every bid lookup
 * uses LIKE, so matching follows SQLite LIKE rules, such as case-insensitive ASCII.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.member.BusinessUser;

/**
 * Room DAO of the `BusinessUser` table; com.galmebex.mobile.kotlin.data.local.BusinessUserDaoImpl
 * implements it.
 */
@Dao
public interface BusinessUserDao {

    /**
     * Update statements change every row whose bid matches and return no row count; a bid with no
     * row changes nothing.
     */
    @Query("UPDATE businessuser SET tokenTimeStamp = :tokenTimeStamp , uid = :uid WHERE bid LIKE :bId")
    void updateTokenTimeStamp(String bId, String uid, long tokenTimeStamp);

    @Insert
    void insertBusinessUser(BusinessUser businessUser);

    @Query("SELECT COUNT(*) FROM businessuser WHERE bid LIKE :bId ORDER BY bid DESC LIMIT 1")
    int countByBid(String bId);

    @Query("UPDATE businessuser SET idToken = :idToken , uid = :uid WHERE bid LIKE :bId")
    void updateBusinessUserIdToken(String bId, String uid, String idToken);

    @Query("UPDATE businessuser SET idToken = :idToken , uid = :uid , cid = :cId , libToken = :libToken, account = :account, date = :date WHERE bid LIKE :bId")
    void updateBusinessUser(String bId, String cId, String uid, String idToken, String libToken, String account, String date);

    /**
     * Blanks the token and account fields of every row, since there is no WHERE clause. It keeps
     * uid, unlike clearBusinessUser, which also blanks uid.
     */
    @Query("UPDATE businessuser SET idToken = '', libToken = '', account = ''")
    void clearAllBusinessUsers();

    @Query("UPDATE businessuser SET uid = '', idToken = '', libToken = '', account = '' WHERE bid LIKE :bId")
    void clearBusinessUser(String bId);

    @Query("SELECT * FROM businessuser WHERE bid LIKE :bId LIMIT 1")
    BusinessUser getBusinessUserByBid(String bId);

    @Query("SELECT * FROM businessuser")
    List<BusinessUser> getAll();
}
