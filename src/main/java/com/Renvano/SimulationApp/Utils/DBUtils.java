/*
 * Keeps the app's local SQLite store of characters, episodes, scenes, reading history, scores,
 * events, bought episodes and purchase records, as one SQLiteOpenHelper whose onCreate builds nine
 * tables from the getString… statements and whose onUpgrade migrates older schemas step by step.
 * Most methods synchronize on the static Lock, fetch a handle from the helper, run one query or
 * write, and close the cursor and handle in finally. Several writers first call a check method
 * that answers EXIST, NOT_EXIST or a version state; because each check closes the handle it used,
 * the writer fetches its own handle only after the check returns. Exceptions inside the data
 * methods are caught and printed or logged, so callers get default results (EXIST, -1, 0, false,
 * null, an empty object or an empty list) instead of exceptions.
 */
package com.Renvano.SimulationApp.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renvano.SimulationApp.Items.PurchaseItem;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Object.EpisodeObject;
import com.Renvano.SimulationApp.Object.EventObject;
import com.Renvano.SimulationApp.Object.HistoryDetailObject;
import com.Renvano.SimulationApp.Object.HistoryObject;
import com.Renvano.SimulationApp.Object.ListCharacterAllEpisodeObject;
import com.Renvano.SimulationApp.Object.SaveObject;
import com.Renvano.SimulationApp.Object.SceneObject;
import com.Renvano.SimulationApp.Object.ScoreObject;

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.Calendar;

public class DBUtils extends SQLiteOpenHelper{

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
	 * version as oldVersion. The blocks in onUpgrade are guarded by oldVersion < N up to 12, so a
	 * higher value needs a matching new block.
	 */
	private static final int DATABASE_VERSION = 12;
	private static final String dbName = "simulationdb";
	/**
	 * Static, so every DBUtils instance synchronizes on the same object. Java monitors are
	 * reentrant, which lets a locked method such as insertCharacter call checkVersionCharacter,
	 * which locks it again, without blocking itself.
	 */
	private static String Lock = "dblock";
	private String mTblCharacter = "character";
	private String mTblEpisode = "episode";
	private String mTblScene = "scene";
	private String mTblHistory = "history";
	private String mTblHistoryDetails = "historydetails";
	private String mTblBuyingEpisode = "buyingepisode";
	private String mTblScore = "score";
	private String mTblEvent = "event";
	/**
	 * No create statement in this class builds purchase or purchaseSuccess; they appear only in
	 * the drop steps of onUpgrade, and purchase also in clearDB.
	 */
	private String mTblPurchase = "purchase";
	private String mTblPurchaseSuccess = "purchaseSuccess";

	/**
	 * Purchase records are kept in this table, built by getStringPurchaseTable and read by
	 * getAllPurchaseItem.
	 */
	private String mTblPurchaseTable = "PurchaseTb";
	/**
	 * EXIST is -2, which differs from the -1 that SQLiteDatabase.insert returns on failure, from
	 * row ids and from row counts. The write methods start their result at EXIST and return it
	 * unchanged when they write nothing. The check methods return EXIST or NOT_EXIST.
	 */
	public static final int EXIST = -2;	
	public static final int NOT_EXIST = -1;
	/**
	 * Returned by the version checks: VERSION_CHANGED when the stored version text differs from
	 * the given one, VERSION_UNCHANGED when it matches, with NOT_EXIST when there is no row.
	 */
	public static final int VERSION_CHANGED = 1;
	public static final int VERSION_UNCHANGED = 0;
	
	public DBUtils(Context context) {
		// Passes the file name and version to the helper, which opens or creates the file on the
		// first getReadableDatabase or getWritableDatabase call and runs onCreate or onUpgrade at
		// that point, not in this constructor.
		super(context, dbName, null, DATABASE_VERSION);
	}

	/**
	 * 
	 * @return String create table character
	 */
	public String getStringCharacter(){
		// The character table has no primary key; id stays unique only because insertCharacter
		// updates an existing id instead of inserting a second row. Every current column is listed
		// here, so a database created fresh at version 12 needs none of onUpgrade's ALTER steps.
		String sqlCharacter = "CREATE TABLE IF NOT EXISTS "+mTblCharacter+" (id INTEGER, character_name TEXT, " +
				"has_ending BOOLEAN, " +
				"image_avatar TEXT, " +
				"image_detail TEXT, " +
				"image_main TEXT, " +
				"image_save_data TEXT, " +
				"image_speaker TEXT, " +
				"last_name TEXT, " +
				"main_character INTEGER, " +
				"remarks TEXT, " +
				"age TEXT, " +
				"belong_character TEXT, " +
				"save_avatar TEXT, " +
				"story_name TEXT, " +
				"story_image TEXT, " +
				"version INTEGER, " +
				"number_episode INTEGER " +
				"" +
				")";
		return sqlCharacter;
	}
	
	/**
	 * 
	 * @return String create table episode
	 */
	public String getStringEpisode(){
		// Rows are identified by character_id, episode and type_scene together (see checkEpisode).
		// orderOrder holds the reading position written by saveSceneOrder. save_date is declared
		// LONG, which SQLite gives NUMERIC affinity, so the digit strings stored into it are kept
		// and compared as numbers.
		String sqlEpisode = "CREATE TABLE IF NOT EXISTS "+mTblEpisode+" (all_size_resource INTEGER, " +
				"character_id INTEGER, " +
				"cover_image TEXT, " +
				"episode_title TEXT, " +
				"episode_name TEXT, " +
				"episode INTEGER, " +
				"is_reading BOOLEAN, " +
				"is_reach_ending BOOLEAN, " +
				"orderOrder INTEGER, " +
				"save_date LONG, " +
				"total_hit_count INTEGER, " +
				"type_scene INTEGER, " +
				"version INTEGER" +
				")";
		return sqlEpisode;
	}
	
	/**
	 * 
	 * @return String create table scene
	 */
	public String getStringScene(){
		// No key: scenes are grouped by character_id_parent and episode, and selectScene returns
		// them sorted by orderOrder. Columns declared LONG get NUMERIC affinity, so the string
		// values insertScene writes for next_scene and the other links are stored as numbers when
		// they look numeric.
		String sqlScene = "CREATE TABLE IF NOT EXISTS "+mTblScene+" (character_id_parent INTEGER, " +
				"character_id INTEGER, " +
				"episode INTEGER, " +
				"answer_a TEXT, " +
				"answer_a_re TEXT, " +
				"answer_b TEXT, " +
				"answer_b_re TEXT, " +
				"answer_c TEXT, " +
				"answer_c_re TEXT, " +
				"bgm TEXT, " +
				"repeat_type INTEGER, " +
				"effect INTEGER, " +
				"is_read BOOLEAN, " +
				"bg_img TEXT, " +
				"bg_loop TEXT, " +	
				"need_ticket INTEGER, " +	
				"orderOrder INTEGER, " +
				"point_a INTEGER, " +
				"point_b INTEGER, " +
				"point_c INTEGER, " +
				"quote INTEGER, " +
				"scene_id LONG, " +
				"speaker_image TEXT, " +
				"speaker_name TEXT, " +
				"speech_content TEXT, " +
				"type_character_name INTEGER ," +
				"vibration_activate TEXT ," +
				"vibration_interval TEXT ," +
				"vibration_repeat TEXT ," +
				"vibration_second TEXT ," +
				"sound_effect TEXT ," +
				"sound_effect_activate LONG ," +
				"next_scene LONG, " +
				"next_scene_a LONG, " +
				"next_scene_b LONG, " +
				"next_scene_c LONG " +
				")";
		return sqlScene;
	}
	
	
	/**
	 * 
	 * @return String create table history
	 */
	public String getStringHistory(){
		// history_id is generated by AUTOINCREMENT and is the value historydetails rows point at;
		// insertHistory keeps at most one row per character and episode, and getHistoryId finds it
		// by that pair.
		String sqlHistory = "CREATE TABLE IF NOT EXISTS "+mTblHistory+" (history_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"character_id INTEGER, " +
				"episode INTEGER " +
				")";
		return sqlHistory;
	}
	
	/**
	 * 
	 * @return String create table history detail
	 */
	public String getStringHistoryDetail(){
		// history_detail_id grows with each insert, so ordering by it DESC lists the newest detail
		// first, which checkLastHistoryDetail and getHistoryDetail rely on.
		String sqlHistoryDetail = "CREATE TABLE IF NOT EXISTS "+mTblHistoryDetails+" (history_detail_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"history_id INTEGER, " +
				"character_name TEXT, " +
				"content TEXT, " +
				"content_type INTEGER, " +
				"orderOrder INTEGER " +
				")";
		return sqlHistoryDetail;
	}

	/**
	 * 
	 * @return String create table buying episode
	 */
	public String getStringBuyingEpisode(){
		// One row per character and episode is kept by insertBuyingEpisode's existence check and
		// by insertBuyingEpisodeList's delete-then-insert. is_bought and is_downloaded hold 1 or 0
		// (ContentValues binds booleans that way), which the readers test with == 1.
		String sqlBuyingEpisode = "CREATE TABLE IF NOT EXISTS "+mTblBuyingEpisode+" ("
				+ "character_id INTEGER, " +
				"episode INTEGER, " +
				"episode_title TEXT, " +
				"episode_name TEXT, " +
				"episode_img TEXT, " +
				"episode_img_description TEXT, " +
				"is_bought INTEGER, " +
                "play_finish INTEGER, " +
				"is_downloaded INTEGER, " +
				"need_ticket_total INTEGER, " +
				"type_scene INTEGER " +
				")";
		return sqlBuyingEpisode;
	}
	
	/**
	 * 
	 * @return String create table score
	 */
	public String getStringScore(){
		// A plain log of points: insertScore appends one row per call, with no key and no
		// duplicate check.
		String sqlScore = "CREATE TABLE IF NOT EXISTS "+mTblScore+" ("
				+ "character_id INTEGER, " +
				"episode INTEGER, " +
				"orderOrder INTEGER, " +
				"point INTEGER, " +	
				"type_scene INTEGER " +
				")";
		return sqlScore;
	}

	/**
	 * 
	 * @return String create table event
	 */
	public String getStringEvent(){
		// Like score, an append-only table: insertEvent adds one row per call without checking for
		// an existing event_id.
		String sqlEvent = "CREATE TABLE IF NOT EXISTS "+mTblEvent+" ("
				+ "character_id INTEGER, " +
				"episode INTEGER, " +
				"event_id INTEGER, " +
				"status INTEGER, " +
				"type_scene INTEGER " +
				")";
		return sqlEvent;
	}

	/**
	 *
	 * @return String create table purchase
	 */
	public String getStringPurchaseTable(){
		// transactionIdPurchase has no unique constraint; InsertAndUpdatePurchase looks a
		// transaction up first and updates the matching row instead of inserting a second one.
		String sqlEvent = "CREATE TABLE IF NOT EXISTS "+mTblPurchaseTable+" ("
				+ "idPurchase INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , chargeAmount INTEGER , ticketP INTEGER ," +
				"comboP INTEGER ," +
				"transactionIdPurchase TEXT , " +
				"purchaseTokenPurchase TEXT ," +
				"purchaseJSON TEXT ," +
				"purchaseSignature TEXT)";
		return sqlEvent;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses CREATE TABLE IF NOT EXISTS, so onUpgrade and clearDB can call this
		// after their drops, and any table they did not drop is left with its rows.
		db.execSQL(getStringCharacter());
		db.execSQL(getStringEpisode());
		db.execSQL(getStringScene());
		db.execSQL(getStringHistory());
		db.execSQL(getStringHistoryDetail());
		db.execSQL(getStringBuyingEpisode());
		db.execSQL(getStringScore());
		db.execSQL(getStringEvent());
		db.execSQL(getStringPurchaseTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are cumulative: a database at version 9 runs the blocks for 10, 11 and 12, in that
		// order. Below 6, all tables are dropped and rebuilt with every column, so their rows are
		// lost and no column is left to add.
		if(oldVersion < 6){
			db.execSQL("DROP TABLE IF EXISTS " + mTblCharacter);
			db.execSQL("DROP TABLE IF EXISTS " + mTblEpisode);
			db.execSQL("DROP TABLE IF EXISTS " + mTblScene);
			db.execSQL("DROP TABLE IF EXISTS " + mTblHistory);
			db.execSQL("DROP TABLE IF EXISTS " + mTblHistoryDetails);
			db.execSQL("DROP TABLE IF EXISTS " + mTblBuyingEpisode);
			db.execSQL("DROP TABLE IF EXISTS " + mTblScore);
			db.execSQL("DROP TABLE IF EXISTS " + mTblEvent);
			db.execSQL("DROP TABLE IF EXISTS " + mTblPurchase);
			db.execSQL("DROP TABLE IF EXISTS " + mTblPurchaseSuccess);
			db.execSQL("DROP TABLE IF EXISTS " + mTblPurchaseTable);
			// Returning here matters: the ALTER TABLE steps below would fail on columns the
			// rebuilt tables already have, because SQLite rejects adding a column whose name
			// exists.
			onCreate(db);
			DLog.e("DB, ", "DB oncreate");
			return;
		}
		
		// Each block adds only what its version introduced. A new column goes into the create
		// statement for fresh installs and into a new block here guarded by the new version,
		// together with a higher DATABASE_VERSION.
		if(oldVersion < 7){
			//Add episode_title field to table episode
			db.execSQL("ALTER TABLE "+ mTblEpisode + " ADD COLUMN episode_title TEXT");
			//Add episode_title field to table buying episode
			db.execSQL("ALTER TABLE "+ mTblBuyingEpisode + " ADD COLUMN episode_title TEXT");
		}

        if(oldVersion < 8){
            //play_finish
            db.execSQL("ALTER TABLE " + mTblBuyingEpisode + " ADD COLUMN play_finish INTEGER");
        }
		if(oldVersion < 9){
			//episode_name
			db.execSQL("ALTER TABLE "+ mTblEpisode + " ADD COLUMN episode_name TEXT");
			db.execSQL("ALTER TABLE "+ mTblBuyingEpisode + " ADD COLUMN episode_name TEXT");
		}
		if(oldVersion < 10){
			//belong_character
			db.execSQL("ALTER TABLE "+ mTblCharacter + " ADD COLUMN belong_character TEXT");
		}
		
		if(oldVersion < 11){
			//save_avatar
			db.execSQL("ALTER TABLE "+ mTblCharacter + " ADD COLUMN save_avatar TEXT");
			//story_name
			db.execSQL("ALTER TABLE "+ mTblCharacter + " ADD COLUMN story_name TEXT");
			//story_image
			db.execSQL("ALTER TABLE "+ mTblCharacter + " ADD COLUMN story_image TEXT");
		}
		if(oldVersion < 12){
			//number_episode
			db.execSQL("ALTER TABLE "+ mTblCharacter + " ADD COLUMN number_episode INTEGER");
		}
	}

	/**
	 * clear db
	 */
	public void clearDB(){
		// Drops the content tables and rebuilds them empty through onCreate. PurchaseTb is not in
		// the drop list, so onCreate's IF NOT EXISTS leaves it with its purchase rows.
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try{
				db = this.getWritableDatabase();
				db.execSQL("DROP TABLE IF EXISTS " + mTblCharacter);
				db.execSQL("DROP TABLE IF EXISTS " + mTblEpisode);
				db.execSQL("DROP TABLE IF EXISTS " + mTblScene);
				db.execSQL("DROP TABLE IF EXISTS " + mTblHistory);
				db.execSQL("DROP TABLE IF EXISTS " + mTblHistoryDetails);
				db.execSQL("DROP TABLE IF EXISTS " + mTblBuyingEpisode);
				db.execSQL("DROP TABLE IF EXISTS " + mTblScore);
				db.execSQL("DROP TABLE IF EXISTS " + mTblEvent);
				db.execSQL("DROP TABLE IF EXISTS " + mTblPurchase);
				this.onCreate(db);
				DLog.e("DB, ", "DB on clear");
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
			}
		}	
	}
	
	/**
	 * insert character data
	 * @param character character data(CharacterObject) to insert
	 */
	public long insertCharacter(CharacterObject character){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				// The check runs before this method fetches its own handle, because
				// checkVersionCharacter closes the handle it used. NOT_EXIST inserts,
				// VERSION_CHANGED updates by id, VERSION_UNCHANGED writes nothing and returns
				// EXIST. Example: stored version "3" and incoming "4" give VERSION_CHANGED and an
				// update. A failed check also answers NOT_EXIST, so it leads to an insert.
				int characterState = checkVersionCharacter(character.character_id, character.version);
				db = this.getWritableDatabase();
				String table = mTblCharacter;
				if(characterState != VERSION_UNCHANGED){
					ContentValues cv = new ContentValues();
					cv.put("id", character.character_id);
					// The "" + prefix turns each value into text: a null field is stored as the
					// string "null", and the boolean has_ending as "true" or "false". remarks and
					// version are put as they are, so a null remarks stays SQL NULL.
					cv.put("character_name", "" + character.first_name);
					cv.put("has_ending", "" + character.has_ending);
					cv.put("image_avatar", "" + character.image_avatar);
					cv.put("image_detail", "" + character.image_detail);
					cv.put("image_main", "" + character.image_main);
					cv.put("image_save_data", "" + character.image_save_data);
					cv.put("image_speaker", "" + character.image_speaker);
					cv.put("last_name", "" + character.last_name);
					cv.put("remarks", character.remarks);
					cv.put("version", character.version);
					cv.put("main_character", "" + character.main_character);
					cv.put("age", "" + character.age);
					cv.put("belong_character", "" + character.belong_character);
					cv.put("save_avatar", "" + character.image_save_avatar);
					cv.put("story_name", "" + character.story_name);
					cv.put("story_image", "" + character.story_image);
					cv.put("number_episode", "" + character.number_episode);
					// insert returns the new row id or -1 on failure; update returns how many rows
					// carry this id, normally 1.
					if(characterState == NOT_EXIST){
						result = db.insert(table, null, cv);
						DLog.e("DB", "insert character " + result);
					}else{
						String whereSQL = "id = " + character.character_id;
						result = db.update(table, cv, whereSQL, null);
						DLog.e("DB", "update character " + result);
					}
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return result;
		}	
	}

	/**
	 * insert episode data
	 * @param episode : episode data(EpisodeObject) to insert
	 */
	public long insertEpisode(EpisodeObject episode, boolean isUpdated){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				// Existence is by character, episode and type_scene, so the same episode number
				// under another type_scene is inserted as a separate row.
				int episodeState = checkEpisode(episode.character_id, episode.episode, episode.type_scene);
				// Fetched only after checkEpisode, which closes the handle it used.
				db = this.getReadableDatabase();
				String table = mTblEpisode;
				ContentValues cv = new ContentValues();
				if(episodeState == NOT_EXIST){
					cv.put("all_size_resource", episode.all_size_resource);
					cv.put("character_id", episode.character_id);
					cv.put("cover_image", episode.cover_img);
					cv.put("episode", episode.episode);
					cv.put("is_reach_ending", episode.is_reach_ending);
					cv.put("is_reading", episode.is_reading);
					cv.put("orderOrder", episode.last_read_scene);
					// save_date() is written as a digit string; the column's NUMERIC affinity
					// stores it as a number, which getLastEpisode sorts on.
					cv.put("save_date", "" + episode.save_date());
					cv.put("total_hit_count", episode.total_hit_count);
					cv.put("type_scene", episode.type_scene);
					cv.put("version", episode.version);
					cv.put("episode_name", episode.episode_name);
					
					result = db.insert(table, null, cv);
				}else{
					// On update the reading position is not taken from the incoming object:
					// getSceneOrder rereads the stored orderOrder (matching character and episode
					// only) and writes it back. Example: stored orderOrder 7 and incoming
					// last_read_scene 0 leave the row at 7.
					cv.put("orderOrder", "" + getSceneOrder("" + episode.character_id, "" + episode.episode));
					// These guards treat sentinel values as "no new value": save_date() of -1,
					// version, size and hit count of 0, and a null cover image leave those columns
					// as stored. episode_name is written every time, null included.
					if(episode.save_date() != -1){
						cv.put("save_date", "" + episode.save_date());
					}
					if(episode.version != 0){
						cv.put("version", episode.version);
					}
					if(episode.all_size_resource != 0){
						cv.put("all_size_resource", episode.all_size_resource);
					}
					if(episode.cover_img != null){
						cv.put("cover_image", episode.cover_img);
					}
					if(episode.total_hit_count != 0){
						cv.put("total_hit_count", episode.total_hit_count);
					}
					cv.put("episode_name", episode.episode_name);
					String whereSQL = "character_id = " + episode.character_id + " AND episode = " + episode.episode + " AND type_scene = " + episode.type_scene;
					// With isUpdated true the episode's scenes are removed first, so scenes
					// inserted afterwards with insertScene do not sit next to the old rows;
					// deleteScene matches the scene table's character_id_parent against this
					// episode's character_id.
					if(isUpdated){
						deleteScene(episode.episode, episode.character_id);
					}
					// deleteScene closes the helper's database, which is the same object this
					// method holds, so a handle is fetched again before the update; when
					// deleteScene was not called the helper hands back the handle that is still
					// open.
					db = this.getReadableDatabase();
					// The where clause is built from int fields and returns the number of rows
					// changed, 0 when no row has this key.
					result = db.update(table, cv, whereSQL, null);
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			
			return result;
		}
	}
	
	/**
	 * insert scene data
	 * @param scene : scene data(SceneObject) to insert
	 */
	public long insertScene(SceneObject scene){
		// Appends one row per call with no existence check; inserting the same scene twice gives
		// two rows and selectScene returns both, so deleteScene is the way to clear an episode
		// before inserting its scenes again.
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				db = this.getReadableDatabase();
				String table = mTblScene;
				ContentValues cv = new ContentValues();
				cv.put("character_id_parent", scene.character_id_parent);	
				cv.put("character_id", scene.character_id);
				cv.put("episode", scene.episode);	
				cv.put("answer_a", scene.answer_a);	
				cv.put("answer_a_re", scene.answer_a_re);	
				cv.put("answer_b", scene.answer_b);	
				cv.put("answer_b_re", scene.answer_b_re);
				cv.put("answer_c", scene.answer_c);
				cv.put("answer_c_re", scene.answer_c_re);
				cv.put("bgm", scene.bgm);
				cv.put("repeat_type", scene.bgm_repeat_type);
				cv.put("effect", scene.effect);
				// ContentValues binds the boolean is_read as 1 or 0, which matches the == 1 test
				// in selectScene.
				cv.put("is_read", scene.is_read);
				cv.put("bg_img", scene.movie_path);
				cv.put("bg_loop", scene.movie_loop);
				cv.put("need_ticket", scene.need_ticket);
				cv.put("orderOrder", scene.order);
				cv.put("point_a", scene.point_a);
				cv.put("point_b", scene.point_b);
				cv.put("point_c", scene.point_c);
				cv.put("quote", scene.quote);
				cv.put("scene_id", scene.scene_id);
				cv.put("speaker_image", scene.speaker_avatar);
				cv.put("speaker_name", scene.speaker_name);
				cv.put("speech_content", scene.speech_content);
				cv.put("type_character_name", scene.type_character_name);
				// Vibration, sound and next-scene values are written as strings through "" +; a
				// null field becomes the text "null", while numeric strings in the LONG columns
				// are stored as numbers and read back with getLong.
				cv.put("vibration_second", "" + scene.vibration_second);
				cv.put("vibration_interval", "" + scene.vibration_interval);
				cv.put("vibration_repeat", "" + scene.vibration_repeat);
				cv.put("vibration_activate", "" + scene.vibration_activate);
				cv.put("sound_effect", "" + scene.sound_effect);
				cv.put("sound_effect_activate", "" + scene.sound_effect_activate);
				cv.put("next_scene", "" + scene.next_scene);
				cv.put("next_scene_a", "" + scene.next_scene_a);
				cv.put("next_scene_b", "" + scene.next_scene_b);
				cv.put("next_scene_c", "" + scene.next_scene_c);
				
				// The new row id, or -1 when the insert fails.
				result = db.insert(table, null, cv);	
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			
			return result;
		}	
	}
	
	/**
	 * insert history data
	 * @param history : history data(HistoryObject) to insert
	 */
	public long insertHistory(HistoryObject history){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				// Keeps one history row per character and episode: when one exists nothing is
				// written and EXIST is returned. The check closes its handle, so this method's
				// handle is fetched afterwards.
				int historyState = checkHistory(history.character_id, history.episode);
				db = this.getReadableDatabase();
				String table = mTblHistory;
				ContentValues cv = new ContentValues();
				if(historyState == NOT_EXIST){
					cv.put("character_id", history.character_id);
					cv.put("episode", history.episode);
					
					result = db.insert(table, null, cv);
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			
			return result;
		}
	}
	
	/**
	 * insert history detail data
	 * @param historyDetail : history detail data(HistoryDetailObject) to insert
	 */
	public long insertHistoryDetail(HistoryDetailObject historyDetail){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				// Only the newest detail of this history is compared. Example: if the last row has
				// order 5 and content_type 1, another (5, 1) is skipped and EXIST returned; (5, 2)
				// is inserted, and so is a (4, 1) even when an older row already has it.
				int historyState = checkLastHistoryDetail(historyDetail.history_id, historyDetail.order, historyDetail.content_type);
				db = this.getReadableDatabase();
				String table = mTblHistoryDetails;
				ContentValues cv = new ContentValues();
				if(historyState == NOT_EXIST){
					cv.put("history_id", historyDetail.history_id);
					cv.put("character_name", historyDetail.character_name);
					cv.put("content", historyDetail.content);
					cv.put("content_type", historyDetail.content_type);
					cv.put("orderOrder", historyDetail.order);

					result = db.insert(table, null, cv);
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			
			return result;
		}
	}
	
	/**
	 * insert buying episode data, or update it if it already exists
	 * @param buyingEpisode : buying episode data(BuyingEpisodeObject) to insert
	 */
	public long insertBuyingEpisode(BuyingEpisodeObject buyingEpisode){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				// Checked before fetching the handle, since checkBuyingEpisode closes its own.
				// Existence is by character and episode only, not by type_scene.
				int buyingEpisodeState = checkBuyingEpisode(buyingEpisode.character_id, buyingEpisode.episode);
				db = this.getReadableDatabase();
				String table = mTblBuyingEpisode;
				ContentValues cv = new ContentValues();
				if(buyingEpisodeState == NOT_EXIST){
					cv.put("character_id", buyingEpisode.character_id);
					cv.put("episode", buyingEpisode.episode);
					cv.put("episode_title", buyingEpisode.episode_title);
					cv.put("episode_name", buyingEpisode.episode_name);
					cv.put("episode_img", buyingEpisode.episode_image);
					cv.put("episode_img_description", buyingEpisode.episode_image_description);
					cv.put("is_bought", buyingEpisode.is_bought);
                    cv.put("play_finish",buyingEpisode.is_playfinish);
					cv.put("is_downloaded", buyingEpisode.is_downloaded);
					cv.put("need_ticket_total", buyingEpisode.need_ticket_total);
					cv.put("type_scene", buyingEpisode.type_scene);
					result = db.insert(table, null, cv);
					DLog.e("buyingepisode table", "insert " + result + " _char " + buyingEpisode.character_id + "_epis" + buyingEpisode.episode);
				}else{
					// The update rewrites the descriptive fields and is_bought but not
					// play_finish, is_downloaded or type_scene, so download and play state stored
					// earlier survive a refresh of the episode data.
					cv.put("character_id", buyingEpisode.character_id);
					cv.put("episode", buyingEpisode.episode);
					cv.put("episode_title", buyingEpisode.episode_title);
					cv.put("episode_name", buyingEpisode.episode_name);
					cv.put("episode_img", buyingEpisode.episode_image);
					cv.put("episode_img_description", buyingEpisode.episode_image_description);
					cv.put("need_ticket_total", buyingEpisode.need_ticket_total);
					cv.put("is_bought", buyingEpisode.is_bought);
					String whereSQL = "character_id = " + buyingEpisode.character_id + " AND episode = " + buyingEpisode.episode;
					result = db.update(table, cv, whereSQL, null);
					DLog.e(" buying episode table", "update " + result);
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}	
			return result;
		}
	}
	
	/**
	 * insert score data
	 * @param score : score data(ScoreObject) to insert
	 */
	public long insertScore(ScoreObject score){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				// No duplicate check: each call appends a row, and the result is the new row id or
				// -1.
				db = this.getReadableDatabase();
				String table = mTblScore;
				ContentValues cv = new ContentValues();

				cv.put("character_id", score.character_id);
				cv.put("episode", score.episode);
				cv.put("orderOrder", score.order);
				cv.put("point", score.point);
				cv.put("type_scene", score.type_scene);
				result = db.insert(table, null, cv);
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}	
			return result;
		}
	}

	/**
	 * insert event data
	 * @param event : event data(EventObject) to insert
	 */
	public long insertEvent(EventObject event){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				// Same pattern as insertScore: every call appends a row, whatever events are
				// already stored.
				db = this.getReadableDatabase();
				String table = mTblEvent;
				ContentValues cv = new ContentValues();
				cv.put("character_id", event.character_id);
				cv.put("episode", event.episode);
				cv.put("event_id", event.event_id);
				cv.put("status", event.status);
				cv.put("type_scene", event.type_scene);
				result = db.insert(table, null, cv);
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}	
			return result;
		}
	}
	
	/**
	 * replace all buying episodes of a character
	 * @param buyingList all buying episodes of this character
	 */
	public long insertBuyingEpisodeList(ArrayList<BuyingEpisodeObject> buyingList){
		long result = EXIST;
		// An empty list returns EXIST with no database access, since there is no first item to
		// take a character id from.
		if(buyingList.size() == 0){
			return result;
		}
		
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				// The character id comes from the first item only: every row of that character is
				// deleted and the whole list inserted, so the table then holds exactly the list
				// for that character. Unlike insertBuyingEpisode's update path, play_finish and
				// is_downloaded come from the items, so stored values are replaced.
				int characterId = buyingList.get(0).character_id;
				String table = mTblBuyingEpisode;
				String deleteAll = "DELETE FROM " + table + "  WHERE character_id = " + characterId;
				db.execSQL(deleteAll);
				for(BuyingEpisodeObject item : buyingList){
					ContentValues cv = new ContentValues();
					cv.put("character_id", item.character_id);
					cv.put("episode", item.episode);
					cv.put("episode_title", item.episode_title);
					cv.put("episode_name", item.episode_name);
					cv.put("episode_img", item.episode_image);
					cv.put("episode_img_description", item.episode_image_description);
					cv.put("need_ticket_total", item.need_ticket_total );
					cv.put("type_scene", item.type_scene);
					cv.put("is_bought", item.is_bought );
                    cv.put("play_finish",item.is_playfinish);
					cv.put("is_downloaded", item.is_downloaded );
					// result ends as the row id of the last insert, or -1 if that insert failed.
					result = db.insert(table, null, cv);
					DLog.e("insert buying",""+result+" " +item.is_playfinish);
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			
		}	
		return result;
	}

	public void InsertAndUpdatePurchase(PurchaseItem item){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();

				String[] column = {"idPurchase"};
				// Looks the transaction up by id with a bound argument: a match means the stored
				// record is rewritten in place, no match means a new row.
				c = db.query(mTblPurchaseTable, column, "transactionIdPurchase=?", new String[]{item.getTransactionId()}, null, null, null);
				c.moveToFirst();
				if(c.getCount() !=0) {
					ContentValues cv = new ContentValues();
					cv.put("chargeAmount",  item.getChargeAmount());
					cv.put("ticketP", item.getTicketPurchase());
					cv.put("comboP", item.getCompoPurchase());
					cv.put("transactionIdPurchase", item.getTransactionId());
					cv.put("purchaseTokenPurchase", item.getPurchaseToken());
					cv.put("purchaseJSON", item.getPurchaseJSON());
					cv.put("purchaseSignature", item.getSignature());

					// Every column except idPurchase is overwritten with the item's current
					// values, for every row with this transaction id.
					db.update(mTblPurchaseTable, cv, "transactionIdPurchase=?", new String[]{item.getTransactionId()});

				}else{
					ContentValues cv = new ContentValues();
					cv.put("chargeAmount",  item.getChargeAmount());
					cv.put("ticketP", item.getTicketPurchase());
					cv.put("comboP", item.getCompoPurchase());
					cv.put("transactionIdPurchase", item.getTransactionId());
					cv.put("purchaseTokenPurchase", item.getPurchaseToken());
					cv.put("purchaseJSON",item.getPurchaseJSON());
					cv.put("purchaseSignature",item.getSignature());
					db.insert(mTblPurchaseTable, null, cv);

					// Track.payment runs only when a transaction id is saved for the first time,
					// so saving the same purchase again updates the row without reporting it
					// again; it receives the SKU, the charge amount, the currency code "JPY" and
					// 1.
					Track.payment(item.getmSku(),item.getChargeAmount(), "JPY",
							1);
				}

				db.close();
			}catch(Exception e){
				// Here the failure is logged through DLog with the exception message instead of a
				// printed stack trace.
				DLog.e("db",e.getMessage());
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}

		}
	}

	/**
	 * check version of character -1 not exist, 0 not update, 1 update
	 * @param characterId characterId
	 * @param version new version
	 */
	private int checkVersionCharacter(int characterId, String version){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblCharacter;
				// Compares as text: getString returns the stored version's text form, checked
				// against the given string with equals. The returns sit inside try; finally still
				// closes cursor and handle before the value reaches the caller.
				c = db.rawQuery("select version from " + table + " where id = ?", new String[]{characterId + ""});
					if(c.getCount() > 0){
						c.moveToFirst();
						String currentVersion = c.getString(c.getColumnIndex("version"));
						//update if version is changed
						if(!currentVersion.equals(version)){
							return VERSION_CHANGED;
						}else{
							return VERSION_UNCHANGED;
						}
					}else{
						//not exist
						return NOT_EXIST;
					}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
		// Also reached when the query throws, so an error makes insertCharacter take the insert
		// path.
		return NOT_EXIST;
		}
	}

	public boolean checkBuyingEpisodeExistInEpisode(int characterId, int episodeId){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblEpisode;
				// True when the episode table has any row for this character and episode, whatever
				// its type_scene; false when there is none or the query throws.
				c = db.rawQuery("select version from " + table + " where character_id = ?  AND episode = ? ", new String[]{characterId + "", episodeId + ""});
				if(c.getCount() > 0){
					return true;
				}else{
					//not exist
					return false;
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return false;
		}
	}
	
	/**
	 * check version of episode -1 not exist, 0 not update, 1 update
	 * @param characterId characterId
	 * @param episodeId episodeId
	 * @param version new version
	 */
	public int checkVersionEpisode(int characterId, int episodeId, String version){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblEpisode;
				// Matches any type_scene and compares the first matching row's version text with
				// the given one. Example: stored "2", new "2" gives VERSION_UNCHANGED.
				c = db.rawQuery("select version from " + table + " where character_id = ?  AND episode = ? ", new String[]{characterId + "", episodeId + ""});
				if(c.getCount() > 0){
					c.moveToFirst();
					String currentVersion = c.getString(c.getColumnIndex("version"));
					DLog.e("episode version", "current version " + currentVersion + " new version "+ version);
					//update if version is changed
					if(!currentVersion.equals(version)){
						return VERSION_CHANGED;
					}else{
						return VERSION_UNCHANGED;
					}
				}else{
					//not exist
					return NOT_EXIST;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
		// On error this returns VERSION_UNCHANGED, unlike checkVersionCharacter, so a failed check
		// reads to the caller as no update needed.
		return VERSION_UNCHANGED;
		}
	}
	
	/**
	 * check buying episode exist or not
	 * @param characterId
	 * @param episode
	 */
	public int checkBuyingEpisode(int characterId, int episode){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblBuyingEpisode;
				// EXIST when any row has this character and episode, NOT_EXIST otherwise and on
				// error. insertBuyingEpisode and updateEpisodeDownloadState call it before
				// fetching their own handle.
				c = db.rawQuery("select * from " + table + " where character_id = ? AND episode = ?", new String[]{characterId + "",  episode + ""});
				if(c.getCount() > 0){
					return EXIST;
				}else{
					return NOT_EXIST;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return NOT_EXIST;
		}
	}
	
	/**
	 * check episode exist or not
	 * @param characterId
	 * @param episode
	 * @param typeScene
	 */
	private int checkEpisode(int characterId, int episode, int typeScene){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblEpisode;
				// All three key columns must match; the same pair with another type_scene counts
				// as not existing.
				c = db.rawQuery("select * from " + table + " where character_id = ? AND episode = ? AND type_scene = ?", new String[]{characterId + "",  episode + "", typeScene + ""});
				if(c.getCount() > 0){
					return EXIST;
				}else{
					return NOT_EXIST;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return NOT_EXIST;
		}
	}
	
	/**
	 * check history exist or not
	 * @param characterId
	 * @param episode
	 */
	private int checkHistory(int characterId, int episode){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblHistory;
				// Used by insertHistory to keep one history row per character and episode; an
				// error answers NOT_EXIST, which leads to an insert.
				c = db.rawQuery("select * from " + table + " where character_id = ? AND episode = ?", new String[]{characterId + "",  episode + ""});
				if(c.getCount() > 0){
					return EXIST;
				}else{
					return NOT_EXIST;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return NOT_EXIST;
		}
	}
	
	/**
	 * check whether the last history detail of a history has the same order and content type
	 * @param history_id id of history
	 * @param order order of the detail
	 * @param content_type content type of the detail
	 */
	private int checkLastHistoryDetail(int history_id, int order, int content_type){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblHistoryDetails;
				// Rows come newest first, and only that first row is compared, so older details
				// never count as duplicates.
				c = db.rawQuery("select * from " + table + " where history_id = ? ORDER BY history_detail_id DESC", new String[]{history_id + ""});
				if(c.getCount() > 0){
					c.moveToFirst();
					int orderC = c.getInt(c.getColumnIndex("orderOrder"));
					int contentTypeC = c.getInt(c.getColumnIndex("content_type"));
					if((orderC  == order) && (contentTypeC  == content_type)){
						return EXIST;
					}else{
						return NOT_EXIST;
					}
				}else{
					return NOT_EXIST;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return NOT_EXIST;
		}
	}
	
	/**
	 * select all character 
	 */
	public ArrayList<CharacterObject> selectAllCharacter(){
		synchronized (Lock) {
			ArrayList<CharacterObject> listCharacter = new ArrayList<CharacterObject>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblCharacter;
				String sqlStr = "SELECT *  FROM " + table;
				c = db.rawQuery(sqlStr, null);
				// moveToFirst before the count check does nothing harmful on an empty cursor; the
				// loop reads count rows, advancing with moveToNext after each.
				c.moveToFirst();
				if(c.getCount() != 0){
					for(int i = 0; i < c.getCount() ; i++){
						CharacterObject item = new CharacterObject();
						// Column names differ from field names in places: character_name fills
						// first_name and save_avatar fills image_save_avatar, the reverse of
						// insertCharacter's mapping.
						item.character_id = c.getInt(c.getColumnIndex("id"));
						item.image_main = c.getString(c.getColumnIndex("image_main"));
						item.image_detail = c.getString(c.getColumnIndex("image_detail"));
						item.image_save_data = c.getString(c.getColumnIndex("image_save_data"));
						item.image_speaker = c.getString(c.getColumnIndex("image_speaker"));
						item.image_avatar = c.getString(c.getColumnIndex("image_avatar"));
						item.remarks = c.getString(c.getColumnIndex("remarks"));
						item.last_name = c.getString(c.getColumnIndex("last_name"));
						item.first_name = c.getString(c.getColumnIndex("character_name"));
						item.main_character = c.getInt(c.getColumnIndex("main_character"));
						item.age = c.getString(c.getColumnIndex("age"));
						item.belong_character = c.getString(c.getColumnIndex("belong_character"));
						item.image_save_avatar = c.getString(c.getColumnIndex("save_avatar"));
						item.story_name = c.getString(c.getColumnIndex("story_name"));
						item.story_image = c.getString(c.getColumnIndex("story_image"));
						item.number_episode = c.getInt(c.getColumnIndex("number_episode"));
						listCharacter.add(item);
						c.moveToNext();
					}
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			// Empty when the table has no rows or the query throws.
			return listCharacter;
		}		
	}
	
	/**
	 * select character with id
	 * @param characterId character id
	 */
	public CharacterObject selectCharacter(String characterId){
		synchronized (Lock) {
			CharacterObject item = new CharacterObject();
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblCharacter;
				String sqlStr = "SELECT *  FROM " + table + " WHERE id = ?";
				// A new CharacterObject is returned even when no row matches, so callers get
				// default field values rather than null.
				c = db.rawQuery(sqlStr, new String[]{characterId + ""});
				c.moveToFirst();
				if(c.getCount() != 0){
					item.character_id = c.getInt(c.getColumnIndex("id"));
					item.image_main = c.getString(c.getColumnIndex("image_main"));
					item.image_detail = c.getString(c.getColumnIndex("image_detail"));
					item.image_save_data = c.getString(c.getColumnIndex("image_save_data"));
					item.image_speaker = c.getString(c.getColumnIndex("image_speaker"));
					item.image_avatar = c.getString(c.getColumnIndex("image_avatar"));
					item.remarks = c.getString(c.getColumnIndex("remarks"));
					item.last_name = c.getString(c.getColumnIndex("last_name"));
					item.first_name = c.getString(c.getColumnIndex("character_name"));
					item.main_character = c.getInt(c.getColumnIndex("main_character"));
					item.age = c.getString(c.getColumnIndex("age"));
					item.belong_character = c.getString(c.getColumnIndex("belong_character"));
					item.image_save_avatar = c.getString(c.getColumnIndex("save_avatar"));
					item.story_name = c.getString(c.getColumnIndex("story_name"));
					item.story_image = c.getString(c.getColumnIndex("story_image"));
					item.number_episode = c.getInt(c.getColumnIndex("number_episode"));
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return item;
		}
	}
	
	/**
	 * select the first character whose id is not 0
	 */
	public CharacterObject selectFirstCharacter(){
		synchronized (Lock) {
			CharacterObject item = new CharacterObject();
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblCharacter;
				// No ORDER BY: the first row SQLite returns among ids other than 0 is used. With
				// no such row the returned object keeps its default values.
				String sqlStr = "SELECT *  FROM " + table + " WHERE id != 0 LIMIT 1";
				c = db.rawQuery(sqlStr, null);
				c.moveToFirst();
				if(c.getCount() != 0){
					item.character_id = c.getInt(c.getColumnIndex("id"));
					item.image_main = c.getString(c.getColumnIndex("image_main"));
					item.image_detail = c.getString(c.getColumnIndex("image_detail"));
					item.image_save_data = c.getString(c.getColumnIndex("image_save_data"));
					item.image_speaker = c.getString(c.getColumnIndex("image_speaker"));
					item.image_avatar = c.getString(c.getColumnIndex("image_avatar"));
					item.remarks = c.getString(c.getColumnIndex("remarks"));
					item.last_name = c.getString(c.getColumnIndex("last_name"));
					item.first_name = c.getString(c.getColumnIndex("character_name"));
					item.main_character = c.getInt(c.getColumnIndex("main_character"));
					item.age = c.getString(c.getColumnIndex("age"));
					item.belong_character = c.getString(c.getColumnIndex("belong_character"));
					item.image_save_avatar = c.getString(c.getColumnIndex("save_avatar"));
					item.story_name = c.getString(c.getColumnIndex("story_name"));
					item.story_image = c.getString(c.getColumnIndex("story_image"));
					item.number_episode = c.getInt(c.getColumnIndex("number_episode"));
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return item;
		}
	}
	
	
	/**
	 * select buying episode of this character
	 * @param characterId 
	 */
	public ArrayList<BuyingEpisodeObject> selectAllBuyingEpisode(int characterId){
		synchronized (Lock) {
			ArrayList<BuyingEpisodeObject> buyingList = new ArrayList<BuyingEpisodeObject>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblBuyingEpisode;
				// The int id is concatenated into the SQL; rows are read in the table's stored
				// order.
				String sqlStr = "SELECT *  FROM " + table + "  WHERE character_id = " + characterId;
				c = db.rawQuery(sqlStr, null);
				c.moveToFirst();
				if(c.getCount() != 0){
					for(int i = 0; i < c.getCount() ; i++){
						BuyingEpisodeObject item = new BuyingEpisodeObject();
						item.character_id = c.getInt(c.getColumnIndex("character_id"));
						item.episode = c.getInt(c.getColumnIndex("episode"));
						item.episode_title = c.getString(c.getColumnIndex("episode_title"));
						item.episode_name = c.getString(c.getColumnIndex("episode_name"));
						item.episode_image = c.getString(c.getColumnIndex("episode_img"));
						item.episode_image_description = c.getString(c.getColumnIndex("episode_img_description"));
						item.need_ticket_total = c.getInt(c.getColumnIndex("need_ticket_total"));
						item.type_scene = c.getInt(c.getColumnIndex("type_scene"));
                        item.is_playfinish = c.getInt(c.getColumnIndex("play_finish"));
						// Stored 1 or 0 becomes true or false; play_finish is kept as an int.
						item.is_bought = c.getInt(c.getColumnIndex("is_bought")) == 1;
						item.is_downloaded = c.getInt(c.getColumnIndex("is_downloaded")) == 1;
						buyingList.add(item);
						c.moveToNext();
					}
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return buyingList;
		}		
	}
	
	/**
	 * select one buying episode of this character
	 * @param characterId 
	 * @param episode
	 */
	public BuyingEpisodeObject selectBuyingEpisode(String characterId, String episode){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblBuyingEpisode;
				String sqlStr = "SELECT *  FROM " + table + "  WHERE character_id = ? AND episode = ?";
				// Returns null when no row matches or the query throws, unlike selectCharacter,
				// which returns an empty object.
				c = db.rawQuery(sqlStr, new String[]{characterId + "", episode + ""});
				c.moveToFirst();
				if(c.getCount() != 0){
					BuyingEpisodeObject object = new  BuyingEpisodeObject();
					object.character_id = c.getInt(c.getColumnIndex("character_id"));
					object.episode = c.getInt(c.getColumnIndex("episode"));
					object.episode_title = c.getString(c.getColumnIndex("episode_title"));
					object.episode_name = c.getString(c.getColumnIndex("episode_name"));
					object.episode_image = c.getString(c.getColumnIndex("episode_img"));
					object.episode_image_description = c.getString(c.getColumnIndex("episode_img_description"));
					object.need_ticket_total = c.getInt(c.getColumnIndex("need_ticket_total"));
					object.type_scene = c.getInt(c.getColumnIndex("type_scene"));
					object.is_bought = c.getInt(c.getColumnIndex("is_bought"))==1;
                    object.is_playfinish = c.getInt(c.getColumnIndex("play_finish"));
					object.is_downloaded = c.getInt(c.getColumnIndex("is_downloaded"))==1;
				
					// Returning inside try still runs finally, which closes cursor and handle.
					return object;
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return null;
		}		
	}
	
	/*
	 * select scenes with character and episode
	 * @param characterIdParent character parent
	 * @param episodeId episode id
	 */
	public ArrayList<SceneObject> selectScene(String characterIdParent, String episodeId){
		synchronized (Lock) {
			ArrayList<SceneObject> sceneList = new ArrayList<SceneObject>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblScene;
				// Scenes are selected by character_id_parent, the column deleteScene also uses;
				// ORDER BY orderOrder gives them in play order.
				String sqlStr = "SELECT *  FROM " + table + "  WHERE character_id_parent = ?" +
						"  AND  episode = ? ORDER BY orderOrder";
				c = db.rawQuery(sqlStr, new String[]{characterIdParent + "", episodeId + ""});
				c.moveToFirst();
				if(c.getCount() != 0){
					for(int i = 0; i < c.getCount() ; i++){
						SceneObject item = new SceneObject();
						item.character_id_parent = c.getInt(c.getColumnIndex("character_id_parent"));
						item.character_id = c.getInt(c.getColumnIndex("character_id"));
						item.episode = c.getInt(c.getColumnIndex("episode"));
						item.answer_a = c.getString(c.getColumnIndex("answer_a"));
						item.answer_a_re = c.getString(c.getColumnIndex("answer_a_re"));
						item.answer_b = c.getString(c.getColumnIndex("answer_b"));
						item.answer_b_re = c.getString(c.getColumnIndex("answer_b_re"));
						item.answer_c = c.getString(c.getColumnIndex("answer_c"));
						item.answer_c_re = c.getString(c.getColumnIndex("answer_c_re"));
						item.bgm = c.getString(c.getColumnIndex("bgm"));
						item.bgm_repeat_type = c.getInt(c.getColumnIndex("repeat_type"));
						item.effect = c.getInt(c.getColumnIndex("effect"));
						item.is_read = c.getInt(c.getColumnIndex("is_read"))==1;
						item.movie_path = c.getString(c.getColumnIndex("bg_img"));
						item.movie_loop = c.getString(c.getColumnIndex("bg_loop"));
						item.need_ticket = c.getInt(c.getColumnIndex("need_ticket"));
						item.order = c.getInt(c.getColumnIndex("orderOrder"));
						item.point_a = c.getInt(c.getColumnIndex("point_a"));
						item.point_b = c.getInt(c.getColumnIndex("point_b"));
						item.point_c = c.getInt(c.getColumnIndex("point_c"));
						item.quote = c.getInt(c.getColumnIndex("quote"));
						item.scene_id = c.getInt(c.getColumnIndex("scene_id"));
						item.speaker_avatar = c.getString(c.getColumnIndex("speaker_image"));
						item.speaker_name = c.getString(c.getColumnIndex("speaker_name"));
						item.speech_content = c.getString(c.getColumnIndex("speech_content"));
						item.type_character_name = c.getInt(c.getColumnIndex("type_character_name"));
						item.vibration_second = c.getString(c.getColumnIndex("vibration_second"));
						item.vibration_interval = c.getString(c.getColumnIndex("vibration_interval"));
						item.vibration_repeat = c.getString(c.getColumnIndex("vibration_repeat"));
						item.vibration_activate = c.getString(c.getColumnIndex("vibration_activate"));
						item.sound_effect = c.getString(c.getColumnIndex("sound_effect"));
                        item.sound_effect_activate = c.getLong(c.getColumnIndex("sound_effect_activate"));
						item.next_scene = c.getLong(c.getColumnIndex("next_scene"));
						item.next_scene_a = c.getLong(c.getColumnIndex("next_scene_a"));
						item.next_scene_b = c.getLong(c.getColumnIndex("next_scene_b"));
						item.next_scene_c = c.getLong(c.getColumnIndex("next_scene_c"));

						sceneList.add(item);
						c.moveToNext();
					}
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return sceneList;
		}	
	}
	
	/**
	 * get current order of episode scene
	 * @param characterId characterId
	 * @param episodeId episodeId
	 */
	public int getSceneOrder(String characterId, String episodeId){
		synchronized (Lock) {
			int order = 0;
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblEpisode;
				// Reads the reading position from the episode table, not the scene table. Matches
				// character and episode only, so with several type_scene rows the first one
				// returned is used; 0 when there is no row or on error.
				String sqlStr = "SELECT  orderOrder FROM " + table + "  WHERE character_id = ?" +
						"  AND  episode = ?";
				c = db.rawQuery(sqlStr, new String[]{characterId + "", episodeId + ""});
				c.moveToFirst();
				if(c.getCount() != 0){
					c.getColumnIndex("orderOrder");
					order = c.getInt(c.getColumnIndex("orderOrder"));
				}
				db.close();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return order;
		}	
	}
	
	/**
	 * get order of scene
	 * @param sceneId sceneId
	 */
	public int getSceneOrder(long sceneId){
		synchronized (Lock) {
			// Starts at -1, so a missing scene is told apart from a scene whose order is 0.
			int order = -1;
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblScene;
				String sqlStr = "SELECT *  FROM " + table + "  WHERE scene_id = " + sceneId;
				c = db.rawQuery(sqlStr, null);
				c.moveToFirst();
				if(c.getCount() != 0){
					order = c.getInt(c.getColumnIndex("orderOrder"));
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return order;
		}	
	}
	
	/**
	 * get last episode of character
	 * @param characterId characterId
	 */
	public SaveObject getLastEpisode(String characterId){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			SaveObject episode = new SaveObject();
			try{
				db = this.getReadableDatabase();
				String table = mTblEpisode;
				// Rows with save_date 0 are skipped. The remaining rows are sorted numerically
				// thanks to the column's NUMERIC affinity: save_date 500 comes before 90, although
				// as text "90" would sort first.
				String sqlStr = "SELECT  *  FROM " + table + "  WHERE character_id = ?" +
						" AND save_date != 0";
				sqlStr = sqlStr + " Order by save_date DESC LIMIT 1";
				c = db.rawQuery(sqlStr, new String[]{characterId + ""});
				c.moveToFirst();
				if(c.getCount() != 0){
					episode.character_id = c.getInt(c.getColumnIndex("character_id"));
					episode.episode = c.getInt(c.getColumnIndex("episode"));
					episode.cover_img = c.getString(c.getColumnIndex("cover_image"));
					episode.type_scene = c.getInt(c.getColumnIndex("type_scene"));
					episode.episode_title = c.getString(c.getColumnIndex("episode_title"));
					episode.episode_name = c.getString(c.getColumnIndex("episode_name"));
					episode.set_save_date(c.getLong(c.getColumnIndex("save_date")));
					episode.last_read_scene = c.getInt(c.getColumnIndex("orderOrder"));
					// isSaveExist is true whenever a row was found; isNotSaveDate is true when
					// save_date_millis() is not positive, such as a stored -1.
					episode.isSaveExist = true;
					if(episode.save_date_millis() > 0){
						episode.isNotSaveDate = false;
					}else{
						episode.isNotSaveDate = true;
					}

				}else{
					episode.isSaveExist = false;
					// With no saved row, the id is parsed from the string; a non-numeric id
					// throws, which the catch block prints, and the object is returned with its
					// defaults.
					episode.character_id = Integer.parseInt(characterId);
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return episode;
		}	
	}
	
	
	/**
	 * check if this episode is downloaded
	 * @param characterId
	 * @param episodeId
	 */
	public boolean isEpisodeDownloaded(String characterId, String episodeId){
		synchronized (Lock) {
			boolean isDownloaded = false;
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblBuyingEpisode;
				// False when there is no row for this pair, when is_downloaded is anything but 1,
				// or when the query throws.
				String sqlStr = "SELECT  is_downloaded FROM " + table + "  WHERE character_id = ?" +
						"  AND  episode = ?";
				c = db.rawQuery(sqlStr, new String[]{characterId + "", episodeId + ""});
				c.moveToFirst();
				if(c.getCount() != 0){
					 if(c.getInt(c.getColumnIndex("is_downloaded")) == 1){
						 isDownloaded = true;
					 }else{
						 isDownloaded = false;
					 }
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return isDownloaded;
		}	
	}
	
	
	/**
	 * check if this episode is bought
	 * @param characterId
	 * @param episodeId
	 */
	public boolean isEpisodeBought(String characterId, String episodeId){
		synchronized (Lock) {
			boolean isBought = false;
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblBuyingEpisode;
				// Same pattern for is_bought: true only when a row exists and its is_bought is 1.
				String sqlStr = "SELECT  is_bought FROM " + table + "  WHERE character_id = ?" +
						"  AND  episode = ?";
				c = db.rawQuery(sqlStr, new String[]{characterId + "", episodeId + ""});
				c.moveToFirst();
				if(c.getCount() != 0){
					 if(c.getInt(c.getColumnIndex("is_bought")) == 1){
						 isBought = true;
					 }else{
						 isBought = false;
					 }
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return isBought;
		}	
	}
	
	/** 
	 * get history id
	 * @param character_id id of character
	 * @param episode id of episode
	 */
	public int getHistoryId(String character_id, String episode){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
	        try {
	            db = this.getReadableDatabase();
	            String table = mTblHistory;
	            // Returns the history_id of the row for this pair, or -1 when there is none or the
	            // query throws.
	            c = db.rawQuery("select * from " + table + " where character_id = ? AND episode = ?", new String[]{character_id + "",  episode + ""});
	            if (c.getCount() > 0) {
	            	c.moveToFirst();
	            	int index = c.getColumnIndex("history_id");
	            	return c.getInt(index);
	            }
	            db.close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
	        return -1;
		}
    }
		
	/*
	 * get history detail of one episode
	 * @param character_id id of character
	 * @param episodeId id of episode
	 */
	public ArrayList<HistoryDetailObject> getHistoryDetail(String character_id, String episodeId){
		synchronized (Lock) {
			// getHistoryId takes the same Lock again, which Java allows, and closes its own handle
			// before this method fetches one.
			int historyId = getHistoryId(character_id, episodeId);
			ArrayList<HistoryDetailObject> historyList = new ArrayList<HistoryDetailObject>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblHistoryDetails;
				// A missing history gives -1, which matches no AUTOINCREMENT id, so the list is
				// empty; details come newest first.
				String sqlStr = "SELECT *  FROM " + table + "  WHERE history_id = " +
						historyId + " ORDER BY history_detail_id DESC";
				c = db.rawQuery(sqlStr, null);
				c.moveToFirst();
				if(c.getCount() != 0){
					for(int i = 0; i < c.getCount() ; i++){
						HistoryDetailObject item = new HistoryDetailObject();
						item.character_name = c.getString(c.getColumnIndex("character_name"));
						item.content = c.getString(c.getColumnIndex("content"));
						item.content_type = c.getInt(c.getColumnIndex("content_type"));
						item.history_detail_id = c.getInt(c.getColumnIndex("history_detail_id"));
						item.history_id = c.getInt(c.getColumnIndex("history_id"));
						item.order = c.getInt(c.getColumnIndex("orderOrder"));
						historyList.add(item);
						c.moveToNext();
					}
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return historyList;
		}	
	}

	/**
	 * save scene order
	 * @param characterId characterId
	 * @param episodeId episodeId
	 * @param currentOrder scene order to save
	 */
	public long saveSceneOrder(String characterId, String episodeId, String currentOrder){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			// The current time in milliseconds becomes save_date, which getLastEpisode sorts on.
			Calendar cal = Calendar.getInstance();
			try{
				db = this.getReadableDatabase();
				String table = mTblEpisode;
				ContentValues cv = new ContentValues();
				cv.put("orderOrder", currentOrder);
				cv.put("save_date", "" + cal.getTimeInMillis());
				// Matches every type_scene row of this character and episode. result is the number
				// of rows changed, 0 when no episode row exists yet.
				String whereSql = "character_id = ?  AND episode = ?";
				
				result = db.update(table, cv, whereSql, new String[]{characterId + "", episodeId + ""});
				DLog.e("DB", "update scene order : " + currentOrder);
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}
			return result;
		}
	}
	
	/**
	 * update downloaded status of episode
	 * @param characterId characterId
	 * @param episodeId episodeId
	 */
	public long updateEpisodeDownloadState(String characterId, String episodeId){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			Cursor c = null;
			long result = EXIST;
			try{
				// parseInt throws on non-numeric ids; the catch block prints it and EXIST is
				// returned without a write.
				int buyingEpisodeState = checkBuyingEpisode(Integer.parseInt(characterId), Integer.parseInt(episodeId));
				db = this.getReadableDatabase();
				String table = mTblBuyingEpisode;
				ContentValues cv = new ContentValues();
				if(buyingEpisodeState == NOT_EXIST){
					
					// Only the key and is_downloaded are set; the other columns stay NULL until
					// insertBuyingEpisode updates the row or insertBuyingEpisodeList replaces it.
					cv.put("character_id", Integer.parseInt(characterId));
					cv.put("episode", Integer.parseInt(episodeId));
					cv.put("is_downloaded", true);
					result = db.insert(table, null, cv);
					DLog.e("buyingepisode table", "insert " + result + " _char " + characterId + "_epis" + episodeId);
				}else{
					// Sets is_downloaded to 1 for this pair and leaves every other column as
					// stored.
					cv.put("is_downloaded", true);
					String whereSql = "character_id = " + characterId + "  AND episode = " + episodeId;
					c = db.rawQuery("select * from " + table, null);

					result = db.update(table, cv, whereSql, null);
					DLog.e("DB", "update download episode : " + result);
				}
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}	
			return result;		
		}
	}
	
	/**
	 * update episode title of all episode
	 * @param buyingList all episode data
	 */
	public long updateEpisodeTitle(ArrayList<BuyingEpisodeObject> buyingList){
		long result = EXIST;
		if(buyingList.size() == 0){
			return result;
		}

		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = this.getWritableDatabase();
			// Every item is matched against the first item's character id. Items with an empty
			// title are skipped; name and title are written together to every episode row with
			// that episode number, whatever its type_scene.
			int mCharacterId = buyingList.get(0).character_id;
			String mTable = mTblEpisode;
		
			for(BuyingEpisodeObject item : buyingList){
				ContentValues cv = new ContentValues();
				if(!item.episode_title.equals("")){
					cv.put("episode_title", item.episode_title);
					cv.put("episode_name", item.episode_name);
					DLog.e("content value", "episode_title "+item.episode_title);
					DLog.e("content value", "episode_name "+item.episode_name);
					result = db.update(mTable, cv, "episode=? AND character_id=?", new String[]{item.episode + "",mCharacterId + ""});
					DLog.e("update result", result + "");
				}
			}

			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(db!=null){
				db.close();
			}
			if(c!=null){
				c.close();
			}
		}
			
		// The count from the last update that ran, or EXIST when no item had a title.
		return result;
	}

	/**
	 * update episode name, episode_title of all episode
	 * @param mArrayCharacter all characters with their episode data
	 */
	public long updateAllEpisodeNameAndTitle(ListCharacterAllEpisodeObject mArrayCharacter){
		SQLiteDatabase db = null;
		Cursor c = null;
		long result = EXIST;
		// With an empty character list no database is opened and EXIST is returned.
		if(mArrayCharacter.mListCharacter.size() > 0){
			try{
				db = this.getWritableDatabase();
				//for episode table
				String mTable1 = mTblEpisode;
				//for buying episode table
				String mTable2 = mTblBuyingEpisode;

				// For each episode of each character, the same change goes to both episode and
				// buyingepisode: both fields when both are non-empty, only the non-empty one
				// otherwise, nothing when both are empty. Example: name "A" and title "" update
				// only episode_name in both tables.
				for(int i = 0; i < mArrayCharacter.mListCharacter.size(); i++){
					for(int j = 0; j < mArrayCharacter.mListCharacter.get(i).mListAllEpisode.size(); j++){
						String name = mArrayCharacter.mListCharacter.get(i).mListAllEpisode.get(j).episode_name;
						DLog.e("update result", name + "");
						String title = "";
						String characterId = mArrayCharacter.mListCharacter.get(i).id;
						DLog.e("update result",title + "");
						String episodeId = mArrayCharacter.mListCharacter.get(i).mListAllEpisode.get(j).id;
						title = mArrayCharacter.mListCharacter.get(i).mListAllEpisode.get(j).episode_title;

						ContentValues cvEpisode = new ContentValues();
						ContentValues cvBuyingEpisode = new ContentValues();
						if(!name.equals("")){
							if(!title.equals("")){
								cvEpisode.put("episode_name", name);
								cvEpisode.put("episode_title", title);
								result = db.update(mTable1, cvEpisode, "episode=? AND character_id=?", new String[]{episodeId + "",characterId + ""});
								DLog.e("update result", result + "");


								cvBuyingEpisode.put("episode_name", name);
								cvBuyingEpisode.put("episode_title", title);
								result = db.update(mTable2, cvBuyingEpisode, "episode=? AND character_id=?", new String[]{episodeId + "",characterId + ""});
								DLog.e("update result", result + "");
							}else{
								cvEpisode.put("episode_name", name);
								result = db.update(mTable1, cvEpisode, "episode=? AND character_id=?", new String[]{episodeId + "",characterId + ""});
								DLog.e("update result", result + "");


								cvBuyingEpisode.put("episode_name", name);
								result = db.update(mTable2, cvBuyingEpisode, "episode=? AND character_id=?", new String[]{episodeId + "",characterId + ""});
								DLog.e("update result", result + "");
							}
						}else{
							if(!title.equals("")){
								cvEpisode.put("episode_title", title);
								result = db.update(mTable1, cvEpisode, "episode=? AND character_id=?", new String[]{episodeId + "",characterId + ""});
								DLog.e("update result", result + "");


								cvBuyingEpisode.put("episode_title", title);
								result = db.update(mTable2, cvBuyingEpisode, "episode=? AND character_id=?", new String[]{episodeId + "",characterId + ""});
								DLog.e("update result", result + "");
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
				if(c!=null){
					c.close();
				}
			}

		}
		// The row count of the last update that ran, or EXIST when nothing was updated.
		return result;
	}
	
	/**
	 * delete all scenes of one episode
	 * @param episodeId id of episode
	 * @param characterId id of character
	 */
	public void deleteScene(int episodeId, int characterId){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblScene;
				// Parameters arrive as (episodeId, characterId); the id matches
				// character_id_parent, the same column selectScene filters on, so every scene of
				// that episode is removed.
				String sqlDetete = "DELETE FROM " + table + " WHERE episode = " + episodeId + " AND character_id_parent = " + characterId;
				db.execSQL(sqlDetete);
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
			}
		}	
	}

	/**
	 * delete character with id
	 * @param characterId id of character
	 */
	public void deleteCharacter(int characterId){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try{
				db = this.getReadableDatabase();
				String table = mTblCharacter;
				// Removes every row with this id; the character's episodes, scenes and history
				// rows are left in their tables.
				String sqlDetete = "DELETE FROM " + table + " WHERE id = " + characterId;
				db.execSQL(sqlDetete);
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
			}
		}
	}

	public  ArrayList<PurchaseItem> getAllPurchaseItem(){
		synchronized (Lock) {
			ArrayList<PurchaseItem> listPurchase = new ArrayList<>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = this.getReadableDatabase();

				// idPurchase is not selected, so the returned items carry no row id; records are
				// identified by transaction id.
				String[] column = {"chargeAmount", "ticketP", "comboP", "transactionIdPurchase", "purchaseTokenPurchase",
						"purchaseJSON", "purchaseSignature"};
				c = db.query(mTblPurchaseTable, column, null, null, null, null, null);
				c.moveToFirst();
				if (c.getCount() != 0) {
					for (int i = 0; i < c.getCount(); i++) {
						PurchaseItem item = new PurchaseItem();
						item.setChargeAmount(c.getInt(c.getColumnIndex("chargeAmount")));
						item.setTicketPurchase(c.getInt(c.getColumnIndex("ticketP")));
						item.setCompoPurchase(c.getInt(c.getColumnIndex("comboP")));
						item.setTransactionId(c.getString(c.getColumnIndex("transactionIdPurchase")));
						item.setPurchaseToken(c.getString(c.getColumnIndex("purchaseTokenPurchase")));
						item.setPurchaseJSON(c.getString(c.getColumnIndex("purchaseJSON")));
						item.setSignature(c.getString(c.getColumnIndex("purchaseSignature")));
						listPurchase.add(item);
						c.moveToNext();
					}
				}
				db.close();
			} catch (SQLiteException sqlE) {
				sqlE.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
				if (c != null) {
					c.close();
				}
			}
			return listPurchase;
		}
	}


	public void DeleteRecordPurchase(String transactionId){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try{
				db = this.getWritableDatabase();
				// Deletes every row with this transaction id, bound as an argument.
				db.delete(mTblPurchaseTable, "transactionIdPurchase=?", new String[]{transactionId});
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
			}
		}
	}

	/**
	 * delete all history details of one episode
	 * @param episode id of episode
	 * @param character id of character
	 */
	public void DeleteHistoryDetail(String episode, String character){
		synchronized (Lock) {
			SQLiteDatabase db = null;
			try{
				// Parameters come as (episode, character) and go to getHistoryId in (character,
				// episode) order. With no history the id is -1 and nothing is deleted; the history
				// row itself is kept, so insertHistory still finds it.
				int historyId = getHistoryId(character, episode);
				db = this.getWritableDatabase();
				db.delete(mTblHistoryDetails, "history_id=?", new String[]{historyId + ""});
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db!=null){
					db.close();
				}
			}
		}
	}
}
