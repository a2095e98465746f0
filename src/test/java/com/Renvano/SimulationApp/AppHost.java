package com.Renvano.SimulationApp;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
			System.setProperty("simapp.domain", sServer.apiBaseUrl());
			System.setProperty("simapp.image_domain", sServer.fileBaseUrl());
		}
		return sServer;
	}

	public AppHost() {
		server();
		// The device plays any media it is given: sounds run for minutes (a looping one that ends
		// restarts at once on this host's player), videos for a few seconds (prepareOrComplete).
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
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
		return await(TopActivity.class);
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
			if (step() || sServer.busy()) {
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
			step();
		}
	}

	/** One step of the app's clock: the looper, the videos and the screens; true when screens changed. */
	private boolean step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		advanceVideos(foreground() == null ? null : foreground().getWindow().getDecorView());
		return followScreens();
	}

	public View view(String idName) {
		Activity act = foreground();
		int id = act.getResources().getIdentifier(idName, "id", act.getPackageName());
		View found = findShown(act.getWindow().getDecorView(), v -> v.getId() == id);
		if (found == null) {
			throw new IllegalArgumentException("no view " + idName + " is shown on " + act.getClass().getSimpleName());
		}
		return found;
	}

	public void tap(String idName) {
		click(view(idName));
		pump();
	}

	/** A click on the view, or on its row when it is a list's row that takes no click itself. */
	private static void click(View v) {
		if (!v.performClick() && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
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

	/** The topmost shown view in the tree that matches. */
	private static View findShown(View v, java.util.function.Predicate<View> match) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findShown(group.getChildAt(i), match);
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
			prepareOrComplete(video);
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
		// One queue holds the activities started from any context, the application's included.
		ShadowInstrumentation instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		return ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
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

	/**
	 * Hands the app an intent as a service of the device would broadcast it (e.g. a push message), runs
	 * the services the app starts with it until they stop themselves, then runs until the app waits.
	 */
	public void broadcast(Intent intent) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> service = Robolectric.buildService(type, started).create().startCommand(0, 1);
			for (int i = 0; i < 2000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				sleep(5);
			}
			service.destroy();
		}
		pump();
	}

	/** The notifications the app shows, oldest first. */
	public List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = new ArrayList<>(shadowOf(manager).getAllNotifications());
		shown.sort((a, b) -> Long.compare(a.when, b.when));
		return shown;
	}

	/** Taps the newest notification: its content intent is sent, then runs until the app waits. */
	public void tapNotification() throws PendingIntent.CanceledException {
		List<Notification> shown = notifications();
		shown.get(shown.size() - 1).contentIntent.send();
		pump();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Gives the foreground screen window focus once, as a device does when the screen shows. */
	public void focus() {
		if (foreground() != null && !foreground().hasWindowFocus()) {
			mStack.get(mStack.size() - 1).windowFocusChanged(true);
			pump();
		}
	}

	/** The person presses Home: the foreground screen stops and no screen of the app is visible. */
	public void home() {
		mStack.get(mStack.size() - 1).pause().stop();
		pump();
	}

	/** The person comes back to the app after home(). */
	public void comeBack() {
		mStack.get(mStack.size() - 1).restart().resume();
		pump();
	}

	/** Calls the stand-in server's API as this device (e.g. what an earlier install sent) and returns the body. */
	public String api(String endpoint, String... keyValues) throws java.io.IOException {
		StringBuilder body = new StringBuilder("device_id=" + java.net.URLEncoder.encode(deviceId(), "UTF-8"));
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append('&').append(java.net.URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(sServer.apiBaseUrl() + "index.php/" + endpoint).openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static final java.util.Map<VideoView, String> sPreparedUris = new java.util.WeakHashMap<>();
	private static final java.util.Map<VideoView, android.media.MediaPlayer> sPlayers = new java.util.WeakHashMap<>();

	/** How long every shown video lasts. */
	private static final int VIDEO_MS = 3000;

	/**
	 * A shown video prepares the source it was given (lasting VIDEO_MS) and,
	 * playing past its end, stops and reports completion, as a device's VideoView does.
	 */
	private static void prepareOrComplete(VideoView video) {
		org.robolectric.shadows.ShadowVideoView shadow = shadowOf(video);
		String uri = shadow.getVideoURIString();
		if (uri == null || !video.isShown()) {
			return;
		}
		android.media.MediaPlayer player = sPlayers.get(video);
		if (!uri.equals(sPreparedUris.get(video))) {
			player = new android.media.MediaPlayer();
			try {
				player.setDataSource(uri);
				player.prepare();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			sPlayers.put(video, player);
			sPreparedUris.put(video, uri);
			shadow.setDuration(VIDEO_MS);
			if (shadow.getOnPreparedListener() != null) {
				shadow.getOnPreparedListener().onPrepared(player);
			}
		} else if (video.isPlaying() && video.getCurrentPosition() >= video.getDuration()) {
			video.pause();
			player.seekTo(video.getDuration());
			if (shadow.getOnCompletionListener() != null) {
				shadow.getOnCompletionListener().onCompletion(player);
			}
		}
	}

	/** Taps a shown text as a person does: the touch goes to the nearest view that takes clicks. */
	public void tapText(String text) {
		View v = findShown(foreground().getWindow().getDecorView(),
				shown -> shown instanceof TextView && ((TextView) shown).getText().toString().equals(text));
		if (v == null) {
			throw new IllegalArgumentException("no text \"" + text + "\" is shown on " + foreground().getClass().getSimpleName());
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		pump();
	}

	/**
	 * Drags a seek bar (the named view, or the first seek bar inside it) with a finger to the
	 * position of the given progress, and lets go.
	 */
	public void slide(String idName, int progress) {
		android.widget.SeekBar bar = (android.widget.SeekBar) findShown(view(idName), v -> v instanceof android.widget.SeekBar);
		int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = bar.getPaddingLeft() + width * (float) (progress - bar.getMin()) / (bar.getMax() - bar.getMin());
		float y = bar.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
			android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}
		pump();
	}

	/** Lets the app run on until the given screen is in front, e.g. after a long download. */
	public <T extends Activity> T await(Class<T> screen) {
		long end = System.currentTimeMillis() + 120000;
		while (!screen.isInstance(foreground()) && System.currentTimeMillis() < end) {
			pump();
		}
		if (!screen.isInstance(foreground())) {
			throw new IllegalStateException(screen.getSimpleName() + " did not come up:\n" + describe());
		}
		return screen.cast(foreground());
	}

	/**
	 * A registered person's usual start: registers, opens the prologue that the first start offers,
	 * then starts the app again from the launcher and taps Start. Returns the Top screen.
	 */
	public Activity registerPastFirstStart(String name) throws ClassNotFoundException {
		register(name);
		tap("btn_popup_ok_only");
		await(PlayActivity.class);
		start();
		tap("btn_start_new");
		return await(TopActivity.class);
	}

	/**
	 * Taps a view whose action ends the app's process (System.exit), then, as a device does, closes
	 * every screen and starts what the app's alarm asked for.
	 */
	public void tapToRestart(String idName) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ProcessEnded();
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			view(idName).performClick();
			throw new IllegalStateException("the app did not end its process");
		} catch (ProcessEnded ended) {
			// the process has ended
		} finally {
			System.setSecurityManager(before);
		}
		for (ActivityController<? extends Activity> screen : mStack) {
			screen.get().finish();
		}
		followScreens();
		Application app = RuntimeEnvironment.getApplication();
		android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
		Intent next = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		try {
			launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class ProcessEnded extends SecurityException {
	}

	/** Taps the row at a position of a shown list. */
	public void tapRow(String listIdName, int position) {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(listIdName);
		click(list.getChildAt(position - list.getFirstVisiblePosition()));
		pump();
	}

	/** Runs the app until the condition holds, for long background work such as downloads. */
	public void pumpUntil(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			pump();
		}
	}
}
