package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixbevia.flower.billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	@After
	public void unpaid() {
		// Billing.answer is static, so it is put back to UNPAID after each test; otherwise the
		// purchase answer set below would carry into later tests in the same JVM.
		Billing.answer = Billing.UNPAID;
	}

	@Test
	public void playedPrologSaveAndActiveCharacterReachTheServerWhenTheAppGoesToTheBackground() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		host.tap("btn_popup_ok_only");
		host.await(PlayActivity.class);

		host.home();

		// The save list must hold character 0, episode 1, scene type 0 from the prologue, and
		// nothing for character 24.
		String saves = host.api("get_list_save_data");
		assertTrue(saves, saves.contains("\"character_id\":0,\"episode\":1,\"type_scene\":0"));
		assertFalse(saves, saves.contains("\"character_id\":24"));
		assertTrue(host.api("check_user_exists").contains("\"active_character\":\"0\""));
	}

	@Test
	public void unsentPurchaseIsSentOnceByTheNextBackgroundPass() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		String device = host.deviceId();
		// Any SKU is answered with a purchase whose JSON productId is that same SKU.
		Billing.answer = sku -> new Billing.Purchase("GPA.7", "token-7", "{\"productId\":\"" + sku + "\"}", "sig");
		host.tap("btn_menu_shop");
		AppHost.server().setMaintenance(true, "Back soon");
		host.tap("btn_buy_240");
		// Under maintenance the ticket send is not credited, so the count stays at its registered
		// 10.
		assertEquals(10, AppHost.server().tickets(device));
		AppHost.server().setMaintenance(false, null);

		host.home();
		// The background pass sends the purchase again: 18 − 10 = 8 tickets for the one purchase.
		assertEquals(18, AppHost.server().tickets(device));
		// Coming back and going home again runs a second background pass, which must not add
		// another 8.
		host.comeBack();
		host.home();

		assertEquals(18, AppHost.server().tickets(device));
		// One send answered by maintenance in the shop, one by the first background pass.
		assertEquals(2, Collections.frequency(AppHost.server().calls(), "process_save_ticket"));
	}
}
