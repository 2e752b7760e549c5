/*
 * Login reply carrying only the DataResponse status, exposed through its getter.
 */
package com.zalberel.webAPI.model;

public class LoginResponse
{
    public DataResponse dataResponse;

    public DataResponse getDataResponse() {
        return dataResponse;
    }
}
