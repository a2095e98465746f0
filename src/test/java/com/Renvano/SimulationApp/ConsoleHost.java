package com.Renvano.SimulationApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app in Robolectric against the stand-in server and takes a person's
 * input from standard input, one line each: "tap <view id name>", "tap-text <shown text>", "type <view id name> <text>", "back".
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
				case "back":
					host.back();
					break;
				case "":
					host.pump();
					break;
				default:
					System.out.println("commands: tap <id>, tap-text <text>, type <id> <text>, back");
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e.getMessage());
			}
			System.out.print("> " + line + "\n" + host.describe());
		}
	}
}
