/*
 * Dialog callback whose confirm and cancel paths both receive an invite code string.
 */
package com.Renvano.SimulationApp.Utils;

public interface MyPopupCallBackInviteCode {
	public void ok(String inviteCode);

	public void cancel(String inviteCode);
}
