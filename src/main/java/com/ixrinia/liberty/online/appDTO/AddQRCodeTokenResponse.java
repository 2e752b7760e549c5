/*
 * Holds an all-added flag, the complete token string and a message to display.
 */
package com.ixrinia.liberty.online.appDTO;

public class AddQRCodeTokenResponse {
	public boolean allTokenAdded;
	public String completeToken;
	public String displayMessage;
}
