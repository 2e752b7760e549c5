/*
 * Reply envelope holding the DataResponse status and a single MarkReadNotification.
 */
package com.zalberel.webAPI.model;

public class MarkReadNotificationRes
{
   public DataResponse dataResponse;
   public MarkReadNotification data;

   public DataResponse getDataResponse() {
       return dataResponse;
   }
}
