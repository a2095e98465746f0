/*
 * Downloads a queue of URLs one at a time into an app folder on external storage and reports
 * progress and the outcome to the owning activity. download() starts an async task for the head of
 * the list. finishDownloadItem drops that head and starts the next, and downloadFail retries the
 * same head. Only a StartActivity or DownloadActivity owner receives status, retry dialogs and the
 * final downloadDone.
 */
package com.Renvano.SimulationApp.Utils;

import android.app.Activity;
import android.os.Environment;

import com.Renvano.SimulationApp.Asynctasks.DownloadAsyncTask;
import com.Renvano.SimulationApp.DownloadActivity;
import com.Renvano.SimulationApp.StartActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadManager {

    Activity mActivity = null;
	/**
	 * This is the caller's own list, not a copy, so removing finished items here also shrinks it
	 * for the caller.
	 */
	ArrayList<String> mListUrl = null;
	private String mFolder = "";

	private int mDownloadCount = 0;
	private long mTotalDownloaded = 0;

	public DownloadManager(Activity activity, ArrayList<String> listUrl) {
		mActivity = activity;
		mListUrl = listUrl;

		// Files go to a folder on external storage named after the package, created on first use.
		mFolder = Environment.getExternalStorageDirectory() + "/" + mActivity.getPackageName() + "/";
		File filefolder = new File(mFolder);
		if (!filefolder.exists()) {
			filefolder.mkdirs();
		}

		// Create .Nomedia file to hide the folder from media scanners
		File fileNomedia = new File(mFolder + ".Nomedia");
		if (!fileNomedia.exists()) {
			try {
				fileNomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearAllFile() {
		File folder = new File(mFolder);
		if (folder.exists()) {
			// Deletes the entries directly inside the folder, including the .Nomedia file.
			// File.delete fails on non-empty subfolders, so those stay.
			for (File f : folder.listFiles()) {
				f.delete();
			}
		}
	}

	public void download() {
		if (mListUrl.size() == 0) {
			DLog.e("Download", "No file to Download");
			finishDownload();
		} else {
			// The file is saved under the last segment of its URL, so two URLs ending in the same
			// name overwrite each other.
			String fileSavePath = mFolder + getFileName(mListUrl.get(0));
			DownloadAsyncTask task = new DownloadAsyncTask(this, mListUrl.get(0), fileSavePath);
			task.execute();
		}
	}

	public void updateProgress(long length) {
		// Keeps a running total across every file in the queue, not just the current one, and
		// passes it to the activity.
		mTotalDownloaded += length;
		if (mActivity instanceof StartActivity) {
			((StartActivity) mActivity).updateStatus(mTotalDownloaded);
		} else if (mActivity instanceof DownloadActivity) {
			((DownloadActivity) mActivity).updateStatus(mTotalDownloaded);
		}
	}

	public void finishDownloadItem(long length) {
		if (mListUrl.size() == 0) {
			finishDownload();
		} else {
			// Removes the head that just finished and resets the retry counter. download() then
			// either starts the next URL or, if the list is now empty, finishes.
			mListUrl.remove(0);
			mDownloadCount = 0;
			download();
		}
	}

	public void downloadFail() {
		DLog.e("downloadFail", "downloadFail");
		// Trace from 0: failures one to three raise the count to 3 and retry each time. The fourth
		// failure shows the yes/no dialog and sets the count to 1, so if this manager is reused,
		// the dialog comes back after two more automatic retries.
		if (mDownloadCount == 3) {
			mDownloadCount = 1;

			if (mActivity instanceof StartActivity) {
				MyPopupCallBack callback = new MyPopupCallBack() {

					@Override
					public void ok(String[] paramString) {
					}

					@Override
					public void ok() {
						((StartActivity) mActivity).retry();
					}

					@Override
					public void cancel() {
						mActivity.finish();
					};
				};

				((StartActivity) mActivity).showYesNoDialog(null, callback);
			} else if (mActivity instanceof DownloadActivity) {
				MyPopupCallBack callback = new MyPopupCallBack() {

					@Override
					public void ok(String[] paramString) {
					}

					@Override
					public void ok() {
						((DownloadActivity) mActivity).retry();
					}

					@Override
					public void cancel() {
						((DownloadActivity) mActivity).quitDownload();
					};
				};

				((DownloadActivity) mActivity).showYesNoDialog(null, callback);
			}
		} else {
			mDownloadCount++;
			download();
		}
	}

	private void finishDownload() {
		if (mActivity instanceof StartActivity) {
			((StartActivity) mActivity).downloadDone();
		}

		if (mActivity instanceof DownloadActivity) {
			((DownloadActivity) mActivity).downloadDone();
		}
	}

	private final String getFileName(String url) {
		// Returns the text after the last "/", so ".../bgm/a.mp3" gives "a.mp3". A URL with no
		// slash is returned whole, since lastIndexOf gives -1.
		String result = url.substring(url.lastIndexOf("/") + 1, url.length());
		return result;
	}

}
