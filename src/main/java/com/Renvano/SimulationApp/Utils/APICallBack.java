package com.Renvano.SimulationApp.Utils;

/**
 * Tao CallBack
 * */
public interface APICallBack {
	/*
	 * Khai bao cac phuong thuc dung de xu ly callback
	 */
	void uiStart(); // khoi tao UI
	void uiEnd(); // UI ket thuc
	void success(String successString, int type);//xly du lieu thanh cong tra ve successString, type
	/**
	 * Callers in BackgroundUtil retry on networkFail but never on fail.
	 */
	void networkFail();
	void fail(String failString);
}
