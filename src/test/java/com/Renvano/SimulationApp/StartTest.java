/*
 * Checks that the application class is in use with its five buy options, and that StartActivity
 * comes up playing its intro video with its root view shown.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.ixbevia.flower.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void applicationAndStartScreenComeUp() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof SimulationApplication);
		// The five buy options match the five ticket packs the shop shows.
		assertEquals(5, SimulationApplication.mMapBuyOption.size());

		new AppHost();
		// setup drives the activity through create, start and resume, so the video is already
		// playing.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		VideoView intro = start.findViewById(R.id.vdv_play);
		// Robolectric records a raw resource's path ending with its id, so the path must end with
		// tutorial_desk's id.
		assertTrue(shadowOf(intro).getVideoPath().endsWith("/" + R.raw.tutorial_desk));
		assertTrue(intro.isPlaying());
		assertEquals(View.VISIBLE, start.findViewById(R.id.rlt_root).getVisibility());
	}
}
