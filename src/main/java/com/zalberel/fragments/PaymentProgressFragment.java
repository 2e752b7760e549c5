/*
 * Shows a payment's progress while the server reports its steps over a WebSocket, then moves on to
 * a result or history screen. onViewCreated reads the request from the arguments. A request
 * outside the twelve-minute window goes straight to history; otherwise the details and a countdown
 * are shown and the socket is opened. Socket messages are parsed into status entries, kept sorted
 * in a shared list and pushed to the adapter. The completion code leads to the result screen,
 * using either the message's own transaction data or a server lookup by transaction id. Each exit
 * path shown calls setStop, which cancels the timer, restores the toolbar and closes the socket.
 */
package com.zalberel.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zalberel.R;
import com.zalberel.adapter.PaymentProcessStatusAdapter;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.SignalRPaymentMessage;
import com.zalberel.webAPI.model.SpecificTransData;
import com.zalberel.webAPI.model.SpecificTransRequest;
import com.zalberel.webAPI.model.SpecificTransRequestData;
import com.zalberel.webAPI.model.SpecificTransResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import timber.log.Timber;

public class PaymentProgressFragment extends Fragment {
    private TextView timerTextView;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;
    private RecyclerView pp_status_recycler_view;
    /**
     * Countdown tick period in milliseconds; each tick refreshes the progress bar and the mm:ss
     * label.
     */
    long tickInterval = 1000;
    private PaymentProcessStatusAdapter adapter;
    private TextView pp_transaction_id,pp_date_time,pp_amount,pp_warning_msg,pp_consumer_no,pp_meter_no,pp_note_message;
    private LinearLayout timerLayout,layout_note,layout_data_info;
    /**
     * Request taken from the arguments. Its inner data supplies the displayed fields, the
     * transaction id for the final lookup and the connection id, which a CONNECTED: message
     * overwrites.
     */
    private SpecificTransRequest data;
    /**
     * Every parsed status message is appended here for the fragment's lifetime, with no
     * de-duplication. The whole list is re-sorted and handed to the adapter on each arrival.
     */
    private final ArrayList<SignalRPaymentMessage> signalRResponseArrayList = new ArrayList<>();
    /**
     * Payment type from the arguments; it is only used, through PaymentType.fromInt, when fetching
     * recharge history.
     */
    private int paymentType;

    /**
     * Pops the back stack first, then opens the result for the first entry of the response data. A
     * null response only pops. An empty data list throws after the pop, and the user is told that
     * the payment's status will be updated shortly.
     */
    private final TelrarexAnonymousCallback<Void, SpecificTransResponse> responseCallBack = response -> {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
            if (response != null) {
                openFragment(response.getData().get(0));
            }
        } catch (Exception e) {
            if (getContext() != null)
                Components.showAlertDialog(getContext(), getString(R.string.msg_payment_longer));
            e.printStackTrace();
        }
        return null;
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment_progress, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stops the timer and socket before the view goes away. The timer's callbacks write to
        // this fragment's views, and the socket would otherwise keep delivering messages.
        setStop();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        timerTextView = view.findViewById(R.id.timer_countdown);
        timerLayout = view.findViewById(R.id.timer_layout);
        layout_note = view.findViewById(R.id.layout_note);
        layout_data_info = view.findViewById(R.id.layout_data_info);
        pp_transaction_id=view.findViewById(R.id.pp_transaction_id);
        pp_date_time=view.findViewById(R.id.pp_date_time);
        pp_amount=view.findViewById(R.id.pp_amount);
        pp_warning_msg=view.findViewById(R.id.pp_warning_msg);
        pp_consumer_no=view.findViewById(R.id.pp_consumer_no);
        pp_meter_no=view.findViewById(R.id.pp_meter_no);
        pp_note_message=view.findViewById(R.id.pp_note_message);

        hideToolbar();

        // getArguments() is dereferenced directly, so the fragment must be given a bundle holding
        // the serialized request under PAYMENT_GET_WAT_RESPONSE and the payment type key. If the
        // request or its data is null, only the empty list is set up.
        Bundle args = getArguments();
        data = (SpecificTransRequest) args.getSerializable("PAYMENT_GET_WAT_RESPONSE");
        paymentType= args.getInt(AppConstants.paymentType);
        Timber.v("LogWebSocket  payment process fragment onViewCreated");
        pp_status_recycler_view = view.findViewById(R.id.pp_status_recycler_view);
        pp_status_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PaymentProcessStatusAdapter(getContext());
        pp_status_recycler_view.setAdapter(adapter);

        if (data != null && data.getData() != null) {
            // A request whose gateway request time fails the twelve-minute check is not tracked
            // live. The user is sent to the meter's recharge history instead, and neither the
            // timer nor the socket is started.
            if (!TelrarexUtils.isWithin12Minutes(data.getData().getpGReqTime())) {
                Timber.v("LogWebSocket  pGReqTime is not in 12 minutes");
                openHistoryFragment(data.getData().getMeterNumber());
            } else {
                setInitialUI(data.getData());

                Timber.v("LogWebSocket start web socket connection");
                // The socket is only opened on this branch, after the details and the countdown
                // have been set up.
                startWebSocketConnection();
            }
        }
    }

    private void hideToolbar() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().hide();
            }
        }
    }
    /**
     * Returns an instance with no arguments. onViewCreated needs a bundle, so setArguments must be
     * called before the fragment is shown.
     */
    public static PaymentProgressFragment newInstance() {
        return new PaymentProgressFragment();
    }

    /**
     * Live socket, or null once stopConnection has closed it. setStop can run several times, and
     * the null check makes later closes do nothing.
     */
    private WebSocket webSocket;

    /**
     * Turns comma-space separated key=value text into a flat JSON object string. Values that are
     * the word null, or that match an optional minus, digits and an optional fraction, stay bare;
     * any other value is quoted as is, with no escaping. A pair without '=' is skipped. Example:
     * 'Amount=100, Status=OK, Ref=null' gives {"Amount": 100,"Status": "OK","Ref": null}, and an
     * empty input yields {}.
     */
    private static String convertToJSONFormat(String transactionData) {
        // Split the input string by commas, ensuring spaces after commas don't cause issues
        String[] keyValuePairs = transactionData.split(", ");
        StringBuilder json = new StringBuilder("{");

        for (String pair : keyValuePairs) {
            // Split the pair by '=' to get key and value
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {  // Ensure that it has both key and value
                String key = keyValue[0].trim(); // Remove spaces around key
                String value = keyValue[1].trim(); // Remove spaces around value

                // Handle values: check for null, numbers, and others
                if (value.equals("null") || value.matches("-?\\d+(\\.\\d+)?")) {
                    // Null or number: Don't add quotes
                    json.append("\"").append(key).append("\": ").append(value).append(",");
                } else {
                    // Other values: wrap in quotes
                    json.append("\"").append(key).append("\": ").append("\"").append(value).append("\",");
                }
            }
        }

        // Remove the last comma and close the JSON object
        if (json.length() > 1) {  // Avoid removing { at the beginning
            json.setLength(json.length() - 1);
        }
        json.append("}");

        return json.toString();
    }

    /**
     * Returns the text between 'Message={' and the first '}' after it. For 'Message={Code=1,
     * Order=2}' it returns 'Code=1, Order=2'; with no match it returns an empty string.
     */
    private static String extractMessageContent(String input) {
        // Regex to capture everything inside the Message={...}
        String regex = "Message=\\{([^}]+)\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            // Return the content inside the Message=... part, not including "Message="
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Returns group 1, the text after 'TransactionData={'. The leading [^}]* also accepts '{', so
     * the capture ends at the first '}' found. For 'TransactionData={A=1, B=x}' the result is
     * 'A=1, B=x'.
     */
    private static String extractTransactionData(String input) {
        // Regex to capture everything inside TransactionData=... part, handling nested structures
        String regex = "TransactionData=\\{([^}]*(\\{[^}]*\\})*[^}]*)\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            // Return the content inside the TransactionData=... part, not including "TransactionData="
            return matcher.group(1);
        }
        return "";  // Return an empty string if no match is found
    }

    /**
     * Rebuilds a raw message as JSON. The Message content is wrapped in braces and parsed by Gson
     * into a JsonObject. When TransactionData text was found, convertToJSONFormat converts its
     * key=value form, and it is attached as a nested object under TransactionData. The object is
     * then serialized back to a string.
     */
    private String getFormattedString(String message) {
        String extractedMessageContent = extractMessageContent(message);
        String extractedTransactionData = extractTransactionData(message);
        Log.d("Extracted TransactionData", extractedTransactionData);

        String transactionDataJson = convertToJSONFormat(extractedTransactionData);

        // Step 1: Parse the extracted message into a JSON object
        Gson gson = new Gson();
        String jsonMessage = "{ " + extractedMessageContent + "}";  // Construct a valid JSON message
        JsonObject messageObject = gson.fromJson(jsonMessage, JsonObject.class);
        // An empty extraction means there is no TransactionData section. The key is left out
        // rather than adding the {} that convertToJSONFormat gives for empty text.
        if(!extractedTransactionData.isEmpty()) {
            messageObject.add("TransactionData", gson.fromJson(transactionDataJson, JsonObject.class));
        }

        String telrarexResponse = new Gson().toJson(messageObject);
        Log.d("Raw Data", telrarexResponse);
        return telrarexResponse;
    }
    /**
     * Asks the server for the transaction by the request unique id from the argument data, and
     * responseCallBack handles the reply. setStop runs right after the request is issued, so the
     * countdown and socket end while the lookup is pending.
     */
    private void openFinalResult() {
        Timber.v("Calling getSpecificTrans API");
        SpecificTransRequest request = new SpecificTransRequest();
        SpecificTransRequestData data1= new SpecificTransRequestData();
        request.data = data1;
        data1.setRequestUniqueTxnId((data.getData().getRequestUniqueTxnId()));
        AppController.getSpecificTransController(getActivity(), request, responseCallBack);
        setStop();
    }
    /**
     * Replaces the content container with the guest payment result screen carrying the transaction
     * data, then stops the timer and socket. A null argument does nothing.
     */
    private void openFragment(SpecificTransData response) {
        Timber.v("LogWebSocket Navigating to telrarex guest payment result");
        Bundle bundle=new Bundle();
        if(response!=null) {
            bundle.putSerializable("SPECIFICTRANS_RESPONSE", response);
            Fragment fragment = new TelrarexGuestPaymentResultFragment();
            fragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commit();
            setStop();
        }
    }

    /**
     * Pops this screen, then, if a network is available, fetches the meter's recharge history for
     * the stored payment type. The history is shown in the content container once the reply
     * arrives. A null meter number does nothing. Without a network the pop has still happened, and
     * only an alert is shown.
     */
    private void openHistoryFragment(String meterNo) {
        Bundle bundle=new Bundle();
        if(meterNo != null) {
            requireActivity().getSupportFragmentManager().popBackStack();
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                Timber.v("LogWebSocket navigating to Gr history");
                AppController.fetchGuestRechargeHistory(getContext(),meterNo,false, TelrarexEnums.PaymentType.fromInt(paymentType),response->{
                    // The reply's data goes to the history screen under the guestRechargeResponse
                    // key, and setStop follows the transaction.
                    bundle.putSerializable(AppConstants.guestRechargeResponse, response.data);
                    Fragment fragment = new GuestRechargeHistoryFragment();
                    fragment.setArguments(bundle);
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commit();
                    setStop();

                    return null;
                });
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        }
    }
    /**
     * Adds one status message to the shared list, re-sorts the list by ascending order value and
     * pushes the full list to the adapter on the UI thread. For example, messages arriving with
     * order 3, 1, 2 are shown as 1, 2, 3 once the third arrives. A message whose code equals the
     * PaymentProcessCompleted string ends the wait. With no activity attached, the message is
     * dropped and not stored.
     */
    private void setAdapter(SignalRPaymentMessage response) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                try {
                    signalRResponseArrayList.add(response);
            Collections.sort(signalRResponseArrayList, (r1, r2) -> Integer.compare(r1.order, r2.order));

                    adapter.setDataList(signalRResponseArrayList);
                    // A message with a null code throws here after it has already been added and
                    // shown. The catch below only logs it.
                    if (response.code.equals(TelrarexEnums.PaymentProcessStatus.PaymentProcessCompleted.getStringValue())) {
                        // Transaction data embedded in the message allows going straight to the
                        // result; otherwise the server is asked through openFinalResult.
                        if (response.getTransactionData() != null) {
                            openFragment(response.getTransactionData());
                        } else {
                            openFinalResult();
                        }
                    }
                } catch (Exception e) {
                    Log.e("TransactionStatus Error", "Error parsing data or updating UI", e);
                }
            });
        }
    }
    /**
     * Fills the detail views and starts a countdown of getCounterSeconds seconds, which drives the
     * progress bar and the mm:ss label. Any exception is only logged, which can leave the screen
     * partly set up.
     */
    private void setInitialUI(SpecificTransRequestData data) {
        try {
            Timber.v("Setting UI");
            timerLayout.setVisibility(View.VISIBLE);
            layout_data_info.setVisibility(View.VISIBLE);
            pp_warning_msg.setVisibility(View.VISIBLE);
            layout_note.setVisibility(View.VISIBLE);

            pp_transaction_id.setText(data.getRequestUniqueTxnId());
            pp_date_time.setText(TelrarexUtils.convertDate(data.getTransactionDate(), getContext(),
                    AppConstants.outputDateFormat, AppConstants.GRHistoryInputDateFormat));
            // The amount is shown as a rupee sign and a space before the raw value.
            pp_amount.setText("₹ " + data.getAmount());
            pp_warning_msg.setText(data.getDoNotRfrshMsg());
            pp_consumer_no.setText(data.getConsumerNumber());
            pp_meter_no.setText(data.getMeterNumber());
            pp_note_message.setText(data.getPaymentNoteMobile());

            // The 1000L literal makes the millisecond product a long.
            long sessionDuration =data.getCounterSeconds()*1000L;
            countDownTimer = new CountDownTimer(sessionDuration, tickInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Percent elapsed. With counterSeconds 120, sessionDuration is 120000; at
                    // 90000 ms left, progress is 30000*100/120000 = 25, and the label shows 90 s
                    // as 01:30.
                    int progress = (int) ((sessionDuration - millisUntilFinished) * 100 / sessionDuration);
                    progressBar.setProgress(progress);
                    int seconds = (int) (millisUntilFinished / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                    timerTextView.setText(timeLeftFormatted);
                }
                @Override
                public void onFinish() {
                    // On expiry the timer, toolbar and socket are reset and the bar is filled. A
                    // delay dialog is then shown whose positive action opens the meter's history.
                    setStop();
                    progressBar.setProgress(100);
                    timerTextView.setText("00:00");
                    Runnable positiveAction= () -> openHistoryFragment(data.getMeterNumber());
                    Components.showPaymentDelayDialog(getContext(),getContext().getString(R.string.msg_payment_longer),positiveAction);

                }
            }.start();
            // With the cache flag off, the result is looked up at once instead of waiting for
            // socket messages. openFinalResult's setStop then cancels the timer just started.
            if(data.isRedisCacheEnable()==false) {
                openFinalResult();
            }
        } catch (Exception e) {
            Timber.v(e);
        }
    }
    /**
     * Shared shutdown for the exit paths: it cancels the countdown if one was created, shows the
     * toolbar again and closes the socket. Repeated calls only cancel and show again, because
     * stopConnection clears its field.
     */
    private void setStop(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showToolbar();
        stopConnection();
    }
    private void showToolbar() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().show();
            }
        }
    }
    /**
     * Opens a socket to the hub URL from shared preferences, followed by
     * /api/websocket/connectwebsocket, with the request's connection id as the cid query
     * parameter. OkHttp delivers listener callbacks on its own background thread, so UI updates
     * are posted to the UI thread. Each call creates a new OkHttpClient.
     */
    private void startWebSocketConnection() {
        Timber.v("starting web socket connection");
        OkHttpClient client = new OkHttpClient();
        String hub = TelrarexSharedPreferenceHelper.getInstance(getContext()).getHubUrl(getContext());
        String SEG_WEBSOCKET_CONNECT_WITH_CID = "/api/websocket/connectwebsocket";
        String URL_WEBSOCKET_CONNECT_WITH_CID = "%s" + SEG_WEBSOCKET_CONNECT_WITH_CID + "?cid=%s";
        String UniqueConId = data.getData().getRequestUniqueConId();

        String wsApi = String.format(URL_WEBSOCKET_CONNECT_WITH_CID, hub, UniqueConId);
        Timber.v("WebSocket url is %s:", wsApi);
        Request request = new Request.Builder().url(wsApi).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Timber.v("WebSocket Connected");

                // Keep the connection alive with a ping every 5 seconds
                Handler handler = new Handler(Looper.getMainLooper());
                // Pings run on the main looper: the first one five seconds after opening, then one
                // every five seconds while send succeeds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This is the listener's own socket parameter, so clearing the field in
                        // stopConnection does not affect it. Once the socket is closing, send
                        // returns false, nothing is logged and no further ping is scheduled.
                        if (webSocket != null && webSocket.send("ping")) {
                            Timber.v("WebSocket Sent: ping");
                            handler.postDelayed(this, 5000);
                        }
                    }
                }, 5000);

            }

            @Override
            public void onMessage(WebSocket webSocket, String message) {
                Timber.v("WebSocket Raw WebSocket Message %s", message);

                Gson gson = new Gson();
                // A CONNECTED: prefix carries the server-assigned connection id. The 10-character
                // prefix is dropped and the rest is trimmed, so 'CONNECTED: ab12' stores 'ab12' in
                // the request data.
                if (message.startsWith("CONNECTED:")) {
                    // Extract connection ID
                    String connectionId = message.substring(10).trim();
                    data.getData().setRequestUniqueConId(connectionId);
                    Timber.v("WebSocket Extracted Connection ID %s: ", connectionId);
                } else {
                    // Other frames are parsed as JSON with a Message string field and an optional
                    // TransactionData object. Frames without Message, or that fail to parse, are
                    // only logged.
                    try {
                        // Parse JSON string to JsonObject
                        JsonObject jsonObject = gson.fromJson(message, JsonObject.class);

                        // Check if there is a "Message" field in the JSON
                        if (jsonObject.has("Message")) {
                            String messageField = jsonObject.get("Message").getAsString();
                            Timber.v("WebSocket 'Message' field found %S",messageField);

                            // Replace single quotes with double quotes for valid JSON
                            String validJson = messageField.replace("'", "\"");

                            // Deserialize Message into SignalRPaymentMessage
                            SignalRPaymentMessage paymentMessage = gson.fromJson(validJson, SignalRPaymentMessage.class);
                            // TransactionData is attached only when the key exists and is not JSON
                            // null. A completion message without it makes setAdapter fall back to
                            // the server lookup.
                            if (jsonObject.has("TransactionData") && !jsonObject.get("TransactionData").isJsonNull()) {
                                // Deserialize TransactionData
                                SpecificTransData transactionData = gson.fromJson(jsonObject.get("TransactionData"), SpecificTransData.class);

                                // Set TransactionData to the paymentMessage
                                paymentMessage.setTransactionData(transactionData);

                            }
                            // Update the UI or adapter with the parsed payment message
                            requireActivity().runOnUiThread(() -> {
                                // requireActivity throws when the fragment is detached, and the
                                // generic catch below then only logs it.
                                setAdapter(paymentMessage);
                            });
                        } else {
                            Timber.v("WebSocket No 'Message' field found");
                        }
                    } catch (JsonSyntaxException e) {
                        Timber.v("WebSocket Failed to parse WebSocket JSON %s",e);
                    } catch (Exception e) {
                        Timber.v("WebSocket Unexpected error %s",e);
                    }

                }


            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Failures are only logged; no reconnect is attempted, and the countdown keeps
                // running until it expires or is stopped.
                Timber.v("WebSocket Error %s: ", t);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                Timber.v("WebSocket Closing: " + reason);
                // Answers the server's close with a normal 1000 close.
                webSocket.close(1000, null);
            }
        });
    }

    /**
     * Closes with normal status 1000 and clears the field, so later calls skip the close.
     */
    private void stopConnection() {
            if (webSocket != null) {
                webSocket.close(1000, "Normal Closure");
                Timber.v("Web socket closed");
                webSocket = null;
            }
    }

}
