/*
 * Pushes messages built by ConsoleHost.pushMessage into the app through host.broadcast, then reads
 * the posted notifications and taps them. A web link opens WebViewActivity with the ticket count,
 * and each of two notifications keeps its own link. Another kind of link leaves the app through an
 * ACTION_VIEW intent recorded in outsideIntents. A message with "-" as its link, sent to a device
 * that never registered, ends at StartActivity. A push id saved beforehand is sent when the app
 * starts, and the page's WebViewClient decides which links it loads.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import android.app.Notification;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renvano.SimulationApp.Utils.SharedPreferenceUtils;
import com.ixbevia.flower.R;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	@Test
	public void pushWithAWebLinkNotifiesAndItsTapShowsTheLinkInTheWebView() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		// The server is set to 7 tickets for this device, which the web screen must show as 007.
		AppHost.server().setTickets(host.deviceId(), 7);
		host.describe();

		host.broadcast(ConsoleHost.pushMessage("New event!", "https://example.org/event"));

		List<Notification> shown = host.notifications();
		assertEquals(1, shown.size());
		// The title comes from the app_name resource and the body is the pushed text.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New event!", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The wake lock taken to deliver the push has been released by the time the notification
		// is up.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		host.tapNotification();
		assertTrue(host.foreground() instanceof WebViewActivity);
		assertEquals("https://example.org/event", shadowOf((WebView) host.view("wbv_content")).getLastLoadedUrl());
		assertEquals("007", host.text("txt_main_point"));

		host.back();
		assertTrue(host.foreground() instanceof TopActivity);
		// Back finishes the web screen, so Top returns to the front.
		assertTrue(host.describe().contains("closed WebViewActivity"));
	}

	@Test
	public void tappingTheOlderOfTwoWebLinkNotificationsShowsItsOwnLink() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		host.broadcast(ConsoleHost.pushMessage("First", "https://example.org/first"));
		host.broadcast(ConsoleHost.pushMessage("Second", "https://example.org/second"));

		// get(0) is the first notification posted. Sending its own PendingIntent shows that the
		// second push did not replace the link the first one carries.
		host.notifications().get(0).contentIntent.send();
		host.pump();
		assertEquals("https://example.org/first", shadowOf((WebView) host.view("wbv_content")).getLastLoadedUrl());
	}

	@Test
	public void pushWithAnotherLinkOpensItThroughAViewIntent() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");

		host.broadcast(ConsoleHost.pushMessage("Write to us", "mailto:info@example.org"));
		host.tapNotification();

		// outsideIntents records the intents sent out of the app. The mailto link leaves as a
		// plain ACTION_VIEW while Top stays in front.
		assertEquals(Intent.ACTION_VIEW, host.outsideIntents.get(0).getAction());
		assertEquals("mailto:info@example.org", host.outsideIntents.get(0).getDataString());
		assertTrue(host.foreground() instanceof TopActivity);
	}

	@Test
	public void pushWithoutALinkOpensTheWebViewWhichGoesToTheStart() throws Exception {
		// This host never registers, which is why the tap ends at StartActivity.
		AppHost host = new AppHost();

		// "-" stands for a message without a link.
		host.broadcast(ConsoleHost.pushMessage("Hello", "-"));
		assertEquals("Hello", host.notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		host.tapNotification();

		String screens = host.describe();
		// The web screen opens first, starts StartActivity and then closes itself.
		assertTrue(screens, screens.startsWith("opened WebViewActivity\nopened StartActivity\nclosed WebViewActivity\n"));
	}

	@Test
	public void startSendsTheStoredPushId() throws Exception {
		// The id is saved before the host exists, so the start sequence finds it already stored.
		new SharedPreferenceUtils(RuntimeEnvironment.getApplication()).saveGCMId("push-id-1");
		AppHost host = new AppHost();

		host.start();

		// The server keeps the id per device, so it is read back by this host's device id.
		assertEquals("push-id-1", AppHost.server().pushId(host.deviceId()));
	}

	@Test
	public void aWebLinkInThePageLoadsThereAndALinkNoAppHandlesDoesNothing() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		host.broadcast(ConsoleHost.pushMessage("New event!", "https://example.org/event"));
		host.tapNotification();
		WebView page = (WebView) host.view("wbv_content");
		WebViewClient client = shadowOf(page).getWebViewClient();

		// false means the web view loads the link itself instead of handing it off.
		assertFalse(client.shouldOverrideUrlLoading(page, "https://example.org/event/more"));
		// With activity checking on, starting an intent that no activity resolves throws. The
		// client still returns true for nosuchapp: and the web screen stays in front.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(page, "nosuchapp:open"));
		assertTrue(host.foreground() instanceof WebViewActivity);
	}
}
