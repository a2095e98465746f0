/*
 * Sets the three configuration bars and reopens the settings screen to see that they were stored.
 * It then plays an episode to check that the text speed, window opacity and click volume take
 * effect. The click volume is read from the SoundPool inside the Effects singleton through
 * reflection.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import android.media.SoundPool;

import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Views.SettingSeekBar;
import com.ixbevia.flower.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void barsAreStoredAndThePlayScreenTypesDrawsAndClicksWithThem() throws Exception {
		AppHost host = new AppHost();
		host.registerPastFirstStart("Hanako");
		host.tap("btn_menu_config");
		// The bars are set to 50, 20 and 30, and each is checked after leaving and reopening the
		// screen.
		host.slide("sb_text_speed", 50);
		host.slide("sb_opacity", 20);
		host.slide("sb_sound", 30);
		host.back();
		host.tap("btn_menu_config");
		assertEquals(50, ((SettingSeekBar) host.view("sb_text_speed")).getProgress());
		assertEquals(20, ((SettingSeekBar) host.view("sb_opacity")).getProgress());
		assertEquals(30, ((SettingSeekBar) host.view("sb_sound")).getProgress());
		host.back();

		// The route to the play screen: the character list, its detail page, the first episode and
		// two confirming dialogs.
		host.tap("btn_menu_character");
		host.focus();
		// Five seconds of pumping lets the character screen finish before its detail link is
		// tapped.
		host.pumpFor(5000);
		host.tap("lnl_go_character_detail");
		host.tapRow("lsv_episode", 0);
		host.tap("btn_popup_ok");
		host.tap("btn_popup_ok");
		host.await(PlayActivity.class);
		host.focus();
		// After 300 ms a subtitle at the default speed would show only a few characters.
		host.pumpFor(300);

		// At the fastest speed the whole first line is shown at once (the default types 87 ms a character).
		assertTrue(host.text("txt_play_subtitle").length() > 10);
		// 20 % is alpha (int) (2.55 * 20) = 51, which the window's opaque color reports as 255 * 51 >> 8.
		assertEquals(255 * 51 >> 8, host.view("rlt_opacity").getBackground().getAlpha());
		// Each tap on the video area plays the touch sound, and the last playback's volume is
		// checked.
		host.tap("view_video_click");
		host.tap("view_video_click");
		// soundPool is private in Effects, so reflection reads it from the instance getInstance
		// returns.
		Field pool = Effects.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		List<ShadowSoundPool.Playback> clicks = shadowOf((SoundPool) pool.get(Effects.getInstance())).getResourcePlaybacks(R.raw.touchbtn);
		// A bar at 30 plays clicks at volume 0.3.
		assertEquals(0.3f, clicks.get(clicks.size() - 1).leftVolume, 0.001f);
	}
}
