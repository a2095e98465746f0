/*
 * Checks username, email and password input and returns one of the integer codes declared here:
 * SUCCESS (0) or a specific failure. Each validator tests for emptiness first, then length, and
 * returns at the first check that fails.
 */
package com.Renvano.SimulationApp.Utils;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationUtils	{
	public static final int SUCCESS = 0;
	public static final int FAIL_USERNAME_EMPTY = 1;
	public static final int FAIL_USERNAME_LENGTH = 2;
	public static final int FAIL_EMAIL_EMPTY = 3;
	public static final int FAIL_EMAIL_FORMAT = 4;
	public static final int FAIL_EMAIL_LENGTH = 5;
	public static final int FAIL_PASSWORD_EMPTY = 6;
	public static final int FAIL_PASSWORD_LENGTH = 7;
	
	public static int validateUsername(String str){
		// Only the username is trimmed, so "   " gives FAIL_USERNAME_EMPTY, and 17 characters
		// after trimming give FAIL_USERNAME_LENGTH.
		String username = str.trim();
		if(username.length() == 0)
			return FAIL_USERNAME_EMPTY;
		if(username.length()>16)
			return FAIL_USERNAME_LENGTH;
		return SUCCESS;
	}
	public static int validateEmail(String str){
		if(str.length() == 0)
			return FAIL_EMAIL_EMPTY;
		if(str.length() > 256)
			return FAIL_EMAIL_LENGTH;
		if(!isEmail(str))
			return FAIL_EMAIL_FORMAT;
		return SUCCESS;
	}
	public static int validatePassword(String str){
		if(str.length() == 0)
			return FAIL_PASSWORD_EMPTY;
		// Accepts 6 to 12 characters inclusive; "abc" gives FAIL_PASSWORD_LENGTH.
		if(str.length() > 12 || str.length() < 6)
			return FAIL_PASSWORD_LENGTH;
		return SUCCESS;
	}
	
	public static boolean isEmail(CharSequence target) {
	    return !TextUtils.isEmpty(target)
	      && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
}
