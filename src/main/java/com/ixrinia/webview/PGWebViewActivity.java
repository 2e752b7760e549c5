package com.ixrinia.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrinia.liberty.online.R;

import java.net.URISyntaxException;
import java.net.URLEncoder;

import timber.log.Timber;

/**
 * Payment gateway web page. It posts the signed request to the gateway's bill URL and waits for
 * the gateway to come back to the redirect or cancel URL. The page shown there decides the
 * result: only a page that reports "Success" counts as paid. Leaving the page before that
 * returns RESULT_CANCELED, so nothing is paid unless the gateway says so.
 */
public class PGWebViewActivity extends AppCompatActivity {
    static final String TRANS_URL = "?command=initiateTransaction&encRequest={encRequest}&access_code={access_code}";
    private Intent launchIntent;
    private boolean isOnReturnPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pg_webview);
        launchIntent = getIntent();

        final WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new PaymentPageInterface(), "HTMLOUT");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The result page is read only once the gateway is back on one of our URLs.
                isOnReturnPage = isReturnUrl(url, launchIntent.getStringExtra("redirect_url")) || isReturnUrl(url, launchIntent.getStringExtra("cancel_url"));
                if (isOnReturnPage) {
                    view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Payment apps are opened outside the page.
                    if (url.startsWith("intent://") || url.startsWith("upi://pay?pa")) {
                        Intent intent;
                        if (url.startsWith("intent://")) {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                        }
                        startActivity(intent);
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    view.stopLoading();
                    Toast.makeText(getApplicationContext(), "UPI supported applications not found", Toast.LENGTH_LONG).show();
                } catch (URISyntaxException ex) {
                    Timber.e(ex);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        try {
            String postData = launchIntent.getStringExtra("BillUrl") + TRANS_URL;
            postData = postData.replace("{encRequest}", URLEncoder.encode(launchIntent.getStringExtra("enc_val"), "UTF-8"));
            postData = postData.replace("{access_code}", URLEncoder.encode(launchIntent.getStringExtra("access_code"), "UTF-8"));
            webview.postUrl(postData, "".getBytes());
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Compares the path of the loaded URL with the path of a return URL, without their queries.
     */
    static boolean isReturnUrl(String url, String returnUrl) {
        if (url == null || returnUrl == null || returnUrl.isEmpty()) {
            return false;
        }
        return url.split("\\?")[0].equalsIgnoreCase(returnUrl.split("\\?")[0]);
    }

    /**
     * Reads the gateway's result page and ends this screen with it. The status is "Success" only
     * when the page says so; "Failure", an abort ("Cancelled") or a page saying none of these
     * ("Status Not Known!") are all unpaid. The bank reference and payment mode come from the
     * JSON object the page carries, when there is one.
     */
    void onResultPage(String html) {
        String status;
        if (html.contains("Failure")) {
            status = "Failure";
        } else if (html.contains("Success")) {
            status = "Success";
        } else if (html.contains("Aborted")) {
            status = "Cancelled";
        } else {
            status = "Status Not Known!";
        }

        String bankRefNo = "";
        String paymentMode = "";
        try {
            int jsonIndexStart = html.indexOf('{');
            int jsonIndexEnd = html.lastIndexOf('}');
            if (jsonIndexStart >= 0 && jsonIndexEnd > jsonIndexStart) {
                JsonObject response = JsonParser.parseString(html.substring(jsonIndexStart, jsonIndexEnd + 1)).getAsJsonObject();
                if (response.has("bank_ref_no")) {
                    bankRefNo = response.get("bank_ref_no").getAsString();
                }
                if (response.has("payment_mode")) {
                    paymentMode = response.get("payment_mode").getAsString();
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        Intent intent = new Intent();
        intent.putExtra("INTENT_PAYMENT_STATUS_RESPONSE", status);
        intent.putExtra("order_id", launchIntent.getStringExtra("order_id"));
        intent.putExtra("bankrefnumber", bankRefNo);
        intent.putExtra("payment_mode", paymentMode);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class PaymentPageInterface {
        @JavascriptInterface
        public void processHTML(final String html) {
            runOnUiThread(() -> {
                // Only the page on one of our return URLs may report the result.
                if (isOnReturnPage) {
                    onResultPage(html);
                }
            });
        }
    }
}
