package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.Renvano.SimulationApp.Utils.ConstantsUtil;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserNameTest {

	/** Another player, who registers on their own device; returns the introduction code the stand-in gave them. */
	private static String friendCode() throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(AppHost.server().apiBaseUrl()
				+ "index.php/registration_user").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write("key_id=jnapp-v1&version_name=1.0&device_id=friend-device&first_name=Friend".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the body waits for the server to finish registering, so the introduction code
		// can then be looked up.
		http.getInputStream().readAllBytes();
		return AppHost.server().introductionCode("friend-device");
	}

	private static AppHost atChangeUserName() throws Exception {
		AppHost host = new AppHost();
		host.registerPastFirstStart("Hanako");
		host.tap("btn_menu_config");
		host.tap("btn_change_user_name");
		return host;
	}

	@Test
	public void newNameWithAFriendsCodeIsKeptAndShownByTheNextUserCheck() throws Exception {
		String code = friendCode();
		AppHost host = atChangeUserName();
		assertEquals("Hanako", host.text("edt_username"));

		host.type("edt_username", "Sakura");
		host.tap("btn_change_user_name");
		// After the name is accepted, btn_popup_ok leads to the code field, and btn_popup_cancel
		// sends the name together with the code.
		host.tap("btn_popup_ok");
		host.type("edt_description", code);
		host.tap("btn_popup_cancel");
		assertEquals("Name changed.", host.text("txt_popup_detail"));
		host.tap("btn_popup_ok_only");

		// The change ends on the config screen; opening the name screen again reads the new name
		// back.
		assertTrue(host.foreground() instanceof ConfigActivity);
		host.tap("btn_change_user_name");
		assertEquals("Sakura", host.text("edt_username"));
	}

	@Test
	public void wrongCodeGetsTheWrongCodeAnswerAndKeepsTheName() throws Exception {
		AppHost host = atChangeUserName();
		host.type("edt_username", "Sakura");
		host.tap("btn_change_user_name");
		host.tap("btn_popup_ok");
		host.type("edt_description", "NOSUCHCODE");
		host.tap("btn_popup_cancel");

		assertEquals("Invalid invite code.", host.text("txt_popup_detail"));
		host.tap("btn_popup_ok_only");
		// Going back and reopening the screen shows the name was kept as Hanako.
		host.back();
		host.tap("btn_change_user_name");
		assertEquals("Hanako", host.text("edt_username"));
	}

	@Test
	public void emptyOrTooLongNameShowsTheErrorAndSendsNothing() throws Exception {
		AppHost host = atChangeUserName();
		int before = AppHost.server().calls().size();
		host.type("edt_username", "");
		host.tap("btn_change_user_name");
		assertEquals("Please enter a name.", host.text("txt_popup_detail"));
		host.tap("btn_popup_ok_only");

		// Seventeen letters, A to Q, is one more than the 16 allowed.
		host.type("edt_username", "ABCDEFGHIJKLMNOPQ");
		host.tap("btn_change_user_name");
		assertEquals("Name must be at most 16 characters.", host.text("txt_popup_detail"));
		List<String> calls = AppHost.server().calls();
		assertFalse(calls.subList(before, calls.size()).contains("update_information_user"));
	}

	@Test
	public void serverErrorOnTheChangeGivesTheFieldBackAndItsRetryChangesTheName() throws Exception {
		AppHost host = atChangeUserName();
		String changeUrl = ConstantsUtil.URL_API_UPDATE_INFORMATION_USER;
		// The server answers the change with an HTTP error (a page it does not have).
		ConstantsUtil.URL_API_UPDATE_INFORMATION_USER = "http://127.0.0.1:" + AppHost.server().port() + "/missing";
		try {
			host.type("edt_username", "Sakura");
			host.tap("btn_change_user_name");
			host.tap("btn_popup_cancel");
			assertEquals("Network error. Retry?", host.text("txt_popup_detail"));
			// After the error the name field is enabled again, so the name can still be edited.
			assertTrue(host.view("edt_username").isEnabled());
		} finally {
			ConstantsUtil.URL_API_UPDATE_INFORMATION_USER = changeUrl;
		}

		// The retry goes out after the URL is restored, so it reaches the real endpoint and the
		// change succeeds.
		host.tap("btn_popup_ok");
		assertEquals("Name changed.", host.text("txt_popup_detail"));
	}

	@Test
	public void retryAfterTheUserCheckLostTheNetworkChecksTheUserAgainAndSendsNoName() throws Exception {
		AppHost host = new AppHost();
		host.registerPastFirstStart("Hanako");
		host.tap("btn_menu_config");
		// Offline before the tap, the screen's user check fails and shows the retry popup.
		AppHost.server().setOffline(true);
		host.tap("btn_change_user_name");
		String shown = host.describe();
		AppHost.server().setOffline(false);
		assertTrue(shown, shown.contains("txt_popup_detail TextView \"Network error. Retry?\""));

		// Only calls made after the retry are checked: it must repeat the user check, refill the
		// field with Hanako, and send no name change.
		int before = AppHost.server().calls().size();
		host.tap("btn_popup_ok");
		assertEquals("Hanako", host.text("edt_username"));
		List<String> calls = AppHost.server().calls();
		assertFalse(calls.subList(before, calls.size()).contains("update_information_user"));
	}
}
