/*
 * Covers the Story screen (HistoryActivity), which lists the prolog's save and each character's
 * save in a carousel and a ListView. row finds a visible row by its text. askToPlayThePrologSave
 * brings a new player who has started the prolog to the dialog that asks how to play its save.
 * Playing with the long OK button downloads the save first and opens PlayActivity from the start.
 * The cancel button plays without a download, after one more version check, which the last test
 * makes fail once and then retries.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevia.flower.R;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	/** The row of the Story list showing that text, among the rows on screen. */
	private static View row(AppHost host, String text) {
		// Only the rows laid out on screen are searched; a row scrolled out of view is not found.
		ListView list = (ListView) host.view("lsv_history");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.txt_content)).getText().toString().contains(text)) {
				return row;
			}
		}
		// A missing row fails the test with its text in the message.
		throw new AssertionError("no row " + text);
	}

	/** A new player who read into the prolog, on the Story screen, asked how to play the prolog's save. */
	private static AppHost askToPlayThePrologSave() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		// Closing the welcome dialog starts the prolog, so a prolog save exists before the Story
		// screen opens.
		host.tap("btn_popup_ok_only");
		host.await(PlayActivity.class);
		// The Story screen is launched directly instead of being reached through Top's menu.
		host.launch(HistoryActivity.class, new Intent());
		host.focus();
		row(host, "Story of Prologue").findViewById(R.id.img_episode_avatar).performClick();
		host.pump();
		return host;
	}

	@Test
	public void storyListsThePrologAndEachCharactersSaveAndPlaysTheChosenSaveFromTheBeginning() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		// What this account's earlier install sent: a prolog save and one of Sora's; Ren has none.
		host.api("process_save_data_play", "save_list[0][character_id]", "0", "save_list[0][episode]", "1",
				"save_list[0][type_scene]", "0", "save_list[0][order]", "3", "save_list[0][save_date]", "2024-05-03 10:00:00",
				"save_list[1][character_id]", "25", "save_list[1][episode]", "1", "save_list[1][type_scene]", "1",
				"save_list[1][order]", "2", "save_list[1][save_date]", "2024-05-02 10:00:00");
		// Starting again from Start loads these saves from the server before Top opens.
		host.launch(StartActivity.class, new Intent());
		host.tap("btn_start_new");
		host.await(TopActivity.class);

		host.tap("btn_menu_story");
		host.focus();

		assertTrue(AppHost.server().calls().contains("get_all_episode"));
		ListView list = (ListView) host.view("lsv_history");
		// Child 2 is the row in the middle, which is the prolog's.
		View centre = list.getChildAt(2);
		assertEquals("Prologue 1", ((TextView) centre.findViewById(R.id.txt_episode_name)).getText().toString());
		assertEquals("Episode 1", ((TextView) row(host, "Story of Minase Sora").findViewById(R.id.txt_episode_name)).getText().toString());
		// view_disable covers the row of a character that has no save.
		assertEquals(View.VISIBLE, row(host, "Story of Ren's Story").findViewById(R.id.view_disable).getVisibility());
		// The carousel selects its first entry.
		assertEquals(0, ((fr.rolandl.carousel.Carousel) host.view("crl_characters")).getSelectedItemPosition());

		row(host, "Story of Prologue").findViewById(R.id.img_episode_avatar).performClick();
		host.pump();
		assertEquals(host.foreground().getString(R.string.save_play_message_isbought), host.text("txt_popup_detail"));
		// The long OK button plays the save through DownloadActivity, opening PlayActivity with
		// character 0, episode 1 and the characterdetail parent.
		host.tap("btn_popup_ok_long");

		PlayActivity play = host.await(PlayActivity.class);
		assertTrue(host.describe().contains("opened DownloadActivity"));
		assertEquals("0", play.getIntent().getStringExtra("characterid"));
		assertEquals("1", play.getIntent().getStringExtra("episode"));
		assertEquals("characterdetail", play.getIntent().getStringExtra("parentactivity"));
	}

	@Test
	public void slotWithNoSaveDoesNothing() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		host.tap("btn_menu_story");
		host.focus();
		// The screen is described once before the click, so the description after it shows only
		// what the click changed.
		host.describe();

		// A click on the cover of a slot with no save must leave HistoryActivity in front with no
		// dialog.
		row(host, "Story of Prologue").findViewById(R.id.view_disable).performClick();
		host.pump();

		String shown = host.describe();
		assertTrue(shown, shown.startsWith("activity HistoryActivity"));
		assertTrue(shown, !shown.contains("rlt_popup_root"));
	}

	@Test
	public void downloadedSaveContinuesAfterItsVersionIsChecked() throws Exception {
		AppHost host = askToPlayThePrologSave();
		host.describe();
		// Counts the version checks so far, so exactly one more can be expected.
		int versionChecks = java.util.Collections.frequency(AppHost.server().calls(), "get_version_episode");
		// The cancel button plays without opening DownloadActivity and without a parentactivity
		// extra.
		host.tap("btn_popup_cancel_long");

		PlayActivity play = host.await(PlayActivity.class);
		assertTrue(!host.describe().contains("DownloadActivity"));
		assertEquals(versionChecks + 1, java.util.Collections.frequency(AppHost.server().calls(), "get_version_episode"));
		assertEquals("0", play.getIntent().getStringExtra("characterid"));
		assertEquals(null, play.getIntent().getStringExtra("parentactivity"));
	}

	@Test
	public void versionCheckWithoutNetworkShowsTheRetryDialogAndRetryPlays() throws Exception {
		AppHost host = askToPlayThePrologSave();
		// The network is off only during the tap, so the failed version check shows the retry
		// dialog; the retry then plays with the network back.
		AppHost.server().setOffline(true);
		host.tap("btn_popup_cancel_long");
		String shown = host.describe();
		AppHost.server().setOffline(false);
		assertTrue(shown, shown.contains("txt_popup_detail TextView \"Network error. Retry?\""));

		host.tap("btn_popup_ok");
		assertEquals("0", host.await(PlayActivity.class).getIntent().getStringExtra("characterid"));
	}
}
