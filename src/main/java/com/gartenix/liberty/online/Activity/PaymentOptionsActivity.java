/*
 * Hosts PaymentOptionsFragment in R.id.container and hands it gateway data through static fields.
 * A caller sets the gateway map with setPaymentGatewayDisctionary before launching. onCreate then
 * takes the launching intent's extras as the static bundle, gives the map and bundle to a new
 * fragment and commits it. Activity results go on to that fragment unless the fragment's selected
 * gateway is PayU.
 */
package com.gartenix.liberty.online.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.DataContract.PaymentGateway;
import com.gartenix.liberty.online.Fragment.PaymentOptionsFragment;
import com.gartenix.liberty.online.PaymentGateway.PaymentGatewayType;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;

import java.util.Map;

public class PaymentOptionsActivity extends BaseActivity {
    /**
     * Static, so the map set before launch is still there when onCreate reads it; every instance
     * shares the last map set, and a null map is passed to the fragment unchanged.
     */
    static Map<String, PaymentGateway> paymentGatewayDictionary;
    @SuppressLint("StaticFieldLeak")
    static Common common;
    /**
     * Overwritten in onCreate by the intent extras, so a value from setBundle lasts only until the
     * next onCreate.
     */
    static Bundle bundle;
    PaymentGatewayType paymentGatewayType;
    public static Bundle getBundle() {
        return bundle;
    }

    /**
     * Prepares a non-cancelable ProgressDialog on the static Common for the given activity, then
     * returns a new instance from the no-argument overload.
     */
    public static PaymentOptionsActivity getInstance(AppCompatActivity activity) {
        common = new Common();
        try {
            common.mProgressDlg = new ProgressDialog(activity);
            common.mProgressDlg.setCancelable(false);
        } catch (Exception ex) {
            common.mProgressDlg.dismiss();
            ex.printStackTrace();
        }
        return PaymentOptionsActivity.getInstance();
    }

    public static PaymentOptionsActivity getInstance() {
        return new PaymentOptionsActivity();
    }

    public static void setPaymentGatewayDisctionary(Map<String, PaymentGateway> paymentGatewayDictionary){
        PaymentOptionsActivity.paymentGatewayDictionary = paymentGatewayDictionary;
    }

    public void setBundle(Bundle bundle) {
        PaymentOptionsActivity.bundle = bundle;
    }

    public void setPaymentGateway(PaymentGatewayType paymentGatewayType) {
        this.paymentGatewayType = paymentGatewayType;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When PayU is selected nothing is forwarded; for any other gateway the fragment now in
        // the container gets the result, and nothing happens if that fragment is missing or of
        // another type.
        if (PaymentOptionsFragment.SelectedPaymtGateway != PaymentGatewayType.PayU) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof PaymentOptionsFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.fragment_payment_options_wrapper);
        Shared.commonActivityHeaderEvent(this, Shared.getStringWrapper(this, R.string.selectPG));

        Intent i = getIntent();
        bundle = i.getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PaymentOptionsFragment paymentOptionsFragment = new PaymentOptionsFragment();
        // The map and bundle are attached before the commit; commitAllowingStateLoss lets the
        // replace go through even after state was saved, but the change can then be lost if the
        // activity is restored.
        paymentOptionsFragment.setPaymentGatewayDisctionary(paymentGatewayDictionary);
        paymentOptionsFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container, paymentOptionsFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
