/*
 * Request values for fetching FAQs: utility short code, user type and supply type, all as strings.
 */
package com.ixrinia.liberty.online.appDTO;

public class FAQRequestVO {
    public String utilityShortCode;
    public String userType;
    public String supplyType;
}
