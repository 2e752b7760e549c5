/*
 * Hosts the payment options screen. onCreate stores the launching intent's extras in a static
 * bundle and puts a SumoPaymentOptionsFragment, with those same extras as its arguments, into
 * online_container. Other code can read the bundle through getBundle or replace it through
 * setBundle. Because the field is static, every instance shares it and it outlives any one
 * instance. Activity results are passed to the fragment only when the selected gateway type is not
 * PayU, and Back leaves for the consumer dashboard.
 */
package com.ixrinia.liberty.online.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.fragments.consumer.SumoPaymentOptionsFragment;

import timber.log.Timber;

public class PaymentOptionsActivitySumo extends BaseSessionActivity{

    /**
     * Holds whatever onCreate or setBundle stored last, for all instances; it is null before
     * either runs, or when the launching intent carried no extras.
     */
    private static Bundle extras;

    public static Bundle getBundle() {
        return extras;
    }

    public static PaymentOptionsActivitySumo getInstance(){
        return new PaymentOptionsActivitySumo();
    }

    public static PaymentOptionsActivitySumo getInstance(AppCompatActivity activity)
    {
        Common obj = new Common();

        try
        {
            obj.mProgressDlg = new ProgressDialog(activity);
            obj.mProgressDlg.setCancelable(false);
        }
        catch (Exception ex)
        {
            obj.mProgressDlg.dismiss();
            ex.printStackTrace();
        }
        return getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // selectedPgType is a static field of the fragment; when PayU is the selected gateway
        // type, the result goes no further than the super call.
        if(SumoPaymentOptionsFragment.selectedPgType != Enums.PaymentGatewayType.PayU.getValue()) {
            // The fragment is looked up by container id, so the result is passed on only while a
            // SumoPaymentOptionsFragment still occupies online_container.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.online_container);

            if (f instanceof SumoPaymentOptionsFragment) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Intent dashboard = new Intent(PaymentOptionsActivitySumo.this, OnlineConsumerDashboardActivity.class);
            startActivity(dashboard);
            // finish removes this screen, so it is not left on the back stack beneath the
            // dashboard.
            finish();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.tag("online-payment").v("onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sumo_payment_options);

        extras = getIntent().getExtras();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new SumoPaymentOptionsFragment();
        fragment.setArguments(extras);

        fragmentTransaction.replace(R.id.online_container, fragment);
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved; the
        // cost is that the change may not survive a later restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void setBundle(Bundle extras) {
        PaymentOptionsActivitySumo.extras = extras;
    }


}
