/*
 * Image search parameters: a single free-text search string.
 */
package com.zalberel.webAPI.model;

public class GetImageRequest {

    public String searchText;
}
