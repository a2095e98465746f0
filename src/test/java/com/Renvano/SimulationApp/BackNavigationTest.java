/*
 * Two Robolectric tests drive the app through AppHost to check the Back key. The first climbs from
 * Top through the character screen and the correlation diagram to the hidden diagram, then walks
 * back down the stack and checks that the diagram screen it returns to still holds its character
 * extra. The second starts a story screen with nothing beneath it, presses Back, confirms the exit
 * dialog, and checks that no screen is left and the application's music player has been released.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.media.MediaPlayer;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.ixbevia.flower.CorrelationDiagramActivity;
import com.ixbevia.flower.HiddenCorrelationDiagramActivity;
import com.ixbevia.flower.R;

@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {

	@Test
	public void backReturnsToThePreviousScreenWithItsExtras() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		host.api("set_play_finish_episode", "character_id", "24", "episode", "1");
		host.tap("btn_menu_character");
		// If the character screen does not yet have window focus, it gets it now, as it would once
		// shown on a device, before its button is tapped.
		host.focus();
		host.tap("btn_go_to_correlation_diagram");
		host.tap("btn_hidden_correlation");
		assertTrue(host.foreground() instanceof HiddenCorrelationDiagramActivity);

		host.tap("btn_back_correlation");
		// The hidden diagram has finished, and the diagram screen under it is back in front; it
		// must still carry characterid 24, because the -1 default would fail the check.
		assertEquals(24, ((CorrelationDiagramActivity) host.foreground()).getIntent().getIntExtra("characterid", -1));
		host.back();
		assertTrue(host.foreground() instanceof CharacterActivity);
		host.back();
		assertTrue(host.foreground() instanceof TopActivity);
	}

	@Test
	public void backWithNoPreviousScreenAsksToExitAndYesClosesEveryScreenAndTheMusic() throws Exception {
		AppHost host = new AppHost();
		// An empty Intent and a fresh host leave HistoryActivity alone in AppHost's stack, so Back
		// has no earlier screen to return to.
		HistoryActivity story = host.launch(HistoryActivity.class, new Intent());

		host.back();
		assertEquals(story.getString(R.string.popup_txt_confirm_exit), host.text("txt_popup_detail"));
		host.tap("btn_popup_ok");

		// A null foreground means AppHost's stack is empty: followScreens removed each finishing
		// screen.
		assertNull(host.foreground());
		// The static player is read by reflection; the shadow's END state is the one reached after
		// release().
		MediaPlayer music = ReflectionHelpers.getStaticField(SimulationApplication.class, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.END, org.robolectric.Shadows.shadowOf(music).getState());
	}
}
