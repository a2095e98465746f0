/*
 * These tests cover buying and opening episodes on CharacterDetailActivity. They drive the app
 * through an AppHost that registers a device, launches screens, taps views by id name or by shown
 * text, and reads the screen back as text. Each test registers "Hanako" and opens Ren's detail,
 * then steps through the confirm dialogs. The checks cover both the screen and the server's ticket
 * balance and call log. Registration leaves a balance of 10, so the two listed prices, 3 and 12,
 * fall below and above it.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.LinearLayout;

import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;

/** A character's episode list: buying an episode with tickets, and its branches. */
@RunWith(RobolectricTestRunner.class)
public class CharacterDetailTest {
	/**
	 * JUnit makes a new test-class instance for each test method, so every test starts with its
	 * own host.
	 */
	private final AppHost host = new AppHost();

	/** Ren's detail, opened as the character select opens it. */
	private CharacterDetailActivity openRen() throws Exception {
		// The character id goes in as an int here, while the download screen's tests pass strings;
		// each key and type has to match what the receiving activity reads.
		return host.launch(CharacterDetailActivity.class, new Intent().putExtra("characterid", 24)
				.putExtra("characterimage", "c24_story.png").putExtra("charactername", "Ren's Story"));
	}

	@Test
	public void listShowsPricesAndBuyingConfirmsThePriceTakesTheTicketsAndDownloads() throws Exception {
		host.register("Hanako");
		openRen();
		// The balance is shown padded to three digits: 10 shows as "010", and 7 later shows as
		// "007".
		assertEquals("010", host.text("txt_main_point"));
		String shown = host.describe();
		// describe() prints each view as id, class and quoted text, with a following sibling on
		// the next line indented by two spaces, so this checks that the title and content sit next
		// to each other.
		assertTrue(shown, shown.contains("txt_episode_title TextView \"Episode 1\"\n  txt_content TextView \"The rooftop\""));
		assertTrue(shown, shown.contains("txt_episode_state TextView \"3\"\n  txt_episode_state_ticket TextView \"tickets\""));
		// The second price, 12, is above the balance of 10, which is the case the shop test relies
		// on.
		assertTrue(shown, shown.contains("txt_episode_state TextView \"12\""));
		LinearLayout.LayoutParams state = (LinearLayout.LayoutParams) host.view("txt_episode_state").getLayoutParams();
		// The margin is scaled by the screen rate and truncated by the int cast: with a rate of
		// 1.5, 7 becomes 10.
		assertEquals((int) (7 * CorrectSizeUtil.getInstance(host.foreground()).getScreenRate()), state.leftMargin);

		host.tapText("Episode 1");
		assertEquals("Read Episode 1 (episode 1)?", host.text("txt_popup_detail"));
		// The first OK only confirms reading; the second dialog asks about the price.
		host.tap("btn_popup_ok");
		assertEquals("This episode costs 3 tickets. Buy it?", host.text("txt_popup_detail"));
		host.tap("btn_popup_ok");

		// The second OK buys the episode: 10 tickets minus the price of 3 leaves 7.
		assertEquals(7, AppHost.server().tickets(host.deviceId()));
		String log = host.describe();
		// The trailing newline makes the match the whole "opened DownloadActivity" entry, so the
		// download has to come before the player.
		assertTrue(log, log.indexOf("opened PlayActivity") > log.indexOf("opened DownloadActivity\n"));
		assertTrue(host.foreground() instanceof PlayActivity);

		openRen();
		assertEquals("007", host.text("txt_main_point"));
		// Once bought, the episode shows "Unread" where its price used to be.
		assertTrue(host.describe().contains("txt_episode_state TextView \"Unread\""));
	}

	@Test
	public void decliningThePriceBuysNothing() throws Exception {
		host.register("Hanako");
		openRen();
		// Only calls made after this point are checked, so calls from registration and the list
		// load don't count.
		int before = AppHost.server().calls().size();
		host.tapText("Episode 1");
		host.tap("btn_popup_ok");
		// Declining at the price dialog should leave the detail screen open, the balance at 10,
		// and no buy request sent.
		host.tap("btn_popup_cancel");

		assertTrue(host.foreground() instanceof CharacterDetailActivity);
		assertEquals("010", host.text("txt_main_point"));
		assertEquals(10, AppHost.server().tickets(host.deviceId()));
		assertFalse(AppHost.server().calls().subList(before, AppHost.server().calls().size()).contains("process_buying_episode"));
	}

	@Test
	public void aPriceAboveTheBalanceOffersTheShop() throws Exception {
		host.register("Hanako");
		openRen();
		host.tapText("Episode 2");
		host.tap("btn_popup_ok");
		host.tap("btn_popup_ok");
		// A price of 12 against a balance of 10 gives the shop offer instead of a purchase.
		assertEquals("Not enough tickets. Go to the shop?", host.text("txt_popup_detail"));

		host.tap("btn_popup_ok");
		assertTrue(host.foreground() instanceof ShopActivity);
		assertEquals(10, AppHost.server().tickets(host.deviceId()));
	}

	@Test
	public void aBoughtEpisodeAlreadyDownloadedPlaysAtOnce() throws Exception {
		host.register("Hanako");
		openRen();
		host.tapText("Episode 1");
		host.tap("btn_popup_ok");
		host.tap("btn_popup_ok");
		openRen();
		// describe() is called here to read off the earlier log entries, because the assertion
		// below expects the log to start with this tap's events.
		host.describe();
		int before = AppHost.server().calls().size();

		host.tapText("Episode 1");
		// A bought episode gets a single dialog whose OK has its own id, so there is no second
		// price confirmation.
		host.tap("btn_popup_ok_long");
		// The text before "activity " is the event log; it has no DownloadActivity entry, so the
		// stored files are played directly.
		assertEquals("opened PlayActivity\nclosed CharacterDetailActivity\n", host.describe().split("activity ")[0]);
		List<String> calls = AppHost.server().calls().subList(before, AppHost.server().calls().size());
		assertTrue(calls.contains("get_version_episode"));
		// Only the version is checked; the content is not fetched again.
		assertFalse(calls.contains("get_content_episode"));
		// Opening a bought episode again does not take more tickets.
		assertEquals(7, AppHost.server().tickets(host.deviceId()));
	}
}
