/*
 * Checks that the blog button on Top hands the system one VIEW intent for ConstantsUtil.URL_BLOG
 * and leaves Top in front.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.Renvano.SimulationApp.Utils.ConstantsUtil;

@RunWith(RobolectricTestRunner.class)
public class BlogLinkTest {

	@Test
	public void blogButtonSendsAViewIntentForTheBlog() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");

		host.tap("btn_menu_wabubana_blog");

		// An intent with no component is kept in outsideIntents by followScreens rather than
		// launched, so exactly one must be there.
		assertEquals(1, host.outsideIntents.size());
		assertEquals(Intent.ACTION_VIEW, host.outsideIntents.get(0).getAction());
		assertEquals(ConstantsUtil.URL_BLOG, host.outsideIntents.get(0).getDataString());
		assertTrue(host.foreground() instanceof TopActivity);
	}
}
