/*
 * Holds every server URL, request parameter name, JSON tag and intent key the app shares, all as
 * static fields. The server URLs are built at class initialization by joining a base domain with
 * fixed paths. refreshDomain later swaps in new API and download bases and rebuilds every derived
 * URL from them. Code that reads a URL field after that call sees the new base, but any string
 * copied out earlier keeps the old one.
 */
package com.Renvano.SimulationApp.Utils;

public class ConstantsUtil {
	/* Domain of Server */
	public static String URL_BLOG = "http://simapp-blog.example/change.php";
	/**
	 * Both bases come from system properties when they are set and from the built-in defaults
	 * otherwise. They are read once, when the class initializes, so setting the property later
	 * changes nothing. Each must end with "/", because the paths below are appended with no
	 * separator.
	 */
	public static String DOMAIN = System.getProperty("simapp.domain", "http://simapp-server.example:10080/sftpsimulationapp/");
	public static String IMAGE_DOMAIN = System.getProperty("simapp.image_domain", "http://simapp-server.example:10082/sftpsimulationfile/");

	/* API Domain */
	public static String API_DOMAIN = DOMAIN + "index.php/";
	/**
	 * Each endpoint is API_DOMAIN plus a fixed path. The declarations must stay below API_DOMAIN,
	 * since static fields initialize in textual order. refreshDomain rebuilds this same list, so a
	 * new endpoint added only here would keep the old domain after a refresh.
	 */
	public static String URL_API_GET_DOMAIN = API_DOMAIN + "get_domain";
	public static String URL_API_CHECK_USER_EXIST = API_DOMAIN + "check_user_exists";
	public static String URL_API_REGISTER = API_DOMAIN + "registration_user";
	public static String URL_API_GET_ALL_CHARACTER = API_DOMAIN + "get_all_character";
	public static String URL_API_GET_LIST_SAVE_DATA = API_DOMAIN + "get_list_save_data";
	public static String URL_API_GET_INFO_EPISODE_OF_CHARACTER = API_DOMAIN + "get_info_episode_of_character";
	public static String URL_API_PROCESS_ADD_DOWNLOAD_NUMBER = API_DOMAIN + "process_add_download_number";
	public static String URL_API_GET_CONTENT_EPISODE = API_DOMAIN + "get_content_episode";
	public static String URL_API_SET_ACTIVE_CHARACTER = API_DOMAIN + "set_active_character";
	public static String URL_API_PROCESS_SAVE_DATA_PLAY = API_DOMAIN + "process_save_data_play";
	public static String URL_API_UPDATE_INFORMATION_USER = API_DOMAIN + "update_information_user";
	public static String URL_API_PROCESS_BACKUP_DATA = API_DOMAIN + "process_backup_data";
	public static String URL_API_PROCESS_RESTORE_DATA = API_DOMAIN + "process_restore_data";
	public static String URL_API_PROCESS_SAVE_TICKET = API_DOMAIN + "process_save_ticket";
	public static String URL_API_PROCESS_BUYING_EPISODE = API_DOMAIN + "process_buying_episode";
	public static String URL_API_GET_QUESTION = API_DOMAIN + "get_question";
	public static String URL_API_GET_NEWS = API_DOMAIN + "get_news";
	public static String URL_API_GET_VERSION_EPISODE = API_DOMAIN + "get_version_episode";
	public static String URL_API_UPDATE_PROLOG_STATUS = API_DOMAIN + "update_prolog_status";
	public static String URL_API_UPDATE_PUSH_DEVICE = API_DOMAIN + "update_push_device";
	public static String URL_API_GET_DOWNLOAD_IMAGE_LIST = API_DOMAIN + "get_download_image_tutorial";
	public static String URL_API_SET_PLAY_FINISH_EPISODE = API_DOMAIN + "set_play_finish_episode";
	public static String URL_API_GET_PLAY_FINISH = API_DOMAIN + "get_play_finish";
	public static String URL_API_GET_ALL_EPISODE = API_DOMAIN + "get_all_episode";

	/* Download */
	public static String DOWNLOAD_DOMAIN = IMAGE_DOMAIN + "common/images/junon/";
	/**
	 * Each download folder is DOWNLOAD_DOMAIN plus a subpath. DOWNLOAD_DOMAIN starts out as
	 * IMAGE_DOMAIN plus common/images/junon/, and refreshDomain rebuilds the same set.
	 */
	public static String URL_DOWNLOAD_IMAGE_MAIN = DOWNLOAD_DOMAIN + "character_img/main/";
	public static String URL_DOWNLOAD_IMAGE_DETAIL = DOWNLOAD_DOMAIN + "character_img/detail/";
	public static String URL_DOWNLOAD_CHARACTER_IMAGE = DOWNLOAD_DOMAIN + "character_img/";
	public static String URL_DOWNLOAD_SPEAKER = DOWNLOAD_DOMAIN + "speaker_img/";
	public static String URL_DOWNLOAD_AVATAR_IMAGE = DOWNLOAD_DOMAIN + "avatar_img/";
	public static String URL_DOWNLOAD_COVER_IMAGE = DOWNLOAD_DOMAIN + "coverimg/";
	public static String URL_DOWNLOAD_EPISODE_IMAGE = DOWNLOAD_DOMAIN + "episode_img/";
	public static String URL_DOWNLOAD_BGM = DOWNLOAD_DOMAIN + "bgm/";
	public static String URL_DOWNLOAD_MOVIE = DOWNLOAD_DOMAIN + "bgimg/";
	public static String URL_DOWNLOAD_IMAGE_LIST_WAIT_DOWNLOAD = DOWNLOAD_DOMAIN + "tutorial/download/";

	/* Post parameter */
	public static final String PARAMS_VERSION_NAME = "version_name";
	public static final String PARAMS_OS_TYPE = "os_type";
	public static final String PARAMS_EPISODE = "episode";
	public static final String PARAMS_TYPE_SCENE = "type_scene";
	public static final String PARAMS_CHARACTER_ID = "character_id";
	public static final String PARAMS_DEVICE_ID = "device_id";
	public static final String PARAMS_USER_AGENT = "user_agent";
	public static final String PARAMS_INTRODUCTION_CODE = "introduction_code";
	public static final String PARAMS_EMAIL_ADDRESS = "email_address";
	public static final String PARAMS_PASSWORD = "password";
	public static final String PARAMS_FIRST_NAME = "first_name";
	public static final String PARAMS_KEY_ID = "key_id";
	public static final String PARAMS_TRANSACTION_ID = "transaction_id";
	public static final String PARAMS_RECEIPT = "receipt";
	public static final String PARAMS_TICKET = "ticket";
	public static final String PARAMS_COMBO_TYPE = "type_combo";
	public static final String PARAMS_CHARGE_AMOUNT = "charge_amount";
	public static final String PARAMS_FLAG_REVIEW = "flag_review";
	public static final String PARAMS_DEVICE_PUSH = "device_push";

	// value
	public static final String APP_VERSION_NAME = "1.0";
	public static final String APP_OS_TYPE = "ANDROID";
	public static final String APP_KEY_ID = "jnapp-v1";

	public static final String APP_FLAG_REVIEW = "1";
	/* Tag */
	public static final String TAG_JUNONBOYAPP = "junonboyapp";
	/**
	 * TAG_JUNONBOYAPP and TAG_RESPONSE are the outer and inner wrapper keys that
	 * JSONUtils.getResponseString unwraps, in that order. getUserExist treats a TAG_RESULT value
	 * other than RESULT_0 as "exists", and getVersion reads TAG_VERSION.
	 */
	public static final String TAG_RESPONSE = "Response";
	public static final String TAG_RESULT = "result";
	public static final String TAG_NUMBER_EPISODE_PROLOG = "number_episode_prolog";
	public static final String RESULT_0 = "0";
	public static final String TAG_M_ITEM = "mitem";
	public static final String TAG_CHARACTER = "character";
	public static final String TAG_DOMAIN_API = "domain_api";
	public static final String TAG_DOMAIN_IMAGE = "domain_image";
	public static final String TAG_VERSION = "version";

	/* Intent Param */
	public static final String INTENT_FIRSTTIME_GO_TO_SHOP = "firsttimegotoshop";
	public static final String INTENT_BUY_EPISODE = "buyepisodenoenoughticket";

	public static final String INTENT_TYPE_SCENE = "typesccene";

	public static final String INTENT_EPISODE = "episode";
	public static final String INTENT_REGISTER_MODE = "registermode";
	public static final String INTENT_CHARACTER_ID = "characterid";
	public static final String INTENT_CHARACTER_NAME = "charactername";
	public static final String INTENT_CHARACTER_IMAGE = "characterimage";
	
	public static final String INTENT_PARENT_ACTIVITY = "parentactivity";

	public static final String ACTIVITY_NAME_CHARACTER_DETAIL = "characterdetail";

	public static final String CONST_HIROIN = "#hiroin#";

	public static final int API_TIME_OUT = 30000;
	public static final int API_RETRY_TIMES = 3;

	// Download
	public static final int BUFFER_SIZE = 8192;

	public static final long CLICK_BLOCK_TIME = 500; // 0.5sec

	/**
	 * Replaces both bases and recomputes every URL field from them. DOMAIN and IMAGE_DOMAIN are
	 * left as they were. Both arguments need a trailing "/". For example, api_domain
	 * "base/index.php/" makes URL_API_GET_NEWS "base/index.php/get_news", but "base/index.php"
	 * would make it "base/index.phpget_news".
	 */
	public static void refreshDomain(String api_domain, String download_domain) {
		API_DOMAIN = api_domain;

		URL_API_GET_DOMAIN = API_DOMAIN + "get_domain";
		URL_API_CHECK_USER_EXIST = API_DOMAIN + "check_user_exists";
		URL_API_REGISTER = API_DOMAIN + "registration_user";
		URL_API_GET_ALL_CHARACTER = API_DOMAIN + "get_all_character";
		URL_API_GET_LIST_SAVE_DATA = API_DOMAIN + "get_list_save_data";
		URL_API_GET_INFO_EPISODE_OF_CHARACTER = API_DOMAIN + "get_info_episode_of_character";
		URL_API_PROCESS_ADD_DOWNLOAD_NUMBER = API_DOMAIN + "process_add_download_number";
		URL_API_GET_CONTENT_EPISODE = API_DOMAIN + "get_content_episode";
		URL_API_SET_ACTIVE_CHARACTER = API_DOMAIN + "set_active_character";
		URL_API_PROCESS_SAVE_DATA_PLAY = API_DOMAIN + "process_save_data_play";
		URL_API_UPDATE_INFORMATION_USER = API_DOMAIN + "update_information_user";
		URL_API_PROCESS_BACKUP_DATA = API_DOMAIN + "process_backup_data";
		URL_API_PROCESS_RESTORE_DATA = API_DOMAIN + "process_restore_data";
		URL_API_PROCESS_SAVE_TICKET = API_DOMAIN + "process_save_ticket";
		URL_API_PROCESS_BUYING_EPISODE = API_DOMAIN + "process_buying_episode";
		URL_API_GET_QUESTION = API_DOMAIN + "get_question";
		URL_API_GET_NEWS = API_DOMAIN + "get_news";
		URL_API_GET_VERSION_EPISODE = API_DOMAIN + "get_version_episode";
		URL_API_UPDATE_PROLOG_STATUS = API_DOMAIN + "update_prolog_status";
		URL_API_UPDATE_PUSH_DEVICE = API_DOMAIN + "update_push_device";
		URL_API_GET_DOWNLOAD_IMAGE_LIST = API_DOMAIN + "get_download_image_tutorial";
		URL_API_SET_PLAY_FINISH_EPISODE = API_DOMAIN + "set_play_finish_episode";
		URL_API_GET_PLAY_FINISH = API_DOMAIN + "get_play_finish";
		URL_API_GET_ALL_EPISODE = API_DOMAIN + "get_all_episode";

		// download_domain becomes DOWNLOAD_DOMAIN directly, with nothing added in front of the
		// subpaths. So unlike the initial value, the caller must pass the full folder base,
		// including any common/images/junon/ part.
		DOWNLOAD_DOMAIN = download_domain;
		URL_DOWNLOAD_IMAGE_MAIN = DOWNLOAD_DOMAIN + "character_img/main/";
		URL_DOWNLOAD_IMAGE_DETAIL = DOWNLOAD_DOMAIN + "character_img/detail/";
		URL_DOWNLOAD_CHARACTER_IMAGE = DOWNLOAD_DOMAIN + "character_img/";
		URL_DOWNLOAD_SPEAKER = DOWNLOAD_DOMAIN + "speaker_img/";
		URL_DOWNLOAD_AVATAR_IMAGE = DOWNLOAD_DOMAIN + "avatar_img/";
		URL_DOWNLOAD_COVER_IMAGE = DOWNLOAD_DOMAIN + "coverimg/";
		URL_DOWNLOAD_EPISODE_IMAGE = DOWNLOAD_DOMAIN + "episode_img/";
		URL_DOWNLOAD_BGM = DOWNLOAD_DOMAIN + "bgm/";
		URL_DOWNLOAD_MOVIE = DOWNLOAD_DOMAIN + "bgimg/";
		URL_DOWNLOAD_IMAGE_LIST_WAIT_DOWNLOAD = DOWNLOAD_DOMAIN + "tutorial/download/";
	}
}
