/*
 * These tests cover the character carousel that the Top menu's character button opens, plus its
 * two ways on: the selected character's detail and the correlation diagram. Two characters are
 * shown, and stepping past either end wraps to the other. A second test checks that the go image
 * stops blinking after the screen has been left.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ImageView;

import com.ixbevia.flower.CorrelationDiagramActivity;
import com.ixbevia.flower.R;

/** The Top menu's character select: the carousel of stored characters and its two ways on. */
@RunWith(RobolectricTestRunner.class)
public class CharacterSelectTest {
	private final AppHost host = new AppHost();

	@Test
	public void carouselShowsEachCharacterMovesBothWaysAndOpensTheDetailAndTheDiagram() throws Exception {
		host.register("Hanako");
		host.tap("btn_menu_character");
		assertTrue(host.foreground() instanceof CharacterActivity);
		// The name is shown exactly as asserted, with no space between the parts.
		assertEquals("RenKisaragi", host.text("txt_big_text"));
		assertEquals("17", host.text("txt_small_text"));
		assertEquals("Your classmate. Quiet, kind, and always carries a sketchbook.", host.text("txt_remark_2"));
		// A drawable has to be set, not just the image view present.
		assertNotNull(((ImageView) host.view("img_character")).getDrawable());

		host.tap("btn_next_character");
		assertEquals("SoraMinase", host.text("txt_big_text"));
		assertEquals("18", host.text("txt_small_text"));
		assertEquals("A senior from the photography club who is never without a camera.", host.text("txt_remark_2"));
		host.tap("btn_previous_character");
		assertEquals("RenKisaragi", host.text("txt_big_text"));
		host.tap("btn_previous_character");
		// With two characters, going back from the first wraps round to the last.
		assertEquals("SoraMinase", host.text("txt_big_text"));

		host.tap("lnl_go_character_detail");
		assertTrue(host.foreground() instanceof CharacterDetailActivity);
		// The detail opens for whichever character the carousel shows, here Sora after the wrap.
		assertEquals("SoraMinase", host.text("txt_character_name"));

		// This button on the detail screen goes back to the carousel.
		host.tap("btn_back_correlation");
		assertTrue(host.foreground() instanceof CharacterActivity);
		host.tap("btn_go_to_correlation_diagram");
		assertTrue(host.foreground() instanceof CorrelationDiagramActivity);
	}

	@Test
	public void leavingTheScreenStopsTheBlinkOfItsGoImage() throws Exception {
		host.register("Hanako");
		host.tap("btn_menu_character");
		// The view is grabbed while the screen is still in front, because after back() the
		// foreground activity is Top.
		View go = host.foreground().findViewById(R.id.img_character_go);
		host.back();
		assertTrue(host.foreground() instanceof TopActivity);

		// The view is hidden by hand so that any blink still running would show it again during
		// the wait.
		go.setVisibility(View.GONE);
		// The loop pumps the host for 4.5 s of wall-clock time, long enough for a blink cycle to
		// have run.
		for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end;) {
			host.pump();
		}
		assertEquals(View.GONE, go.getVisibility());
	}
}
