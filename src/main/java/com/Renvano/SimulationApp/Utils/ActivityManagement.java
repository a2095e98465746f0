package com.Renvano.SimulationApp.Utils;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityManagement {

	private static ArrayList<Activity> list;
	private static ActivityManagement management = null;

	private ActivityManagement() {
		list = new ArrayList<Activity>();
	}
	/*
	 * Trả về đối tượng ActivityManagement.
	 */
	public static ActivityManagement getManagement() {
		if (management == null) {
			management = new ActivityManagement();
		}
		return management;
	}

	/*
	 * Thêm activity vào danh sách.
	 */
	public void add(Activity activity) {
		list.add(activity);
	}

	/*
	 * Xoá một activity.
	 */
	public void remove(Activity activity) {
		list.remove(activity);
	}

	/*
	 * Xoá tất cả danh sách activity hiện có.
	 */
	public void removeAll() {
		// finish does not take an activity out of the list, so clear empties it after every
		// tracked activity is finished.
		if (list.size() > 0) {
			for (Activity activity : list) {
				activity.finish();
			}
		}
		list.clear();
	}
}
