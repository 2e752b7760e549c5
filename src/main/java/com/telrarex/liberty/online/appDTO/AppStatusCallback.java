/*
 * Holds a Runnable to run, a check-response flag, and minimum and maximum app version strings.
 */
package com.telrarex.liberty.online.appDTO;

public class AppStatusCallback {
	public Runnable callback;
	public boolean checkResponse;
	public String minAppVersion;
	public String maxAppVersion;
}
