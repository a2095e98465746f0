/*
 * These tests cover news: the Top screen's flag for new items, and the list on NewsActivity. Each
 * item's title goes into a TextView and its HTML body into a WebView. Viewing the news clears the
 * flag on Top. An after-test hook resets the shared server, because tests change its news and its
 * ticket balance.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixbevia.flower.R;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@After
	public void restoreServer() {
		// The server is static and shared, so cleared news or a changed balance would otherwise
		// carry into the next test.
		AppHost.server().reset();
	}

	@Test
	public void topFlagsNewNewsAndTheNewsScreenListsItThenTheFlagClears() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		// Registration alone is enough to show the new-news flag.
		assertEquals(View.VISIBLE, host.view("img_notice_new").getVisibility());
		// The balance is changed on the server only, so the "007" shown later proves the news
		// screen reads a fresh balance.
		AppHost.server().setTickets(host.deviceId(), 7);

		host.tap("btn_menu_news");

		ViewGroup list = (ViewGroup) host.view("lsv_news");
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("New episodes", ((TextView) first.findViewById(R.id.txt_new_title)).getText().toString());
		WebView body = first.findViewById(R.id.wv_content);
		// The body is loaded as HTML data with a base URL, and Robolectric's shadow records the
		// last data loaded.
		assertEquals("<p>Episode 2 is out for Ren and Sora.</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		assertEquals("007", host.text("txt_main_point"));

		host.back();
		assertTrue(host.foreground() instanceof TopActivity);
		assertTrue(host.describe().contains("closed NewsActivity"));
		// Returning from the news screen clears the flag on Top.
		assertEquals(View.GONE, host.foreground().findViewById(R.id.img_notice_new).getVisibility());
	}

	@Test
	public void noNewsShowsAnEmptyListAndNoFlag() throws Exception {
		// News is cleared before registering, so Top finds none when it first loads.
		AppHost.server().clearNews();
		AppHost host = new AppHost();
		host.register("Hanako");
		assertEquals(View.GONE, host.foreground().findViewById(R.id.img_notice_new).getVisibility());

		host.tap("btn_menu_news");

		assertTrue(host.foreground() instanceof NewsActivity);
		assertEquals(0, ((ViewGroup) host.view("lsv_news")).getChildCount());
	}
}
