package com.Renvano.SimulationApp.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.Renvano.SimulationApp.BaseNoAPIActivity;
import com.Renvano.SimulationApp.Object.BannedObject;
import com.Renvano.SimulationApp.Object.MaintenanceObject;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Shared helpers: the API transport, the request base fields, the device id, the date format of
 * save_date, the local file locations of downloaded files and the download URLs.
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * save_date goes to the server and comes back in this one pattern, so the two date methods
	 * below must keep using the same one.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The device id fallback lives in its own file, because clearSession() wipes the whole
	 * "simulation" file on registration and restore.
	 */
	private static final String PREF_DEVICE = "simulation_device";
	private static final String PREF_KEY_DEVICE_ID = "device_id";

	/** The downloaded save image name plus this suffix is its thumbnail (read by SaveAdapter). */
	private static final String SAVE_THUMBNAIL_SUFFIX = "_2";

	// *******************************************************
	// ** API
	// *******************************************************

	/**
	 * POSTs params to url off the UI thread, with the activity's loading view shown meanwhile.
	 * uiStart runs at once on the calling thread. uiEnd and then success, fail or networkFail run on
	 * the UI thread once the request is over.
	 */
	public static void LoadJSON(final Activity activity, final HashMap<String, String> params, final String url,
			final APICallBack callBack) {
		if (activity instanceof BaseNoAPIActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((BaseNoAPIActivity) activity).showMyLoading();
				}
			});
		}
		callBack.uiStart();
		request(activity, params, url, callBack);
	}

	/**
	 * The same request as LoadJSON without any UI, for BackgroundUtil, which runs while the
	 * activity is stopping or closing.
	 */
	public static void LoadJSONFromService(Activity activity, HashMap<String, String> params, String url,
			APICallBack callBack) {
		callBack.uiStart();
		request(null, params, url, callBack);
	}

	/**
	 * A non-null loadingActivity gets its loading view hidden before uiEnd.
	 */
	private static void request(final Activity loadingActivity, final HashMap<String, String> params,
			final String url, final APICallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int responseCode = -1;
				String responseString = "";
				try {
					byte[] data = getPostData(params).getBytes("UTF-8");

					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(ConstantsUtil.API_TIME_OUT);
					connection.setReadTimeout(ConstantsUtil.API_TIME_OUT);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					connection.setFixedLengthStreamingMode(data.length);

					OutputStream output = connection.getOutputStream();
					output.write(data);
					output.flush();
					output.close();

					responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						responseString = readString(connection.getInputStream());
					} else {
						responseString = responseCode + " " + connection.getResponseMessage();
					}
					connection.disconnect();
				} catch (Exception e) {
					DLog.e(TAG, "LoadJSON " + url + " : " + e.getMessage());
					responseCode = -1;
				}

				final int code = responseCode;
				final String result = responseString;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (loadingActivity instanceof BaseNoAPIActivity) {
							((BaseNoAPIActivity) loadingActivity).hideMyLoading();
						}
						callBack.uiEnd();

						if (code == -1) {
							callBack.networkFail();
						} else if (code == HttpURLConnection.HTTP_OK) {
							callBack.success(result, code);
						} else {
							DLog.e(TAG, "LoadJSON " + url + " : " + result);
							callBack.fail(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Form body: key=value pairs joined by "&", each key and value URL-encoded as UTF-8.
	 */
	private static String getPostData(HashMap<String, String> params) throws Exception {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	private static String readString(InputStream input) throws Exception {
		Reader reader = new InputStreamReader(input, "UTF-8");
		StringBuilder result = new StringBuilder();
		char buffer[] = new char[ConstantsUtil.BUFFER_SIZE];
		int count = 0;
		while ((count = reader.read(buffer)) != -1) {
			result.append(buffer, 0, count);
		}
		reader.close();
		return result.toString();
	}

	/**
	 * The dialog-free form of the activities' checkMaintainAndBanned: true when the response
	 * reports maintenance (status_maintenance 1) or a ban (ban_reason 1). A response that cannot
	 * be read counts as neither.
	 */
	public static boolean checkMaintainAndBanned(String jsonString) {
		try {
			Gson gson = new Gson();
			MaintenanceObject maintenanceObject = gson.fromJson(jsonString, MaintenanceObject.class);
			BannedObject banned = gson.fromJson(jsonString, BannedObject.class);
			if (maintenanceObject.junonboyapp.response.status_maintenance == 1) {
				DLog.e(TAG, "maintenance");
				return true;
			} else if (banned.junonboyapp.response.ban_reason == 1) {
				DLog.e(TAG, "banned");
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * A new map holding key_id, device_id and version_name; callers add their own fields to it.
	 */
	public static HashMap<String, String> getBasicApiHashData(Context context) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(ConstantsUtil.PARAMS_KEY_ID, ConstantsUtil.APP_KEY_ID);
		data.put(ConstantsUtil.PARAMS_DEVICE_ID, getDeviceId(context));
		data.put(ConstantsUtil.PARAMS_VERSION_NAME, ConstantsUtil.APP_VERSION_NAME);
		return data;
	}

	/**
	 * The server knows the user by this id, so it must outlive the local wipes of registration and
	 * restore: it is the device's ANDROID_ID, or, when the device has none, a random id kept in a
	 * preferences file of its own.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null || deviceId.equals("")) {
			SharedPreferences pref = context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
			deviceId = pref.getString(PREF_KEY_DEVICE_ID, "");
			if (deviceId.equals("")) {
				deviceId = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PREF_KEY_DEVICE_ID, deviceId);
				editor.commit();
			}
		}
		return deviceId;
	}

	// *******************************************************
	// ** DATE
	// *******************************************************

	/**
	 * Formats a local save time for the server. A time of 0 or less means no save, sent as "".
	 */
	public static String getDateStringFromMillis(long millis) {
		if (millis <= 0) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return format.format(new Date(millis));
	}

	/**
	 * Parses the server's save_date. A date that does not parse gives 0, which means no save.
	 */
	public static long getMillisFromDate(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			format.setLenient(false);
			return format.parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	// *******************************************************
	// ** IMAGE
	// *******************************************************

	/**
	 * Called before any ImageLoader.displayImage; the loader keeps the first configuration it gets.
	 */
	public static void initImageLoader(Context context) {
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Detaches the background drawables of the whole tree and empties its view groups. Adapter
	 * views don't support removeAllViews, so they keep their children.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			try {
				group.removeAllViews();
			} catch (UnsupportedOperationException e) {
				DLog.e(TAG, "unbindDrawables : " + view.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Where DownloadManager stores a downloaded file: the URL's last path segment in the
	 * package-named folder of external storage.
	 */
	public static String getImagePath(Context context, String fileName) {
		return Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/" + fileName;
	}

	/**
	 * A file: Uri of getImagePath, so getPath() gives the file path back.
	 */
	public static Uri getImageUri(Context context, String fileName) {
		return Uri.fromFile(new File(getImagePath(context, fileName)));
	}

	/**
	 * The speaker image as shown in the avatar box; the box's ImageView fits it, so it is used as
	 * decoded. null (no file) stays null.
	 */
	public static Bitmap getAvatarBitmap(Bitmap bitmap) {
		return bitmap;
	}

	/**
	 * A downloaded avatar that cannot be decoded is deleted, so the next download fetches it again
	 * instead of skipping it as already present.
	 */
	public static void validateCharacterImage(Context context, String fileName) {
		File file = new File(getImagePath(context, fileName));
		if (!file.isFile()) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			DLog.e(TAG, "invalid image, deleted : " + fileName);
			file.delete();
		}
	}

	/**
	 * Makes the save-slot thumbnail "<fileName>_2" from the downloaded save image at half its size,
	 * once, and records the original's file size.
	 */
	public static void validateSaveImage(Context context, String fileName) {
		File thumbnail = new File(getImagePath(context, fileName + SAVE_THUMBNAIL_SUFFIX));
		File original = new File(getImagePath(context, fileName));
		if (thumbnail.exists() || !original.isFile()) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream output = new FileOutputStream(thumbnail);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
			output.close();
			new SharedPreferenceUtils(context).saveOriginalImgSize(fileName, String.valueOf(original.length()));
		} catch (Exception e) {
			DLog.e(TAG, "validateSaveImage : " + e.getMessage());
			thumbnail.delete();
		}
		bitmap.recycle();
	}

	// *******************************************************
	// ** DOWNLOAD URL
	// *******************************************************

	public static String getUrlDownloadImageMain(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_IMAGE_MAIN + fileName;
	}

	public static String getUrlDownloadImageDetail(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_IMAGE_DETAIL + fileName;
	}

	public static String getUrlDownloadCharacterImage(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_CHARACTER_IMAGE + fileName;
	}

	public static String getUrlDownloadSpeaker(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_SPEAKER + fileName;
	}

	public static String getUrlDownloadAvatarImage(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_AVATAR_IMAGE + fileName;
	}

	public static String getUrlDownloadCoverImage(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_COVER_IMAGE + fileName;
	}

	public static String getUrlDownloadEpisodeImage(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_EPISODE_IMAGE + fileName;
	}

	public static String getUrlDownloadBgm(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_BGM + fileName;
	}

	public static String getUrlDownloadMovie(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_MOVIE + fileName;
	}

	public static String getUrlDownloadImageListWaitDownload(String fileName) {
		return ConstantsUtil.URL_DOWNLOAD_IMAGE_LIST_WAIT_DOWNLOAD + fileName;
	}
}
