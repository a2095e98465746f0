/*
 * Follows a device from first start to Top. RegisterActivity takes a name, and the server
 * registers the device before characters download. The tests also cover a database older than the
 * app's, an empty name, a registered device that gets the start button, and a user check that
 * fails twice before it succeeds. touch sends real touch events, because the start screen guards
 * its retry path in its touch dispatch.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void newDeviceRegistersThenDownloadsCharactersAndReachesTop() throws Exception {
		AppHost host = new AppHost();
		host.start();
		// An unregistered device goes straight from Start to Register.
		assertTrue(host.describe().startsWith("opened StartActivity\nopened RegisterActivity\n"));
		assertFalse(AppHost.server().isRegistered(host.deviceId()));

		host.type("edt_username", "Hanako");
		// Submitting the name leads to registration, the character download and then Top.
		host.tap("btn_change_user_name");

		TopActivity top = (TopActivity) host.foreground();
		// A new account starts with ten tickets, shown padded to three digits.
		assertEquals("010", host.text("txt_main_point"));
		assertTrue(AppHost.server().isRegistered(host.deviceId()));
		// A non-empty c24_main.png shows the character images were written to disk.
		assertTrue(new File(Utils.getImagePath(top, "c24_main.png")).length() > 0);
	}

	@Test
	public void aDatabaseOfAnOldVersionIsRebuiltAndRegistrationStoresTheCharacters() throws Exception {
		AppHost host = new AppHost();
		File path = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("simulationdb");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The file gets an older schema version before the app opens it, so the app's database
		// helper must rebuild it during registration.
		old.setVersion(5);
		old.close();

		TopActivity top = (TopActivity) host.register("Hanako");
		assertFalse(new DBUtils(top).selectAllCharacter().isEmpty());
	}

	@Test
	public void emptyNameShowsTheErrorAndSendsNothing() throws Exception {
		AppHost host = new AppHost();
		host.start();
		RegisterActivity register = (RegisterActivity) host.foreground();
		// The tap is made with the name field left empty.
		host.tap("btn_change_user_name");

		assertEquals(register.getString(R.string.popup_txt_invalid_username_empty), host.text("txt_popup_detail"));
		assertTrue(host.foreground() instanceof RegisterActivity);
		assertFalse(AppHost.server().isRegistered(host.deviceId()));
	}

	@Test
	public void registeredDeviceGetsTheStartButtonWhichDownloadsAndOpensTop() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		// Launches Start again for a device that is already registered, so it offers btn_start_new
		// instead of the register screen.
		host.launch(StartActivity.class, new Intent());

		host.tap("btn_start_new");

		assertTrue(host.foreground() instanceof TopActivity);
		assertEquals("010", host.text("txt_main_point"));
	}

	@Test
	public void aFailedUserCheckOffersRetryUntilTheStartButtonComes() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		// The URL is a static field, so its value is kept here and put back in finally; otherwise
		// later tests would go on using the broken address.
		String checkUrl = ConstantsUtil.URL_API_CHECK_USER_EXIST;
		// The server answers the user check with an HTTP error (a page it does not have).
		ConstantsUtil.URL_API_CHECK_USER_EXIST = "http://127.0.0.1:" + AppHost.server().port() + "/missing";
		try {
			host.launch(StartActivity.class, new Intent());
			assertEquals("Network error. Retry?", host.text("txt_popup_detail"));

			// The real address is restored before the next retry, and going offline makes that
			// retry fail through the network instead.
			ConstantsUtil.URL_API_CHECK_USER_EXIST = checkUrl;
			AppHost.server().setOffline(true);
			touch(host, "btn_popup_ok");
			assertEquals("Network error. Retry?", host.text("txt_popup_detail"));
			AppHost.server().setOffline(false);
			touch(host, "btn_popup_ok");
		} finally {
			// This runs even when an assertion fails, so later tests get the real URL and an
			// online server.
			ConstantsUtil.URL_API_CHECK_USER_EXIST = checkUrl;
			AppHost.server().setOffline(false);
		}
		// Once the check succeeds, Start shows its button for a registered device.
		assertEquals(View.VISIBLE, host.view("btn_start_new").getVisibility());
	}

	/** A finger's tap on the view, through the screen's own touch dispatch, which the user check guards. */
	private static void touch(AppHost host, String idName) {
		View v = host.view(idName);
		int[] at = new int[2];
		// Touches the view's centre in window coordinates. For example, a view at (100, 200) sized
		// 80 by 40 is touched at (140, 220).
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// DOWN and UP share the same time and point, like a tap; the pump then runs what the UP
		// started.
		host.foreground().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		host.foreground().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		host.pump();
	}
}
