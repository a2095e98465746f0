/*
 * These tests cover DownloadActivity, launched with the extras the character detail gives it. The
 * activity reports the download to the server, fetches the episode content, stores the scenes in
 * the local database, and writes the files before opening PlayActivity. The server is a static,
 * shared object whose offline and ignore-range switches are flipped by individual tests. An
 * after-test hook resets both, and the URL test restores the static URL constants it changes in a
 * finally block.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TextView;

import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;

/** DownloadActivity: an episode's content and files, then the player; a lost connection and the retry. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeDownloadTest {
	private final AppHost host = new AppHost();

	@After
	public void reachServerAgain() {
		AppHost.server().setOffline(false);
		AppHost.server().setIgnoreRange(false);
	}

	/** Sora's free first episode, as the character detail starts its download. */
	private DownloadActivity download() {
		// All extras go in as strings, under the keys the download screen reads.
		return host.launch(DownloadActivity.class, new Intent().putExtra("characterid", "25").putExtra("episode", "1").putExtra("typesccene", "1"));
	}

	@Test
	public void downloadsTheContentAndFilesWithProgressStoresTheScenesAndPlays() throws Exception {
		host.register("Hanako");
		int before = AppHost.server().calls().size();
		DownloadActivity download = download();

		List<String> calls = AppHost.server().calls().subList(before, AppHost.server().calls().size());
		// This background call shows up at varying points, so it is dropped to keep the order
		// check stable.
		calls.removeAll(List.of("process_save_data_play"));   // sent in the background as screens change
		// The user check comes first, then the download count, then the content.
		assertEquals(List.of("check_user_exists", "process_add_download_number", "get_content_episode"), calls);
		// Sora's first episode is stored as three scenes for character 25, episode 1.
		assertEquals(3, new DBUtils(download).selectScene("25", "1").size());
		assertTrue(new File(Utils.getImagePath(download, "bg_park.mp4")).length() > 0);
		assertTrue(host.foreground() instanceof PlayActivity);
	}

	@Test
	public void aPartFileIsReplacedWhenTheServerSendsTheWholeFile() throws Exception {
		host.register("Hanako");
		File video = new File(Utils.getImagePath(host.foreground(), "bg_park.mp4"));
		// A 4-byte part file with the download suffix is left behind, as an interrupted download
		// would leave it.
		Files.write(new File(video.getPath() + ".simulation").toPath(), "part".getBytes(StandardCharsets.UTF_8));
		// The server now sends the whole file even when a byte range is asked for.
		AppHost.server().setIgnoreRange(true);
		download();

		assertTrue(host.foreground() instanceof PlayActivity);
		// More than the part's 4 bytes means the full file arrived.
		assertTrue(video.length() > 4);
		// ISO-8859-1 maps every byte to one character, so the binary video decodes without error;
		// the file must not start with the old part, meaning the full response replaced the part
		// rather than being added to it.
		assertFalse(new String(Files.readAllBytes(video.toPath()), StandardCharsets.ISO_8859_1).startsWith("part"));
	}

	@Test
	public void aLostConnectionShowsTheRetryDialogAndRetryCarriesOn() throws Exception {
		host.register("Hanako");
		AppHost.server().setOffline(true);
		// The percent view is taken from the returned activity so it can still be read after
		// PlayActivity takes over.
		TextView percent = download().findViewById(R.id.txt_percent);
		assertEquals("Network error. Retry?", host.text("txt_popup_detail"));
		// Nothing was downloaded, so progress stays at 0%.
		assertEquals("0%", percent.getText().toString());

		AppHost.server().setOffline(false);
		// Retry starts the download again, and this time it runs to 100% and the player.
		host.tap("btn_popup_ok");
		assertEquals("100%", percent.getText().toString());
		assertTrue(host.foreground() instanceof PlayActivity);
	}

	@Test
	public void serverErrorsOnTheDownloadCountOrTheContentShowTheRetryDialogAndRetryCarriesOn() throws Exception {
		host.register("Hanako");
		// The URL constants are static and mutable, so the originals are saved and put back in the
		// finally block for the other tests.
		String countUrl = ConstantsUtil.URL_API_PROCESS_ADD_DOWNLOAD_NUMBER;
		String contentUrl = ConstantsUtil.URL_API_GET_CONTENT_EPISODE;
		// The server answers with an HTTP error (a page it does not have).
		String missing = "http://127.0.0.1:" + AppHost.server().port() + "/missing";
		try {
			// The first failure is at the download count, before any content is fetched.
			ConstantsUtil.URL_API_PROCESS_ADD_DOWNLOAD_NUMBER = missing;
			download();
			assertEquals("Network error. Retry?", host.text("txt_popup_detail"));

			ConstantsUtil.URL_API_PROCESS_ADD_DOWNLOAD_NUMBER = countUrl;
			// With the count working again and the content URL broken, the retry fails one step
			// later and shows the same dialog.
			ConstantsUtil.URL_API_GET_CONTENT_EPISODE = missing;
			host.tap("btn_popup_ok");
			assertEquals("Network error. Retry?", host.text("txt_popup_detail"));
		} finally {
			ConstantsUtil.URL_API_PROCESS_ADD_DOWNLOAD_NUMBER = countUrl;
			ConstantsUtil.URL_API_GET_CONTENT_EPISODE = contentUrl;
		}

		host.tap("btn_popup_ok");
		// The last retry has both URLs back, and the test waits for the player to open.
		host.await(PlayActivity.class);
	}
}
