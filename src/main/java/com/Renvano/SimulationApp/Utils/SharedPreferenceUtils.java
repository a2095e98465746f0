/*
 * Wraps one private preferences file, named by PREF_NAME, as a typed key-value store for settings,
 * user profile values, prolog data, cached news text and download lists. Each save method opens an
 * editor, writes one key and commits. Each getter reads the same key and returns a fixed default
 * when the key is absent. Instances built from any Context open the same file, so a value saved
 * through one instance is visible through another. clearSession wipes every key, including the
 * per-image size entries that saveOriginalImgSize adds under image file names.
 */
package com.Renvano.SimulationApp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
	/**
	 * Name of the preferences file; changing it points every instance at a different, empty file,
	 * so all getters fall back to their defaults.
	 */
	public static final String PREF_NAME = "simulation";
	/**
	 * The stored value type for each key must match between save and get, since reading an int key
	 * with getString throws ClassCastException.
	 */
	public static final String SHARED_PREF_KEY_GCM = "sharef_gcm_registration";
	public static final String SHARED_PREF_KEY_SOUND = "sharef_sound_setting";
	public static final String SHARED_PREF_KEY_AUTO = "sharef_auto_setting";
	public static final String SHARED_PREF_KEY_TEXT = "sharef_text_setting";
	public static final String SHARED_PREF_KEY_OPACITY = "sharef_opacity_setting";
	public static final String SHARED_PREF_KEY_USERNAME = "sharef_user_name";
	public static final String SHARED_PREF_KEY_FIRSTSTART = "sharef_first_start";
	public static final String SHARED_PREF_KEY_FIRST_READ_PROLOG = "sharef_first_read_prolog";
	public static final String SHARED_PREF_KEY_POINT = "sharef_user_point";
	public static final String SHARED_PREF_KEY_ACTIVE_CHARACTER = "sharef_active_character";
	public static final String SHARED_PREF_KEY_PROLOG_STATUS = "sharef_prolog_status";
	public static final String SHARED_PREF_KEY_PROLOG_IMG_AVATAR = "sharef_prolog_img_avatar";
	public static final String SHARED_PREF_KEY_PROLOG_IMG_SAVE = "sharef_prolog_img_save";
	public static final String SHARED_PREF_KEY_IMG_COMMON_SPK = "sharef_img_common_spk";
	public static final String SHARED_PREF_KEY_NEWS_DATA = "sharef_prolog_news_data";
	
	/**
	 * Holds the same text as StringsUtils.mImageDownloadList, and the next key matches
	 * StringsUtils.mTutorialDownloadList.
	 */
	public static final String SHARED_PRE_KEY_IMAGE_DOWNLOAD_WAITTING = "download_image_list";
	public static final String SHARED_PRE_KEY_TUTORIAL_DOWNLOAD_WAITTING = "download_tutorial";
	
	/**
	 * Same text as StringsUtils.mTotalEpisodeProlog.
	 */
	public static final String SHARED_PRE_KEY_TOTAL_EPISODE_PROLOG = "number_episode_prolog";

	/**
	 * Set once in the constructor and used by every method, so each call reads and writes the same
	 * file.
	 */
	private SharedPreferences sharedPreference = null;

	public SharedPreferenceUtils(Context context) {
		// MODE_PRIVATE makes the file accessible only to this app.
		sharedPreference = context
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

	}

	/** Save GCM registrationId **/
	public void saveGCMId(String gcmid) {

		// commit writes to disk synchronously on the calling thread before returning, so a save
		// can briefly block the UI thread; every save method below repeats this pattern.
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(SHARED_PREF_KEY_GCM, gcmid);
		editor.commit();
	}

	/** Save sound setting **/
	public void saveSound(int percent) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		// Stored as an int under the sound key; getSoundSetting returns 0 when nothing was saved.
		editor.putInt(SHARED_PREF_KEY_SOUND, percent);
		editor.commit();
	}

	/** Save auto setting **/
	public void saveAuto(boolean val) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(SHARED_PREF_KEY_AUTO, val);
		editor.commit();
	}

	/** Save text setting **/
	public void saveText(int percent) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		// Text and opacity values read back as 15 and 50 respectively when they were never saved.
		editor.putInt(SHARED_PREF_KEY_TEXT, percent);
		editor.commit();
	}

	/** Save Opacity setting **/
	public void saveOpacity(int percent) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(SHARED_PREF_KEY_OPACITY, percent);
		editor.commit();
	}

	// username
	/** Save username setting **/
	public void saveUserName(String userName) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(SHARED_PREF_KEY_USERNAME, userName);
		editor.commit();
	}

	/** Save first_start status **/
	public void setFirstStart(boolean isFirstStart) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		// getFirstStart defaults to false when unset, while getFirstReadProlog defaults to true,
		// so the two flags start out opposite on a fresh file.
		editor.putBoolean(SHARED_PREF_KEY_FIRSTSTART, isFirstStart);
		editor.commit();
	}

	/** Save first_read_prolog status **/
	public void setFirstReadProlog(boolean isFirstRead) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(SHARED_PREF_KEY_FIRST_READ_PROLOG, isFirstRead);
		editor.commit();
	}

	/** Save point status **/
	public void savePoint(String point) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		// The point is kept as a String, not a number; getPoint returns an empty string when
		// unset, so callers that parse it must handle that case.
		editor.putString(SHARED_PREF_KEY_POINT, point);
		editor.commit();
	}

	/** Save active_character Id status **/
	public void saveActivieCharacter(String character) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(SHARED_PREF_KEY_ACTIVE_CHARACTER, character);
		editor.commit();
	}

	/** Save prolog status **/
	public void savePrologStatus(String prolog_status) {
		// The write happens only while the stored status is still "0", the getter's default. For
		// example, saving "1" on a fresh file stores it, and a later save of "2" sees "1" and is
		// ignored until clearSession resets the file.
		if (getPrologStatus().equals("0")) {
			SharedPreferences.Editor editor = sharedPreference.edit();
			editor.putString(SHARED_PREF_KEY_PROLOG_STATUS, prolog_status);
			editor.commit();
		}
	}

	/** Save prolog img avatar **/
	public void savePrologImgAvatar(String img_avatar) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(SHARED_PREF_KEY_PROLOG_IMG_AVATAR, img_avatar);
		editor.commit();
	}

	/** Save prolog img save **/
	public void savePrologImgSave(String img_save) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(SHARED_PREF_KEY_PROLOG_IMG_SAVE, img_save);
		editor.commit();
	}

	/** Save image for common speaker **/
	public void saveImgCommonSpeaker(String img_save) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(SHARED_PREF_KEY_IMG_COMMON_SPK, img_save);
		editor.commit();
	}

	/** Save news data from api **/
	public void saveNewsAPI(String news_data) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(SHARED_PREF_KEY_NEWS_DATA, news_data);
		editor.commit();
	}

	/** Save waiting json image want download **/
	public void saveWaitingDownloadImage(String img_save) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		// Overwrites the whole waiting-list string and appends nothing, so callers must pass the
		// full list each time.
		editor.putString(SHARED_PRE_KEY_IMAGE_DOWNLOAD_WAITTING, img_save);
		editor.commit();
	}

	/** Save waiting json tutorial want download **/
	public void saveWaitingDownloadTutorial(String tutorial_save) {

		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(SHARED_PRE_KEY_TUTORIAL_DOWNLOAD_WAITTING, tutorial_save);
		editor.commit();
	}

	/** option episode for version prolog **/
	public void saveNumberEpisodeProlog(int number){
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(SHARED_PRE_KEY_TOTAL_EPISODE_PROLOG, number);
		editor.commit();
	}

	/** getString GCM registrationId **/
	public String getGCMId() {
		// Getters return the stored value or the given default without writing it, so an unset key
		// keeps reading as the default.
		return sharedPreference.getString(SHARED_PREF_KEY_GCM, "");
	}

	/** get sound setting **/
	public int getSoundSetting() {
		return sharedPreference.getInt(SHARED_PREF_KEY_SOUND, 0);
	}

	/** get auto setting **/
	public boolean getAutoSetting() {
		return sharedPreference.getBoolean(SHARED_PREF_KEY_AUTO, false);
	}

	/** get text setting **/
	public int getTextSetting() {
		return sharedPreference.getInt(SHARED_PREF_KEY_TEXT, 15);

	}

	/** get opacity setting **/
	public int getOpacitySetting() {
		return sharedPreference.getInt(SHARED_PREF_KEY_OPACITY, 50);
	}

	/** getString username **/
	public String getUserName() {
		return sharedPreference.getString(SHARED_PREF_KEY_USERNAME, "");
	}

	/** get first_start status **/
	public boolean getFirstStart() {
		return sharedPreference.getBoolean(SHARED_PREF_KEY_FIRSTSTART, false);
	}

	/** get first_read_prolog status **/
	public boolean getFirstReadProlog() {
		return sharedPreference
				.getBoolean(SHARED_PREF_KEY_FIRST_READ_PROLOG, true);
	}

	/** getString point **/
	public String getPoint() {
		return sharedPreference.getString(SHARED_PREF_KEY_POINT, "");
	}

	/** getString active_character Id **/
	public String getActiveCharacter() {
		return sharedPreference.getString(SHARED_PREF_KEY_ACTIVE_CHARACTER, "");
	}

	/** get Prolog status **/
	public String getPrologStatus() {
		// "0" is the value savePrologStatus checks for before it allows a write.
		return sharedPreference.getString(SHARED_PREF_KEY_PROLOG_STATUS, "0");
	}

	/** get Prolog img avatar **/
	public String getPrologImgAvatar() {
		return sharedPreference.getString(SHARED_PREF_KEY_PROLOG_IMG_AVATAR,
				"");
	}

	/** get Prolog img save **/
	public String getPrologImgSave() {
		return sharedPreference
				.getString(SHARED_PREF_KEY_PROLOG_IMG_SAVE, "");
	}

	/** get image for common speaker **/
	public String getImgCommonSpeaker() {
		return sharedPreference.getString(SHARED_PREF_KEY_IMG_COMMON_SPK, "");
	}

	/** get news data from api **/
	public String getNewsData() {
		return sharedPreference.getString(SHARED_PREF_KEY_NEWS_DATA, "");
	}

	/** get json image want download **/
	public String getImageDownloadWaitingList() {
		return sharedPreference.getString(SHARED_PRE_KEY_IMAGE_DOWNLOAD_WAITTING, "");
	}
	
	/** get json tutorial want download **/
	public String getTutorialDownloadWaitingList() {
		return sharedPreference.getString(SHARED_PRE_KEY_TUTORIAL_DOWNLOAD_WAITTING, "");
	}
	/** option episode for version prolog **/
	public int getTotalEpisodeProlog(){
		// Returns 0 until saveNumberEpisodeProlog has stored a count.
		return  sharedPreference.getInt(SHARED_PRE_KEY_TOTAL_EPISODE_PROLOG, 0);

	}

	/** Clear all saved preferences **/
	public void clearSession() {
		// Removes every key in this file, settings and image-size entries alike, so all getters
		// return their defaults afterwards.
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.clear();
		editor.commit();
	}
	
	/** SAVE ORIGINAL SIZE IMG */
	public void saveOriginalImgSize(String img_file,String file_size){
		SharedPreferences.Editor editor = sharedPreference.edit();
		// The image file name itself becomes the key in the shared file, and the size is stored as
		// text; saving again under the same name replaces the earlier size.
		editor.putString(img_file, file_size);
		editor.commit();
	}

}
