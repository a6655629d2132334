/*
 * Keeps outgoing JSON reports in an app-private cache file and uploads them in byte-limited
 * chunks. sendReports runs its work on one background thread, loads the file into the shared
 * static cachedJson on first use, and appends the new reports. When the device is offline it only
 * rewrites the file; otherwise it splits the array into chunks, posts each chunk, and rewrites the
 * file after each result. trimCache, dropChunk, saveRemaining and clearCache keep cachedJson and
 * the file in step when they change the cache. Other helpers build the report URL and a signature
 * from device values.
 */
package cn.jpush.android.storage;

import android.content.Context;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileCache {
	// XOR-encoded string table, decoded once when the class is loaded
	static final String[] strings = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};

	static final String tag = JsonFileCache.class.getSimpleName();

	/**
	 * Set by setBaseUrl and returned by getReportUrl when the host lookup fails.
	 */
	private static String baseUrl = "";
	private static String urlSuffix = decode("");
	/**
	 * Built once at class load, which relies on strings being declared above, because static
	 * initializers run in textual order.
	 */
	private static final String fullUrl = new StringBuilder(strings[31])
			.append(urlSuffix).toString();

	/**
	 * Both limits count bytes of the encoded JSON text: 20480 is the fill target for one upload
	 * chunk and 204800 is the ceiling for the whole cache.
	 */
	private static final int CACHE_REPORT_FILL_SIZE = 20480;
	private static final int CACHE_LIMIT_SIZE = 204800;

	/**
	 * A single worker thread runs queued report tasks one at a time, in the order they were
	 * submitted.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static WeakReference<JSONObject> cachedJsonRef = null;

	/**
	 * In-memory copy of the cache file; null means it has not been loaded yet or the cache is
	 * empty, and sendReports reloads it from the file in that case.
	 */
	public static JSONObject cachedJson = null;
	/**
	 * Guards only the file write in writeToFile.
	 */
	private static Object lock = new Object();

	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Returns null if the url is empty, the device long is 0 or the service string is empty.
	 * Otherwise the result is the long's decimal text followed by the digest of that same text
	 * plus digest(serviceString) plus url, so a long of 123 yields "123" followed by the hex
	 * digest.
	 */
	public static String getSignature(Context context, String url) {
		if (StringUtils2.isEmpty(url)) {
			Logger.warn();
			return null;
		}
		long serviceLong = DeviceHelper.getServiceLong(context);
		if (serviceLong == 0) {
			Logger.warn();
			return null;
		}

		String serviceString = DeviceHelper.getServiceString(context);
		if (StringUtils2.isEmpty(serviceString)) {
			Logger.warn();
			return null;
		}

		String str = new StringBuilder(DeviceHelper.digestHex(serviceString)).append(url).toString();
		String hashStr = DeviceHelper.digestHex(serviceLong + str);

		if (StringUtils2.isEmpty(hashStr)) {
			return null;
		}
		return new StringBuilder(String.valueOf(serviceLong)).append("").append(hashStr).toString();
	}

	public static String setBaseUrl(String paramString) {
		// The prefix and suffix are added only when missing, so calling this again on its own
		// result changes nothing. A null argument throws NullPointerException from startsWith.
		if (!paramString.startsWith(strings[23]))
			paramString = new StringBuilder(strings[23]).append(paramString).toString();
		if (!paramString.endsWith(urlSuffix)) paramString = paramString + urlSuffix;
		baseUrl = paramString;
		return baseUrl;
	}

	// Splits the cached reports, newest first, into chunks of limited byte size
	private static ArrayList<JSONArray> splitIntoChunks(JSONArray paramJSONArray, int paramInt) {
		ArrayList<JSONArray> arrayList = new ArrayList<JSONArray>();
		JSONArray jsonArray = new JSONArray();
		if ((paramJSONArray != null) && (paramJSONArray.length() > 0)) {
			int chunkSize = 0;
			int totalSize = 0;
			// Walks from the last index down to 0, so the newest reports fill the first chunk.
			// Null entries are skipped, and an entry whose encoding fails is logged and left out
			// without being counted.
			for (int i = -1 + paramJSONArray.length(); i >= 0; i--) {
				JSONObject jsonObject = paramJSONArray.optJSONObject(i);
				if (jsonObject == null)
					continue;
				try {
					int size = jsonObject.toString().getBytes(strings[12]).length;
					totalSize += size;
					// older entries beyond the cache limit are left out; the chunk being filled is kept
					if (totalSize > CACHE_LIMIT_SIZE && i > 1) {
						if (i > 1) {
							break;
						}
						if (i == 1) {
							jsonArray.put(jsonObject);
							arrayList.add(jsonArray);
							return arrayList;
						}
					}
					// An object that would push the chunk past the fill size starts a new chunk,
					// so one oversized object still gets its own chunk. With sizes 15000, 8000 and
					// 3000, the chunks are [15000] and [8000, 3000]. If the very first object
					// alone exceeds 20480, the still-empty array is added as a chunk, which is why
					// sendReports skips empty chunks.
					if (chunkSize + size > CACHE_REPORT_FILL_SIZE) {
						arrayList.add(jsonArray);
						jsonArray = new JSONArray();
						jsonArray.put(jsonObject);
						chunkSize = size;
						continue;
					}
					chunkSize += size;
					jsonArray.put(jsonObject);
				} catch (UnsupportedEncodingException e) {
					Logger.error();
				}
			}
			// Adds the last, partly filled chunk.
			if (jsonArray.length() > 0) arrayList.add(jsonArray);
		}
		return arrayList;
	}

	private static void clearCache(Context paramContext)
	{
		// Writing a null object empties the file, which readFromFile then treats as having no
		// cache.
		cachedJson = null;
		writeToFile(paramContext, strings[2], null);
	}

	/**
	 * paramInt is the byte size about to be added. If that size alone reaches 204800, the whole
	 * cache is cleared; otherwise only enough of the oldest entries are dropped to make room.
	 */
	public static void trimCache(Context paramContext, int paramInt)
	{
		if (cachedJson != null)
		{
			if (paramInt >= CACHE_LIMIT_SIZE)
				clearCache(paramContext);
			else {
				int i = 0;
				try {
					// If the encoding is unsupported, the current size stays 0 and nothing is
					// trimmed.
					i = cachedJson.toString().getBytes(strings[7]).length;
				}
				catch (UnsupportedEncodingException localUnsupportedEncodingException)
				{
				}

				// Example: a cache of 200000 bytes plus 10000 incoming gives an overflow of 5520.
				// With 3000-byte entries, the first two are skipped (j reaches 6000) and the rest
				// are kept.
				int overflow = i + paramInt - CACHE_LIMIT_SIZE;
				if (overflow > 0)
				{
					JSONArray localJSONArray1 = cachedJson.optJSONArray(strings[4]);
					if ((localJSONArray1 != null) && (localJSONArray1.length() > 0))
					{
						int j = 0;
						try
						{
							JSONArray localJSONArray2 = new JSONArray();
							for (int k = 0; k < localJSONArray1.length(); k++)
							{
								// getJSONObject throws for a non-object entry, which abandons the
								// trim without writing the file.
								JSONObject localJSONObject = localJSONArray1.getJSONObject(k);
								if (localJSONObject != null)
								{
									// drop the oldest entries until enough room is freed
									if (j >= overflow)
										localJSONArray2.put(localJSONObject);
									j += localJSONObject.toString().getBytes(strings[7]).length;
								}
							}
							if (localJSONArray2.length() > 0) {
								cachedJson.put(strings[4], localJSONArray2);
							} else {
								// When every entry was dropped, the cache becomes null and the
								// file is emptied.
								cachedJson = null;
							}
							writeToFile(paramContext, strings[2], cachedJson);
						}
						catch (UnsupportedEncodingException localUnsupportedEncodingException1)
						{
						}
						catch (JSONException localJSONException)
						{
						}
					}
				}
			}
		}
	}

	public static void report(Context paramContext, JSONArray paramJSONArray, ReportCallback paramCallback)
	{
		// Returns immediately; the upload happens on the executor thread.
		executor.execute(new ReportTask(paramContext, paramJSONArray, null));
	}

	public static void reportSingle(Context paramContext, JSONObject paramJSONObject)
	{
		JSONArray localJSONArray = new JSONArray();
		localJSONArray.put(paramJSONObject);
		report(paramContext, localJSONArray, null);
	}

	private static void saveRemaining(Context paramContext, JSONObject paramJSONObject, ArrayList<JSONArray> paramArrayList)
	{
		if ((paramArrayList == null) || (paramArrayList.size() <= 0)) {
			clearCache(paramContext);
		}
		// Flattens the chunks still left back into one array in chunk order, which is newest
		// first, and makes that the cache in memory and on disk.
		JSONArray localJSONArray1 = new JSONArray();
		for (int j = 0; j < paramArrayList.size(); j++) {
			JSONArray localJSONArray = paramArrayList.get(j);
			for (int k = 0; k < localJSONArray.length(); k++) {
				if (localJSONArray.optJSONObject(k) != null) {
					localJSONArray1.put(localJSONArray.optJSONObject(k));
				}
			}
		}
		try {
			paramJSONObject.put(strings[4], localJSONArray1);
		}
		catch (JSONException localJSONException)
		{
		}
		cachedJson = paramJSONObject;
		writeToFile(paramContext, strings[2], paramJSONObject);
	}

	static void dropChunk(Context paramContext, JSONObject paramJSONObject, JSONArray paramJSONArray, ArrayList<JSONArray> paramArrayList)
	{
		if (paramArrayList == null) {
			return;
		}
		else if (paramArrayList.size() == 1) {
			cachedJson = null;
			clearCache(paramContext);
		} else {
			if (paramJSONArray == null || paramArrayList.size() <= 1) return;

			// The chunks left after this removal are merged back and become the new cache, so a
			// sent or rejected chunk is not retried.
			paramArrayList.remove(paramJSONArray);
			JSONArray localJSONArray1 = new JSONArray();
			for (int j = 0; j < paramArrayList.size(); j++) {
				JSONArray localJSONArray = paramArrayList.get(j);
				for (int k = 0; k < localJSONArray.length(); k++) {
					if (localJSONArray.optJSONObject(k) != null) {
						localJSONArray1.put(localJSONArray.optJSONObject(k));
					}
				}
			}

			try {
				paramJSONObject.put(strings[4], localJSONArray1);
			}
			catch (JSONException localJSONException)
			{
			}
			cachedJson = paramJSONObject;

			writeToFile(paramContext, strings[2], paramJSONObject);
		}
		return;
	}

	private static void closeQuietly(Closeable paramClosable)
	{
		// Close errors are ignored so that finally blocks cannot throw.
		if (paramClosable != null)
			try
			{
				paramClosable.close();
			} catch (IOException localIOException) {
			}
	}

	/**
	 * Returns true only when the bytes were written. A null object writes an empty string, and
	 * mode 0 replaces the file instead of appending to it.
	 */
	public static boolean writeToFile(Context paramContext, String paramString, JSONObject paramJSONObject)
	{
		boolean bool = false;
		if (StringUtils2.isEmpty(paramString)) {
			Logger.warn();
		}
		else {
			if (paramContext == null) {
				Logger.warn();
				return false;
			}
			synchronized (lock) {
				String str1 = "";
				if (paramJSONObject != null) {
					str1 = paramJSONObject.toString();
					if (paramString.equals(strings[2])) {
						try {
							Logger.debug();
						} catch (Exception localException) {
							Logger.debug();
						}
					}

				}

				FileOutputStream localFileOutputStream = null;
				try {
					localFileOutputStream = paramContext.openFileOutput(paramString, 0);
					localFileOutputStream.write(str1.getBytes(strings[12]));
					bool = true;
				} catch (FileNotFoundException localFileNotFoundException) {
					Logger.warn();
					return bool;
				} catch (UnsupportedEncodingException localUnsupportedEncodingException1) {
					Logger.warn();
					return bool;
				} catch (IOException localIOException) {
					Logger.warn();
					return bool;
				}
				finally
				{
					closeQuietly(localFileOutputStream);
				}

			}
		}
		return bool;
	}

	public static String getReportUrl() {
		// Resolving the host doubles as a reachability check: on success the fixed full URL is
		// used, and any failure, including a lookup on the main thread, falls back to baseUrl.
		try {
			InetAddress.getByName(strings[22]);
			return fullUrl;
		} catch (Exception localException) {
		}
		return baseUrl;
	}

	public static String encode(String paramString) {
		String localObject = null;
		try {
			// Uses the platform default charset and returns null if encoding throws.
			String str = Base64Util.encodeToString(paramString.getBytes(), 10);
			localObject = str;
		} catch (Exception localException) {
			Logger.error();
		}
		return localObject;
	}

	public static JSONObject readFromFile(Context paramContext, String paramString) {
		JSONObject localObject1 = null;
		// Returns null when the name or context is missing, the file is absent or unreadable, or
		// its text is empty or not a JSON object.
		if ((paramString == null) || (paramString.length() <= 0)) {
			Logger.warn();
		} else {
			if (paramContext == null) {
				Logger.warn();
			} else {
				FileInputStream localFileInputStream = null;
				try {
					localFileInputStream = paramContext.openFileInput(paramString);
					// Sizes the buffer from available() and fills it with a single read call.
					byte[] arrayOfByte = new byte[1 + localFileInputStream.available()];
					localFileInputStream.read(arrayOfByte);
					try {
						String localObject3 = new String(arrayOfByte, strings[12]);
						if (StringUtils2.isEmpty(localObject3)) {
							Logger.warn();
							return localObject1;
						}
						localObject1 = new JSONObject(localObject3);
					}
					catch (UnsupportedEncodingException localException3)
					{
						Logger.warn();
					}
					catch (JSONException e)
					{
						Logger.warn();
					}

				}
				catch (FileNotFoundException localFileNotFoundException)
				{
					Logger.warn();
				}
				catch (IOException e) {
					Logger.warn();
				} finally {
					closeQuietly(localFileInputStream);
				}
			}
		}
		return localObject1;

	}

	// Appends the reports to the cache and uploads the cache chunk by chunk
	static void sendReports(Context paramContext, JSONArray paramJSONArray, ReportCallback paramCallback)
	{
		if (paramContext == null) {
			Logger.warn();
			return;
		}
		if ((paramJSONArray == null) || (paramJSONArray.length() <= 0)) {
			Logger.warn();
			return;
		}
		// Loads the cache lazily; later calls reuse the in-memory object.
		if (cachedJson == null) {
			cachedJson = readFromFile(paramContext, strings[2]);
		}
		// When cachedJson exists, this is the same object, so edits below change cachedJson as
		// well.
		JSONObject localJSONObject = cachedJson;
		if (localJSONObject == null) {
			localJSONObject = new JSONObject();
		}
		JSONArray localJSONArray1 = localJSONObject.optJSONArray(strings[4]);
		if (localJSONArray1 == null) {
			localJSONArray1 = new JSONArray();
		}
		try {
			for (int i = 0; i < paramJSONArray.length(); i++) {
				localJSONArray1.put(paramJSONArray.get(i));
			}
			// not able to send now, only keep the reports in the cache
			if (!DeviceHelper.isNetworkConnected(paramContext)) {
				localJSONObject.put(strings[4], localJSONArray1);
				writeToFile(paramContext, strings[2], localJSONObject);
				return;
			}
		} catch (JSONException localJSONException) {
		}
		// The full merged array is split, so older cached reports are retried together with the
		// new ones.
		ArrayList<JSONArray> chunks = splitIntoChunks(localJSONArray1, CACHE_REPORT_FILL_SIZE);
		// This separate copy tracks the chunks not yet settled; dropChunk and saveRemaining
		// rebuild the cache from it.
		ArrayList<JSONArray> remaining = new ArrayList<JSONArray>();
		remaining.addAll(chunks);
		Logger.warn();
		Logger.warn();
		boolean stopped = false;
		for (int i = 0; i < chunks.size(); i++) {
			JSONArray chunk = chunks.get(i);
			if (stopped) {
				return;
			}
			if (chunk.length() <= 0) {
				remaining.remove(chunk);
				continue;
			}
			try {
				// The cache object is reused as the request body, with its report array replaced
				// by the current chunk.
				localJSONObject.put(strings[4], chunk);
			} catch (JSONException e) {
				Logger.warn();
				dropChunk(paramContext, localJSONObject, chunk, remaining);
				continue;
			}
			try {
				localJSONObject.put(strings[10], "");
				long serviceLong = DeviceHelper.getServiceLong(paramContext);
				// Without the device values nothing can be sent, so the object is persisted in its
				// current state and sending stops.
				if (serviceLong == 0) {
					Logger.error();
					saveCache(paramContext, localJSONObject);
					return;
				}
				localJSONObject.put(strings[11], serviceLong);
				String serviceId = DeviceHelper.getServiceString(paramContext);
				if (StringUtils2.isEmpty(serviceId)) {
					Logger.error();
					saveCache(paramContext, localJSONObject);
					return;
				}
				localJSONObject.put(strings[0], serviceId);
			} catch (Exception e) {
				Logger.warn();
				saveCache(paramContext, localJSONObject);
				return;
			}
			Logger.info();
			// Results -2 to -5 and 200 drop the chunk. Results -1, 404, 429 and 500 save the
			// unsettled chunks and move on to the next one. A 401 clears the cache and stops the
			// loop at its next iteration. Any other code leaves the file unchanged for this chunk.
			switch (HttpHelper.postReport(paramContext, localJSONObject, true)) {
				case -5:
				case -4:
				case -3:
				case -2:
					dropChunk(paramContext, localJSONObject, chunk, remaining);
					break;
				case -1:
				case 404:
				case 429:
				case 500:
					// keep the unsent reports for a later attempt
					saveRemaining(paramContext, localJSONObject, remaining);
					break;
				case 200:
					dropChunk(paramContext, localJSONObject, chunk, remaining);
					break;
				case 401:
					stopped = true;
					clearCache(paramContext);
					break;
				default:
					break;
			}
		}
	}

	private static void saveCache(Context paramContext, JSONObject paramJSONObject) {
		cachedJson = paramJSONObject;
		writeToFile(paramContext, strings[2], paramJSONObject);
	}

	private static String decode(String paramString) {
		// XORs each char with a key chosen by its position modulo 5, so index 7 uses 75. Applying
		// it twice restores the input, and the result is interned.
		char[] chars = paramString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 50;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}
}
