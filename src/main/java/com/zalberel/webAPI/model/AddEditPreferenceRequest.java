/*
 * Wraps one AddEditPreferenceRequestData payload in a public field named data.
 */
package com.zalberel.webAPI.model;

public class AddEditPreferenceRequest {
    public AddEditPreferenceRequestData data;
}
