/*
 * Receives payment status callbacks from the BillDesk SDK through LibraryPaymentStatusProtocol and
 * passes the status back to the payment options screen. The object is Parcelable so it can be
 * handed to the SDK, but it writes and reads no fields, so a rebuilt copy is just a fresh
 * instance. The listener is static, so every instance shares it and it never travels in the
 * parcel.
 */
package com.gartenix.liberty.online.PaymentGateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.billdesk.sdk.LibraryPaymentStatusProtocol;
import com.gartenix.liberty.online.Activity.PaymentOptionsActivity;
import com.gartenix.liberty.online.Fragment.PaymentOptionsFragment;
import com.gartenix.liberty.online.PaymentGateway.IPGInterface.BillDeskDataListener;
import com.gartenix.liberty.online.Shared.Constants;

public class BillDeskCallback implements LibraryPaymentStatusProtocol, Parcelable {

	String logTag = "Callback ::: > ";

	private static BillDeskDataListener listener;

	/**
	 * Each construction clears the static listener for all instances, so a listener set earlier is
	 * lost once another instance is built this way; the Parcel constructor leaves it alone.
	 */
	public BillDeskCallback() {

		Log.v(logTag, "CallBack()....");
		listener = null;
	}

	public void setCustomObjectListener(BillDeskDataListener listener) {
		BillDeskCallback.listener = listener;
	}

	@Override
	public void paymentStatus(String status, Activity context) {
		Log.v(logTag, "paymentStatus(String status, Activity context)....::::status:::::" + status);

        // The status goes into the intent twice: under INTENT_BILLDESK_STATUS_RESPONSE here, and
        // under "BILLDESK_PAYMENT_RESPONSE" in the bundle from PaymentOptionsFragment, or in a new
        // bundle when that is null. The same intent is set as the result and then started, and the
        // SDK activity is finished.
        Intent in = new Intent(context,PaymentOptionsActivity.getInstance().getClass());
        in.putExtra(Constants.INTENT_BILLDESK_STATUS_RESPONSE, status);
        context.setResult(Activity.RESULT_OK,in);
        Bundle bundle = PaymentOptionsFragment.getBundle();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("BILLDESK_PAYMENT_RESPONSE", status);
        in.putExtras(bundle);
        context.startActivity(in);
        context.finish();
	}

	@Override
	public void tryAgain() {
		Log.v(logTag, "tryAgain()....");

	}

	@Override
	public void cancelTransaction() {
		Log.v(logTag, "cancelTransaction()....");

	}

	@Override
	public void onError(Exception paramObject) {
		Log.v(logTag, "onError()...." + paramObject.getMessage());

	}

	public int describeContents() {
		Log.v(logTag, "describeContents()....");
		return 0;
	}

	public void writeToParcel(Parcel paramParcel, int paramInt) {
		Log.v(logTag, "writeToParcel(Parcel dest, int flags)....");
	}
	
	public BillDeskCallback(Parcel paramParcel) {
		Log.v(logTag, "CallBack(Parcel in)....");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		final String logTag = "Callback --- Parcelable.Creator ::: > ";

		public BillDeskCallback createFromParcel(Parcel paramAnonymousParcel) {
			Log.v(logTag, "CallBackActivity createFromParcel(Parcel in)....");
			return new BillDeskCallback(paramAnonymousParcel);
		}

		public Object[] newArray(int paramAnonymousInt) {
			Log.v(logTag, "Object[] newArray(int size)....");
			return new BillDeskCallback[paramAnonymousInt];
		}
	};

}
