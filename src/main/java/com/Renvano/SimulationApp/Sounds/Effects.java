/*
 * Singleton that plays short effect sounds through one SoundPool, reading the playback volume from
 * shared preferences on every play. init must run before soundTouch, because it builds both the
 * preferences handle and the pool; soundTouch calls init itself whenever a play attempt throws.
 */
package com.Renvano.SimulationApp.Sounds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ixbevia.flower.R;

import java.util.HashMap;

/**
 * Class Effects dùng để phát âm thanh hiệu ứng của ứng dụng
 *
 */
public class Effects {
    private HashMap<Integer, Integer> soundPoolMap;
    private static final Effects INSTANCE = new Effects();
    public static final int SOUND_TOUCH = 1;
    public static final int SOUND_BACK_POPUP = 2;
    private SoundPool soundPool;
    private int SOUND_GACHA_RESULT = 3;
    private int SOUND_BONUS = 4;
    private SharedPreferences settings;
    private int priority = 1;
    private int no_loop = 0;
    private float normal_playback_rate = 1f;
    private float volumeOp = 1.0f ;	

    public static Effects getInstance() {
        return INSTANCE;
    }

    private Effects() {

    }

    @SuppressLint("UseSparseArrays")
    public void init(Context c) {
    // The preferences file is named by a string resource, and its "Volume" float is what
    // soundTouch reads.
    settings = c.getSharedPreferences(c.getResources().getString(R.string.tag_setting), Context.MODE_PRIVATE);
        // create soundPool with at most 4 simultaneous streams
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        // soundPoolMap maps the public SOUND_ constants to the ids that load returns for each raw
        // resource.
        soundPoolMap.put(SOUND_TOUCH, soundPool.load(c, R.raw.touchbtn, 1));
        soundPoolMap.put(SOUND_BACK_POPUP, soundPool.load(c, R.raw.soundbackpopup, 2));
    }

    public void soundTouch(int sound, Context c) {
    try {
    	// Volume is read again on each call, so a changed setting applies to the next sound; 1.0,
    	// full volume, is used when it was never saved.
    	volumeOp = settings.getFloat("Volume", 1.0f);
	    // The sound argument goes directly to play as a SoundPool sound id.
	    int sound_play = soundPool.play(sound, volumeOp, volumeOp, priority, no_loop, normal_playback_rate);
	    soundPool.setVolume(sound_play, volumeOp, volumeOp);
    } catch (Exception e) {
    	// Any exception, such as settings or soundPool still being null because init never ran,
    	// triggers init with the given context, and then the same call runs again.
    	init(c);
    	soundTouch(sound, c);    
    	}
    }

    public void playSound(int soundID, int loop) {
    }
}
