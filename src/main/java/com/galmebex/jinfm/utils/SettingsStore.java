/*
 * Stores app settings, purchase bookkeeping and reminder state in two SharedPreferences files,
 * through typed getters and setters. The one-argument constructor binds only the per-instance
 * settings file, and the two-argument constructor binds only the static reminder file. Reminder
 * methods therefore throw until some two-argument instance exists, and settings methods throw on a
 * two-argument instance. Purchase, serial-id and sale-item keys carry the current user number from
 * JinFMApplication plus a package name, and the bind-instruction key carries the user number
 * alone. Lists are stored as Gson JSON; settings writes use commit() and reminder writes use
 * apply().
 */
package com.galmebex.jinfm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.kotlin.data.IabPriceItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SettingsStore
{
    /**
     * Per-instance handle on the settings file. It stays null in instances built with the
     * two-argument constructor, where the methods that use it throw NullPointerException and
     * getPreferences returns null.
     */
    private SharedPreferences preferences;
    /**
     * Static, so a single reminder file handle is shared by all instances and by the static
     * getReminderClickVersion. Each two-argument construction reassigns it, and it is null until
     * the first such construction.
     */
    private static SharedPreferences reminderPreferences;

    public SettingsStore(Context context)
    {
        // Instances opened with the same file name share one underlying file, so a value written
        // through one instance is seen by all.
        preferences = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    // Only binds the shared reminder preferences; the type argument is not used.
    public SettingsStore(Context context, String type)
    {
        reminderPreferences = context.getSharedPreferences(REMINDER_DATA_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when no click version is stored. Throws NullPointerException if called before any
     * two-argument constructor has run.
     */
    public static int getReminderClickVersion() {
        return reminderPreferences.getInt(REMINDER_CLICK_VERSION_KEY, 0);
    }

    /**
     * Serializes the list with Gson and commits synchronously, so the value is on disk when this
     * returns; commit's success flag is ignored. Used for the purchase lists.
     */
    private void saveList(String key, List errorPurchases)
    {
        Gson gson = new Gson();
        String json = gson.toJson(errorPurchases);
        preferences.edit().putString(key, json).commit();
    }

    /**
     * Does the same as saveList, but is the path taken by the GPP and IAB price-item lists.
     */
    private void saveItemList(String key, List errorPurchases)
    {
        Gson gson = new Gson();
        String json = gson.toJson(errorPurchases);
        preferences.edit().putString(key, json).commit();
    }


    /**
     * Deserializes the JSON written by saveList as ArrayList<Purchase>. When the key is absent or
     * has been cleared, there is no JSON to parse and Gson returns null, so callers get null
     * instead of an empty list. Malformed JSON throws, because nothing here catches it.
     */
    private List loadPurchases(String key)
    {
        String errorPurchases = preferences.getString(key, "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Purchase>>()
        {
        }.getType();
        ArrayList<Purchase> array = gson.fromJson(errorPurchases, type);
        return array;
    }

    /**
     * Unlike loadPurchases, this catches parse failures: malformed JSON is logged and the pre-made
     * empty list is returned. An absent or cleared key still yields null, because fromJson then
     * overwrites array with null.
     */
    private List loadPriceItems(String key) {
        String errorPurchases = preferences.getString(key, "");
        Gson gson = new Gson();
        ArrayList<IabPriceItem> array = new ArrayList<>();
        try {
            Type type = new TypeToken<ArrayList<IabPriceItem>>() {
            }.getType();
            array = gson.fromJson(errorPurchases, type);
        } catch (Exception error){
            error.printStackTrace();
        }
        return array;
    }

    public String getLocationData() {
        return preferences.getString(LOCATION_DATA_KEY, "");
    }

    /**
     * Returns 0 until setLocationData has run; that method stamps this time before writing the
     * data.
     */
    public long getLocationRetrieveTime() {
        return preferences.getLong(LOCATION_RETRIEVE_TIME_KEY, 0);
    }

    public String getN1()
    {
        // N1 and N2 are kept as strings with the same default, and nothing here parses them.
        return preferences.getString(N1_KEY, "7");
    }

    public String getN2()
    {
        return preferences.getString(N2_KEY, "7");
    }

    public boolean isNotificationEnabled()
    {
        return preferences.getBoolean(NOTIFICATION_KEY, true);
    }

    public List getPriceItems()
    {
        return loadPriceItems(IAB_ITEM_LIST_KEY);
    }

    /**
     * An instance method, but it reads the static reminder file, so it works on any instance once
     * a two-argument constructor has run. Defaults to 0.
     */
    public long getReminderClickDate() {
        return reminderPreferences.getLong(REMINDER_CLICK_DATE_KEY, 0);
    }

    public boolean isResumePlaybackEnabled()
    {
        return preferences.getBoolean(RESUME_PLAYBACK_KEY, true);
    }

    /**
     * Exposes the raw settings file so callers can reach keys these helpers do not wrap. Returns
     * null on two-argument instances.
     */
    public SharedPreferences getPreferences()
    {
        return preferences;
    }

    public long getSleepTimerCustom()
    {
        // Defaults to 15 when no custom duration has been stored.
        return preferences.getLong(SLEEP_TIMER_CUSTOM_KEY, 15);
    }

    public int getStyle()
    {
        // ThemeUtils reads this value to choose the activity theme; 0 is returned when nothing has
        // been saved.
        return preferences.getInt(STYLE_KEY, 0);
    }

    public boolean isSubtitleEnabled()
    {
        return preferences.getBoolean(SUBTITLE_KEY, true);
    }

    public String getUserImage()
    {
        // Returns null, not an empty string, when no image has been stored.
        return preferences.getString(USER_IMAGE_KEY, null);
    }

    public boolean isPaidCustomer()
    {
        return preferences.getBoolean(USER_IS_PAID_CUSTOMER_KEY, false);
    }

    public boolean isWifiEnabled()
    {
        return preferences.getBoolean(WIFI_KEY, false);
    }

    public void setAutoDeduction(boolean autoDeduction)
    {
        preferences.edit().putBoolean(AUTO_DEDUCTION_KEY, autoDeduction).commit();
    }

    public void setAutoPlayback(boolean autoPlayback)
    {
        preferences.edit().putBoolean(AUTOPLAYBACK_KEY, autoPlayback).commit();
    }

    /**
     * The key holds the user number, an underscore and the key name, with no package part, so each
     * user keeps a separate value. The value stored is the caller's timeMillis argument.
     */
    public void setBindInstruction(long timeMillis)
    {
        System.currentTimeMillis();
        preferences.edit().putLong(JinFMApplication.getCurrentUserNo() + "_" + PREF_BIND_INSTRUCTION_KEY, timeMillis).commit();
    }

    public void setEpisodeRange(String episodeRange)
    {
        preferences.edit().putString(EPISODE_RANGE, episodeRange).commit();
    }

    /**
     * The key is made of the user number, the package name, gpp_ and the error-purchase key: user
     * 42 with package a.b gives 42_a.b_gpp_ERROR_PURCHASE_KEY. getGppErrorPurchases and
     * clearGppErrorPurchase build the identical string, so all three must change together.
     */
    public void setGppErrorPurchases(String packageName, List errorPurchases)
    {
        saveList(JinFMApplication.getCurrentUserNo() + "_"+ packageName +"_gpp_" + ERROR_PURCHASE_KEY, errorPurchases);
    }

    public void setErrorPurchases(String packageName, List errorPurchases)
    {
        // Uses the same layout without the gpp_ segment, so the plain and GPP error lists for one
        // package never share a key.
        saveList(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + ERROR_PURCHASE_KEY, errorPurchases);
    }

    public void setGppSerialId(String packageName, String gppSerialId)
    {
        // Uses the same user/package/gpp_ layout as the GPP error purchases, with serialId as the
        // suffix. getGppSerialId and clearGppSerialId rebuild this key identically.
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + "gpp_" + SERIAL_ID_KEY, gppSerialId).commit();
    }

    public void setSerialId(String packageName, String serialId)
    {
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + SERIAL_ID_KEY, serialId).commit();
    }

    /**
     * Clearing overwrites the value rather than removing the key, and getGppErrorPurchases then
     * returns null, just as when nothing was ever saved.
     */
    public void clearGppErrorPurchase(String packageName) {
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + "gpp_" + ERROR_PURCHASE_KEY, "").commit();
    }

    /**
     * Subscription error purchases use their own key suffix, so they never overwrite the one-time
     * error purchases for the same package.
     */
    public void setErrorSubsPurchases(String packageName, List errorPurchases)
    {
        saveList(JinFMApplication.getCurrentUserNo() + "_" + packageName+ "_" + ERROR_SUBS_PURCHASE_KEY, errorPurchases);
    }

    public void clearErrorPurchase(String packageName) {
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + ERROR_PURCHASE_KEY, "").commit();
    }

    /**
     * Stores an int per user and package. clearSaleItemId writes -1, the same value getSaleItemId
     * returns when nothing is stored, so a cleared id and a never-set id read back alike.
     */
    public void setSaleItemId(String packageName, int order)
    {
        preferences.edit().putInt(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + SALE_ITEM_ID, order).commit();
    }

    public void clearGppSerialId(String packageName)
    {
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + "gpp_" + SERIAL_ID_KEY, "").commit();
    }

    public void setSubsSerialId(String packageName, String subsSerialId)
    {
        // A third serial-id variant, with subs_ inserted before serialId, so it shares no key with
        // the plain or gpp_ serial ids.
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + "subs_" + SERIAL_ID_KEY, subsSerialId).commit();
    }

    /**
     * A never-set serial id reads back as null, but a cleared one reads back as an empty string,
     * so callers must check for both.
     */
    public void clearSerialId(String packageName)
    {
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + SERIAL_ID_KEY, "").commit();
    }

    public void setFirebaseInstallationId(String id)
    {
        preferences.edit().putString(FIREBASE_INSTALLATION_ID, id).commit();
    }

    public void clearErrorSubsPurchase(String packageName) {
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + ERROR_SUBS_PURCHASE_KEY, "").commit();
    }

    public void setFirebaseInstanceId(String instanceId)
    {
        preferences.edit().putString(FIREBASE_INSTANCE_ID, instanceId).commit();
    }

    public void clearSaleItemId(String packageName) {
        preferences.edit().putInt(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + SALE_ITEM_ID, -1).commit();
    }

    public void setFirebaseToken(String token)
    {
        preferences.edit().putString(FIREBASE_TOKEN_KEY, token).commit();
    }

    public void clearSubsSerialId(String packageName)
    {
        preferences.edit().putString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + "subs_" + SERIAL_ID_KEY, "").commit();
    }

    /**
     * GPP items and IAB price items live under separate keys. Both are read back the same way, as
     * IabPriceItem lists, through loadPriceItems.
     */
    public void setGppItems(List gppItems)
    {
        saveItemList(GPP_ITEM_LIST_KEY, gppItems);
    }

    public boolean isAutoDeduction()
    {
        // Auto-deduction and auto-playback both read as true until they are explicitly stored as
        // false.
        return preferences.getBoolean(AUTO_DEDUCTION_KEY, true);
    }

    public void setFirstTimeBorrowPage(boolean isFirstTime)
    {
        preferences.edit().putBoolean(IS_FIRST_TIME_TO_BORROWPAGE, isFirstTime).commit();
    }

    public boolean isAutoPlayback()
    {
        return preferences.getBoolean(AUTOPLAYBACK_KEY, true);
    }

    public void setNoticeSeen(boolean seen)
    {
        preferences.edit().putBoolean(IS_NOTICE_SEEN, seen).commit();
    }

    public long getBindInstruction()
    {
        // -1 means no bind-instruction time has been stored for the current user.
        return preferences.getLong(JinFMApplication.getCurrentUserNo() + "_" + PREF_BIND_INSTRUCTION_KEY, -1);
    }

    /**
     * Makes two separate synchronous commits, timestamp first. getLocationRetrieveTime then
     * reports when this call ran, not when the location data was obtained.
     */
    public void setLocationData(String locationData) {
        preferences.edit().putLong(LOCATION_RETRIEVE_TIME_KEY, System.currentTimeMillis()).commit();
        preferences.edit().putString(LOCATION_DATA_KEY, locationData).commit();
    }

    public int getEpisodeRange()
    {
        // The range is kept as a string and parsed on every read. After setEpisodeRange("50") this
        // returns 50, and a stored non-numeric string makes parseInt throw NumberFormatException.
        return Integer.parseInt(preferences.getString(EPISODE_RANGE, "20"));
    }

    public void setN1(String n1)
    {
        preferences.edit().putString(N1_KEY, n1).commit();
    }

    public List getGppErrorPurchases(String packageName)
    {
        return loadPurchases(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + "gpp_" + ERROR_PURCHASE_KEY);
    }

    public void setN2(String n2)
    {
        preferences.edit().putString(N2_KEY, n2).commit();
    }

    public List getErrorPurchases(String packageName)
    {
        return loadPurchases(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + ERROR_PURCHASE_KEY);
    }

    public void setNotificationEnabled(boolean enabled)
    {
        preferences.edit().putBoolean(NOTIFICATION_KEY, enabled).commit();
    }

    public void setPriceItems(List priceItems)
    {
        saveItemList(IAB_ITEM_LIST_KEY, priceItems);
    }

    public String getGppSerialId(String packageName)
    {
        return preferences.getString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + "gpp_" + SERIAL_ID_KEY, null);
    }

    /**
     * Takes a boxed Long, so passing null throws NullPointerException on unboxing. apply() returns
     * at once and writes in the background, unlike the commit() used by the settings setters.
     */
    public void setReminderClickDate(Long reminderDate) {
        reminderPreferences.edit().putLong(REMINDER_CLICK_DATE_KEY, reminderDate).apply();
    }

    public String getSerialId(String packageName)
    {
        return preferences.getString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + SERIAL_ID_KEY, null);
    }

    /**
     * apply() updates the in-memory values at once, so getReminderClickVersion sees the new
     * version before the disk write finishes.
     */
    public void setReminderClickVersion(int clickVersion) {
        reminderPreferences.edit().putInt(REMINDER_CLICK_VERSION_KEY, clickVersion).apply();
    }

    public List getErrorSubsPurchases(String packageName)
    {
        return loadPurchases(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + ERROR_SUBS_PURCHASE_KEY);
    }

    public void setResumePlayback(boolean enabled)
    {
        preferences.edit().putBoolean(RESUME_PLAYBACK_KEY, enabled).commit();
    }

    public int getSaleItemId(String packageName)
    {
        return preferences.getInt(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + SALE_ITEM_ID, -1);
    }

    public void setSleepTimerCustom(long duration)
    {
        preferences.edit().putLong(SLEEP_TIMER_CUSTOM_KEY, duration).commit();
    }

    public String getSubsSerialId(String packageName)
    {
        return preferences.getString(JinFMApplication.getCurrentUserNo() + "_" + packageName + "_" + "subs_" + SERIAL_ID_KEY, null);
    }

    public void setStyle(int style)
    {
        preferences.edit().putInt(STYLE_KEY, style).commit();
    }

    public String getFirebaseInstallationId()
    {
        return preferences.getString(FIREBASE_INSTALLATION_ID, "");
    }

    public void setSubtitle(boolean hasSubtitle)
    {
        preferences.edit().putBoolean(SUBTITLE_KEY, hasSubtitle).commit();
    }

    public String getFirebaseInstanceId()
    {
        return preferences.getString(FIREBASE_INSTANCE_ID, "");
    }

    public void setUserImage(String userImage)
    {
        preferences.edit().putString(USER_IMAGE_KEY, userImage).commit();
    }

    public String getFirebaseToken()
    {
        return preferences.getString(FIREBASE_TOKEN_KEY, null);
    }

    public void setPaidCustomer(boolean paidCustomer)
    {
        preferences.edit().putBoolean(USER_IS_PAID_CUSTOMER_KEY, paidCustomer).commit();
    }

    public List getGppItems()
    {
        return loadPriceItems(GPP_ITEM_LIST_KEY);
    }

    public void setWifi(boolean enabled)
    {
        preferences.edit().putBoolean(WIFI_KEY, enabled).commit();
    }

    public void setPlayerActive(boolean active)
    {
        preferences.edit().putBoolean(PLAYER_ACTIVE_KEY, active).commit();
    }

    public void setCurrentEpisodeId(String episodeId)
    {
        preferences.edit().putString(CURRENT_EPISODE_ID_KEY, episodeId).commit();
    }

    /**
     * Reads as true until setFirstTimeBorrowPage(false) is stored.
     */
    public boolean isFirstTimeBorrowPage()
    {
        return preferences.getBoolean(IS_FIRST_TIME_TO_BORROWPAGE, true);
    }

    public boolean isNoticeSeen()
    {
        return preferences.getBoolean(IS_NOTICE_SEEN, false);
    }

    /**
     * These key and file names are persisted on the device. Renaming any of them leaves values
     * already stored under the old name unreachable.
     */
    private static final String SETTINGS_NAME = "JINFM_KEYSTORE_SETTING";
    /**
     * Reminder values live in a file separate from SETTINGS_NAME, so the two sets of keys cannot
     * collide.
     */
    private static final String REMINDER_DATA_NAME = "reminderData";
    private static final String REMINDER_CLICK_VERSION_KEY = "reminderClickVersion";
    private static final String REMINDER_CLICK_DATE_KEY = "reminderClickDate";
    private static final String ERROR_PURCHASE_KEY = "ERROR_PURCHASE_KEY";
    private static final String ERROR_SUBS_PURCHASE_KEY = "ERROR_SUBS_PURCHASE_KEY";
    private static final String FIREBASE_INSTALLATION_ID = "JINFM_FIREBASE_INSTALLATION_ID";
    private static final String FIREBASE_INSTANCE_ID = "JINFM_FIREBASE_INSTANCE_ID";
    private static final String FIREBASE_TOKEN_KEY = "JINFM_FIREBASE_TOKEN_KEY";
    private static final String GPP_ITEM_LIST_KEY = "GppItemList";
    private static final String IAB_ITEM_LIST_KEY = "IabPriceItemList";
    private static final String LOCATION_DATA_KEY = "PREF_LOCATION_DATA_KEY";
    private static final String LOCATION_RETRIEVE_TIME_KEY = "PREF_LOCATION_RETRIEVE_TIME_KEY";
    private static final String N1_KEY = "JINFM_N1_KEY";
    private static final String N2_KEY = "JINFM_N2_KEY";
    private static final String NOTIFICATION_KEY = "JINFM_NOTIFICATION_KEY";
    private static final String PREF_BIND_INSTRUCTION_KEY = "PREF_BIND_INSTRUCTION_KEY";
    private static final String RESUME_PLAYBACK_KEY = "JINFM_RESUME_PLAYBACK_KEY";
    private static final String SALE_ITEM_ID = "saleItemId";
    private static final String SERIAL_ID_KEY = "serialId";
    private static final String SLEEP_TIMER_CUSTOM_KEY = "PREF_SLEEP_TIMER_CUSTOM_KEY";
    private static final String STYLE_KEY = "JINFM_STYLE_KEY";
    private static final String SUBTITLE_KEY = "JINFM_SUBTITLE_KEY";
    private static final String USER_IMAGE_KEY = "JINFM_USER_IMAGE_KEY";
    private static final String USER_IS_PAID_CUSTOMER_KEY = "JINFM_USER_IS_PAID_CUSTOMER_KEY";
    private static final String WIFI_KEY = "JINFM_WIFI_KEY";
    private static final String AUTO_DEDUCTION_KEY = "JINFM_AUTO_DEDUCTION_KEY";
    private static final String AUTOPLAYBACK_KEY = "JINFM_AUTOPLAYBACK_KEY";
    private static final String IS_FIRST_TIME_TO_BORROWPAGE = "JINFM_IS_FIRST_TIME_TO_BORROWPAGE_KEY";
    private static final String IS_NOTICE_SEEN = "JINFM_IS_NOTICE_SEEN";
    private static final String EPISODE_RANGE = "JINFM_EPISODE_RANGE";
    private static final String PLAYER_ACTIVE_KEY = "JINFM_PLAYER_ACTIVE_KEY";
    private static final String CURRENT_EPISODE_ID_KEY = "JINFM_CURRENT_EPISODE_ID_KEY";

}
