package com.Renvano.SimulationApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app in Robolectric against the stand-in server and takes a person's
 * input from standard input, one line each: "tap <view id name>", "tap-text <shown text>", "type <view id name> <text>", "slide <seek bar id name> <progress>", "back", "start" (the app started again from the launcher),
 * "push <link or -> <message>" (a push message as the push service delivers it) and "notification" (taps
 * the newest notification).
 * After each step it prints the foreground activity, its shown views and any dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleHost {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(ConsoleHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost();
		host.start();
		host.focus();
		System.out.print(host.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (host.foreground() != null && (line = in.readLine()) != null) {
			String[] words = line.trim().split(" ", 3);
			try {
				switch (words[0]) {
				case "tap":
					host.tap(words[1]);
					break;
				case "tap-text":
					host.tapText(line.trim().substring("tap-text ".length()));
					break;
				case "type":
					host.type(words[1], words.length > 2 ? words[2] : "");
					break;
				case "slide":
					host.slide(words[1], Integer.parseInt(words[2]));
					break;
				case "start":
					host.start();
					break;
				case "back":
					host.back();
					break;
				case "push":
					host.broadcast(pushMessage(words.length > 2 ? words[2] : "", words.length > 1 ? words[1] : "-"));
					for (android.app.Notification shown : host.notifications()) {
						System.out.println("notification \"" + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
					}
					break;
				case "notification":
					host.tapNotification();
					break;
				case "":
					host.pump();
					break;
				default:
					System.out.println("commands: tap <id>, tap-text <text>, type <id> <text>, slide <id> <progress>, back, start, push <link or -> <message>, notification");
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e.getMessage());
			}
			host.focus();
			System.out.print("> " + line + "\n" + host.describe());
		}
	}

	/** A push message as the push service delivers it to the app's package; "-" means no link. */
	static android.content.Intent pushMessage(String message, String link) {
		String pkg = org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
		android.content.Intent push = new android.content.Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg).setPackage(pkg);
		push.putExtra("message", message);
		if (!link.equals("-")) {
			push.putExtra("link", link);
		}
		return push;
	}
}
