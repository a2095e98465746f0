/*
 * These tests cover PlayActivity, reached in two ways. openProlog registers a device and takes the
 * first-start offer. openEpisode downloads Sora's first episode the way the character detail
 * starts it. Both pump time so the first line is fully typed before a test begins. The tests then
 * tap the subtitle, the answers and the pause-menu buttons and check the shown text, the backlog,
 * the saved position, the vibration pattern and the sound effect. Some of these are read through
 * Robolectric shadows or by reflection.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.SharedPreferenceUtils;
import com.Renvano.SimulationApp.Vibrator.Vibrate;

/** Playing an episode on PlayActivity: reading, choices, the pause menu, the saved position, vibration. */
@RunWith(RobolectricTestRunner.class)
public class PlayEpisodeTest {
	private static final String LINE_1 = "Spring. The wind drifts in through the open classroom window.";
	/**
	 * The closing bracket is part of the line's text, while the opening one is shown separately in
	 * the quote view.
	 */
	private static final String LINE_2 = "Morning, Hanako. You're early today. Did something happen?」";

	/**
	 * Each opener assigns a new host, because registration has to happen inside the opener before
	 * the activity it returns is in front.
	 */
	private AppHost host;

	/** A new device registers and takes the first-start offer: the prolog's first line is typed out. */
	private PlayActivity openProlog() throws Exception {
		host = new AppHost();
		host.register("Hanako");
		host.tap("btn_popup_ok_only");
		// Eight seconds is enough for the first line to finish typing.
		host.pumpFor(8000);
		return (PlayActivity) host.foreground();
	}

	/** Sora's free first episode, downloaded as the character detail starts it. */
	private PlayActivity openEpisode() throws Exception {
		host = new AppHost();
		host.register("Hanako");
		host.launch(DownloadActivity.class, new Intent().putExtra("characterid", "25").putExtra("episode", "1").putExtra("typesccene", "1"));
		host.pumpFor(8000);
		return (PlayActivity) host.foreground();
	}

	private ViewGroup answers() {
		// The answer rows are children of this layout, in the order the answers are listed.
		return (ViewGroup) host.view("ll_selection_view");
	}

	private List<String> backlog() {
		ListView list = (ListView) host.view("lsv_history");
		List<String> lines = new ArrayList<>();
		// The rows are built straight from the adapter, so every entry is read even if the list
		// view has not laid it out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			lines.add(((TextView) row.findViewById(com.ixbevia.flower.R.id.txt_history_title)).getText() + ": "
					+ ((TextView) row.findViewById(com.ixbevia.flower.R.id.txt_history_content)).getText());
		}
		return lines;
	}

	@Test
	public void readingShowsTheSceneTypesTheLineAndTapsRevealThenMoveOn() throws Exception {
		PlayActivity play = openProlog();
		assertEquals(LINE_1, host.text("txt_play_subtitle"));
		// Only the file names are compared, because the path before them depends on where the app
		// stores its files.
		assertTrue(shadowOf((VideoView) host.view("vdv_play")).getVideoURIString().endsWith("/bg_classroom.mp4"));
		assertTrue(shadowOf((VideoView) host.view("vdv_play_loop")).getVideoURIString().endsWith("/bg_classroom_loop.mp4"));
		assertTrue(play.isPlaying());

		// After a click and one second of time, the next line is caught partway through typing.
		host.view("txt_play_subtitle").performClick();
		host.pumpFor(1000);
		String typed = host.text("txt_play_subtitle");
		assertTrue(typed, typed.length() > 0 && typed.length() < LINE_2.length() && LINE_2.startsWith(typed));
		assertEquals("Ren", host.text("txt_name_new"));
		assertNotNull(((ImageView) host.view("img_avatar_new")).getDrawable());
		// The opening bracket goes to its own view, which is why the subtitle text begins without
		// it.
		assertEquals("「", host.text("txt_quote"));

		host.view("txt_play_subtitle").performClick();
		// A second click while the line is typing shows the whole line at once.
		host.pumpFor(200);
		assertEquals(LINE_2, host.text("txt_play_subtitle"));
	}

	@Test
	public void choiceIsMarkedByTheFirstTapAndTakenByTheSecond() throws Exception {
		openProlog();
		host.tap("txt_play_subtitle");
		// The first tap reveals the rest of the line and the second moves on to the choice.
		host.tap("txt_play_subtitle");
		// The first tap on an answer only marks it; the subtitle does not change.
		host.tapText("I couldn't sleep.");
		assertTrue(answers().getChildAt(0).isSelected());
		assertEquals(LINE_2, host.text("txt_play_subtitle"));

		// A second tap on the marked answer takes its branch.
		host.tapText("I couldn't sleep.");
		assertEquals("Couldn't sleep? Me neither, actually.」", host.text("txt_play_subtitle"));
		host.tap("view_video_click");
		// The pause menu's back button opens the backlog.
		host.tap("btn_play_back");
		// The player's answer appears in the backlog under the registered name.
		assertTrue(backlog().containsAll(List.of("Hanako: I couldn't sleep.", "Ren: 「Me neither, actually.」")));
	}

	@Test
	public void tappingAnotherAnswerMovesTheMarkAndItsSecondTapTakesThatBranch() throws Exception {
		openProlog();
		host.tap("txt_play_subtitle");
		host.tap("txt_play_subtitle");
		host.tapText("I couldn't sleep.");
		// Tapping a different answer moves the mark rather than taking either branch.
		host.tapText("I wanted to see the cherry blossoms.");
		assertFalse(answers().getChildAt(0).isSelected());
		assertTrue(answers().getChildAt(1).isSelected());
		assertEquals(LINE_2, host.text("txt_play_subtitle"));

		host.tapText("I wanted to see the cherry blossoms.");
		assertEquals("The cherry blossoms? They're best in the morning.」", host.text("txt_play_subtitle"));
	}

	@Test
	public void withAnEmptyFirstAnswerTheTappedAnswerIsMarkedAndTaken() throws Exception {
		openProlog();
		ContentValues noFirstAnswer = new ContentValues();
		noFirstAnswer.put("answer_a", "");
		// Scene 1002's first answer is blanked in the local database, and the prolog is opened
		// again so the scene is read afresh.
		new DBUtils(host.foreground()).getWritableDatabase().update("scene", noFirstAnswer, "scene_id = ?", new String[] { "1002" });
		host.launch(PlayActivity.class, new Intent().putExtra("characterid", "0").putExtra("episode", "1").putExtra("typesccene", "0"));
		host.pumpFor(8000);
		host.tap("txt_play_subtitle");
		host.tap("txt_play_subtitle");

		host.tapText("I wanted to see the cherry blossoms.");
		// With the first answer blank, the remaining answer is the first child.
		assertTrue(answers().getChildAt(0).isSelected());
		host.tapText("I wanted to see the cherry blossoms.");
		assertEquals("The cherry blossoms? They're best in the morning.」", host.text("txt_play_subtitle"));
	}

	@Test
	public void pauseMenuShowsTheBacklogTextControlsAndGoesBackToTop() throws Exception {
		openEpisode();
		host.tap("view_video_click");
		// When the pause menu is open, its play button reads "Resume".
		assertEquals("Resume", host.text("btn_play_play"));
		host.tap("btn_play_back");
		// Only the first line has been shown so far, so the backlog holds just that line.
		assertEquals(List.of("Sora: 「Perfect light. Stand right there, Hanako.」"), backlog());
		host.tap("btn_history_close");
		// Closing the backlog returns to the pause menu, where the auto button is shown.
		assertTrue(host.view("btn_play_auto").isShown());

		host.tap("btn_play_previous");
		assertTrue(host.view("btn_play_previous").isSelected());
		host.tap("btn_play_next");
		// Tapping next clears the selection that tapping previous set.
		assertFalse(host.view("btn_play_previous").isSelected());
		host.tap("btn_play_to_top");
		assertTrue(host.foreground() instanceof TopActivity);
	}

	@Test
	public void autoModeOffWaitsForATapAndOnAdvancesByItselfAndIsRemembered() throws Exception {
		PlayActivity play = openProlog();
		host.pumpFor(10000);
		// With auto mode off, ten seconds without a tap leave the first line on screen.
		assertEquals(LINE_1, host.text("txt_play_subtitle"));

		host.tap("view_video_click");
		host.tap("btn_play_auto");
		host.tap("btn_play_play");
		host.pumpFor(10000);
		// With auto on, the same ten seconds carry the scene on to the choice.
		assertTrue(host.view("rl_selection_view").isShown());
		assertEquals(LINE_2, host.text("txt_play_subtitle"));
		// The auto setting is saved in the shared preferences.
		assertTrue(new SharedPreferenceUtils(play).getAutoSetting());
	}

	@Test
	public void backSavesTheNextSceneAndTheEpisodeContinuesFromIt() throws Exception {
		openEpisode();
		host.tap("txt_play_subtitle");
		assertEquals("The shutter clicks again and again.", host.text("txt_play_subtitle"));
		// Back sends the app to the home screen; outsideIntents records intents that leave the
		// app.
		host.back();
		assertEquals(Intent.CATEGORY_HOME, host.outsideIntents.get(0).getCategories().iterator().next());

		host.launch(PlayActivity.class, new Intent().putExtra("characterid", "25").putExtra("episode", "1").putExtra("typesccene", "1"));
		host.pumpFor(8000);
		// Reopening the episode starts at the scene after the one on screen when back was pressed.
		assertEquals("Thanks. I'll show you the prints next week.」", host.text("txt_play_subtitle"));
	}

	@Test
	public void lastSceneOfAnEpisodeSendsItsFinishAndOpensTheCharacterDetail() throws Exception {
		openEpisode();
		// At most 12 clicks are made, three seconds apart, and the loop stops as soon as the
		// player leaves the foreground.
		for (int i = 0; i < 12 && host.foreground() instanceof PlayActivity; i++) {
			host.view("txt_play_subtitle").performClick();
			host.pumpFor(3000);
		}
		host.await(CharacterDetailActivity.class);

		assertTrue(AppHost.server().calls().contains("set_play_finish_episode"));
		// The server now reports character 25 as finished.
		assertTrue(host.api("get_play_finish", "character_id", "25").contains("\"result\":\"1\""));
	}

	@Test
	public void vibrationFollowsTheSceneFields() throws Exception {
		PlayActivity play = openProlog();
		Vibrator vibrator = (Vibrator) play.getSystemService(Context.VIBRATOR_SERVICE);
		// The scene's pattern is an offset of 500, then 300 on and 200 off repeated twice,
		// matching the Vibrate setup in the next test.
		assertArrayEquals(new long[] { 500, 300, 200, 300, 200 }, shadowOf(vibrator).getPattern());

		host.tap("txt_play_subtitle");
		// Moving to the next scene cancels the vibration.
		assertTrue(shadowOf(vibrator).isCancelled());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	/** The vibration's timing rules: a cancel, a pause after a resume, a restart after a cancel. */
	@Test
	public void vibrationKeepsItsTimingsAcrossCancelsAndPauses() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		Vibrate once = new Vibrate(app);
		once.setStartOffset(500);
		once.setDuration(300);
		once.setRepeatType(Vibrate.VIBRATE_ONE);
		once.cancelVibrate();
		once.vibrate();
		// A cancel before anything has started does not block the later vibrate; a single
		// vibration gives offset, duration and a zero gap.
		assertArrayEquals(new long[] { 500, 300, 0 }, shadowOf(vibrator).getPattern());

		Vibrate repeated = new Vibrate(app);
		repeated.setStartOffset(500);
		repeated.setDuration(300);
		repeated.setInterval(200);
		repeated.setRepeatTimes(2);
		repeated.vibrate();
		// The cancel comes 50 ms into the pattern, yet vibrating again gives the full pattern
		// rather than what was left of it.
		Thread.sleep(50);
		repeated.cancelVibrate();
		repeated.vibrate();
		assertArrayEquals(new long[] { 500, 300, 200, 300, 200 }, shadowOf(vibrator).getPattern());

		// Paused for a second between two short stretches of play: only the play is trimmed off.
		repeated.pauseVibrate();
		Thread.sleep(1000);
		repeated.resumeVibrate();
		repeated.pauseVibrate();
		repeated.resumeVibrate();
		// The full pattern sums to 1500 ms. If the second-long pause counted as time already
		// played, more than 1000 ms would be cut off and no more than 500 would remain.
		assertTrue(java.util.Arrays.stream(shadowOf(vibrator).getPattern()).sum() > 1000);
	}

	/** A scene's sound effect asked to start while it is still preparing starts once it is prepared. */
	@Test
	public void soundEffectThatPreparesSlowlyStartsWhenReady() throws Exception {
		host = new AppHost();
		// Every media source reports a 600000 ms duration, but sources whose path contains "/se_"
		// take 60000 ms to prepare and all others prepare at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000,
				ReflectionHelpers.<String>getField(source, "dataSource").contains("/se_") ? 60000 : 0));
		host.register("Hanako");
		host.launch(DownloadActivity.class, new Intent().putExtra("characterid", "25").putExtra("episode", "1").putExtra("typesccene", "1"));
		host.pumpFor(8000);
		host.tap("txt_play_subtitle");
		// This scene's sound effect is asked to play while it is still preparing.
		assertEquals("The shutter clicks again and again.", host.text("txt_play_subtitle"));
		// Sixty seconds covers the preparation delay, after which the effect should be playing.
		host.pumpFor(60000);
		assertTrue(soundEffect().isPlaying());
	}

	private MediaPlayer soundEffect() {
		// This reads the activity's mSoundEffect field and then that object's mp field by
		// reflection, so both field names have to stay as they are.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(host.foreground(), "mSoundEffect"), "mp");
	}
}
