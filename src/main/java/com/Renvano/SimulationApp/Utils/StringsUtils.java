/*
 * Collects string constants grouped under character, maintenance, episode, scene, buying,
 * database-column, history, event, ranking and download headings. The class has no methods or
 * state. Each value is a compile-time constant, so Java copies it into every class that uses it,
 * and a changed value takes effect there only after those classes are recompiled. Many constants
 * share one string value under different names, and a few equal keys in SharedPreferenceUtils.
 */
package com.Renvano.SimulationApp.Utils;

public class StringsUtils {

    /**
     * These six keys have no heading. sId holds "id", the same text as mCharacterRwCharacterId,
     * mAllEpisodeCharacterId and the two download-list id keys.
     */
    public static final String sTitle = "title";
    public static final String sPublicTime = "public_time";
    public static final String sBody = "body";
    public static final String sId = "id";
    public static final String sQuestion = "question";
    public static final String sAnswer = "answer";

    //Character
    public static final String mCharacterId = "character_id";
    /**
     * mCharacterId above holds "character_id", the same text as mEpisodeRwCharacterId,
     * mSceneRwCharacterId, mBuyingEpisodeRwCharacterId, mHistoryRwCharacterId, mEventRwCharacterId
     * and mScoreRwCharacterId; each is a separate constant, so editing one leaves the others
     * unchanged.
     */
    public static final String mCharacter = "character";
    public static final String mResult = "result";
    /**
     * Capital R: string matching is case-sensitive, so this does not match a lowercase "response".
     */
    public static final String mResponse = "Response";
    /**
     * mNumberEpisode and mCharacterRwNumberEpisode both hold "number_episode". mTotalEpisodeProlog
     * holds "number_episode_prolog", the same text as
     * SharedPreferenceUtils.SHARED_PRE_KEY_TOTAL_EPISODE_PROLOG.
     */
    public static final String mNumberEpisode = "number_episode";
    public static final String mPlayFinish = "play_finish";
    public static final String mTicketRemainNumber = "ticket_remain_number";
    /**
     * Same text as mCharacterRwBelong.
     */
    public static final String mBelongCharacter = "belong_character";
    public static final String mPrologStatus = "prolog_status";
    public static final String mTotalEpisodeProlog = "number_episode_prolog";
    public static final String mImgAvatarProlog = "image_avatar_prolog";
    public static final String mImgSaveDataProlog = "image_save_data_prolog";
    public static final String mImgCommonSpeaker = "image_common_speaker";
    public static final String mTotalFileSize = "total_file_size";
    public static final String mFirstBackupDatetime = "first_backup_datetime";
    public static final String mEpisodeImgDesc = "episode_img_desc";
    public static final String mContentEpisode = "content_episode";
    public static final String mEpisodeDetail = "episode_detail";

    //maintenance
    public static final String mStatusMaintenance = "status_maintenance";
    /**
     * mStatusMaintenance, mBanReason, mBanMessage and mMessageMaintenance share no value with any
     * other constant here.
     */
    public static final String mBanReason = "ban_reason";
    public static final String mBanMessage = "ban_message";
    public static final String mMessageMaintenance = "message_maintenance";

    public static final String mIDAuto = "id_auto";
    /**
     * In the Rw character group, the id key is plain "id" and the version key is "version", the
     * same text as mVersion and mEpisodeRwVersion.
     */
    public static final String mCharacterRwNumberEpisode = "number_episode";
    public static final String mCharacterRwVersion = "version";
    public static final String mCharacterRwCharacterId = "id";
    /**
     * Name and value differ: mCharacterRwFirstName holds "character_name", the same text as
     * mAllEpisodeCharacterName and mHistoryDetailsRwCharacterName, while mFirstName holds
     * "first_name".
     */
    public static final String mCharacterRwFirstName = "character_name";
    public static final String mCharacterRwLastName = "last_name";
    public static final String mCharacterRwAge = "age";
    public static final String mCharacterRwRemarks = "remarks";
    public static final String mCharacterRwStoryName = "story_name";
    public static final String mCharacterRwHasEnding = "has_ending";
    public static final String mCharacterRwImageAvatar = "image_avatar";
    public static final String mCharacterRwImageDetail = "image_detail";
    public static final String mCharacterRwImageMain = "image_main";
    public static final String mCharacterRwImageSpeaker = "image_speaker";
    public static final String mCharacterRwStoryImage = "story_image";
    public static final String mCharacterRwMainCharacter = "main_character";
    /**
     * Repeats mBelongCharacter's "belong_character".
     */
    public static final String mCharacterRwBelong = "belong_character";
    public static final String mCharacterRwImageSaveAvatar = "save_avatar";
    /**
     * Differs from mImgSaveDataProlog ("image_save_data_prolog") only by the suffix.
     */
    public static final String mCharacterRwImageSaveData = "image_save_data";

    public static final String mFirstName = "first_name";
    public static final String mEmailAddress = "email_address";
    public static final String mPassword = "password";
    public static final String mVersion = "version";
    public static final String mEpisodeRwCharacterId = "character_id";
    public static final String mEpisodeRwEpisode = "episode";
    public static final String mEpisodeRwEpisodeName = "episode_name";
    public static final String mEpisodeRwEpisodeTitle = "episode_title";
    /**
     * mEpisodeRwLastReadScene holds "order", the same text as mSceneRwOrder,
     * mHistoryDetailsRwOrder and mScoreRwOrder.
     */
    public static final String mEpisodeRwLastReadScene = "order";
    public static final String mEpisodeRwIsReading = "is_reading";

    //Episode
    public static final String mJunonboyApp = "junonboyapp";
    /**
     * Third constant holding "version", alongside mVersion and mCharacterRwVersion.
     */
    public static final String mEpisodeRwVersion = "version";
    /**
     * "type_scene" is shared with mBuyingEpisodeRwTypeScene, mEventRwTypeScene and
     * mScoreRwTypeScene; mAllTypeScene below is a different key, "all_type_scene".
     */
    public static final String mEpisodeRwTypeScene = "type_scene";
    public static final String mEpisodeRwAllSizeResource = "all_size_resource";
    public static final String mEpisodeRwTotalHitCount = "total_hit_count";
    public static final String mEpisodeRwIsReachEnding = "is_reach_ending";
    public static final String mAllTypeScene = "all_type_scene";
    public static final String mFinished = "finished";
    public static final String mEpisodeRwCoverImg = "cover_image";
    public static final String mEpisodeRwSaveDate = "save_date";

    //Scene list
    public static final String mSceneRwSceneId = "scene_id";
    /**
     * mSceneRwCharacterId and mSceneRwEpisode repeat the "character_id" and "episode" texts used
     * in several other groups.
     */
    public static final String mSceneRwCharacterId = "character_id";
    public static final String mSceneRwCharacterIdParent = "character_id_parent";
    public static final String mSceneRwTypeCharacterName = "type_character_name";
    public static final String mSceneRwEpisode = "episode";
    public static final String mSceneRwOrder = "order";
    /**
     * Name and value differ here: mSceneRwMoviePath holds "bg_img" and mSceneRwMovieLoop holds
     * "bg_loop".
     */
    public static final String mSceneRwMoviePath = "bg_img";
    public static final String mSceneRwMovieLoop = "bg_loop";
    public static final String mSceneRwSpeechContent = "speech_content";
    public static final String mSceneRwSpeakerName = "speaker_name";
    /**
     * Holds "speaker_image", with the words in the opposite order from mCharacterRwImageSpeaker's
     * "image_speaker".
     */
    public static final String mSceneRwSpeakerAvatar = "speaker_image";
    public static final String mSceneRwQuote = "quote";
    public static final String mSceneRwEffect = "effect";
    public static final String mSceneRwBgm = "bgm";
    /**
     * The value is "repeat_type", without a bgm prefix.
     */
    public static final String mSceneRwBgmReapeatType = "repeat_type";
    public static final String mSceneRwSoundEffect = "sound_effect";
    public static final String mSceneRwSoundEffectActive = "sound_effect_activate";
    public static final String mSceneRwVibrationActive = "vibration_activate";
    public static final String mSceneRwVibrationRepeat = "vibration_repeat";
    public static final String mSceneRwVibrationSecond = "vibration_second";
    public static final String mSceneRwVibrationInterval = "vibration_interval";
    /**
     * Answers come in three fixed slots, A to C, each with an answer key, an _re key, a next-scene
     * key and a point key; a fourth choice would need four new constants.
     */
    public static final String mSceneRwAnswerA = "answer_a";
    public static final String mSceneRwAnswerARe = "answer_a_re";
    public static final String mSceneRwAnswerB = "answer_b";
    public static final String mSceneRwAnswerBRe = "answer_b_re";
    public static final String mSceneRwAnswerC = "answer_c";
    public static final String mSceneRwAnswerCRe = "answer_c_re";
    public static final String mSceneRwNextScene = "next_scene";
    public static final String mSceneRwNextSceneA = "next_scene_a";
    public static final String mSceneRwNextSceneB = "next_scene_b";
    public static final String mSceneRwNextSceneC = "next_scene_c";
    public static final String mSceneRwPointA = "point_a";
    public static final String mSceneRwPointB = "point_b";
    public static final String mSceneRwPointC = "point_c";
    public static final String mSceneRwIsRead = "is_read";
    /**
     * Same "need_ticket" text as mNeedTicket below.
     */
    public static final String mSceneRwNeedTicket = "need_ticket";

    //Buying episode list
    public static final String mBuying = "buying";
    public static final String mNeedTicket = "need_ticket";
    public static final String mBuyingEpisode = "buying_episode";

    //Buying episode list
    public static final String mBuyingAll = "buying_all";

    //Database colum
    public static final String mColIdPurchase = "idPurchase";
    /**
     * These column names are camelCase, unlike the snake_case keys elsewhere, and none of them
     * shares a value with another constant.
     */
    public static final String mColComboPurchase = "comboP";
    public static final String mColTicketPurchase = "ticketP";
    public static final String mColChargeAmount = "chargeAmount";
    public static final String mColPurchaseToken = "purchaseTokenPurchase";
    public static final String mColTransactionId = "transactionIdPurchase";
    public static final String mColPurchaseJson = "purchaseJSON";
    public static final String mColPurchaseSignature = "purchaseSignature";

    //episode data buying list item
    public static final String mBuyingEpisodeRwEpisode = "episode";
    /**
     * Buying-episode keys repeat "episode", "character_id", "episode_name", "episode_title",
     * "type_scene" and "play_finish" from other groups; "episode_img_description" differs from
     * mEpisodeImgDesc's "episode_img_desc".
     */
    public static final String mBuyingEpisodeRwCharacterId = "character_id";
    public static final String mBuyingEpisodeRwEpisodeName = "episode_name";
    public static final String mBuyingEpisodeRwEpisodeTitle = "episode_title";
    public static final String mBuyingEpisodeRwEpisodeImageDescription = "episode_img_description";
    public static final String mBuyingEpisodeRwEpisodeImage = "episode_img";
    public static final String mBuyingEpisodeRwNeedTicketTotal = "need_ticket_total";
    public static final String mBuyingEpisodeRwIsBought = "is_bought";
    public static final String mBuyingEpisodeRwIsDownloaded = "is_downloaded";
    public static final String mBuyingEpisodeRwTypeScene = "type_scene";
    public static final String mBuyingEpisodeRwPlayFinish = "play_finish";

    //History list item
    public static final String mHistoryRwId = "history_id";
    /**
     * "episode" again; mHistoryDetailsRwHistoryId repeats mHistoryRwId's "history_id".
     */
    public static final String mHistoryRwEpisode = "episode";
    public static final String mHistoryRwCharacterId = "character_id";

    //History detail list item
    public static final String mHistoryDetailsRwId = "history_detail_id";
    public static final String mHistoryDetailsRwHistoryId = "history_id";
    public static final String mHistoryDetailsRwOrder = "order";
    public static final String mHistoryDetailsRwContent = "content";
    public static final String mHistoryDetailsRwContentType = "content_type";
    public static final String mHistoryDetailsRwCharacterName = "character_name";

    //Event list
    public static final String mEventRwEventId = "event_id";
    /**
     * Among the event keys, only mEventRwEventId and mEventRwStatus hold texts not used elsewhere.
     */
    public static final String mEventRwCharacterId = "character_id";
    public static final String mEventRwEpisode = "episode";
    public static final String mEventRwTypeScene = "type_scene";
    public static final String mEventRwStatus = "status";

    //All episode list
    public static final String mAllEpisodeCharacterId = "id";
    /**
     * mAllEpisodeCharacterId is plain "id" and mAllEpisodeList is "list_episode"; the episode name
     * and title keys repeat mEpisodeRwEpisodeName and mEpisodeRwEpisodeTitle.
     */
    public static final String mAllEpisodeCharacterName = "character_name";
    public static final String mAllEpisodeList = "list_episode";
    public static final String mAllEpisodeEpisodeId = "episode";
    public static final String mAllEpisodeEpisodeName = "episode_name";
    public static final String mAllEpisodeEpisodeTitle = "episode_title";

    //ranking item
    public static final String mScoreRwCharacterId = "character_id";
    /**
     * Ranking keys reuse "character_id", "episode", "type_scene" and "order"; only "point" is new,
     * and it differs from the point_a to point_c scene keys.
     */
    public static final String mScoreRwEpisode = "episode";
    public static final String mScoreRwTypeScene = "type_scene";
    public static final String mScoreRwOrder = "order";
    public static final String mScoreRwPoint = "point";

    //image download list
    public static final String mImageDownloadList = "download_image_list";
    /**
     * mImageDownloadList above holds the same text as
     * SharedPreferenceUtils.SHARED_PRE_KEY_IMAGE_DOWNLOAD_WAITTING; the id here is plain "id", and
     * the size key is "filesize" with no underscore.
     */
    public static final String mImageDownloadListId = "id";
    public static final String mImageDownloadListFileName = "name_file";
    public static final String mImageDownloadListSizeFile = "filesize";

    //tutorial download list
    public static final String mTutorialDownloadList = "download_tutorial";
    /**
     * mTutorialDownloadList above matches
     * SharedPreferenceUtils.SHARED_PRE_KEY_TUTORIAL_DOWNLOAD_WAITTING.
     */
    public static final String mTutorialDownloadListId = "id";
    public static final String mTutorialDownloadListContain = "contain";


}
