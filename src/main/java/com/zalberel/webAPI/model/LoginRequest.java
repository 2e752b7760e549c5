/*
 * Envelope that nests the login payload under a single data field.
 */
package com.zalberel.webAPI.model;

public class LoginRequest
{
    public LoginRequestData data;
}
