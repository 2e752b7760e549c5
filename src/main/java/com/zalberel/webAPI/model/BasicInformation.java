package com.zalberel.webAPI.model;

import java.io.Serializable;

/**
 * The "basicInformation" block of a Consumer. No key of it is read by the app.
 */
public class BasicInformation implements Serializable {
}
