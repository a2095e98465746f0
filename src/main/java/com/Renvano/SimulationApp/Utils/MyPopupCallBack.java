/*
 * Dialog outcome callback; DownloadManager maps ok() to retry, cancel() to quitting.
 */
package com.Renvano.SimulationApp.Utils;

public interface MyPopupCallBack {
	public void ok(String[] paramString);

	public void ok();

	public void cancel();
}
