/*
 * These tests open the correlation diagram from the character select and check its first scroll
 * position and its hidden-diagram button. The diagram() helper can first record a finished episode
 * directly through the server API. The diagram asks the server about finished episodes, and the
 * button only appears when one exists. A helper-built host is returned already on the diagram
 * screen.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ScrollView;

import com.ixbevia.flower.CorrelationDiagramActivity;
import com.ixbevia.flower.HiddenCorrelationDiagramActivity;

@RunWith(RobolectricTestRunner.class)
public class CorrelationDiagramTest {

	private static AppHost diagram(boolean finishedAnEpisode) throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");
		if (finishedAnEpisode) {
			// Ren's first episode is marked finished on the server before the diagram asks about
			// finished episodes.
			host.api("set_play_finish_episode", "character_id", "24", "episode", "1");
		}
		host.tap("btn_menu_character");
		host.focus();
		host.tap("btn_go_to_correlation_diagram");
		host.focus();
		host.describe();
		return host;
	}

	@Test
	public void diagramShowsScrolledToItsMiddleWithTheHiddenButtonHiddenBeforeAnyEpisodeIsFinished() throws Exception {
		AppHost host = diagram(false);

		ScrollView scroll = (ScrollView) host.view("scroll_imagediagram");
		// The diagram starts centred: with a 2000-pixel background in an 800-pixel viewport, the
		// scroll is (2000 - 800) / 2 = 600.
		assertEquals((host.view("img_correlation_background").getHeight() - scroll.getHeight()) / 2, scroll.getScrollY());
		// This makes sure the background is taller than the viewport, so the centring check cannot
		// pass as 0 == 0.
		assertTrue(scroll.getScrollY() > 0);
		assertTrue(AppHost.server().calls().contains("get_play_finish"));
		// With no finished episode, the hidden button does not appear in the described views at
		// all.
		assertFalse(host.describe().contains("btn_hidden_correlation"));
	}

	@Test
	public void finishedEpisodeShowsTheHiddenButtonWhichOpensTheHiddenDiagramWhoseButtonGoesBack() throws Exception {
		AppHost host = diagram(true);

		host.tap("btn_hidden_correlation");
		assertTrue(host.foreground() instanceof HiddenCorrelationDiagramActivity);
		// The hidden diagram uses the same button id to go back to the normal diagram.
		host.tap("btn_hidden_correlation");

		assertTrue(host.foreground() instanceof CorrelationDiagramActivity);
	}
}
