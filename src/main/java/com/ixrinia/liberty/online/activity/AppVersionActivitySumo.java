/*
 * Shows an upgrade screen whose button opens the app's Play Store page when a network is
 * available; otherwise it shows an alert. The failure branches set the message and the context
 * together, so the single alert at the end uses a matching pair.
 */
package com.ixrinia.liberty.online.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

public class AppVersionActivitySumo extends BaseActivitySumo {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);

        final Button btnUpgradeApp = (Button) findViewById(R.id.button_upgrade);
        btnUpgradeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strError = null;
                Context context = null;

                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    // The Play Store link opens only when the flavor name equals "production",
                    // ignoring case; any other name leads to the administrator message.
                    final String releaseType = Enums.BuildFlavor.production.toString();
                    if (releaseType.equalsIgnoreCase("production")) {
                        // Move user to google store..
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // An ACTION_VIEW intent with the store URI lets the system pick the app
                        // that opens it.
                        intent.setData(Uri.parse(Shared.GetPlayStoreURI(AppVersionActivitySumo.this)));
                        startActivity(intent);
                    } else {
                        context = AppVersionActivitySumo.this;
                        strError = "Please contact system administrator for new app.";
                    }
                } else {
                    // With no network, the alert uses the application context and the noInternet
                    // string.
                    context = getApplicationContext();
                    strError = getString(R.string.noInternet);
                }

                // A null strError means the store intent was started, so no alert is shown.
                if (strError != null) {
                    Shared.showAlertDialog(context, strError);
                }
            }
        });
    }
}
