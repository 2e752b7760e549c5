/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. Any message with a
 * non-empty data map takes the data path. The reason code and text are read from the map and saved
 * through Shared under an app registration id. A local notification is then shown that opens the
 * installer or consumer dashboard, depending on the user type. A message with only a notification
 * part is saved only while the app is in the foreground, and no local notification is built for
 * it. A new token is stored locally before the server update is requested.
 */
package com.telrarex.liberty.online.services;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.InstallerDashboardActivity;
import com.telrarex.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.telrarex.liberty.online.appDTO.ParsedTokenDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.PushNotificationConfig;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.NotificationUtils;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        Timber.v("From: %s", remoteMessage.getFrom());

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();

        // When both parts are present the notification part is ignored, so its title and body
        // never reach the saved record.
        if(notification != null && data != null && data.size() > 0){

            Timber.v("notification and data both are non null");

            try {
                handleStandaloneDataMessage(data);
            } catch (Exception ex) {
                Timber.e(ex, "handleStandaloneDataMessage");
            }
        }
        else if (notification != null) {

            Timber.v("only notification");
            // This path builds no intent and shows no local notification of its own.
            handleStandaloneNotification(notification);
        }

        else if(data != null && data.size() > 0) {

            Timber.v("only data");

            try {
                handleStandaloneDataMessage(data);
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * The "title" entry is read as the reason code and the "message" entry as the text, by key,
     * whatever the map's iteration order.
     */
    private void handleStandaloneDataMessage(Map<String, String> data) {
        try {

            // the "title" entry holds the reason type, the "message" entry the message
            ApiEnums.PushNotificationReasonType pushNotificationReasonType = null ;
            String st = "";
            try{
                // A missing "title" entry (requireNonNull), non-numeric text (parseInt) or a
                // throwing valueOf all fall back to Default; e.g. "12x" gives Default.
                pushNotificationReasonType = ApiEnums.PushNotificationReasonType.valueOf(Integer.parseInt(Objects.requireNonNull(data.get(PushNotificationConfig.DATA_MESSAGE_TITLE_NAME))));
            }catch (Exception ex){
                pushNotificationReasonType = ApiEnums.PushNotificationReasonType.Default;
            }
            // Without a "message" entry the text stays empty rather than null.
            if(data.containsKey(PushNotificationConfig.DATA_MESSAGE_VALUE_NAME)){
                st = data.get(PushNotificationConfig.DATA_MESSAGE_VALUE_NAME);
            }

            Date dateTime = Utils.getDate();
            // The displayed and saved title is the reason type's toString, not the raw numeric
            // code.
            String title = pushNotificationReasonType != null ? pushNotificationReasonType.toString(): PushNotificationConfig.DEFAULT_TITLE;
            Timber.v("Push Notification Service Title : %s",title);
            Timber.v("Push Notification Service Message : %s", st);

            ParsedTokenDTO parsedTokenDTO;
            // Every branch below overwrites this value before it is used.
            long appRegID = 100;

            if(pushNotificationReasonType != null) {
                // The code is turned back into its string form for the parser; a non-null result
                // carries the meter number the message refers to.
                parsedTokenDTO = Utils.checkPushNotificationMessage(Integer.toString(pushNotificationReasonType.getValue()), st);
                if (parsedTokenDTO != null) {
                    Timber.v("parsedTokenDTO != null");
                    // The registration id is resolved from the parsed meter number, and the record
                    // is saved with a fresh Utils.getDate() rather than dateTime.
                    appRegID = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(parsedTokenDTO.MeterNo);
                    Timber.v("appRegID : %s", appRegID);
                    Shared.saveDataPartOfPushNotification(title, st, Utils.getDate(), appRegID, parsedTokenDTO.MeterNo);
                } else {
                    Timber.v("parsedTokenDto == null");
                    // With no parsed meter, the active registration id is used and no meter number
                    // is stored.
                    appRegID = AppController.GetActiveAppRegistrationID();
                    Shared.saveDataPartOfPushNotification(title, st, dateTime, appRegID, null);
                }
            }else {
                appRegID = AppController.GetActiveAppRegistrationID();
                Shared.saveDataPartOfPushNotification(title, st, dateTime, appRegID, null);
            }

            // dashboard to open from the notification
            Intent resultIntent;
            // Installers get the installer dashboard; every other user type gets the consumer
            // dashboard.
            if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer){
                resultIntent = new Intent(getApplicationContext(), InstallerDashboardActivity.class);
            }else{
                resultIntent = new Intent(getApplicationContext(), OnlineConsumerDashboardActivity.class);
            }

            // The extra carries the numeric code as a string, unlike the title; if the type were
            // null, requireNonNull throws and the outer catch logs it with nothing shown.
            resultIntent.putExtra("title", Integer.toString(Objects.requireNonNull(pushNotificationReasonType).getValue()));
            resultIntent.putExtra("message", st);

            // show notification message
            Timber.v("showNotificationMessage");
            // appRegID is passed on as the intent id argument.
            showNotificationMessage(getApplicationContext(), title, st, dateTime, resultIntent, appRegID);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void handleStandaloneNotification(RemoteMessage.Notification notification) {
        String title = notification.getTitle();
        String message = notification.getBody();
        Date dateTime = Utils.getDate();

        // A null title, or one of zero or one character, becomes the default title; e.g. "A" is
        // replaced while "AB" is kept.
        if(title != null && title.length() > 1) {}
        else title = PushNotificationConfig.DEFAULT_TITLE;

        // In the background the message is only logged; it is saved only when the app is in the
        // foreground.
        if(NotificationUtils.isAppIsInBackground(getApplicationContext()))
            Timber.d("handleStandaloneNotification : app is in background");
        else {
            Timber.v("handleStandaloneNotification : app is in foreground");
            // save data (title and message)
            Shared.saveDataPartOfPushNotification(title, message, dateTime, AppController.GetActiveAppRegistrationID(), null);
        }
    }

    private void showNotificationMessage(Context context, String title, String message, Date timeStamp, Intent intent, long intentId) {
        Timber.v("inside showNotificationMessage");
        NotificationUtils notificationUtils = new NotificationUtils(context);
        // NEW_TASK is required to start an activity from a service context, and together with
        // CLEAR_TASK any existing task is cleared so the dashboard starts fresh.
        if(intent!=null)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, intentId);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Timber.v("Firebase new token: %s",token);
        AppController.InsertUpdateAppPushNotificationToken(token);
        AppController.UpdateFirebaseTokenToServer(getApplicationContext());
    }
}
