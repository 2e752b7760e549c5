/*
 * Holds one authorization entry as a string key and value; ApiAuthorizationInfoDao stores it with
 * the key as primary key and builds it through the two-argument constructor when reading rows.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

public class ApiAuthorizationInfo {

    private String authorizationKey;
    private String authorizationValue;

    public ApiAuthorizationInfo(String authorizationKey, String authorizationValue) {
        this.authorizationKey = authorizationKey;
        this.authorizationValue = authorizationValue;
    }

    public String getAuthorizationKey() {
        return this.authorizationKey;
    }

    public String getAuthorizationValue() {
        return authorizationValue;
    }

    public void setAuthorizationKey(String authorizationKey) {
        this.authorizationKey = authorizationKey;
    }

    public void setAuthorizationValue(String authorizationValue) {
        this.authorizationValue = authorizationValue;
    }

    /**
     * The no-argument constructor leaves both fields null.
     */
    public ApiAuthorizationInfo() {
    }
}
