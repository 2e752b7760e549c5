/*
 * Request envelope that places the image search query under a "data" key.
 */
package com.zalberel.webAPI.model;

public class GetImageData {

    public GetImageRequest data;
}
