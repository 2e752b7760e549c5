/*
 * Carries the fields of a mobile-app OTP verification request: a request id, consumer details, the
 * OTP text, a public key and a push device id. Each is a plain field with a getter and setter.
 * Every field is marked @Expose, so a Gson instance built to handle only exposed fields still
 * writes and reads all five.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

public class VerifyOtpRequest extends MobileAppRequest {

	@Expose
	private long AppRequestID;

	@Expose
	private ConsumerAppUserInfo ConsumerInfo;

	@Expose
	private String OTP;

	@Expose
	private String PublicKey;

	@Expose
	private String PushDeviceId;

	public long getAppRequestID() {
		return AppRequestID;
	}

	public ConsumerAppUserInfo getConsumerInfo() {
		return ConsumerInfo;
	}

	public String getOTP() {
		return OTP;
	}

	public String getPublicKey() {
		return PublicKey;
	}

	public String getPushDeviceId() {
		return PushDeviceId;
	}

	public void setAppRequestID(long appRequestID) {
		this.AppRequestID = appRequestID;
	}

	public void setConsumerInfo(ConsumerAppUserInfo consumerInfo) {
		this.ConsumerInfo = consumerInfo;
	}

	public void setOTP(String oTP) {
		this.OTP = oTP;
	}

	public void setPublicKey(String publicKey) {
		this.PublicKey = publicKey;
	}

	public void setPushDeviceId(String pushDeviceId) {
		this.PushDeviceId = pushDeviceId;
	}

}
