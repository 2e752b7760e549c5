/*
 * Receives Firebase Cloud Messaging messages and new registration tokens. A message with data goes
 * one of two ways. When Utils.isPackageZalbeRel is true, the data and notification are packed into
 * a RemoteMessageData and shown as a notification that opens FragmentContainerActivity. Otherwise
 * the type and body are parsed, saved through Shared.saveDataPartOfPushNotification, and shown
 * with an intent to the installer or consumer dashboard. A notification-only message is saved, and
 * only while the app is in the foreground. A new token is stored locally and then sent to the
 * server.
 */
package com.ixrinia.liberty.online.services;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalberel.webAPI.model.RemoteMessageData;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.PushNotificationConfig;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.telrarex.FragmentContainerActivity;
import com.ixrinia.liberty.online.utils.NotificationUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Check if message contains a data payload.
        Map<String, String> values = remoteMessage.getData();

        // When a message has both payloads, the data branch wins. The notification's title and
        // body then reach only the ZalbeRel path, through getObj.
        if (values != null && values.size() > 0) {
            if (Utils.isPackageZalbeRel(getApplicationContext()))
                handleStandaloneDataMessageTelrarex(getObj(values, notification));
            else
                handleStandaloneDataMessage(values);
        } else if (notification != null)
            handleStandaloneNotification(notification);
    }

    /**
     * Integer.parseInt throws on a missing or non-numeric "redirection" entry. The catch then
     * returns null, and handleStandaloneDataMessageTelrarex shows nothing. Other absent data
     * entries just leave their fields null. Title and subtitle are set only when a notification
     * payload exists.
     */
    private RemoteMessageData getObj(Map<String, String> json, RemoteMessage.Notification notification) {
        RemoteMessageData obj = null;
        try {
            obj = new RemoteMessageData();
            obj.redirection = Integer.parseInt(json.get("redirection"));
            obj.bodyText = json.get("bodyText");
            obj.organization = json.get("organization");
            obj.sound = json.get("sound");
            obj.priority = json.get("priority");
            obj.content_available = json.get("content_available");
            obj.body = json.get("body");
            if (notification != null) {
                obj.subtitle = notification.getBody();
                obj.title = notification.getTitle();
            }
        } catch (Exception e) {
            Timber.v(e.toString());
            obj = null;
            return null;
        }
        return obj;
    }

    /**
     * Parses the numeric type and the body, saves the message under a registration id, then shows
     * it. Any exception anywhere is logged and ends handling without a notification.
     */
    private void handleStandaloneDataMessage(final Map<String, String> data) {

        try {
            String pushNotificationTitle, pushNotificationBody;
            ApiEnums.PushNotificationReasonType pushNotificationType = null;

            pushNotificationTitle = "";
            pushNotificationBody = "";

            // the "title" entry carries the notification type, the "message" entry the message body
            try {
                // For example, a title entry of "abc" throws in parseInt, and the catch below
                // turns it into Default.
                String obj = data.get(PushNotificationConfig.DATA_MESSAGE_TITLE_NAME);
                pushNotificationType = ApiEnums.PushNotificationReasonType.valueOf(Integer.parseInt(Objects.requireNonNull(obj)));
            } catch (Exception e) {
                // A missing or non-numeric type falls back to Default.
                pushNotificationType = ApiEnums.PushNotificationReasonType.Default;
            }
            if (data.containsKey(PushNotificationConfig.DATA_MESSAGE_VALUE_NAME)) {
                pushNotificationBody = data.get(PushNotificationConfig.DATA_MESSAGE_VALUE_NAME);
            }

            // Received notification and related data
            Date pushNotificationReceivedDate = Utils.getDate();

            // The stored and shown title is the type's enum text, not text taken from the message.
            pushNotificationTitle = pushNotificationType != null ? pushNotificationType.toString() : PushNotificationConfig.DEFAULT_TITLE;

            Timber.v("Push Notification Service Title : %s", pushNotificationTitle);
            Timber.v("Push Notification Service Message : %s", pushNotificationBody);

            // The shown notification keeps 100 unless the body parses to a token. This holds even
            // when the saved record uses the active registration id instead.
            long appRegistrationID = 100;
            if (pushNotificationType != null) {
                // The numeric type and the body are checked together. A non-null result carries
                // the meter number used to find the matching registration.
                ParsedTokenDTO parsedTokenDTO = Utils.checkPushNotificationMessage(Integer.toString(pushNotificationType.getValue()), pushNotificationBody);
                if (parsedTokenDTO != null) {
                    Timber.v("parsedTokenDTO != null");
                    appRegistrationID = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(parsedTokenDTO.MeterNo);
                    Timber.v("appRegID : %s", appRegistrationID);
                    Shared.saveDataPartOfPushNotification(pushNotificationTitle, pushNotificationBody, Utils.getDate(), appRegistrationID, parsedTokenDTO.MeterNo);
                } else {
                    Timber.v("parsedTokenDto == null");
                    Shared.saveDataPartOfPushNotification(pushNotificationTitle, pushNotificationBody, pushNotificationReceivedDate, AppController.GetActiveAppRegistrationID(), null);
                }
            } else {
                Shared.saveDataPartOfPushNotification(pushNotificationTitle, pushNotificationBody, pushNotificationReceivedDate, AppController.GetActiveAppRegistrationID(), null);
            }

            Intent resultIntent;
            // Installer users are sent to the installer dashboard; every other user type goes to
            // the consumer dashboard.
            if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                resultIntent = new Intent(getApplicationContext(), InstallerDashboardActivity.class);
            } else {
                resultIntent = new Intent(getApplicationContext(), OnlineConsumerDashboardActivity.class);
            }
            Objects.requireNonNull(pushNotificationType);
            // The extras carry the numeric type as "title", the raw body as "message", and an
            // empty "redirectpushnotificationfragment" marker for the opened activity.
            resultIntent.putExtra("title", Integer.toString(pushNotificationType.getValue()));
            resultIntent.putExtra("message", pushNotificationBody);
            resultIntent.putExtra("redirectpushnotificationfragment", "");

            Timber.v("showNotificationMessage");
            showNotificationMessage(getApplicationContext(), pushNotificationTitle, pushNotificationBody, pushNotificationReceivedDate, resultIntent, appRegistrationID);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Title comes from the notification payload and body from the "bodyText" data entry, so both
     * may be null. The notification always uses registration id 100. The intent goes to
     * NotificationUtils directly, without the task flags added by showNotificationMessage.
     */
    private void handleStandaloneDataMessageTelrarex(RemoteMessageData obj) {
        String pushNotificationTitle, pushNotificationBody;

        if (obj == null)
            return;

        try {
            pushNotificationTitle = obj.title;
            pushNotificationBody = obj.bodyText;
            Intent resultIntent = null;
            int redirection = obj.redirection;
            // Redirection 1 opens the event screen; any other value opens the notification screen.
            switch (redirection) {
                case 1:
                    resultIntent = new Intent(getApplicationContext(), FragmentContainerActivity.class);
                    resultIntent.putExtra("fragment_navigation", "com.telrarex.event");
                    break;
                case 2:
                case 3:
                default:
                    resultIntent = new Intent(getApplicationContext(), FragmentContainerActivity.class);
                    resultIntent.putExtra("fragment_navigation", "com.telrarex.notification");
                    break;
            }

            resultIntent.putExtra("redirectpushnotificationfragment", "");

            Timber.v("showNotificationMessage");
            Date pushNotificationReceivedDate = Utils.getDate();
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.showNotificationMessage(pushNotificationTitle, pushNotificationBody, pushNotificationReceivedDate, resultIntent, 100L);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Nothing is shown here. A title that is null or at most one character, such as "" or "A",
     * becomes DEFAULT_TITLE. While the app is in the background the message is not saved either.
     */
    private void handleStandaloneNotification(RemoteMessage.Notification notification) {
        String pushNotificationTitle = notification.getTitle();
        String pushNotificationBody = notification.getBody();
        Date pushNotificationReceivedDate = Utils.getDate();

        if (pushNotificationTitle == null || pushNotificationTitle.length() <= 1) {
            pushNotificationTitle = PushNotificationConfig.DEFAULT_TITLE;
        }

        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground
            Timber.v("handleStandaloneNotification : app is in foreground");
            long pushNotificationAppRegistrationID = AppController.GetActiveAppRegistrationID();
            Shared.saveDataPartOfPushNotification(pushNotificationTitle, pushNotificationBody, pushNotificationReceivedDate, pushNotificationAppRegistrationID, null);
        }
    }

    /**
     * NEW_TASK lets the service, which is not an activity, start the target activity. CLEAR_TASK
     * replaces whatever task that activity would join.
     */
    private void showNotificationMessage(Context context, String title, String message, Date timeStamp, Intent intent, long appRegistrationID) {
        Timber.v("inside showNotificationMessage");
        NotificationUtils notificationUtils = new NotificationUtils(context);
        if (intent != null)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, appRegistrationID);
    }

    /**
     * The new token is first stored through AppController, then AppController is asked to send it
     * to the server with the application context.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Timber.v("Firebase new token: %s", s);
        AppController.InsertUpdateAppPushNotificationToken(s);
        AppController.UpdateFirebaseTokenToServer(getApplicationContext());
    }
}
