/*
 * Exercises the ticket shop against Billing.answer, a static hook that decides whether a purchase
 * is paid. The first test checks the five pack labels and shows that an unpaid buy sends no
 * process_save_ticket and leaves the tickets at 10. The second opens the shop from the ticket
 * count. The third buys from an episode the player cannot afford: the tickets reach the server, no
 * purchase stays in the local database, and the app returns to the detail screen's dialog.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.ListView;

import com.Renvano.SimulationApp.Utils.DBUtils;
import com.ixbevia.flower.billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@After
	public void unpaidAgain() {
		// The static answer would carry into later tests, so every test ends with it set back to
		// unpaid.
		Billing.answer = Billing.UNPAID;
	}

	@Test
	public void shopShowsTheFivePacksAndAnUnpaidPurchaseChangesNothing() throws Exception {
		AppHost host = new AppHost();
		host.registerPastFirstStart("Hanako");
		host.tap("btn_menu_shop");
		// The calls made so far are counted, so only requests made after the purchase are
		// searched.
		int before = AppHost.server().calls().size();

		assertEquals("8 tickets: 240 yen", host.text("btn_buy_240"));
		assertEquals("24 tickets: 720 yen", host.text("btn_buy_720"));
		assertEquals("46 tickets: 1300 yen", host.text("btn_buy_1300"));
		assertEquals("72 tickets: 2000 yen", host.text("btn_buy_2000"));
		assertEquals("150 tickets: 4000 yen", host.text("btn_buy_4000"));
		host.tap("btn_buy_720");

		assertEquals("Purchase failed.", host.text("txt_popup_detail"));
		assertEquals("010", host.text("txt_main_point"));
		// The server still holds the ten starting tickets.
		assertEquals(10, AppHost.server().tickets(host.deviceId()));
		List<String> calls = AppHost.server().calls();
		assertFalse(calls.subList(before, calls.size()).contains("process_save_ticket"));
	}

	@Test
	public void ticketCountOpensTheShop() throws Exception {
		AppHost host = new AppHost();
		host.registerPastFirstStart("Hanako");
		host.focus();
		// The Top screen is pumped for a second before its ticket count is tapped.
		host.pumpFor(1000);
		host.tap("txt_main_point");
		assertTrue(host.foreground() instanceof ShopActivity);
	}

	@Test
	public void paidPurchaseFromTheDetailsNotEnoughTicketsReachesTheServerAndHandsBack() throws Exception {
		AppHost host = new AppHost();
		host.registerPastFirstStart("Hanako");
		host.tap("btn_menu_character");
		host.focus();
		host.pumpFor(5000);
		host.tap("lnl_go_character_detail");
		ListView episodes = (ListView) host.view("lsv_episode");
		// The last episode in the list is the one tapped, and with ten tickets the player cannot
		// afford it.
		int last = episodes.getCount() - 1;
		host.tapRow("lsv_episode", last);
		host.tap("btn_popup_ok");
		// The price dialog's text is kept, so the same dialog can be recognised after the
		// purchase.
		String price = host.text("txt_popup_detail");
		host.tap("btn_popup_ok");
		host.tap("btn_popup_ok");
		assertTrue(host.foreground() instanceof ShopActivity);
		int before = AppHost.server().calls().size();

		// A paid answer echoes the requested product id in the purchase JSON.
		Billing.answer = sku -> new Billing.Purchase("order-1", "token-1", "{\"productId\":\"" + sku + "\"}", "signature");
		host.tap("btn_buy_240");

		List<String> calls = AppHost.server().calls();
		assertTrue(calls.subList(before, calls.size()).contains("process_save_ticket"));
		// The 240 yen pack adds 8 tickets: 10 + 8 = 18.
		assertEquals(18, AppHost.server().tickets(host.deviceId()));
		// The purchase list in the local database ends up empty.
		assertTrue(new DBUtils(RuntimeEnvironment.getApplication()).getAllPurchaseItem().isEmpty());
		assertTrue(host.foreground() instanceof CharacterDetailActivity);
		// The app returns to the detail screen and shows the same price dialog again.
		assertEquals(price, host.text("txt_popup_detail"));
	}
}
