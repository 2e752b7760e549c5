package com.zalberel.webAPI;

/**
 * Names under which the last sync of an API is recorded (see TelrarexUtils.UpdateApiSyncInfo).
 */
public class ApiEnums {

    public enum ApiPathName {
        GET_CITIZEN_INFO("Consmob/GetCitizenConfiguration"),
        GET_CHARGE_CALCULATION("DEChargeCalc/GetDailyenergychargecalculation"),
        GET_FIREBASE_REMOTE_CONFIG("FirebaseRemoteConfig");

        private final String url;

        ApiPathName(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
