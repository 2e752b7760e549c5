package com.ixrinia.billdeskweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrinia.R;
import java.net.URISyntaxException;

public class BillDeskViewActivity extends AppCompatActivity {
    /**
     * Query template appended to the BillUrl extra; {request} is replaced by the enc_val extra
     * without URL encoding, so BillUrl "X" and enc_val "abc" give "X?msg=abc".
     */
    public static String TRANS_URL="?msg={request}";
    Intent launchIntent;
    /**
     * Written in onPageFinished on the UI thread and read in processHTML, which the WebView calls
     * on its own JavaScript bridge thread; processHTML returns at once while this is false.
     */
    private volatile boolean isOnReturnPage;
    /**
     * Maps an SslError primary error code (SSL_NOTYETVALID 0 through SSL_MAX_ERROR 6) to text for
     * the SSL error toast; any other code keeps the generic "Certificate error.".
     */
    private String getSSLErrDescription(int code){
        String res="Certificate error.";
        switch (code){
            case 0:
                res="The certificate is not yet valid";
                break;
            case 1:
                res="The certificate has expired";
                break;
            case 2:
                res="Hostname mismatch";
                break;
            case 3:
                res="The certificate authority is not trusted";
                break;
            case 4:
                res="The date of the certificate is invalid";
                break;
            case 5:
                res="A generic error occurred";
                break;
            case 6:
                res="The number of different SSL errors.";
                break;
        }
        return res;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Kept in a field because the WebView callbacks read redirect_url, signal_r_enabled,
        // BillUrl and enc_val from it later; it must be set before RenderView runs.
        launchIntent=getIntent();
        new RenderView().execute();
    }

    /**
     * Shows a one-button error dialog whose OK finishes the activity; newline characters are
     * removed first, so "a\nb" is shown as "ab".
     */
    public void show_alert(String message) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Error!!!");
        if (message.contains("\n")) {
            message = message.replaceAll("\\\n", "");
        }
        alert.setMessage(message);

        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BillDeskViewActivity.this.finish();
                    }
                });
        alert.show();
    }

    /**
     * doInBackground does no work, so running this task only shows the loading dialog in
     * onPreExecute and then sets up the WebView in onPostExecute, both on the UI thread.
     */
    private class RenderView extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.showLoadingDialog(BillDeskViewActivity.this, "Loading...");
        }

        @Override
        protected void onPostExecute(final Void param) {
            super.onPostExecute(param);
            // Dismisses the dialog from onPreExecute; onPageStarted shows a new one once the first
            // page begins loading.
            LoadingDialog.cancelLoading();

            final WebView webview = findViewById(R.id.webview);
            // Needed so that the javascript: URL injected in onPageFinished can run and call
            // HTMLOUT.
            webview.getSettings().setJavaScriptEnabled(true);

            class MyJavaScriptInterface
            {
                /**
                 * The checks run in order, so a page containing "Failure" stays Failure even if it
                 * also holds the success code, and "Aborted" is only looked at when neither
                 * matched.
                 */
                @JavascriptInterface
                public void processHTML(String html)
                {
                    if (!isOnReturnPage) return;
                    String status = "Failure";
                    if(html.contains("Failure"))
                    {
                    }
                    else if(html.replaceAll(" ", "").matches("(?s).*(?<![0-9])0300(?![0-9]).*"))
                    {
                        // Reached when the page, with spaces removed, holds 0300 with no digit on
                        // either side; (?s) lets the match span line breaks, so "Code : 0300"
                        // matches but "10300" does not.
                        status="Success";
                    }else if(html.contains("Aborted")){
                        status="Cancelled";
                    }
                    else
                    {
                        // A page with none of the markers still produces a result and closes the
                        // activity.
                        status="Status Not Known!";
                    }
                    String json_response="";
                    try {
                        // Extract the JSON object embedded in the page body
                        int startIndex=html.indexOf("<body>");
                        // Keeps the text from <body> up to the final character, which is the
                        // closing '>' of the </head> wrapper, then the span from the first '{' to
                        // the first '}' plus one added '}', so a body of {"a":{"b":1}} yields
                        // {"a":{"b":1}}. If <body> is absent the first substring throws and the
                        // value stays empty.
                        json_response = html.substring(startIndex, html.length()-1);
                        json_response = json_response.replace("<body>","");
                        int jsonIndexStart=json_response.indexOf('{');
                        int jsonIndexEnd=json_response.indexOf('}');
                        json_response = json_response.substring(jsonIndexStart, jsonIndexEnd+1);
                        json_response = json_response+'}';
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // RESULT_OK is set for every status, so the caller tells outcomes apart only
                    // by the status string.
                    Intent intent = new Intent();
                    intent.putExtra(Constants.INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE, status);
                    intent.putExtra("JSON_RESPONSE", json_response);
                    setResult(RESULT_OK,intent);
                    BillDeskViewActivity.this.finish();
                }
            }
            /* Add the interface to JavaScript */
            webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webview, url);
                    LoadingDialog.cancelLoading();
                    // The marker defaults to BDReturnSR, or BDReturn when signal_r_enabled is
                    // true. A non-null redirect_url replaces it with its last path segment:
                    // "/pay/Done?id=7" drops the query and yields "Done", and "a/b/" yields "b"
                    // because split drops trailing empty strings.
                    String redirect_url = launchIntent.getStringExtra("redirect_url");
                    boolean isoldver = launchIntent.getBooleanExtra("signal_r_enabled",false);
                    String redirect_last_segment = "BDReturnSR";
                    if(isoldver) redirect_last_segment = "BDReturn";
                    if(redirect_url!=null){
                        try {
                            String arr[] = redirect_url.split("\\?");
                            arr = arr[0].split("\\/");
                            redirect_last_segment = arr[arr.length-1];
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // A plain substring test, recomputed on every page, so the marker "/BDReturn"
                    // also matches a URL containing "/BDReturnSR".
                    isOnReturnPage = url.indexOf("/"+redirect_last_segment) != -1;
                    if (isOnReturnPage) {
                        // Wraps the document's inner HTML in <head>…</head> and passes it to
                        // processHTML through the HTMLOUT bridge.
                        webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Runs on every navigation start; showLoadingDialog does nothing if a dialog
                    // is already visible, and onPageFinished or an SSL error dismisses it.
                    LoadingDialog.showLoadingDialog(BillDeskViewActivity.this, "Loading...");

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.w("TAG", "WebView Received error ["+errorCode+"]["+description+"]");
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    String descr = getSSLErrDescription(error.getPrimaryError());
                    String message = "\nSSL ERROR :"+descr+"\nURL :\n"+error.getUrl().toString();
                    Log.e("TAG", message);
                    // cancel() stops the load instead of continuing past the certificate error;
                    // the dialog shown in onPageStarted is dismissed here.
                    handler.cancel();
                    LoadingDialog.cancelLoading();
                    Toast.makeText(BillDeskViewActivity.this, message, Toast.LENGTH_LONG).show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Context context = null;
                    if (url.startsWith("upi://pay") || url.startsWith("bhim://upi")) {
                        try {
                            context = view.getContext();
                            // Parses the link as an intent: URI; a URISyntaxException returns
                            // false, so the WebView tries the URL itself.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (intent == null) {
                                return false;
                            }

                            // MATCH_DEFAULT_ONLY finds only activities that accept the default
                            // category, which are the ones startActivity can launch for an
                            // implicit intent; returning true keeps the WebView from loading the
                            // link.
                            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                context.startActivity(intent);
                                return true;
                            }

                            if (url.startsWith("bhim://")) {
                                try {
                                    context.startActivity(Intent.parseUri(url.replaceAll("bhim://upi/", "bhim://upi/"), Intent.URI_INTENT_SCHEME));
                                    return true;
                                } catch (Exception e) {
                                    Log.d("TAG", "Error handling BHIM intent: ${e.message}", e);
                                }
                                return true;
                            }

                            // Otherwise a browser_fallback_url extra carried in the link is loaded
                            // in the WebView; without one the link is dropped by returning true.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (fallbackUrl != null) {
                                view.loadUrl(fallbackUrl);
                                return true;
                            }

                            Log.d("TAG", "Fallback URL is null or empty");
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    return false;
                }
            });

            try {
                // POSTs an empty body, so the request travels only in the query string; a null
                // enc_val makes replace throw, which is caught, and no page is loaded.
                webview.postUrl((launchIntent.getStringExtra("BillUrl") + TRANS_URL).replace("{request}",launchIntent.getStringExtra("enc_val")),"".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }
}
