/*
 * Holds one image as base64 text in a public field with no accessors.
 */
package com.zalberel.webAPI.model;

import java.io.Serializable;

public class ComplainImageRes implements Serializable {
    public String base64ImageFile;
}
