/*
 * Stores per-account episode data in SQLite: download records in a table picked from the home
 * type, and playback history in RecentList. Download-table queries are scoped by getTableName and
 * getUserAccount, while RecentList rows use the current user number or, for "2B" types,
 * buildBusinessKey(-1). Reads combine the two tables: loadEpisodes builds episodes from a download
 * table and then overlays saved positions from RecentList, and the recent-list readers call
 * getDownloadedSize to flag downloaded items. Writes to RecentList go through saveEpisodePosition,
 * which inserts a row once and updates it afterwards. Every method uses the one database handle,
 * which close() shuts.
 */
package app.db;

import app.common.DateUtils;
import app.coupon2.MediaType2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.Media;
import com.galmebex.kotlin.data.PlayerInfo;

import java.util.ArrayList;
import java.util.List;

public class EpisodeStore {
    /**
     * The single handle used by every query, insert, update and delete here. After close() it is
     * shut, and only insertRecent and saveEpisodePosition check isOpen before writing.
     */
    private final SQLiteDatabase database;

    public EpisodeStore(Context context) {
        database = JinfmDatabaseHelper.getDatabase(context);
    }

    // "2B" and "2P" home types keep their episodes in separate tables
    private String getTableName(String homeType) {
        // "2B" is tested before "2P", so a type containing both maps to Episode_2B. A null or
        // empty type yields "", and callers treat that as "do nothing": reads return their default
        // and deletes or updates return false.
        return !TextUtils.isEmpty(homeType)
                ? (homeType.contains("2B") ? "Episode_2B" : homeType.contains("2P") ? "Episode_2P" : "Episode")
                : "";
    }

    // "2B" home types are prefixed with a number that selects the business account
    private String getUserAccount(String homeType) {
        // For a "2B" type, the digits before the first '_' are parsed. For example, "12_2B" gives
        // substring "12", which leads to buildBusinessKey(12). A "2B" type must have an integer
        // prefix followed by '_'; without the underscore, substring(0, -1) throws, and a
        // non-numeric prefix makes parseInt throw.
        return !TextUtils.isEmpty(homeType) ? (homeType.contains("2B") ? JinFMApplication.buildBusinessKey(Integer.parseInt(homeType.substring(0, homeType.indexOf("_")))) : JinFMApplication.getCurrentUserNo()) : "";
    }

    public boolean hasEpisodeRecord(String channelType, int episodeId) {
        String tableName = getTableName(channelType);
        boolean exists = false;
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(tableName)) {
                // The account is bound as an argument, while episodeId, being an int, is
                // concatenated into the clause. Any matching row counts, whether or not it is
                // marked downloaded.
                String whereClause = "user_account" + "=? AND episode_id" + "=" + episodeId;
                String[] whereArgs = {String.valueOf(getUserAccount(channelType))};
                cursor = database.query(tableName, null, whereClause, whereArgs, null, null, null, null);
                // moveToFirst is true only when at least one row came back. A query failure is
                // caught below and leaves exists false.
                exists = cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return exists;
    }

    public void deleteRecent(Episode episode) {
        if (episode != null) {
            if (episode.getHomeType() != null) {
                String whereClause;
                String[] whereArgs;
                // "2B" recent rows are keyed only by account and episode, with no home_type
                // filter. Other types also match home_type. hasRecentRecord and
                // saveEpisodePosition build the same two clauses, so all three must stay in step
                // or rows will not be found or removed.
                if (episode.getHomeType().contains("2B")) {
                    whereClause = "user_account" + "=? AND episode_id" + "=" + episode.getId();
                    whereArgs = new String[]{String.valueOf(JinFMApplication.buildBusinessKey(-1))};
                } else {
                    whereClause = "user_account" + "=? AND home_type" + "=? AND episode_id" + "=" + episode.getId();
                    whereArgs = new String[]{String.valueOf(JinFMApplication.getCurrentUserNo()), episode.getHomeType()};
                }

                this.database.delete("RecentList", whereClause, whereArgs);
            }
        }
    }

    /**
     * Scans every RecentList row of the current user and filters in Java rather than in SQL.
     * Column 11 must contain channelType and column 5 must equal the id as text. If several rows
     * match, the last one read wins. The result is 0 when none match.
     */
    public long getPositionByEpisodeId(int episodeId, String channelType) {
        String whereClause = "user_account" + "=?";
        String[] whereArgs = {String.valueOf(JinFMApplication.getCurrentUserNo())};
        // The query runs outside the try, so a failure here propagates to the caller. Failures
        // while reading are caught and return the position found so far.
        Cursor cursor = this.database.query("RecentList", null, whereClause, whereArgs, null, null, null, null);
        long position = 0L;

        try {
            while (true) {
                if (!cursor.moveToNext()) {
                    return position;
                }

                if (cursor.getString(11).contains(channelType) && cursor.getString(5).equals(String.valueOf(episodeId))) {
                    position = cursor.getLong(8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return position;
    }

    /**
     * Overlays the column 8 value of each matching RecentList row onto the given episodes in place
     * and returns the same list. The cost is rows × episodes, and a later row overwrites an
     * earlier one for the same episode id.
     */
    public List applyRecentPositions(List episodes, String channelType) {
        String whereClause = "user_account" + "=?";
        String[] whereArgs = {String.valueOf(JinFMApplication.getCurrentUserNo())};

        try {
            Cursor cursor = this.database.query("RecentList", null, whereClause, whereArgs, null, null, null, null);

            try {
                while (true) {
                    if (!cursor.moveToNext()) {
                        // The normal exit closes the cursor itself, because the catch below only
                        // closes it on failure.
                        cursor.close();
                        return episodes;
                    }

                    if (cursor.getString(11).contains(channelType)) {
                        for (int i = 0; i < episodes.size(); ++i) {
                            if (cursor.getString(5).equals(String.valueOf(((Episode) episodes.get(i)).getId())))
                                ((Episode) episodes.get(i)).setTimePosition(cursor.getLong(8));
                        }
                    }
                }
            } catch (Throwable error) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable suppressed) {
                        error.addSuppressed(suppressed);
                    }
                }

                throw error;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return episodes;
        }
    }

    /**
     * Combines the cached channel from LocalCacheStore with the stored episodes for productId,
     * which already carry saved positions. The result is new Episode objects rather than the
     * loaded ones. The cached channel and its author must exist, because their getters are called
     * for every episode.
     */
    public List buildEpisodeList(Context context, String channelType, int productId) {
        Channel channel = (new LocalCacheStore()).loadProductChannel(context, String.valueOf(productId), channelType);
        ArrayList result = new ArrayList();
        List episodes = this.loadEpisodes(channelType, productId);

        Episode channelEpisode;
        for (int i = 0; i < episodes.size(); ++i) {
            // Each stored episode is rewrapped with the cached channel's id, title, cover and
            // author. A positive value from getDownloadedSize marks it as downloaded.
            channelEpisode = new Episode(String.valueOf(channel.getId()), channel.getTitle(), channel.getImgCover(), ((Episode) episodes.get(i)).getId(), ((Episode) episodes.get(i)).getTitle(), ((Episode) episodes.get(i)).getTimeLength(), ((Episode) episodes.get(i)).getTimePosition(), ((Episode) episodes.get(i)).getUrl(), channelType, ((Episode) episodes.get(i)).getFormat(), this.getDownloadedSize(String.valueOf(((Episode) episodes.get(i)).getId()), channelType) > 0L, 0L, channel.getAuthor().getTitle(), null);
            result.add(channelEpisode);
        }

        return result;
    }

    public void savePositions(List episodes) {
        if (episodes != null) {
            for (int i = 0; i < episodes.size(); ++i) {
                // Each episode's own time position is saved through saveEpisodePosition, so the
                // insert-or-update rule applies per item. A null list is ignored.
                this.saveEpisodePosition((Episode) episodes.get(i), ((Episode) episodes.get(i)).getTimePosition());
            }
        }

    }

    /**
     * Uses the same account and home_type rules as deleteRecent. getCount is read instead of
     * moving the cursor, and any failure reports false. A false result leads saveEpisodePosition
     * to insert a new row.
     */
    private boolean hasRecentRecord(int episodeId, String channelType) {
        boolean exists = false;
        Cursor cursor = null;

        try {
            String whereClause;
            String[] whereArgs;
            if (channelType.contains("2B")) {
                whereClause = "user_account" + "=? AND episode_id" + "=" + episodeId;
                whereArgs = new String[]{String.valueOf(JinFMApplication.buildBusinessKey(-1))};
            } else {
                whereClause = "user_account" + "=? AND home_type" + "=? AND episode_id" + "=" + episodeId;
                whereArgs = new String[]{String.valueOf(JinFMApplication.getCurrentUserNo()), channelType};
            }

            cursor = this.database.query("RecentList", null, whereClause, whereArgs, null, null, null, null);
            exists = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return exists;
    }

    /**
     * Reads all rows for the account and channel from the home-type table, in query order. Each
     * row becomes an Episode whose sequence string is the 1-based cursor position, so the third
     * row read gets "3". The whole list then goes through applyRecentPositions.
     */
    private List loadEpisodes(String channelType, int productId) {
        List result = new ArrayList();
        String tableName = getTableName(channelType);
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(tableName)) {
                String whereClause = "user_account" + "=? AND channel_id" + "=" + productId;
                String[] whereArgs = {String.valueOf(this.getUserAccount(channelType))};
                cursor = this.database.query(tableName, null, whereClause, whereArgs, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Columns 8, 10 and 11 become booleans through "> 0", and column 11 is
                        // also passed as a Double. The remaining arguments are fixed defaults plus
                        // channelType.
                        Episode episode = new Episode(cursor.getInt(2), cursor.getString(4), cursor.getInt(6), cursor.getInt(8) > 0, Double.valueOf(cursor.getInt(11)), cursor.getInt(13), cursor.getString(7), "", true, String.valueOf(cursor.getPosition() + 1), -1L, cursor.getString(3), false, false, cursor.getInt(10) > 0, cursor.getInt(11) > 0, false, 0L, false, 0, false, channelType, "", 0, null, "", "", "", "", null);
                        result.add(episode);
                    }

                    // Positions from RecentList are applied only after every row has been read, so
                    // each episode is matched against all of the user's recent rows.
                    result = this.applyRecentPositions(result, channelType);
                }
            }
        } catch (Exception e) {
            // On a read failure, the episodes built before the failure are still returned, without
            // positions applied.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    private void insertRecent(Episode episode, long position) {
        if (episode != null) {
            // A recent row is written only when the episode has a non-empty channel id. Otherwise
            // saveEpisodePosition's insert does nothing.
            if (!episode.getChannelId().isEmpty()) {
                ContentValues recent = new ContentValues();
                recent.put("channel_id", episode.getChannelId());
                recent.put("channel_title", episode.getChannelTitle());
                recent.put("channel_titleCN", "");
                recent.put("channel_imgCover", episode.getChannelImgCover());
                recent.put("episode_id", episode.getId());
                recent.put("episode_title", episode.getTitle());
                recent.put("episode_titleCN", "");
                recent.put("episode_position", position);
                recent.put("episode_timeLength", episode.getTimeLength());
                // system_time drives the "system_time DESC" ordering of the recent-list readers.
                // The episode's own time is used when it is positive, otherwise the current time.
                recent.put("system_time", episode.getSystemTime() > 0L ? DateUtils.formatTimestamp(episode.getSystemTime()) : DateUtils.getCurrentTimeText());
                recent.put("isFree", episode.isFree());
                recent.put("home_type", episode.getHomeType());
                recent.put("author", episode.getAuthorTitle());
                // The account choice must match the clauses in hasRecentRecord. Otherwise the row
                // just inserted would not be found, and the next save would insert again.
                if (episode.getHomeType().contains("2B")) {
                    recent.put("user_account", JinFMApplication.buildBusinessKey(-1));
                } else {
                    recent.put("user_account", JinFMApplication.getCurrentUserNo());
                }

                recent.put("format", episode.getFormat());
                // After close this insert is skipped quietly. Methods that query without checking
                // isOpen are not protected this way.
                if (this.database.isOpen()) {
                    this.database.insert("RecentList", null, recent);
                }

            }
        }
    }

    /**
     * Runs one query per channel episode against the home-type table. Each episode whose first
     * matching row has column 9 > 0 is counted, column 11 is added to the size, and the episode is
     * marked downloaded. For example, two such rows with sizes 1000 and 2500 give a count of 2 and
     * a size of 3500.
     */
    public Channel fillChannelProgress(Channel channel, String channelType) {
        String userAccount = this.getUserAccount(channelType);
        String tableName = getTableName(channelType);
        int downloadCount = 0;
        long downloadSize = 0L;
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(tableName)) {
                for (int i = 0; i < channel.getEpisodes().size(); ++i) {
                    String whereClause = "user_account" + "=? AND episode_id" + "=" + ((Episode) channel.getEpisodes().get(i)).getId();
                    String[] whereArgs = {String.valueOf(userAccount)};
                    // The previous iteration's cursor is closed before the variable is reassigned,
                    // so at most one cursor is open. The finally block closes the last one.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = this.database.query(tableName, null, whereClause, whereArgs, null, null, null, null);
                    if (cursor.moveToFirst() && cursor.getInt(9) > 0) {
                        ++downloadCount;
                        downloadSize += cursor.getInt(11);
                        ((Episode) channel.getEpisodes().get(i)).setDownload(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        // These setters sit after the try, so a failure mid-loop still records the partial count
        // and size. An empty table name records 0 and 0.
        channel.setDownloadCount(downloadCount);
        channel.setDownloadSize(downloadSize);
        return channel;
    }

    /**
     * Works like fillChannelProgress but only counts and flags episodes. The user account is
     * recomputed on every iteration.
     */
    public PlayerInfo fillDownloadStatus(PlayerInfo playerInfo, String channelType) {
        String tableName = getTableName(channelType);
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(tableName)) {
                int downloadCount = 0;

                for (int i = 0; i < playerInfo.getEpisodes().size(); ++i) {
                    String whereClause = "user_account" + "=? AND episode_id" + "=" + playerInfo.getEpisodes().get(i).getId();
                    String[] whereArgs = {String.valueOf(this.getUserAccount(channelType))};
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = this.database.query(tableName, null, whereClause, whereArgs, null, null, null, null);
                    if (cursor.moveToFirst() && cursor.getInt(9) > 0) {
                        ++downloadCount;
                        playerInfo.getEpisodes().get(i).setDownload(true);
                    }
                }

                // Set inside the try, so after a failure, or when the table name is empty, the
                // previous downloaded count is left unchanged.
                playerInfo.setDownloadedCount(downloadCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return playerInfo;
    }

    public boolean hasChannelDownloads(String channelType, int productId) {
        boolean exists = false;
        String tableName = getTableName(channelType);
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(tableName)) {
                // Only rows with isdownload equal to 1 count. Rows for the channel with any other
                // flag value make this return false.
                String whereCause = "user_account" + "=? AND channel_id" + "=" + productId + " AND isdownload" + "= 1";
                String[] whereArgs = {String.valueOf(getUserAccount(channelType))};
                cursor = database.query(tableName, null, whereCause, whereArgs, null, null, null, null);
                exists = cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return exists;
    }

    public void close() {
        if (this.database.isOpen()) {
            this.database.close();
        }

    }

    /**
     * Sums column 11 over every row of the channel for the account, regardless of the download
     * flag. The result is 0 when there are no rows, on a failure, or when the table name is empty.
     */
    public long sumDownloadSize(String channelType, int productId) {
        long sum = 0L;
        String tableName = getTableName(channelType);
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(tableName)) {
                String whereCause = "user_account" + "=? AND channel_id" + "=" + productId;
                String[] whereArgs = {String.valueOf(getUserAccount(channelType))};
                cursor = database.query(tableName, null, whereCause, whereArgs, null, null, null, null);

                while (true) {
                    if (!cursor.moveToNext()) {
                        break;
                    }

                    sum += cursor.getLong(11);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return sum;
    }

    /**
     * Removes every RecentList row keyed by the current user number. "2B" rows stored under
     * buildBusinessKey(-1) are not matched.
     */
    public void clearRecent() {
        String whereCause = "user_account" + "=?";
        String[] whereArgs = {String.valueOf(JinFMApplication.getCurrentUserNo())};
        this.database.delete("RecentList", whereCause, whereArgs);
    }

    public boolean deleteEpisode(String channelType, int episodeId) {
        String tableName = getTableName(channelType);
        String whereCause = "user_account" + "=? AND episode_id" + "=" + episodeId;
        String[] whereArgs = {String.valueOf(getUserAccount(channelType))};
        // The delete runs only when a table name exists, and true means at least one row was
        // removed.
        return !TextUtils.isEmpty(tableName) && database.delete(tableName, whereCause, whereArgs) > 0;
    }

    public boolean deleteChannelEpisodes(int channelId, String channelType) {
        String tableName = getTableName(channelType);
        // A channelId of 0 drops the channel filter, so every row for the account in that table is
        // deleted.
        String whereCause = channelId == 0 ? "user_account" + "=?" : "user_account" + "=? AND channel_id" + "=" + channelId;
        String[] whereArgs = {String.valueOf(this.getUserAccount(channelType))};
        return !TextUtils.isEmpty(tableName) && this.database.delete(tableName, whereCause, whereArgs) > 0;
    }

    /**
     * Writes a new row marked as downloaded and own audio. Nothing checks for an existing row with
     * the same episode, so calling this twice stores two rows, and single-row readers see
     * whichever the query returns first.
     */
    public void insertDownload(String channelType, int channelId, long episodeSize, String url, Episode episode) {
        String tableName = getTableName(channelType);
        if (!TextUtils.isEmpty(tableName)) {
            ContentValues download = new ContentValues();
            download.put("user_account", getUserAccount(channelType));
            download.put("channel_id", channelId);
            download.put("episode_id", episode.getId());
            download.put("url", url);
            download.put("title", episode.getTitle());
            download.put("titleCN", "");
            download.put("timelength", episode.getTimeLength());
            download.put("published_time", episode.getPublishedTime());
            download.put("isfree", episode.isFree());
            download.put("isdownload", 1);
            download.put("is_own_audio", 1);
            download.put("size", episodeSize);
            download.put("home_type", episode.getHomeType());
            download.put("format", episode.getFormat());
            this.database.insert(tableName, null, download);
        }
    }

    /**
     * Updates every row matching the account and episode id. It returns false when the home type
     * gives no table or when no row matched.
     */
    public boolean updateDownload(String channelType, int episodeId, boolean isDownloaded, String url, long fileSize) {
        ContentValues update = new ContentValues();
        String tableName = getTableName(channelType);
        update.put("isdownload", isDownloaded);
        update.put("url", url);
        update.put("size", fileSize);
        String whereClause = "user_account" + "=? AND episode_id" + "=" + episodeId;
        String[] whereArgs = {String.valueOf(getUserAccount(channelType))};
        return !TextUtils.isEmpty(tableName) && database.update(tableName, update, whereClause, whereArgs) > 0;
    }

    /**
     * Returns the column 11 size only when the first matching row has column 9 > 0, and 0
     * otherwise. Callers use "> 0" on the result as the downloaded flag. episodeId is concatenated
     * as text, so it must be a plain number.
     */
    public long getDownloadedSize(String episodeId, String channelType) {
        String tableName = getTableName(channelType);
        String whereClause = "user_account" + "=? AND episode_id" + "=" + episodeId;
        String[] whereArgs = {String.valueOf(getUserAccount(channelType))};
        long size = 0L;
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(tableName)) {
                cursor = this.database.query(getTableName(channelType), null, whereClause, whereArgs, null, null, null, null);
                if (cursor.moveToFirst() && cursor.getInt(9) > 0) {
                    size = cursor.getLong(11);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return size;
    }

    /**
     * Looks only at the newest RecentList row of the current user. It returns an Episode only when
     * that row's column 11 is exactly "2C". Otherwise, or when there are no rows, it returns null
     * even if older "2C" rows exist.
     */
    public Episode getLatestEpisode() {
        String whereClause = "user_account" + "=?";
        String[] whereArgs = {String.valueOf(JinFMApplication.getCurrentUserNo())};
        // The query runs outside the try, so its failures reach the caller. The finally block
        // closes the cursor on every return path inside the try.
        Cursor cursor = this.database.query("RecentList", null, whereClause, whereArgs, null, null, "system_time DESC", null);
        Episode episode = null;

        Episode latest;
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getString(11).equals("2C")) {
                    episode = new Episode(String.valueOf(cursor.getInt(1)), cursor.getString(2), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getLong(9), cursor.getLong(8), "", cursor.getString(11), cursor.getInt(13), this.getDownloadedSize(cursor.getString(5), cursor.getString(11)) > 0L, DateUtils.parseToEpochSeconds(cursor.getString(10)), cursor.getString(14), null);
                    return episode;
                }

                latest = episode;
                return latest;
            }

            latest = null;
        } catch (Exception e) {
            e.printStackTrace();
            return episode;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return latest;
    }

    /**
     * Returns the current user's recent rows whose column 11 contains "2P", newest first, as
     * Media. A non-zero column 13 selects the video value, otherwise the episode value. If a
     * non-numeric column 1 or 5 makes parseInt throw, the media read so far are returned.
     */
    public ArrayList getRecentMedia(int page) {
        String whereClause = "user_account" + "=?";
        String[] whereArgs = {String.valueOf(JinFMApplication.getCurrentUserNo())};
        Cursor cursor = this.database.query("RecentList", null, whereClause, whereArgs, null, null, "system_time DESC", null);
        ArrayList result = new ArrayList();

        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(11).contains("2P")) {
                    Media media = new Media(Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(5)), cursor.getString(2), cursor.getString(6), cursor.getString(4), cursor.getInt(9), cursor.getLong(8), cursor.getString(11), cursor.getInt(13) > 0 ? MediaType2.VIDEO.getValue() : MediaType2.EPISODE.getValue(), this.getDownloadedSize(cursor.getString(5), cursor.getString(11)) > 0L, DateUtils.parseToEpochSeconds(cursor.getString(10)));
                    result.add(media);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    /**
     * Keeps rows whose column 11 equals "2C" or contains "2P", newest first. Each Episode's
     * downloaded flag comes from one extra getDownloadedSize query per row.
     */
    public List getRecentEpisodes() {
        String whereClause = "user_account" + "=?";
        String[] whereArgs = {String.valueOf(JinFMApplication.getCurrentUserNo())};
        Cursor cursor = this.database.query("RecentList", null, whereClause, whereArgs, null, null, "system_time DESC", null);
        ArrayList result = new ArrayList();

        try {
            while (cursor.moveToNext()) {
                if (!cursor.getString(11).equals("2C") && !cursor.getString(11).contains("2P")) {
                    continue;
                }
                Episode episode = new Episode(String.valueOf(cursor.getInt(1)), cursor.getString(2), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getLong(9), cursor.getLong(8), "", cursor.getString(11), cursor.getInt(13), this.getDownloadedSize(cursor.getString(5), cursor.getString(11)) > 0L, DateUtils.parseToEpochSeconds(cursor.getString(10)), cursor.getString(14), null);
                result.add(episode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    /**
     * Returns column 3 of the first matching row, which is the same column loadEpisodes passes as
     * the URL. It returns "" when there is no row, no table, or a failure.
     */
    public String getEpisodeUrl(int episodeId, String channelType) {
        String tableName = getTableName(channelType);
        String url = "";
        Cursor cursor = null;

        try {
            if (!TextUtils.isEmpty(tableName)) {
                String whereClause = "user_account" + "=? AND episode_id" + "=" + episodeId;
                String[] whereArgs = {String.valueOf(getUserAccount(channelType))};
                cursor = database.query(tableName, null, whereClause, whereArgs, null, null, null, null);
                if (cursor.moveToFirst()) {
                    url = cursor.getString(3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return url;
    }

    /**
     * Inserts a recent row the first time an episode is seen, with whatever position is given,
     * including negative ones. Once a row exists, only positions of 0 or more update it, so a
     * negative value leaves the stored position and time unchanged. For "2B" episodes the
     * existence check and the update use buildBusinessKey(-1).
     */
    public void saveEpisodePosition(Episode episode, long episodePosition) {
        if (episode != null) {
            if (!this.hasRecentRecord(episode.getId(), episode.getHomeType())) {
                this.insertRecent(episode, episodePosition);
            } else if (episodePosition >= 0L) {
                ContentValues values = new ContentValues();
                values.put("episode_position", episodePosition);
                values.put("system_time", episode.getSystemTime() > 0L ? DateUtils.formatTimestamp(episode.getSystemTime()) : DateUtils.getCurrentTimeText());
                String whereCause;
                String[] whereArgs;
                if (episode.getHomeType().contains("2B")) {
                    whereCause = "user_account" + "=? AND episode_id" + "=" + episode.getId();
                    whereArgs = new String[]{String.valueOf(JinFMApplication.buildBusinessKey(-1))};
                } else {
                    whereCause = "user_account" + "=? AND home_type" + "=? AND episode_id" + "=" + episode.getId();
                    whereArgs = new String[]{String.valueOf(JinFMApplication.getCurrentUserNo()), episode.getHomeType()};
                }

                // After close() the update is skipped quietly instead of failing.
                if (this.database.isOpen()) {
                    this.database.update("RecentList", values, whereCause, whereArgs);
                }
            }
        }

    }
}
