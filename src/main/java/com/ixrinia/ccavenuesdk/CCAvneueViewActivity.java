package com.ixrinia.ccavenuesdk;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrinia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URISyntaxException;
import java.net.URLEncoder;

public class CCAvneueViewActivity extends AppCompatActivity {
    /**
     * {encRequest} and {access_code} are filled from the enc_val and access_code extras through
     * URLEncoder, so a space becomes + and & becomes %26.
     */
    public static String TRANS_URL="?command=initiateTransaction&encRequest={encRequest}&access_code={access_code}";
    Intent launchIntent;
    /**
     * Written in onPageFinished on the UI thread and read by processHTML on the WebView's
     * JavaScript bridge thread; processHTML returns at once while it is false.
     */
    private volatile boolean isOnReturnPage;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Read later by the WebView callbacks and processHTML for every extra they use.
        launchIntent=getIntent();
        new RenderView().execute();
    }

    /**
     * Shows a one-button error dialog whose OK finishes the activity, after removing newline
     * characters from the message.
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
                        CCAvneueViewActivity.this.finish();
                    }
                });
        alert.show();
    }

    /**
     * doInBackground does no work, so this task only shows the dialog first and then sets up the
     * WebView in onPostExecute on the UI thread.
     */
    private class RenderView extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.showLoadingDialog(CCAvneueViewActivity.this, "Loading...");
        }

        @Override
        protected void onPostExecute(final Void param) {
            super.onPostExecute(param);
            LoadingDialog.cancelLoading();

            final WebView webview = findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);

            class MyJavaScriptInterface
            {
                /**
                 * The checks run in order, so "Failure" anywhere wins over "Success", and
                 * "Aborted" counts only if neither appears; any other page still closes with
                 * "Status Not Known!".
                 */
                @JavascriptInterface
                public void processHTML(String html)
                {
                    if (!isOnReturnPage) return;
                    String status="Failure";
                    if(html.indexOf("Failure")!=-1)
                    {
                    }
                    else if(html.indexOf("Success")!=-1)
                    {
                        status="Success";
                    }
                    else if(html.indexOf("Aborted")!=-1)
                    {
                        status="Cancelled";
                    }
                    else
                    {
                        status="Status Not Known!";
                    }
                    // With Telrarex_linking true the caller gets the status and raw JSON;
                    // otherwise it gets the status, the launch order_id and the parsed payment
                    // mode.
                    boolean isFromTelrarexLinking = launchIntent.getBooleanExtra(AvenuesParams.IS_COMING_FROM_TELRAREX,false);
                    if(isFromTelrarexLinking){
                        String json_response="";
                        try {
                            // Extract the JSON object embedded in the page body
                            int startIndex=html.indexOf("<body>");
                            // Keeps the text from <body> up to the final character, then the span
                            // from the first '{' to the first '}' plus one added '}', so a body of
                            // {"a":{"b":1}} gives {"a":{"b":1}}; if <body> is absent the value
                            // stays empty.
                            json_response = html.substring(startIndex, html.length()-1);
                            json_response = json_response.replace("<body>","");
                            int jsonIndexStart=json_response.indexOf('{');
                            int jsonIndexEnd=json_response.indexOf('}');
                            json_response = json_response.substring(jsonIndexStart, jsonIndexEnd+1);
                            json_response = json_response+'}';
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_CCAVENUE_STATUS_RESPONSE", status);
                        // The key is the literal JSON_RESPONSE, not AvenuesParams.JSON_RESPONSE,
                        // whose value is lowercase.
                        intent.putExtra("JSON_RESPONSE", json_response);
                        setResult(RESULT_OK,intent);
                        CCAvneueViewActivity.this.finish();
                    }else{


                        String payment_mode="";
                        try {
                            int startIndex=html.indexOf("<body>");
                            // This cut stops at the first '}' and adds no brace, so a flat object
                            // such as {"payment_mode":"X"} parses whole; if any step throws,
                            // payment_mode stays empty.
                            html = html.substring(startIndex, html.length()-1);
                            html = html.replace("<body>","");
                            int jsonIndexStart=html.indexOf('{');
                            int jsonIndexEnd=html.indexOf('}');
                            String json_response = html.substring(jsonIndexStart, jsonIndexEnd+1);
                            CCAvenueResponse ccAvenueResponse = new Gson().fromJson(json_response, new TypeToken<CCAvenueResponse>() {}.getType());
                            if(ccAvenueResponse!=null){
                                payment_mode=ccAvenueResponse.payment_mode;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_CCAVENUE_STATUS_RESPONSE", status);
                        // order_id is copied from the launch Intent, not read from the page.
                        intent.putExtra(AvenuesParams.ORDER_ID,launchIntent.getStringExtra(AvenuesParams.ORDER_ID));
                        intent.putExtra(AvenuesParams.PAYMENT_MODE,payment_mode);
                        setResult(RESULT_OK,intent);
                        CCAvneueViewActivity.this.finish();

                    }

                }
            }

            /* Add the interface to JavaScript */
            webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webview, url);
                    LoadingDialog.cancelLoading();
                    // The marker defaults to CCAvenueReturnSR, or CCAvenueReturn when
                    // signal_r_enabled is true, then becomes the last path segment of
                    // redirect_url: "/pay/Done?id=7" yields "Done". A null redirect_url makes
                    // split throw, which is caught and keeps the default.
                    String redirect_url = launchIntent.getStringExtra(AvenuesParams.REDIRECT_URL);
                    boolean isoldver = launchIntent.getBooleanExtra(AvenuesParams.IS_OLD_VER,false);
                    String redirect_last_segment = "CCAvenueReturnSR";
                    if(isoldver) redirect_last_segment = "CCAvenueReturn";
                    try {
                        String arr[] = redirect_url.split("\\?");
                        arr = arr[0].split("\\/");
                        redirect_last_segment = arr[arr.length-1];
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // A substring test, so "/CCAvenueReturn" also matches a URL containing
                    // "/CCAvenueReturnSR"; recomputed on every finished page.
                    isOnReturnPage = url.indexOf("/"+redirect_last_segment) != -1;
                    if (isOnReturnPage) {
                        // Wraps the document's inner HTML in <head>…</head> and passes it to
                        // processHTML through HTMLOUT.
                        webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                    }

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Shown on each navigation start; showLoadingDialog skips it while a dialog is
                    // already visible.
                    LoadingDialog.showLoadingDialog(CCAvneueViewActivity.this, "Loading...");

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (url.startsWith("intent://") || url.startsWith("upi://pay?pa")) {
                            Intent i;
                            if (url.startsWith("intent://")) {
                                i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                // Clearing the component and selector leaves the action, data and
                                // categories to decide which app opens the link.
                                i.setComponent(null);
                                i.setSelector(null);
                            } else {
                                // A UPI link becomes a plain ACTION_VIEW with the link as data, so
                                // any app registered for that scheme can take it.
                                i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                            }
                            startActivity(i);
                            return true;
                        }

                    } catch (ActivityNotFoundException ex) {
                        // No app could take the link: loading stops and a toast is shown before
                        // control falls through to the base WebViewClient.
                        view.stopLoading();
                        Toast.makeText(getApplicationContext(), "UPI supported applications not found", Toast.LENGTH_LONG).show();
                        //Works only if webview could found an element with class="intent-off"
                        view.loadUrl("javascript:(function() { document.getElementsByClassName(\"intent-off\")[0].click();})()");
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                    }
                    // URLs not intercepted, and those whose launch failed, are left to the base
                    // WebViewClient.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            try {
                // POSTed with an empty body, so every value travels in the query string; a null
                // enc_val or access_code makes URLEncoder throw, which is caught, and no page is
                // loaded.
                String postData = launchIntent.getStringExtra(AvenuesParams.BillUrl) + TRANS_URL;
                postData = postData.replace("{encRequest}",URLEncoder.encode(launchIntent.getStringExtra(AvenuesParams.ENC_VAL)));
                postData = postData.replace("{access_code}",URLEncoder.encode(launchIntent.getStringExtra(AvenuesParams.ACCESS_CODE)));
                webview.postUrl(postData,"".getBytes());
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
