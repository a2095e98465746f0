/*
 * Tests for the backup and restore screen reached from the config menu. atBackupRestore brings a
 * registered host there, backedUp fills in and confirms a backup, and restore fills in and submits
 * the restore dialog. The tests cover a backup restored as a second device, which ends the process
 * and restarts through the app's alarm; a wrong password and a restore on the same device; local
 * checks that send nothing; and a retry after a backup lost the network.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.provider.Settings;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	/**
	 * registerPastFirstStart reaches Top by the usual start, so the config menu is on Top when it
	 * is tapped.
	 */
	private static AppHost atBackupRestore() throws Exception {
		AppHost host = new AppHost();
		host.registerPastFirstStart("Hanako");
		host.tap("btn_menu_config");
		host.tap("btn_backup_restore");
		return host;
	}

	/**
	 * The e-mail and password go into the screen's own fields; btn_popup_ok confirms the backup,
	 * and the result popup is left showing for the caller.
	 */
	private static AppHost backedUp(String email, String password) throws Exception {
		AppHost host = atBackupRestore();
		host.type("edt_id", email);
		host.type("edt_password", password);
		host.tap("btn_backup");
		host.tap("btn_popup_ok");
		return host;
	}

	/**
	 * The restore dialog has its own fields (edt_edt1, edt_edt2); callers read or answer the popup
	 * that follows the submit.
	 */
	private static void restore(AppHost host, String email, String password) {
		host.tap("btn_restore");
		host.type("edt_edt1", email);
		host.type("edt_edt2", password);
		host.tap("btn_popup_ok");
	}

	@Test
	public void backupThenRestoreOnAnotherDeviceStartsAgainAsThatUser() throws Exception {
		AppHost host = backedUp("hanako@example.com", "secret1");
		String first = host.deviceId();
		// The first device's tickets are set to 30 after the backup; after the restore the new
		// device shows them as "030", zero-padded to three digits.
		AppHost.server().setTickets(first, 30);
		assertEquals("Backup complete.", host.text("txt_popup_detail"));
		host.tap("btn_popup_ok_only");
		host.tap("btn_backup_restore");
		assertEquals("A backup exists.", host.text("txt_backup_state"));
		assertEquals("hanako@example.com", host.text("edt_id"));

		// Changing ANDROID_ID makes the app report itself as another-device, as the isRegistered
		// checks below show.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
		host.registerPastFirstStart("Taro");
		host.tap("btn_menu_config");
		host.tap("btn_backup_restore");
		restore(host, "hanako@example.com", "secret1");
		host.tap("btn_popup_cancel_long");
		assertEquals("Restore complete.", host.text("txt_popup_detail"));
		// The OK button ends the process; tapToRestart closes every screen and launches the intent
		// the app's alarm holds, which offers Start.
		host.tapToRestart("btn_popup_ok_only");
		host.tap("btn_start_new");

		host.await(TopActivity.class);
		assertEquals("030", host.text("txt_main_point"));
		// The restore moves the registration: the new device is known to the server and the first
		// one no longer is.
		assertTrue(AppHost.server().isRegistered("another-device"));
		assertFalse(AppHost.server().isRegistered(first));
		host.tap("btn_menu_config");
		host.tap("btn_change_user_name");
		assertEquals("Hanako", host.text("edt_username"));
	}

	@Test
	public void restoreWithAWrongPasswordOrOnTheSameDeviceShowsTheError() throws Exception {
		AppHost host = backedUp("sakura@example.com", "secret1");
		host.tap("btn_popup_ok_only");
		host.tap("btn_backup_restore");

		restore(host, "sakura@example.com", "secret2");
		host.tap("btn_popup_cancel_long");
		assertEquals("Wrong ID or password.", host.text("txt_popup_detail"));
		host.tap("btn_popup_ok_only");

		restore(host, "sakura@example.com", "secret1");
		host.tap("btn_popup_cancel_long");
		assertEquals("Cannot restore on the same device.", host.text("txt_popup_detail"));
	}

	@Test
	public void malformedEmailOrShortPasswordShowsTheMessageAndSendsNothing() throws Exception {
		AppHost host = atBackupRestore();
		// Only calls made after this point are checked, because registration has already sent its
		// own.
		int before = AppHost.server().calls().size();
		// "hanako@" has no domain part, and "abc" below is too short, so both are turned away
		// before anything is sent.
		host.type("edt_id", "hanako@");
		host.type("edt_password", "secret1");
		host.tap("btn_backup");
		assertEquals("Invalid e-mail address.", host.text("txt_popup_detail"));
		host.tap("btn_popup_ok_only");

		restore(host, "hanako@example.com", "abc");
		assertEquals("Password length is invalid.", host.text("txt_popup_detail"));
		List<String> calls = AppHost.server().calls();
		calls = calls.subList(before, calls.size());
		assertFalse(calls.contains("process_backup_data"));
		assertFalse(calls.contains("process_restore_data"));
	}

	@Test
	public void retryAfterABackupLostTheNetworkSendsTheBackupAgainThoughTheRestoreDialogWasClosed() throws Exception {
		AppHost host = atBackupRestore();
		host.type("edt_id", "kaede@example.com");
		host.type("edt_password", "secret1");
		host.tap("btn_restore");
		// A tap outside the restore dialog closes it.
		((View) host.view("rlt_popup_root").getParent()).performClick();
		host.pump();

		AppHost.server().setOffline(true);
		host.tap("btn_backup");
		host.tap("btn_popup_ok");
		// The screen is read while still offline, because going back online first could change
		// what the popup shows.
		String shown = host.describe();
		AppHost.server().setOffline(false);
		assertTrue(shown, shown.contains("txt_popup_detail TextView \"Network error. Retry?\""));

		// The OK button on the network error popup is the retry; it now reaches the server and
		// completes the backup.
		host.tap("btn_popup_ok");
		assertEquals("Backup complete.", host.text("txt_popup_detail"));
	}
}
