/*
 * Holds whether to continue, a message, and whether that message reports an error.
 */
package com.ixrinia.liberty.online.appDTO;

public class FreedomTokenResponseCallback {
	public boolean isContinue;
	public String message;
	public boolean isErrorMessage;
}
