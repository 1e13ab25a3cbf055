/*
 * Stores app data as JSON text files on the device and reads it back, mostly into model objects
 * built by ResponseParser. Each cache works the same way: a save method overwrites the whole file
 * with the given text, and the load and query methods read every line, join the lines, parse the
 * JSON and walk the result. Files live in directories from CachePaths (account, borrow and
 * subscription), in the app files directory, or in a hidden per-user directory named after the
 * current user number. Most failures are caught and printed, so callers get null, false, -1, 0 or
 * an empty list instead of an exception. A separate static map holds SimpleCache instances by
 * integer key and is shared by every caller in the process.
 */
package com.galmebex.jinfm.utils;

import com.android.billingclient.api.Purchase;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.model.Category;
import com.galmebex.kotlin.data.Announcements;
import com.galmebex.kotlin.data.Area;
import com.galmebex.kotlin.data.Areas;
import com.galmebex.kotlin.data.BorrowRecord;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Client;
import com.galmebex.kotlin.data.Clients;
import com.galmebex.kotlin.data.IabPriceItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.media3.datasource.cache.SimpleCache;

import app.common.CacheManagerKt;
import app.common.CachePaths;

/**
 * Reads and writes JSON cache files under per-account, borrow, subscription and product
 * directories, plus a static map of media caches keyed by channel id.
 */
public class LocalCacheStore {
	/**
	 * Raw SparseArray that is created on the first putCached call, so values are cast back to
	 * SimpleCache on read.
	 */
	private static SparseArray cache;

	/**
	 * Returns null until putCached has run at least once, and also for any key that was never put.
	 */
	public static SimpleCache getCached(int episodeId) {
		return cache != null ? (SimpleCache)cache.get(episodeId) : null;
	}

	/**
	 * Creates the map on first use. SparseArray.put replaces the value already stored under the
	 * same key, so the latest cache for a key wins.
	 */
	public static void putCached(int episodeId, SimpleCache mediaCache) {
		if (cache == null) {
			cache = new SparseArray();
		}
		cache.put(episodeId, mediaCache);
	}

	/**
	 * Adds a channel id to the account's DownloadChannelCache.json and rewrites the file as a JSON
	 * array. An id already in the file is not added again: with [3,5] stored, adding 5 leaves
	 * [3,5] and adding 7 gives [3,5,7].
	 */
	public void addDownloadChannel(int channelId, String userNo) {
		File userPath = CachePaths.getAccountDir(userNo);
		// The account directory must exist before FileOutputStream can create the file inside it.
		if (!userPath.exists()) {
			userPath.mkdirs();
		}

		try {
			File downloadChannelCacheFile = new File(userPath.getAbsoluteFile(), "DownloadChannelCache.json");
			ArrayList<Integer> channels = null;

			// Existing ids are read first, so the rewrite below keeps them and appends to them.
			if (downloadChannelCacheFile.exists()) {
				channels = loadDownloadChannels(userNo);
				boolean found = false;
				for (int i = 0; i < channels.size(); i++) {
					// The Integer from the list is unboxed for ==, so this compares values, not
					// references.
					if (channels.get(i) == channelId) {
						found = true;
					}
				}
				if (!found) {
					channels.add(channelId);
				}

			} else {
				channels = new ArrayList();
				channels.add(channelId);
			}

			JSONArray channelArray = new JSONArray();
			for (int j = 0; j < channels.size(); j++) {
				channelArray.put(channels.get(j));
			}

			// FileOutputStream truncates the file, so the array written here replaces the old
			// content completely.
			FileOutputStream outputStream = new FileOutputStream(downloadChannelCacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(channelArray.toString());
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes one channel id, or every id when channelId is 0. Returns true when the cache file
	 * existed and was handled, and false when there was no file or an I/O error occurred.
	 */
	public boolean removeDownloadChannel(int channelId, String userNo) {
		try {

			File userPath = CachePaths.getAccountDir(userNo);
			File userCacheFile = new File(userPath.getAbsoluteFile(), "DownloadChannelCache.json");

			if (userCacheFile.exists()) {
				ArrayList<Integer> downloadChannels = loadDownloadChannels(userNo);

				// A channel id of 0 removes every channel
				if (0 == channelId) {
					downloadChannels.clear();
				} else {
					for (int i = 0; i < downloadChannels.size(); i++) {
						// The Integer is unboxed here as well, so this is a value comparison.
						if (downloadChannels.get(i) == channelId) {
							downloadChannels.remove(i);
						}
					}
				}

				// When no ids remain, the file is deleted instead of written as an empty array.
				// loadDownloadChannels then returns null, and the next addDownloadChannel starts a
				// fresh list.
				if (downloadChannels.isEmpty()) {
					// File.delete cannot remove a non-empty directory, so if the path is a
					// directory, its children are deleted first.
					if (userCacheFile.isDirectory()){
						String[] files = userCacheFile.list();
						if (null != files) {
							for (String file : files) {
								new File(userCacheFile, file).delete();
							}
						}
					}
					userCacheFile.delete();

				} else {
					FileOutputStream outputStream = new FileOutputStream(userCacheFile);
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
					// ArrayList.toString yields text such as "[3, 7]", which JSONArray parses
					// again on the next load.
					outputStreamWriter.write(downloadChannels.toString());
					outputStreamWriter.close();
				}

				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when the file does not exist. Otherwise returns the ids in file order. If the
	 * JSON is malformed, the list keeps only the ids parsed before the error, which may leave it
	 * empty.
	 */
	public ArrayList loadDownloadChannels(String userNo) {
		ArrayList<Integer> result = null;
		try {
			File userPath = CachePaths.getAccountDir(userNo);
			File downloadChannelCacheFile = new File(userPath.getAbsoluteFile(), "DownloadChannelCache.json");
			if (!downloadChannelCacheFile.exists()) {
				return null;
			}

			FileInputStream inputStream = new FileInputStream(downloadChannelCacheFile);
			InputStreamReader streamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(streamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";

			// readLine drops line breaks and the lines are joined with nothing between them. The
			// JSON written by this class is a single line, so nothing is lost.
			while ((receiveString = reader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}

			inputStream.close();

			String string = stringBuilder.toString();
			result = new ArrayList<Integer>();

			try {

				JSONArray channelArray = new JSONArray(string);
				for (int i = 0; i < channelArray.length(); i++) {
					result.add(channelArray.getInt(i));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes the borrow list to the borrow directory that CachePaths gives for an empty key.
	 * loadBorrowList reads the same file.
	 */
	public void saveBorrowListCache(String jsonText) {
		File borrowPath = CachePaths.getBorrowDir("");
		if (!borrowPath.exists()) {
			borrowPath.mkdirs();
		}

		try {
			File borrowListCacheFile = new File(borrowPath.getAbsoluteFile(), "BorrowListCache.json");
			FileOutputStream outputStream = new FileOutputStream(borrowListCacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonText);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parsed Clients. Returns null when the file is missing or when any exception
	 * occurs while reading or parsing.
	 */
	public Clients loadBorrowList() {
		Clients clients = null;

		try {
			File borrowPath = CachePaths.getBorrowDir("");
			File borrowListCacheFile = new File(borrowPath.getAbsoluteFile(), "BorrowListCache.json");
			if (!borrowListCacheFile.exists()) {
				return clients;
			}

			FileInputStream inputStream = new FileInputStream(borrowListCacheFile);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";

			while((receiveString = reader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}

			inputStream.close();

			String string = stringBuilder.toString();
			JSONObject clientsObject = new JSONObject(string);
			clients = ResponseParser.parseClients(clientsObject);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return clients;
	}

	/**
	 * Stores one client's borrow home JSON in that client's own borrow directory, which
	 * loadBorrowHome reads by the same key.
	 */
	public void saveBorrowHomeCache(String jsonText, String userNo) {
		File borrowPath = CachePaths.getBorrowDir(userNo);
		if (!borrowPath.exists()) {
			borrowPath.mkdirs();
		}

		try {
			File borrowHomeCacheFile = new File(borrowPath.getAbsoluteFile(), "BorrowHomeCache.json");
			FileOutputStream outputStream = new FileOutputStream(borrowHomeCacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonText);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * clientNo must be numeric because it is passed through Integer.parseInt. A bad number is
	 * caught and gives null. When channelId is not -1, the client is returned only if one of its
	 * categories lists that channel: with channel 12 and category channel ids 4 and 12, the client
	 * comes back; with only 4, the result is null.
	 */
	public Client loadBorrowHome(Context context, String clientNo, int channelId) {
		Client client = null;

		try {
			File borrowPath = CachePaths.getBorrowDir(clientNo);
			File borrowHomeCacheFile = new File(borrowPath.getAbsoluteFile(), "BorrowHomeCache.json");
			if (!borrowHomeCacheFile.exists()) {
				return client;
			}

			FileInputStream inputStream = new FileInputStream(borrowHomeCacheFile);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";

			while((receiveString = reader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}

			inputStream.close();

			String string = stringBuilder.toString();
			JSONObject clientObject = new JSONObject(string);
			// A parse failure, including NumberFormatException, returns here early, so the channel
			// check below never runs on a half-built result.
			client = ResponseParser.parseClient(context, Integer.parseInt(clientNo), clientObject);

		} catch (Exception e) {
			e.printStackTrace();
			return client;
		}

		// -1 skips the check that the client contains the channel
		if (channelId == -1) {
			return client;
		}

		try {
			boolean found = false;

			// If the parser returned null, this call throws. The exception is caught below and the
			// null client is returned.
			List<Category> categories = client.getCategories();
			for (int i = 0; i < categories.size(); i++) {
				List<Channel> channels = categories.get(i).getChannelList();
				for (int j = 0; j < channels.size(); j++) {
					int currentChannelId = channels.get(j).getId();

					if (currentChannelId == channelId) {
						// The scan has no early exit, so it visits every category, but any single
						// match is enough.
						found = true;
					}
				}
			}

			if (!found) {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return client;
	}

	/**
	 * The subscription list file written here is read by loadSubsItems, findAreaPriceKey,
	 * findAreaByItem and getAreaIdByName.
	 */
	public void saveSubsListCache(String jsonText) {
		File subsPath = CachePaths.getSubscriptionDir("");
		if (!subsPath.exists()) {
			subsPath.mkdirs();
		}

		try {
			File subsListCacheFile = new File(subsPath.getAbsoluteFile(), "SubsListCache.json");
			FileOutputStream outputStream = new FileOutputStream(subsListCacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonText);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens the price items of all areas into one list, keeping area order and then item order.
	 * A missing file or a parse error before the walk gives an empty list. An error partway
	 * through keeps the items collected so far.
	 */
	public List<IabPriceItem> loadSubsItems() {
		List<IabPriceItem> subsItems = new ArrayList<IabPriceItem>();

		try {
			File subsPath = CachePaths.getSubscriptionDir("");
			File subsListCacheFile = new File(subsPath.getAbsoluteFile(), "SubsListCache.json");
			if (subsListCacheFile.exists()) {
				FileInputStream inputStream = new FileInputStream(subsListCacheFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();

				String string = stringBuilder.toString();
				JSONObject subsObject = new JSONObject(string);
				Areas areas = ResponseParser.parseAreas(subsObject);

				for (int i = 0; i < areas.getArea().size(); i++) {
					Area area = areas.getArea().get(i);
					for (int j = 0; j < area.getIabPriceItemList().getIabPriceItem().size(); j++) {
						IabPriceItem priceItem = area.getIabPriceItemList().getIabPriceItem().get(j);
						subsItems.add(priceItem);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return subsItems;
	}

	/**
	 * Reads subscriptions through CacheManagerKt.loadSubscriptions rather than the file handled in
	 * this class. Returns the price item list of the first area whose id matches. Returns null
	 * when nothing matches or when no subscriptions are loaded.
	 */
	public List<IabPriceItem> getAreaChannels(int areaId) {
		Areas subscriptions = CacheManagerKt.loadSubscriptions();
		if (subscriptions != null) {
			List<Area> areas = subscriptions.getArea();
			for (int i = 0; i < areas.size(); i++) {
				if (areas.get(i).getId() == areaId) {
					return areas.get(i).getIabPriceItemList().getIabPriceItem();
				}
			}
		}

		return null;
	}

	/**
	 * areaId names the subscription subdirectory that holds SubsHomeCache.json. Returns null when
	 * the file is missing or cannot be parsed.
	 */
	public Area loadSubsHome(Context context, String areaId) {
		try {
			File subsPath = CachePaths.getSubscriptionDir(areaId);
			File subsHomeCacheFile = new File(subsPath.getAbsoluteFile(), "SubsHomeCache.json");
			if (!subsHomeCacheFile.exists()) {
				return null;
			}

			FileInputStream inputStream = new FileInputStream(subsHomeCacheFile);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";

			while((receiveString = reader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}

			inputStream.close();

			String string = stringBuilder.toString();
			JSONObject areaObject = new JSONObject(string);
			return ResponseParser.parseArea(context, areaObject);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads the same per-area file as loadSubsHome and reports whether any category in it lists
	 * channelId. The int area id is turned into the directory key with String.valueOf, so it
	 * matches a save made with the same digits.
	 */
	public boolean hasChannelInSubsHome(Context context, int areaId, int channelId) {
		try {
			File subsPath = CachePaths.getSubscriptionDir(String.valueOf(areaId));
			File subsHomeCacheFile = new File(subsPath.getAbsoluteFile(), "SubsHomeCache.json");
			if (!subsHomeCacheFile.exists()) {
				return false;
			}

			FileInputStream inputStream = new FileInputStream(subsHomeCacheFile);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";

			while ((receiveString = reader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
			inputStream.close();

			String string = stringBuilder.toString();
			JSONObject areaObject = new JSONObject(string);
			Area area = ResponseParser.parseArea(context, areaObject);

			// A null area, a missing file or any exception all give false, so callers cannot tell
			// "not found" from "could not read".
			if (area != null) {
				boolean found = false;
				List<Category> categories = area.getCategories();

				for (int i = 0; i < categories.size(); i++) {
					List<Channel> channels = categories.get(i).getChannelList();

					for (int j = 0; j < channels.size(); j++) {
						int currentChannelId = channels.get(j).getId();

						if (currentChannelId == channelId) {
							found = true;
						}
					}
				}

				return found;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Overwrites the per-area home file that loadSubsHome and hasChannelInSubsHome read.
	 */
	public void saveSubsHomeCache(String jsonText, String areaId) {
		File subsPath = CachePaths.getSubscriptionDir(areaId);
		if (!subsPath.exists()) {
			subsPath.mkdirs();
		}

		try {
			File subsHomeCacheFile = new File(subsPath.getAbsoluteFile(), "SubsHomeCache.json");
			FileOutputStream outputStream = new FileOutputStream(subsHomeCacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonText);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Returns "<areaId>_<subId>", -1 for each part that was not found
	public String findAreaPriceKey(String priceItemId) {
		int areaId = -1;
		int subId = -1;

		try {
			File subsPath = CachePaths.getSubscriptionDir("");
			File subsListCacheFile = new File(subsPath.getAbsoluteFile(), "SubsListCache.json");

			// With a missing file or an empty priceItemId, the search is skipped and the result is
			// "-1_-1".
			if (subsListCacheFile.exists() && !TextUtils.isEmpty(priceItemId)) {
				FileInputStream inputStream = new FileInputStream(subsListCacheFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();

				String string = stringBuilder.toString();
				JSONObject areaObject = new JSONObject(string);
				Areas areas = ResponseParser.parseAreas(areaObject);

				for (int i = 0; i < areas.getArea().size(); i++) {
					Area area = areas.getArea().get(i);
					for (int j = 0; j < area.getIabPriceItemList().getIabPriceItem().size(); j++) {
						IabPriceItem priceItem = area.getIabPriceItemList().getIabPriceItem().get(j);
						// The loop does not stop at a match, so if several items share a payment
						// id, the last one wins. For example, a match in area 3 on item 9 yields
						// "3_9".
						if (priceItemId.equals(priceItem.getPaymentId())) {
							areaId = area.getId();
							subId = priceItem.getId();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return areaId + "_" + subId;
	}

	/**
	 * Returns the area that contains a price item with the given payment id. Returns null when
	 * none is found, the file is missing or the id is empty.
	 */
	public Area findAreaByItem(String priceItemId) {
		Area area = null;

		try {
			File subsPath = CachePaths.getSubscriptionDir("");
			File subsListCacheFile = new File(subsPath.getAbsoluteFile(), "SubsListCache.json");

			if (subsListCacheFile.exists() && !TextUtils.isEmpty(priceItemId)) {
				FileInputStream inputStream = new FileInputStream(subsListCacheFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();

				String string = stringBuilder.toString();
				JSONObject areaObject = new JSONObject(string);
				Areas areas = ResponseParser.parseAreas(areaObject);

				for (int i = 0; i < areas.getArea().size(); i++) {
					Area candidate = areas.getArea().get(i);
					for (int j = 0; j < candidate.getIabPriceItemList().getIabPriceItem().size(); j++) {
						IabPriceItem priceItem = candidate.getIabPriceItemList().getIabPriceItem().get(j);
						if (priceItemId.equals(priceItem.getPaymentId())) {
							// Like findAreaPriceKey, the loop keeps scanning after a match, so the
							// last matching area is returned.
							area = areas.getArea().get(i);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return area;
	}

	/**
	 * Picks the directory from the form of id. A null or empty id uses the hidden per-user
	 * directory. An id containing "2P" uses the subscription directory named by the text before
	 * its last "-", so "7-2P" gives "7". Otherwise an id containing "2B" uses the borrow directory
	 * named by the text before its first "_", so "4_2B" gives "4". Any other id uses the per-user
	 * directory.
	 */
	public boolean hasListenRecord(Context context, int channelId, String id) {
		try {
			File dir;
			if (id == null || TextUtils.isEmpty(id)) {
				dir = new File(context.getFilesDir() + "/." + JinFMApplication.getCurrentUserNo());
			} else {
				// "2P" is tested first, so an id containing both markers goes to the subscription
				// directory.
				if (id.contains("2P")) {
					dir = CachePaths.getSubscriptionDir(id.substring(0, id.lastIndexOf("-")));
				} else if (id.contains("2B")) {
					// An id with "2B" but no "_" makes substring throw. Only IOException and
					// JSONException are caught here, so that exception reaches the caller.
					dir = CachePaths.getBorrowDir(id.substring(0, id.indexOf("_")));
				} else {
					dir = new File(context.getFilesDir() + "/." + JinFMApplication.getCurrentUserNo());
				}
			}

			File listenRecordFile = new File(dir.getAbsoluteFile(), "ListenRecord.json");
			if (listenRecordFile.exists()) {
				FileInputStream inputStream = new FileInputStream(listenRecordFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();

				String string = stringBuilder.toString();
				// ListenRecord.json is expected to be a plain array of channel ids. The first
				// match returns true.
				JSONArray array = new JSONArray(string);
				for (int i = 0; i < array.length(); i++) {
					if (array.getInt(i) == channelId) {
						return true;
					}
				}
			}

		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The text before the first "_" in id names the borrow directory, so "15_x" gives "15".
	 * Because the whole body sits inside a catch of Exception, a bad id or bad file gives false.
	 */
	public boolean hasBorrowRecord(Context context, String id, int channelId) {
		try {
			File borrowPath = CachePaths.getBorrowDir(id.substring(0, id.indexOf("_")));
			File borrowRecordFile = new File(borrowPath.getAbsoluteFile(), "BorrowRecord.json");
			if (borrowRecordFile.exists()) {

				FileInputStream inputStream = new FileInputStream(borrowRecordFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();

				String string = stringBuilder.toString();
				JSONArray recordsArray = new JSONArray(string);
				BorrowRecords records = ResponseParser.parseBorrowRecords(context, recordsArray);

				for (int i = 0; i < records.getBorrowRecords().size(); i++) {
					BorrowRecord record = records.getBorrowRecords().get(i);
					// A record matches when the channel id of its client asset equals channelId.
					// The first match returns true.
					if (record.getClientAsset().getChannelId() == channelId) {
						return true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Uses the same directory rule as hasBorrowRecord. Returns null when the file is missing or on
	 * any error.
	 */
	public BorrowRecords loadBorrowRecords(Context context, String id) {
		try {
			File borrowPath = CachePaths.getBorrowDir(id.substring(0, id.indexOf("_")));
			File borrowRecordFile = new File(borrowPath.getAbsoluteFile(), "BorrowRecord.json");
			if (borrowRecordFile.exists()) {

				FileInputStream inputStream = new FileInputStream(borrowRecordFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();

				String string = stringBuilder.toString();
				JSONArray recordsArray = new JSONArray(string);
				BorrowRecords records = ResponseParser.parseBorrowRecords(context, recordsArray);

				return records;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Here the substring runs outside the try block, so an id without "_" throws to the caller
	 * instead of being printed.
	 */
	public void saveBorrowRecord(String jsonText, String id) {
		File borrowPath = CachePaths.getBorrowDir(id.substring(0, id.indexOf("_")));
		if (!borrowPath.exists()) {
			borrowPath.mkdirs();
		}

		try {
			File borrowRecordFile = new File(borrowPath.getAbsoluteFile(), "BorrowRecord.json");
			FileOutputStream outputStream = new FileOutputStream(borrowRecordFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonText);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the file existed before delete was called, and false otherwise. The
	 * directory is derived from id before any check, so id must contain "_".
	 */
	public boolean deleteBorrowRecord(String id) {
		File borrowPath = CachePaths.getBorrowDir(id.substring(0, id.indexOf("_")));
		File borrowRecordFile = new File(borrowPath.getAbsoluteFile(), "BorrowRecord.json");
		if (borrowRecordFile.exists()) {
			borrowRecordFile.delete();
			return true;
		}
		return false;
	}

	/**
	 * Returns the id of the area whose display name equals areaName, or -1. If several areas share
	 * the name, the last one scanned wins. A null areaName throws inside the try block and also
	 * gives -1.
	 */
	public int getAreaIdByName(String areaName) {
		int areaId = -1;
		try {
			File subsPath = CachePaths.getSubscriptionDir("");
			File subsListCacheFile = new File(subsPath.getAbsoluteFile(), "SubsListCache.json");
			if (subsListCacheFile.exists()) {
				FileInputStream inputStream = new FileInputStream(subsListCacheFile);
				InputStreamReader streamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(streamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();

				String string = stringBuilder.toString();

				JSONObject areasObject = new JSONObject(string);
				Areas areas = ResponseParser.parseAreas(areasObject);

				for (int i = 0; i < areas.getArea().size(); i++) {
					for (int j = 0; j < areas.getArea().size(); j++) {
						if (areaName.equals(areas.getArea().get(i).getDisplayName())) {
							areaId =  areas.getArea().get(i).getId();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return areaId;
	}

	/**
	 * For each price item whose payment id has recorded error purchases, builds an object from the
	 * first such purchase: its order id, its original JSON and, if given, encryptedData. The
	 * objects are written as one array to the "paymentInfo" file under a "files" subdirectory of
	 * the app files directory. Returns that file only when at least one entry was written. Returns
	 * null when there was nothing to write. On an IOException or JSONException, returns the File
	 * object that was created.
	 */
	public static File savePaymentInfo(Context context, String encryptedData) {
		File dir = new File(context.getFilesDir(), "files");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File paymentInfoFile = null;
		File writtenFile = null;
		SettingsStore settingsStore = new SettingsStore(context);
		OutputStreamWriter writer;

		try {

			paymentInfoFile = new File(dir, "paymentInfo");
			// Opening the stream creates or empties the file before any entry is known, so an
			// empty file is left behind when nothing qualifies.
			FileOutputStream outputStream = new FileOutputStream(paymentInfoFile);
			writer = new OutputStreamWriter(outputStream);
			List<IabPriceItem> priceItems = settingsStore.getPriceItems();
			JSONArray array = new JSONArray();

			for (int i = 0; i < priceItems.size(); i++) {
				// Only the first purchase in each error list is used. A null or empty list skips
				// that price item.
				if (settingsStore.getErrorPurchases(priceItems.get(i).getPaymentId()) != null && !settingsStore.getErrorPurchases(priceItems.get(i).getPaymentId()).isEmpty()) {
					JSONObject object = new JSONObject();
					object.put("transactionId", ((Purchase) settingsStore.getErrorPurchases(priceItems.get(i).getPaymentId()).get(0)).getOrderId());
					// The encryptedData key is left out when the value is null or empty.
					if (!TextUtils.isEmpty(encryptedData)) {
						object.put("encryptedData", encryptedData);
					}
					object.put("paymentData", ((Purchase) settingsStore.getErrorPurchases(priceItems.get(i).getPaymentId()).get(0)).getOriginalJson());
					array.put(object);
				}
			}

			if (array.length() != 0) {
				writer.write(array.toString());
				writtenFile = paymentInfoFile;
			}

		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return paymentInfoFile;
		}

		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when there was nothing to write
		return writtenFile;
	}

	/**
	 * Returns the cached text for one product. Returns "" when the file does not exist and null on
	 * a read error. Files are named "<productId>_ProductCache.json".
	 */
	public String loadProductCache(Context context, String productId) {
		try {
			// The directory path is the files directory path with "product" appended directly,
			// without a separator. saveProductCache and loadProductChannel build it the same way,
			// so all three methods agree on the location.
			File productPath = new File(context.getFilesDir() + "product");
			File productCacheFile = new File(productPath.getAbsoluteFile(), productId + "_ProductCache.json");
			if (productCacheFile.exists()) {
				FileInputStream inputStream = new FileInputStream(productCacheFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();

				return stringBuilder.toString();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return "";
	}

	/**
	 * Overwrites the product file that loadProductCache and loadProductChannel read, creating the
	 * directory first if it is missing.
	 */
	public void saveProductCache(Context context, String jsonText, String productId) {
		File productPath = new File(context.getFilesDir() + "product");
		if (!productPath.exists()) {
			productPath.mkdirs();
		}

		try {
			File productCacheFile = new File(productPath.getAbsoluteFile(), productId + "_ProductCache.json");
			FileOutputStream outputStream = new FileOutputStream(productCacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonText);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the channel parsed from the product file. Returns null when the file is missing or
	 * an I/O error occurs. On a JSON error it returns the default new Channel() created at the
	 * start, not null.
	 */
	public Channel loadProductChannel(Context context, String productId, String channelId) {
		Channel channel = new Channel();

		try {
			File productPath = new File(context.getFilesDir() + "product");
			File productCacheFile = new File(productPath.getAbsoluteFile(), productId + "_ProductCache.json");

			if (productCacheFile.exists()) {
				FileInputStream inputStream = new FileInputStream(productCacheFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();

				String jsonStr = stringBuilder.toString();
				channel = ResponseParser.parseChannel(context, new JSONObject(jsonStr), channelId,  null, null);

				return channel;
			}

		} catch (IOException e) {
			e.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
			return channel;
		}

		return null;
	}

	/**
	 * Reads MainCache.json and, when it has a "categories" key, parses the categories together
	 * with the album array taken from ChannelsCache.json. A missing file, a missing key or any
	 * error gives an empty list.
	 */
	public List<Category> loadMainCategories(Context context) {
		List<Category> categories = new ArrayList<Category>();
		try {
			File filesDir = new File(String.valueOf(context.getFilesDir()));
			File cacheFile = new File(filesDir.getAbsoluteFile(), "MainCache.json");
			FileInputStream inputStream = new FileInputStream(cacheFile);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";

			while((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}

			inputStream.close();

			String jsonStr = stringBuilder.toString();
			JSONObject object = new JSONObject(jsonStr);
			if (object.has("categories")) {

				// The result is discarded, but the call throws JSONException when "categories" is
				// not an array. That exception is caught and leads to the empty list.
				object.getJSONArray("categories");
				String channelsJson = loadChannelsCache(context);
				JSONArray albums = null;
				// When the channels cache cannot be read, albums stays null and is passed to the
				// parser as null.
				if (channelsJson != null) {
					albums = new JSONArray(channelsJson);
				}

				categories = ResponseParser.parseCategories(object, albums);

				return categories;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * NoticeIdCache.json in the per-user directory holds an array of {id, isNoticeRead} objects.
	 * The file is written as a single line, so the loop body parses the whole array once. Returns
	 * true only when the entry for currentNoticeId has isNoticeRead set to true.
	 */
	public boolean isNoticeRead(Context context, int currentNoticeId) {
		boolean isNoticeRead = false;
		try {
			File dir = new File(context.getFilesDir() + "/." + JinFMApplication.getCurrentUserNo());
			File file = new File(dir.getAbsoluteFile(), "NoticeIdCache.json");
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				InputStreamReader streamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(streamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
					JSONArray jsonArray = new JSONArray(stringBuilder.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						if (jsonArray.getJSONObject(i).optInt("id") == currentNoticeId) {
							if (jsonArray.getJSONObject(i).optBoolean("isNoticeRead")) {
								isNoticeRead = true;
								break;
							}
						}
					}
				}
				inputStream.close();
			}

		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

		return isNoticeRead;
	}

	// Returns a new unread entry, or null when the id is already in the array
	private JSONObject createNoticeEntry(JSONArray array, int id) {
		boolean found = false;
		JSONObject result = null;
		try {
			// Linear scan, so each call costs one pass over the stored entries. An element that is
			// not an object throws JSONException, which makes the method return null.
			for (int i = 0; i < array.length(); i++) {
				if (array.getJSONObject(i).optInt("id") == id) {
					found = true;
					break;
				}
			}

			if (!found) {
				JSONObject object = new JSONObject();
				object.put("id", id);
				object.put("isNoticeRead", false);

				result = object;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Merges the given announcement ids into the notice file. Existing entries keep their read
	 * flags, new ids are appended as unread, and ids no longer announced stay in the file. For
	 * example, stored [{1,read}] plus notices 1 and 2 gives [{1,read},{2,unread}].
	 */
	public void saveNoticeIds(Context context, List<Announcements> noticeIds) {
		File dir = new File(context.getFilesDir() + "/." + JinFMApplication.getCurrentUserNo());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < noticeIds.size(); i++) {
			ids.add(noticeIds.get(i).getId());
		}

		try {
			File noticeIdCacheFile = new File(dir.getAbsoluteFile(), "NoticeIdCache.json");
			JSONArray jsonArray = new JSONArray();

			if (noticeIdCacheFile.exists()) {

				FileInputStream inputStream = new FileInputStream(noticeIdCacheFile);
				InputStreamReader streamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(streamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
					// The array is reparsed from the accumulated text after every line. With the
					// single-line file this class writes, that happens once.
					jsonArray = new JSONArray(stringBuilder.toString());
				}

				// This runs after the read loop, so each new id is checked against the full stored
				// array. Entries appended here are also seen by later checks.
				for (int i = 0; i < ids.size(); i++) {
					JSONObject object = createNoticeEntry(jsonArray, ids.get(i));
					if (object != null) {
						jsonArray.put(object);
					}
				}

				// The input is closed before the file is reopened for writing below.
				inputStream.close();

			} else {

				for (int i = 0; i < ids.size(); i++) {
					JSONObject object = new JSONObject();
					object.put("id", ids.get(i));
					object.put("isNoticeRead", false);
					jsonArray.put(object);
				}
			}

			FileOutputStream outputStream = new FileOutputStream(noticeIdCacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonArray.toString());
			writer.close();

		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets isNoticeRead to true for the entry with the given id, or for every entry when isAll is
	 * true, then rewrites the file. Nothing happens when the file does not exist. An id with no
	 * entry leaves the content unchanged, but the file is still rewritten.
	 */
	public void markNoticeRead(Context context, int id, boolean isAll) {
		try {
			File dir = new File(context.getFilesDir() + "/." + JinFMApplication.getCurrentUserNo());
			File file = new File(dir.getAbsoluteFile(), "NoticeIdCache.json");
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				InputStreamReader streamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(streamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
					JSONArray array = new JSONArray(stringBuilder.toString());
					if (!isAll) {
						for (int i = 0; i < array.length(); i++) {
							if (array.getJSONObject(i).optInt("id") == id) {
								JSONObject object = array.getJSONObject(i);
								object.remove("isNoticeRead");
								object.put("isNoticeRead", true);
								break;
							}
						}
					} else {
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							object.remove("isNoticeRead");
							object.put("isNoticeRead", true);
						}
					}

					// The write happens inside the read loop. Because the file holds one line, it
					// is rewritten once with the updated array.
					FileOutputStream outputStream = new FileOutputStream(file);
					OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream);
					streamWriter.write(array.toString());
					streamWriter.close();
				}

				inputStream.close();
			}

		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts entries whose isNoticeRead is false or absent, since optBoolean defaults to false.
	 * For example, [{1,true},{2,false},{3}] gives 2. Returns 0 when the file is missing or on
	 * error.
	 */
	public int countUnreadNotices(Context context) {
		int count = 0;

		try {
			File dir = new File(context.getFilesDir() + "/." + JinFMApplication.getCurrentUserNo());
			File file = new File(dir.getAbsoluteFile(), "NoticeIdCache.json");
			List unreadList = null;

			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				InputStreamReader streamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(streamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = reader.readLine()) != null) {
					// The list is recreated on each line, so the count reflects the last full
					// parse of the accumulated text.
					unreadList = new ArrayList<Integer>();
					stringBuilder.append(receiveString);
					JSONArray array = new JSONArray(stringBuilder.toString());
					for (int i = 0; i < array.length(); i++) {
						if (!array.getJSONObject(i).optBoolean("isNoticeRead")) {
							unreadList.add(array.getJSONObject(i).optInt("id"));
						}
					}
				}

				// An existing but empty file never enters the loop. unreadList stays null here,
				// and the count stays 0.
				count = unreadList != null ? unreadList.size() : 0;

				inputStream.close();
			}

		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Returns the JSON part of ChannelsCache.json. If the text has no "_", indexOf returns -1 and
	 * substring(0) returns the whole text. A missing file throws FileNotFoundException, which is
	 * caught, so the method returns null.
	 */
	public String loadChannelsCache(Context context) {
		try {
			File filesDir = new File(String.valueOf(context.getFilesDir()));
			File cacheFile = new File(filesDir.getAbsoluteFile(), "ChannelsCache.json");
			FileInputStream inputStream = new FileInputStream(cacheFile);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";

			while ((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
			inputStream.close();

			// The cache is stored as "<id>_<json>"
			String cacheJson = stringBuilder.toString();
			return cacheJson.substring(cacheJson.indexOf("_") + 1);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Parses the prefix before the first "_" as the channels id, so "42_[...]" gives 42. A missing
	 * file gives 0. Text without "_" or with a non-numeric prefix throws inside the try block and
	 * also gives 0. The path comes from the application instance, not a passed Context.
	 */
	public int getChannelsId() {
		int channelsId = 0;
		try {
			File filesDir = new File(String.valueOf(JinFMApplication.getInstance().getFilesDir()));
			File cacheFile = new File(filesDir.getAbsoluteFile(), "ChannelsCache.json");
			if (cacheFile.exists()) {
				FileInputStream inputStream = new FileInputStream(cacheFile);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();

				String cacheJson = stringBuilder.toString();
				String idPrefix = cacheJson.substring(0, cacheJson.indexOf("_"));
				channelsId = Integer.parseInt(idPrefix);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return channelsId;
	}

	/**
	 * Returns the raw MainCache.json text, or null when the file cannot be read.
	 * loadMainCategories parses the same file.
	 */
	public String loadMainCache(Context context) {
		try {
			File filesDir = new File(String.valueOf(context.getFilesDir()));
			File cacheFile = new File(filesDir.getAbsoluteFile(), "MainCache.json");
			FileInputStream inputStream = new FileInputStream(cacheFile);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";

			while((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
			inputStream.close();

			return stringBuilder.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Writes the text exactly as given. Callers must include the "<id>_" prefix that
	 * loadChannelsCache and getChannelsId split on.
	 */
	public void saveChannelsCache(Context context, String jsonText) {
		File filesDir = new File(String.valueOf(context.getFilesDir()));
		if (!filesDir.exists()) {
			filesDir.mkdirs();
		}

		try {
			File cacheFile = new File(filesDir.getAbsoluteFile(), "ChannelsCache.json");
			FileOutputStream outputStream = new FileOutputStream(cacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonText);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites MainCache.json, which loadMainCache and loadMainCategories read.
	 */
	public void saveMainCache(Context context, String jsonText) {
		File filesDir = new File(String.valueOf(context.getFilesDir()));
		if (!filesDir.exists()) {
			filesDir.mkdirs();
		}

		try {
			File cacheFile = new File(filesDir.getAbsoluteFile(), "MainCache.json");
			FileOutputStream outputStream = new FileOutputStream(cacheFile);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(jsonText);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
