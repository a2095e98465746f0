/*
 * Drives the prolog that opens after registration, through an AppHost that registers, taps views
 * by id and describes the screen along with the activities opened and closed. readToTheEnd taps
 * through the current episode until a dialog appears. Both tests build on it. The first checks the
 * order of server requests, both episodes and the hand-off to the character screen. The second
 * cuts the network while the check for the next episode runs, then retries.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.Renvano.SimulationApp.Utils.SharedPreferenceUtils;

/** The prolog offered on the first Top screen after registration, read to its end. */
@RunWith(RobolectricTestRunner.class)
public class PrologTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test starts from a fresh
	 * host.
	 */
	private final AppHost host = new AppHost();

	/** Taps through the shown episode as a reader does (the first answer of a choice) until a dialog asks. */
	static void readToTheEnd(AppHost host) {
		// An rlt_popup_root entry in the description means a dialog is open. The cap of 30 steps
		// ends the loop even if no dialog ever shows.
		for (int i = 0; i < 30 && !host.describe().contains("rlt_popup_root"); i++) {
			String shown = host.describe();
			if (shown.contains("txt_selection_content")) {
				// Takes the text between the first txt_selection_content TextView quote and the
				// next quote. For example, a line containing txt_selection_content TextView "Yes"
				// gives Yes.
				String answer = shown.split("txt_selection_content TextView \"")[1].split("\"")[0];
				host.tapText(answer);
				host.tapText(answer);
			} else {
				// Uses btn_next when the screen offers it; otherwise it taps the subtitle to move
				// the text on.
				host.tap(shown.contains("btn_next") ? "btn_next" : "txt_play_subtitle");
			}
		}
	}

	@Test
	public void firstStartOffersThePrologWhichDownloadsPlaysBothEpisodesThenOpensTheFirstCharacter() throws Exception {
		host.register("Hanako");
		host.pumpUntil(() -> host.describe().contains("txt_popup_detail TextView \"Welcome!\""));
		host.tap("btn_popup_ok_only");

		assertTrue(host.describe().startsWith("opened DownloadActivity\nclosed TopActivity\nopened PlayActivity\nclosed DownloadActivity\n"));
		List<String> calls = AppHost.server().calls();
		// removeAll drops every occurrence, so background saves cannot break the run of
		// consecutive calls checked next.
		calls.removeAll(List.of("process_save_data_play"));   // sent in the background as screens change
		// The slice runs from the first version check to the first content request, and it must be
		// exactly these four calls.
		assertEquals(List.of("get_version_episode", "check_user_exists", "process_add_download_number", "get_content_episode"),
				calls.subList(calls.indexOf("get_version_episode"), calls.indexOf("get_content_episode") + 1));
		// The test checks in reverse with startsWith: the subtitle may still be typing, so its
		// shown text only has to be a prefix of the full line.
		assertTrue("Spring. The wind drifts in through the open classroom window.".startsWith(host.text("txt_play_subtitle")));

		readToTheEnd(host);
		assertEquals("Continue to the next prologue episode.", host.text("txt_popup_detail"));
		// The prolog status is not reported after the first episode, only after both.
		assertFalse(AppHost.server().calls().contains("update_prolog_status"));
		host.tap("btn_popup_ok_only");
		assertTrue(host.describe().startsWith("opened DownloadActivity\nclosed PlayActivity\nopened PlayActivity\n"));
		assertTrue("After school, the shopping street is bright with lanterns.".startsWith(host.text("txt_play_subtitle")));

		readToTheEnd(host);
		assertTrue(host.foreground() instanceof CharacterDetailActivity);
		assertEquals("Ren's Story", host.text("txt_character_name"));
		// Status "1" is stored on the device first; the matching server call is checked only after
		// the app goes home.
		assertEquals("1", new SharedPreferenceUtils(host.foreground()).getPrologStatus());
		host.home();
		assertTrue(AppHost.server().calls().contains("update_prolog_status"));
	}

	@Test
	public void retryAfterTheNextEpisodesCheckLostTheNetworkOpensTheNextEpisode() throws Exception {
		host.register("Hanako");
		host.pumpUntil(() -> host.describe().contains("txt_popup_detail TextView \"Welcome!\""));
		host.tap("btn_popup_ok_only");
		host.await(PlayActivity.class);
		readToTheEnd(host);

		// The network is off only for the tap that starts the next episode's check, and the screen
		// is captured before it comes back.
		AppHost.server().setOffline(true);
		host.tap("btn_popup_ok_only");
		String shown = host.describe();
		AppHost.server().setOffline(false);
		assertTrue(shown, shown.contains("txt_popup_detail TextView \"Network error. Retry?\""));
		// The retry runs with the network restored and opens the second episode through
		// DownloadActivity.
		host.tap("btn_popup_ok");
		assertTrue(host.describe().startsWith("opened DownloadActivity\nclosed PlayActivity\nopened PlayActivity\n"));
	}
}
