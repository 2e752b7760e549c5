/*
 * Shows a payment page in a WebView and reads the outcome from the page the payment flow returns
 * to. onCreate runs RenderView, whose onPostExecute sets up the WebView on the UI thread and posts
 * the transaction URL built from the launch intent's extras. The WebViewClient keeps
 * isOnReturnPage up to date on each finished page. When the page is the return page, it injects
 * script that hands the page HTML to processHTML. processHTML works out a status and a payment
 * mode, puts them with order_id into the activity result, and finishes the activity.
 */
package com.telrarex.ccavenuesdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;

public class CCAvneueViewActivity extends AppCompatActivity {

    /**
     * Query template appended to the BillUrl extra; both placeholders are replaced with
     * URL-encoded extras before the request is posted.
     */
    public static String TRANS_URL =    "?command=initiateTransaction&encRequest={encRequest}&access_code={access_code}";
    Intent launchIntent;
    /**
     * Written in onPageFinished on the UI thread and read in processHTML, which WebView calls on
     * its own JavaScript bridge thread; volatile makes the latest write visible there.
     */
    private volatile boolean isOnReturnPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        launchIntent = getIntent();
        new RenderView().execute();
    }

    /**
     * Shows a one-button error dialog whose OK button closes the activity.
     */
    public void show_alert(String err) {
        AlertDialog alertDialog = new AlertDialog.Builder(CCAvneueViewActivity.this).create();
        alertDialog.setTitle("Error!!!");
        if (err.contains("\n")) {
            // The regex is an escaped newline, so every newline is removed, and "line1\nline2" is
            // shown as "line1line2".
            err = err.replaceAll("\\\n", "");
        }
        alertDialog.setMessage(err);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Does no background work; it exists so the loading dialog appears in onPreExecute before the
     * WebView is set up in onPostExecute.
     */
    private class RenderView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.showLoadingDialog(CCAvneueViewActivity.this,"Loading...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LoadingDialog.cancelLoading();
            final WebView webView = findViewById(R.id.webview);

            webView.getSettings().setJavaScriptEnabled(true);

            class MyJavaScriptInterface {

                @SuppressWarnings("unused")
                @JavascriptInterface
                public void processHTML(String html) {
                    // Ignores calls made while the last finished page was not the return page.
                    if (!isOnReturnPage) return;

                    // process the html as needed by the app
                    String indicator = "";
                    // The checks run in this order, so a page containing both "Failure" and
                    // "Success" counts as Failure, and "Aborted" is reported as "Cancelled".
                    if (html.indexOf("Failure") != -1) {
                        indicator = "Failure";
                    } else if (html.indexOf("Success") != -1) {
                        indicator = "Success";
                    } else if (html.indexOf("Aborted") != -1) {
                        indicator = "Cancelled";
                    } else {
                        indicator = "Status Not Known!";
                    }

                    String payment_mode = "";
                    try {
                        // Any failure in this parsing is caught below, and payment_mode then stays
                        // empty while the status found above is still returned.
                        html = html.substring(html.indexOf("<body>"), html.length() - 1);
                        html = html.replace("<body>", "");
                        // Takes the text from the first '{' to the first '}', so only a flat JSON
                        // object with no nested braces reaches Gson whole.
                        String responseJson = html.substring(html.indexOf('{'), html.indexOf('}') + 1);
                        Gson gson = new Gson();
                        Type type = new TypeToken<CCAvenueResponse>() {}.getType();
                        CCAvenueResponse ccAvenue = gson.fromJson(responseJson, type);
                        if (ccAvenue != null) {
                            payment_mode = ccAvenue.payment_mode;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The caller receives the status under INTENT_CCAVENUE_STATUS_RESPONSE, the
                    // order_id it passed in, and the parsed payment_mode, always with RESULT_OK.
                    Intent data = new Intent();
                    data.putExtra("INTENT_CCAVENUE_STATUS_RESPONSE", indicator);
                    data.putExtra("order_id", launchIntent.getStringExtra("order_id"));
                    data.putExtra("payment_mode", payment_mode);
                    setResult(RESULT_OK, data);
                    finish();
                }

            }

            // The name "HTMLOUT" must match window.HTMLOUT in the script injected from
            // onPageFinished.
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webView, url);
                    // Hides the dialog that onPageStarted showed for this page.
                    LoadingDialog.cancelLoading();
                    String callBack = launchIntent.getStringExtra("redirect_url");
                    String endUrl;
                    try {
                        endUrl = callBack.split("\\?")[0];
                        String[] part = endUrl.split("\\/");
                        endUrl = part[part.length-1];
                    } catch (Exception ex) {
                        endUrl = "CCAvenueReturn.aspx";//Default
                        ex.printStackTrace();
                    }
                    // A match is a substring test for "/" plus that segment anywhere in the URL,
                    // query string included.
                    isOnReturnPage = url.indexOf("/"+endUrl) != -1;
                    if (isOnReturnPage)
                        webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LoadingDialog.showLoadingDialog(CCAvneueViewActivity.this,"Loading...");
                }
            });

       try {
                String billUrl = launchIntent.getStringExtra("BillUrl") + TRANS_URL;
                // The encrypted request and access code go into the query string, and the POST
                // body is empty.
                billUrl = billUrl.replace("{encRequest}",URLEncoder.encode(launchIntent.getStringExtra("enc_val"))).replace("{access_code}",URLEncoder.encode(launchIntent.getStringExtra("access_code")));
                webView.postUrl(billUrl, "".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
