/*
 * Carries the request to resend a one-time password, adding a request id and consumer details to
 * the fields inherited from MobileAppRequest.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

public class ResendOtpRequest extends MobileAppRequest {
	
	/**
	 * Write-only here: the class offers a setter but no getter for this id.
	 */
	@Expose
	private long AppRequestId;
	
	@Expose
	private ConsumerAppUserInfo ConsumerInfo;

	public ConsumerAppUserInfo getConsumerInfo() {
		return ConsumerInfo;
	}

	public void setAppRequestId(long appRequestId) {
		this.AppRequestId = appRequestId;
	}

	public void setConsumerInfo(ConsumerAppUserInfo consumerVoice) {
		this.ConsumerInfo = consumerVoice;
	}


}
