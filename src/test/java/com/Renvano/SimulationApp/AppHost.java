package com.Renvano.SimulationApp;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StandInServer;

/**
 * Hosts the app in Robolectric as a device would: it starts the launcher activity from the manifest,
 * launches the activities that the app starts, hands results back to the screen that asked, runs the
 * main looper and the clock of a playing video, and takes a person's taps, typing and Back by view id
 * name. It scripts no path of the app: ConsoleHost and the tests say what to do.
 */
public class AppHost {
	private static final long STEP_MS = 100;
	private static StandInServer sServer;

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final List<Integer> mRequestCodes = new ArrayList<>();
	public final List<Intent> outsideIntents = new ArrayList<>();
	private final StringBuilder mScreenLog = new StringBuilder();

	/** The stand-in server of this run, started once, with ConstantsUtil pointed at it. */
	public static synchronized StandInServer server() {
		if (sServer == null) {
			sServer = StandInServer.start(0);
			String base = "http://127.0.0.1:" + sServer.port() + "/";
			System.setProperty("simapp.domain", base + "sftpsimulationapp/");
			System.setProperty("simapp.image_domain", base + "sftpsimulationfile/");
		}
		return sServer;
	}

	public AppHost() {
		server();
		// The device plays any media it is given; each lasts a few seconds, music and sounds a few
		// minutes (the shadow player's looping piles up events at each turn of a short track).
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(
				path(source).matches("(?i).*\\.(mp3|ogg|wav)$") ? 300000 : 3000, 0));
	}

	/** Starts the manifest's launcher activity and runs until the app waits for input. */
	public Activity start() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		return launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main);
	}

	/** Launches one screen as if another had started it, and runs until the app waits for input. */
	public <T extends Activity> T launch(Class<T> screen, Intent intent) {
		push(screen, intent, -1);
		T launched = screen.cast(foreground());
		pump();
		return launched;
	}

	/** The person's first start on a new device: registers the name and returns the Top screen. */
	public Activity register(String name) throws ClassNotFoundException {
		start();
		type("edt_username", name);
		tap("btn_change_user_name");
		return foreground();
	}

	/** The id of this device as the app sends it. */
	public String deviceId() {
		return com.Renvano.SimulationApp.Utils.Utils.getDeviceId(RuntimeEnvironment.getApplication());
	}

	/** The text of a shown view. */
	public String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	public Activity foreground() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** Runs the looper and the app's background work until the app has been quiet for a moment. */
	public void pump() {
		long quietSince = System.currentTimeMillis();
		int steps = 0;
		while (steps < 3000) {
			steps++;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			advanceVideos(foreground() == null ? null : foreground().getWindow().getDecorView());
			boolean changed = followScreens();
			if (changed || sServer.busy()) {
				quietSince = System.currentTimeMillis();
			}
			if (steps > 80 && System.currentTimeMillis() - quietSince > 400) {
				return;
			}
			sleep(5);
		}
	}

	/** Runs the looper for the given time of the app's clock, for timed things such as typing. */
	public void pumpFor(long millis) {
		for (long t = 0; t < millis; t += STEP_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			advanceVideos(foreground() == null ? null : foreground().getWindow().getDecorView());
			followScreens();
		}
	}

	public View view(String idName) {
		Activity act = foreground();
		int id = act.getResources().getIdentifier(idName, "id", act.getPackageName());
		View found = findShown(act.getWindow().getDecorView(), id);
		if (found == null) {
			throw new IllegalArgumentException("no view " + idName + " is shown on " + act.getClass().getSimpleName());
		}
		return found;
	}

	public void tap(String idName) {
		View v = view(idName);
		if (!v.performClick() && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		pump();
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		pump();
	}

	public void back() {
		foreground().onBackPressed();
		pump();
	}

	/** The foreground activity, its shown views (id name, class, text) and any dialog. */
	public String describe() {
		Activity act = foreground();
		StringBuilder out = new StringBuilder(mScreenLog);
		mScreenLog.setLength(0);
		if (act == null) {
			return out.append("no activity\n").toString();
		}
		out.append("activity ").append(act.getClass().getSimpleName()).append('\n');
		describe(act.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog\n");
			describe(dialog.getWindow().getDecorView(), out);
		}
		for (Intent outside : outsideIntents) {
			out.append("outside intent ").append(outside.getAction()).append(' ').append(outside.getData()).append('\n');
		}
		outsideIntents.clear();
		return out.toString();
	}

	private void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
			out.append("  ").append(v.getResources().getResourceEntryName(v.getId()))
					.append(' ').append(v.getClass().getSimpleName());
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.append(" \"").append(((TextView) v).getText()).append('"');
			}
			out.append('\n');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  - ").append(v.getClass().getSimpleName()).append(" \"").append(((TextView) v).getText()).append("\"\n");
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	private static View findShown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findShown(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A playing video's position moves with the clock. */
	private static void advanceVideos(View v) {
		if (v instanceof VideoView) {
			VideoView video = (VideoView) v;
			if (video.isPlaying()) {
				video.seekTo(video.getCurrentPosition() + (int) STEP_MS);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				advanceVideos(group.getChildAt(i));
			}
		}
	}

	/** Launches started screens, closes finished ones and hands their results back. */
	private boolean followScreens() {
		boolean changed = false;
		ShadowActivity.IntentForResult started;
		while ((started = nextStarted()) != null) {
			Intent intent = started.intent;
			if (intent.getComponent() == null) {
				outsideIntents.add(intent);
				continue;
			}
			try {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				push(screen, intent, started.requestCode);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			changed = true;
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Activity act = mStack.get(i).get();
			if (!act.isFinishing()) {
				continue;
			}
			boolean wasTop = i == mStack.size() - 1;
			ActivityController<? extends Activity> closing = mStack.remove(i);
			mScreenLog.append("closed ").append(act.getClass().getSimpleName()).append('\n');
			int requestCode = mRequestCodes.remove(i);
			if (wasTop) {
				closing.pause().stop();
			}
			closing.destroy();
			if (wasTop && i > 0) {
				ActivityController<? extends Activity> below = mStack.get(i - 1);
				if (requestCode >= 0) {
					ShadowActivity result = shadowOf(act);
					shadowOf(below.get()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
				}
				if (!below.get().isFinishing()) {
					below.restart().resume().windowFocusChanged(true);
				}
			}
			changed = true;
		}
		return changed;
	}

	private ShadowActivity.IntentForResult nextStarted() {
		Activity top = foreground();
		if (top != null) {
			return shadowOf(top).getNextStartedActivityForResult();
		}
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1, null);
	}

	private void push(Class<? extends Activity> screen, Intent intent, int requestCode) {
		if (!mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).pause().stop();
		}
		mScreenLog.append("opened ").append(screen.getSimpleName()).append('\n');
		mStack.add(Robolectric.buildActivity(screen, intent));
		mRequestCodes.add(requestCode);
		mStack.get(mStack.size() - 1).setup().windowFocusChanged(true);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Taps a shown text as a person does: the touch goes to the nearest view that takes clicks. */
	public void tapText(String text) {
		View v = findText(foreground().getWindow().getDecorView(), text);
		if (v == null) {
			throw new IllegalArgumentException("no text \"" + text + "\" is shown on " + foreground().getClass().getSimpleName());
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		pump();
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the app until the condition holds, for long background work such as downloads. */
	public void pumpUntil(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			pump();
		}
	}

	/** The file or address a media source plays. */
	private static String path(DataSource source) {
		try {
			java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			return String.valueOf(field.get(source));
		} catch (ReflectiveOperationException e) {
			return "";
		}
	}
}
