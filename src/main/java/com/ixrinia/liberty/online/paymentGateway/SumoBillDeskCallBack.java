/*
 * Receives the BillDesk SDK's payment result and hands it back to the app's payment-options
 * screen. The fragment and listener live in static fields, so every instance, including one
 * rebuilt from a Parcel, shares whatever the last public constructor and setter stored. On
 * paymentStatus the raw response is added to SumoPaymentOptionsFragment's bundle and the SDK
 * activity is finished. A new options fragment carrying that bundle then replaces the online
 * container in the stored fragment's activity.
 */
package com.ixrinia.liberty.online.paymentGateway;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.billdesk.sdk.LibraryPaymentStatusProtocol;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.fragments.consumer.SumoPaymentOptionsFragment;
import com.ixrinia.liberty.online.paymentGateway.IPGInterface.SumoBillDeskDataListener;

import java.util.Objects;

import timber.log.Timber;

@Keep
public class SumoBillDeskCallBack implements LibraryPaymentStatusProtocol, Parcelable {
    private static Fragment mFragment;
    /**
     * Reset to null by the public constructor, so setCustomObjectListener must be called after
     * construction to take effect.
     */
    private static SumoBillDeskDataListener listener = null;

    public void setCustomObjectListener(SumoBillDeskDataListener listener) {
        SumoBillDeskCallBack.listener = listener;
    }

    @Override
    public void tryAgain() {

    }

    @Override
    public void paymentStatus(String txn_response, Activity activity) {

        // Existing arguments of the options fragment are reused so their keys travel along with
        // the response; a new bundle is made only when none exists.
        Bundle arguments = SumoPaymentOptionsFragment.getBundle();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("BILLDESK_PAYMENT_RESPONSE", txn_response);

        activity.finish();

        // requireNonNull throws if the stored fragment is no longer attached, since getActivity
        // then returns null.
        FragmentActivity fa = mFragment.getActivity();
        FragmentManager fm = Objects.requireNonNull(fa).getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        SumoPaymentOptionsFragment paymentOptionsFragment = new SumoPaymentOptionsFragment();
        paymentOptionsFragment.setArguments(arguments);
        trans.replace(R.id.online_container, paymentOptionsFragment);
        // commitAllowingStateLoss lets the replace proceed even after the host activity has saved
        // its state, though the change is then lost if that saved state is restored.
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onError(Exception exception) {
    }

    @Override
    public void cancelTransaction() {


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public SumoBillDeskCallBack(Fragment mFragment) {
        listener = null;
        // Stored statically; a callback recreated from a Parcel carries no data and still reaches
        // this fragment through this field.
        SumoBillDeskCallBack.mFragment = mFragment;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public SumoBillDeskCallBack createFromParcel(final Parcel in) {
            return new SumoBillDeskCallBack(in);
        }

        @Override
        public Object[] newArray(final int size) {
            return new SumoBillDeskCallBack[size];
        }
    };

    /**
     * Reads nothing from the Parcel and leaves both static fields untouched, matching
     * writeToParcel, which writes nothing.
     */
    private SumoBillDeskCallBack(final Parcel in) {
        Timber.v("CallBack(Parcel in)....");
    }
}
